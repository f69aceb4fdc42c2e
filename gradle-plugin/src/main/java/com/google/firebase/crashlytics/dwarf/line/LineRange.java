package com.google.firebase.crashlytics.dwarf.line;

/** Addresses [low, high) whose instructions come from one source line. */
public class LineRange {

  public final long low;
  public final long high;
  public final String file;
  public final int line;

  public LineRange(long low, long high, String file, int line) {
    this.low = low;
    this.high = high;
    this.file = file;
    this.line = line;
  }
}
