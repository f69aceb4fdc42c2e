package com.soltalio.libphonenumber;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.soltalio.libphonenumber";

    @Deprecated
    public static final String APPLICATION_ID = "com.soltalio.libphonenumber";
    public static final String VERSION_NAME = "";
    public static final int VERSION_CODE = -1;
}
