package com.jaldavia.app.model;

import x2.c;

public class WarningElement {

    @c("Title")
    public String title;

    @c("MobileTitle")
    public String mobileTitle;

    /**
     * Colour as delivered, a string.
     */
    @c("Color")
    public String color;
}
