package com.cysavo.locale;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "com.cysavo.locale";
    public static final String BUILD_TYPE = "debug";
}
