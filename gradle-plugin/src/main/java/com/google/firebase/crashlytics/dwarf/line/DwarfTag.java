package com.google.firebase.crashlytics.dwarf.line;

/** The DIE tags that carry function ranges; every other tag is OTHER. */
public enum DwarfTag {
  SUBPROGRAM,
  INLINED_SUBROUTINE,
  OTHER;

  public static DwarfTag fromCode(int code) {
    switch (code) {
      case 0x2e:
        return SUBPROGRAM;
      case 0x1d:
        return INLINED_SUBROUTINE;
      default:
        return OTHER;
    }
  }
}
