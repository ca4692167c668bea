package com.jaldavia.app;

public final class BuildConfig {
    public static final String language = null;
    public static final String variant = null;
}
