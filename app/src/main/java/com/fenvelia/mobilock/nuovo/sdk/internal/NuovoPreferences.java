/*
 * Process-wide key-value storage for the SDK, held in one static SharedPreferences. initialise
 * simply calls initStorage, which opens an encrypted store under an AES-256 master key kept in the
 * Android Keystore. If any step fails, it falls back to plain private preferences, and both paths
 * use the file name PREFS_NAME. putValue writes a String, Integer, Boolean, Long or Float
 * synchronously through commit, and the typed getters read values back with defaults.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoConstants;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * preferences stays null until initialise or initStorage runs. Every getter and put needs it set, and
 * only clear() tolerates a missing init.
 */
public enum NuovoPreferences {
  /**
   * The single enum constant carries no state of its own, because every field and method is
   * static.
   */
  INSTANCE;
  
  private static SharedPreferences preferences;
  
  public static void initialise(@NotNull Context context) {
    initStorage(context);
  }
  
  public static void initStorage(@NotNull Context context) {
    try {
      KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
      Intrinsics.checkExpressionValueIsNotNull(keyGenParameterSpec, "MasterKeys.AES256_GCM_SPEC");
      // getOrCreate returns the alias of an AES-256-GCM Keystore key, creating the key on first
      // use and reusing it afterwards.
      String masterKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);
      Intrinsics.checkExpressionValueIsNotNull(masterKeyAlias, "MasterKeys.getOrCreate(keyGenParameterSpec)");
      // Key names are encrypted deterministically with AES-256-SIV so that lookups by name still
      // work, while values are encrypted with AES-256-GCM.
      preferences = EncryptedSharedPreferences.create(NuovoConstants.PREFS_NAME, masterKeyAlias, context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
      AppLog.info("Using Encrypted Storage");
      return;
    } catch (Exception exception) {
      // Encrypted storage unavailable: fall back to plain shared preferences
      preferences = context.getSharedPreferences(NuovoConstants.PREFS_NAME, Context.MODE_PRIVATE);
      AppLog.info("Using Normal Storage");
      return;
    } 
  }
  
  @org.jetbrains.annotations.Nullable
  public static String getString(@NotNull String key) {
    // Delegates with a null default, so a missing key returns null.
    return getString(key, (String)null);
  }
  
  /**
   * Returns false without writing when the value is null or of an unsupported type. Otherwise it
   * returns the result of commit(), which reports whether the write reached storage. A null key is
   * passed straight to the editor.
   */
  public static boolean putValue(@org.jetbrains.annotations.Nullable String key, @org.jetbrains.annotations.Nullable Object value) {
    if (value == null)
      return false; 
    if (value instanceof String) {
      SharedPreferences sharedPreferences = preferences;
      // Every branch opens a fresh editor and commits at once, so each call is a single
      // synchronous write.
      if (sharedPreferences == null)
        Intrinsics.throwNpe(); 
      return sharedPreferences.edit().putString(key, (String)value).commit();
    } 
    if (value instanceof Integer) {
      SharedPreferences sharedPreferences = preferences;
      if (sharedPreferences == null)
        Intrinsics.throwNpe(); 
      return sharedPreferences.edit().putInt(key, ((Integer)value).intValue()).commit();
    } 
    if (value instanceof Boolean) {
      SharedPreferences sharedPreferences = preferences;
      if (sharedPreferences == null)
        Intrinsics.throwNpe(); 
      return sharedPreferences.edit().putBoolean(key, ((Boolean)value).booleanValue()).commit();
    } 
    if (value instanceof Long) {
      SharedPreferences sharedPreferences = preferences;
      if (sharedPreferences == null)
        Intrinsics.throwNpe(); 
      return sharedPreferences.edit().putLong(key, ((Long)value).longValue()).commit();
    } 
    if (value instanceof Float) {
      SharedPreferences sharedPreferences = preferences;
      if (sharedPreferences == null)
        Intrinsics.throwNpe(); 
      return sharedPreferences.edit().putFloat(key, ((Float)value).floatValue()).commit();
    } 
    // This path is reached for any other type: for example, a Double 5.0 or a Set is rejected,
    // whereas the float 5.0f would have matched the Float branch.
    return false;
  }
  
  @org.jetbrains.annotations.Nullable
  public static String getString(@NotNull String key, @Nullable @org.jetbrains.annotations.Nullable String defaultValue) {
    SharedPreferences sharedPreferences = preferences;
    if (sharedPreferences == null)
      Intrinsics.throwNpe(); 
    // Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException if
    // the key holds a value of a non-String type.
    return sharedPreferences.getString(key, defaultValue);
  }
  
  public static float getFloat(@NotNull String key) {
    SharedPreferences sharedPreferences = preferences;
    if (sharedPreferences == null)
      Intrinsics.throwNpe(); 
    // A missing key reads as 0.0, because this getter takes no default parameter.
    return sharedPreferences.getFloat(key, 0.0F);
  }
  
  public static int getInt(@NotNull String key, int defaultValue) {
    SharedPreferences sharedPreferences = preferences;
    if (sharedPreferences == null)
      Intrinsics.throwNpe(); 
    // Values must be read with the type they were stored with; for example, a key written with
    // putLong cannot be read back through getInt.
    return sharedPreferences.getInt(key, defaultValue);
  }
  
  public static boolean getBoolean(@NotNull String key) {
    SharedPreferences sharedPreferences = preferences;
    if (sharedPreferences == null)
      Intrinsics.throwNpe(); 
    // A missing key reads as false.
    return sharedPreferences.getBoolean(key, false);
  }
  
  public static boolean getBoolean(@NotNull String key, boolean defaultValue) {
    SharedPreferences sharedPreferences = preferences;
    if (sharedPreferences == null)
      Intrinsics.throwNpe(); 
    return sharedPreferences.getBoolean(key, defaultValue);
  }
  
  public static long getLong(@NotNull String key, long defaultValue) {
    SharedPreferences sharedPreferences = preferences;
    if (sharedPreferences == null)
      Intrinsics.throwNpe(); 
    return sharedPreferences.getLong(key, defaultValue);
  }
  
  /**
   * Removes every key and commits synchronously; the null checks on the editor chain also let a
   * missing editor end quietly.
   */
  public static void clear() {
    SharedPreferences sharedPreferences = preferences;
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        SharedPreferences.Editor clearedEditor = editor.clear();
        if (clearedEditor != null)
          clearedEditor.commit(); 
      } 
    } 
  }
}
