package com.jaldavia.app.model;

import java.util.List;

import x2.c;

public class FlashResponse {
    @c("data")
    public List<Flash> flashes;

    /**
     * Not annotated, unlike flashes.
     */
    public long update;
}
