package com.google.firebase.crashlytics.support;

public class MappingFileMetadata {
  private final Obfuscator a;
  private final String b;

  public MappingFileMetadata(Obfuscator type, String mappingId) {
    this.a = type;
    this.b = mappingId;
  }

  public Obfuscator getObfuscator() {
    return a;
  }

  public String getMappingFileId() {
    return b;
  }

  public enum Obfuscator {
    PROGUARD("proguard"),
    DEXGUARD("dexguard"),
    /**
     * This label keeps its uppercase form, unlike the lowercase labels above.
     */
    R8("R8");

    private final String l0;

    Obfuscator(String label) {
      this.l0 = label;
    }

    /**
     * Returns the constructor label, such as "proguard" for PROGUARD, rather than the constant's
     * name().
     */
    public String getName() {
      return l0;
    }
  }
}
