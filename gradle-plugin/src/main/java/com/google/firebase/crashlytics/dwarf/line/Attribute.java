package com.google.firebase.crashlytics.dwarf.line;

/** The DWARF attributes that the readers use; every other code is OTHER. */
public enum Attribute {
  NAME,
  STMT_LIST,
  LOW_PC,
  HIGH_PC,
  INLINE,
  ABSTRACT_ORIGIN,
  DECLARATION,
  SPECIFICATION,
  RANGES,
  LINKAGE_NAME,
  OTHER;

  public static Attribute fromCode(int code) {
    switch (code) {
      case 0x03:
        return NAME;
      case 0x10:
        return STMT_LIST;
      case 0x11:
        return LOW_PC;
      case 0x12:
        return HIGH_PC;
      case 0x20:
        return INLINE;
      case 0x31:
        return ABSTRACT_ORIGIN;
      case 0x3c:
        return DECLARATION;
      case 0x47:
        return SPECIFICATION;
      case 0x55:
        return RANGES;
      case 0x6e: // DW_AT_linkage_name
      case 0x2007: // DW_AT_MIPS_linkage_name, written before DWARF 4
        return LINKAGE_NAME;
      default:
        return OTHER;
    }
  }
}
