package com.google.firebase.crashlytics.e;

import java.util.regex.Pattern;

/** Helper methods for validating the Crashlytics API key. */
public class a {

  public static final String a = "testkey";
  protected static final String b = "@string/api_key";
  private static final Pattern c_3 = Pattern.compile("[0-9a-f]+");

  private a() {}

  /** Returns true if the key consists only of zeros. */
  public static boolean a(String apiKey) {
    // An empty key fails, since the pattern needs at least one zero.
    if (apiKey == null || !apiKey.matches("^0[0]*$")) {
      return false;
    } else {
      return true;
    }
  }

  /** Accepts the test key, the unresolved resource placeholder, or a 40-digit lowercase hex key. */
  public static boolean b(String apiKey) {
    if (apiKey == null) {
      return false;
    }

    // Neither value is 40 hex characters, so both are accepted before the format check.
    if (apiKey.equals(a) || apiKey.equals(b)) {
      com.google.firebase.crashlytics.support.CrashlyticsLogger.logD("ApiKey is " + apiKey);
      return true;
    }

    // Uppercase hex fails the pattern; only 40 lowercase digits pass.
    return (apiKey.length() == 40 && c_3.matcher(apiKey).matches());
  }

  /** Returns true for a 64-digit lowercase hex string. */
  public static boolean c(String hexString) {
    if (null == hexString) {
      return false;
    }

    return hexString.length() == 64 && c_3.matcher(hexString).matches();
  }

  /** Hashes the input and keeps the first 40 characters. */
  public static String d(String longHash) {
    return org.apache.commons.codec.digest.DigestUtils.sha256Hex(longHash).substring(0, 40);
  }
}
