package com.bellera.sdk.ui.internal;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.bellera.sdk.ui"; // ui module namespace
    public static final String BUILD_TYPE = "release";
}
