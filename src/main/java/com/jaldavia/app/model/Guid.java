package com.jaldavia.app.model;

import androidx.annotation.Keep;

import x2.c;

@Keep
public class Guid {

    /**
     * Single-field wrapper.
     */
    @c("guid")
    public String guid;
}
