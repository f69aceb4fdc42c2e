package com.jalrenor.pay24;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.example.pay24";
    public static final int VERSION_CODE = 78;
    public static final String VERSION_NAME = "0.78";
}
