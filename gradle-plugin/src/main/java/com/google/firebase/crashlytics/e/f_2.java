package com.google.firebase.crashlytics.e;

public class f_2 {
  private final a a;
  private final String b;

  public f_2(a type, String mappingId) {
    this.a = type;
    this.b = mappingId;
  }

  public a a() {
    return a;
  }

  public String b() {
    return b;
  }

  public enum a {
    PROGUARD("proguard"),
    DEXGUARD("dexguard"),
    R8("R8");

    private final String l0;

    a(String label) {
      this.l0 = label;
    }

    /**
     * Returns the constructor label rather than name(), so PROGUARD gives "proguard"; only R8
     * stays uppercase.
     */
    public String getName() {
      return l0;
    }
  }
}
