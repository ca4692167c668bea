package com.jaldavia.app.model;

import java.util.List;

import x2.c;

public class MeteoWarning {

    /**
     * Each element carries its own title, mobile title and colour.
     */
    @c("Elements")
    public List<WarningElement> elements;

}
