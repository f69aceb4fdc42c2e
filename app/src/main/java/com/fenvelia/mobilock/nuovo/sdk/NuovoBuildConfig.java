/*
 * Compile-time constants for this SDK build: base service URL, release build type with debugging
 * off, the fullsdk flavor, package name, and version 2.0 with code 20.
 */
package com.fenvelia.mobilock.nuovo.sdk;

public final class NuovoBuildConfig {
  public static final String BASE_URL = "https://app.sdkhost.example";
  
  public static final String BUILD_TYPE = "release";
  
  public static final boolean DEBUG = false;
  
  public static final String FLAVOR = "fullsdk";
  
  /**
   * Deprecated, yet it holds the same value as PACKAGE_NAME.
   */
  @Deprecated
  public static final String LEGACY_PACKAGE_NAME = "com.fenvelia.mobilock.nuovo.sdk";
  
  public static final String PACKAGE_NAME = "com.fenvelia.mobilock.nuovo.sdk";
  
  public static final int VERSION_CODE = 20;
  
  public static final String VERSION_NAME = "2.0";
}
