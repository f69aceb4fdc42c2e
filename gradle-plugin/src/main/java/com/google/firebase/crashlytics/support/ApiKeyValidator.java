package com.google.firebase.crashlytics.support;

import java.util.regex.Pattern;

/** Helper methods for validating the Crashlytics API key. */
public class ApiKeyValidator {

  public static final String TEST_API_KEY = "testkey";
  protected static final String API_KEY_PLACEHOLDER = "@string/api_key";
  private static final Pattern c_3 = Pattern.compile("[0-9a-f]+");

  private ApiKeyValidator() {}

  /** Returns true if the key consists only of zeros. */
  public static boolean isAllZeros(String apiKey) {
    // An empty key fails, since the pattern needs at least one zero.
    if (apiKey == null || !apiKey.matches("^0[0]*$")) {
      return false;
    } else {
      return true;
    }
  }

  /** Accepts the test key, the unresolved resource placeholder, or a 40-digit lowercase hex key. */
  public static boolean isValidApiKey(String apiKey) {
    if (apiKey == null) {
      return false;
    }

    // Neither value is 40 hex characters, so both are accepted before the format check.
    if (apiKey.equals(TEST_API_KEY) || apiKey.equals(API_KEY_PLACEHOLDER)) {
      com.google.firebase.crashlytics.support.CrashlyticsLogger.logD("ApiKey is " + apiKey);
      return true;
    }

    // Uppercase hex fails the pattern; only 40 lowercase digits pass.
    return (apiKey.length() == 40 && c_3.matcher(apiKey).matches());
  }

  /** Returns true for a 64-digit lowercase hex string. */
  public static boolean isSha256Hex(String hexString) {
    if (null == hexString) {
      return false;
    }

    return hexString.length() == 64 && c_3.matcher(hexString).matches();
  }

  /** Hashes the input and keeps the first 40 characters. */
  public static String truncatedSha256(String longHash) {
    return org.apache.commons.codec.digest.DigestUtils.sha256Hex(longHash).substring(0, 40);
  }
}
