package com.fenvelia.mobilock.nuovo.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import k.q2.t.i0;

import o.f.a.d_2;
import o.f.a.e_2;

/**
 * preferences stays null until init or initStorage runs. Every getter and put needs it set, and
 * only clear() tolerates a missing init.
 */
public enum NuovoPreferences {
  INSTANCE;
  
  private SharedPreferences preferences;
  
  public final void init(@d_2 Context context) {
    initStorage(context);
  }
  
  public final void initStorage(@d_2 Context context) {
    try {
      KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
      i0.a(keyGenParameterSpec, "MasterKeys.AES256_GCM_SPEC");
      // The keystore key is created on first use and found again by this alias on later calls.
      String masterKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);
      i0.a((Object)masterKeyAlias, "MasterKeys.getOrCreate(keyGenParameterSpec)");
      // This uses the same file name as the plain fallback. Keys use AES256-SIV, which is
      // deterministic, so lookups by the same key still match. Values use AES256-GCM.
      this.preferences = EncryptedSharedPreferences.create("nu_prefs", masterKeyAlias, context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
      AppLog.Logger2.info("Using Encrypted Storage");
      return;
    } catch (Exception exception) {
      // Encrypted storage unavailable: fall back to plain shared preferences
      this.preferences = context.getSharedPreferences("nu_prefs", 0);
      AppLog.Logger2.info("Using Normal Storage");
      return;
    } 
  }
  
  @e_2
  public final String getString(@d_2 String key) {
    // Returns null when the key is absent.
    return getString(key, (String)null);
  }
  
  /**
   * A null value or an unlisted type, such as Double, returns false and writes nothing. Supported
   * types commit synchronously, and the result is commit's success flag.
   */
  public final boolean put(@e_2 String key, @e_2 Object value) {
    if (value == null)
      return false; 
    if (value instanceof String) {
      SharedPreferences sharedPreferences = this.preferences;
      if (sharedPreferences == null)
        i0.f(); 
      return sharedPreferences.edit().putString(key, (String)value).commit();
    } 
    if (value instanceof Integer) {
      SharedPreferences sharedPreferences = this.preferences;
      if (sharedPreferences == null)
        i0.f(); 
      return sharedPreferences.edit().putInt(key, ((Integer)value).intValue()).commit();
    } 
    if (value instanceof Boolean) {
      SharedPreferences sharedPreferences = this.preferences;
      if (sharedPreferences == null)
        i0.f(); 
      return sharedPreferences.edit().putBoolean(key, ((Boolean)value).booleanValue()).commit();
    } 
    if (value instanceof Long) {
      SharedPreferences sharedPreferences = this.preferences;
      if (sharedPreferences == null)
        i0.f(); 
      return sharedPreferences.edit().putLong(key, ((Long)value).longValue()).commit();
    } 
    if (value instanceof Float) {
      SharedPreferences sharedPreferences = this.preferences;
      if (sharedPreferences == null)
        i0.f(); 
      return sharedPreferences.edit().putFloat(key, ((Float)value).floatValue()).commit();
    } 
    return false;
  }
  
  @e_2
  public final String getString(@d_2 String key, @Nullable @e_2 String defaultValue) {
    SharedPreferences sharedPreferences = this.preferences;
    if (sharedPreferences == null)
      i0.f(); 
    return sharedPreferences.getString(key, defaultValue);
  }
  
  public final float getFloat(@d_2 String key) {
    SharedPreferences sharedPreferences = this.preferences;
    if (sharedPreferences == null)
      i0.f(); 
    // A missing key reads as 0.0f.
    return sharedPreferences.getFloat(key, 0.0F);
  }
  
  public final int getInt(@d_2 String key, int defaultValue) {
    SharedPreferences sharedPreferences = this.preferences;
    if (sharedPreferences == null)
      i0.f(); 
    return sharedPreferences.getInt(key, defaultValue);
  }
  
  public final boolean getBoolean(@d_2 String key) {
    SharedPreferences sharedPreferences = this.preferences;
    if (sharedPreferences == null)
      i0.f(); 
    // A missing key reads as false.
    return sharedPreferences.getBoolean(key, false);
  }
  
  public final boolean getBoolean(@d_2 String key, boolean defaultValue) {
    SharedPreferences sharedPreferences = this.preferences;
    if (sharedPreferences == null)
      i0.f(); 
    return sharedPreferences.getBoolean(key, defaultValue);
  }
  
  public final long getLong(@d_2 String key, long defaultValue) {
    SharedPreferences sharedPreferences = this.preferences;
    if (sharedPreferences == null)
      i0.f(); 
    return sharedPreferences.getLong(key, defaultValue);
  }
  
  /**
   * Does nothing if init never ran; otherwise it wipes every key with a synchronous commit.
   */
  public final void clear() {
    SharedPreferences sharedPreferences = this.preferences;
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
