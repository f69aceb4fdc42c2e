/*
 * Maps a DWARF attribute-form code to its constant by a linear search over the values, each
 * constant holding its own code.
 */
package com.google.firebase.crashlytics.dwarf.line;

/** DWARF 2-4 attribute forms; any other code is UNKNOWN. */
public enum Form {
  ADDR(0x01),
  BLOCK2(0x03),
  BLOCK4(0x04),
  DATA2(0x05),
  DATA4(0x06),
  DATA8(0x07),
  STRING(0x08),
  BLOCK(0x09),
  BLOCK1(0x0a),
  DATA1(0x0b),
  FLAG(0x0c),
  SDATA(0x0d),
  STRP(0x0e),
  UDATA(0x0f),
  REF_ADDR(0x10),
  REF1(0x11),
  REF2(0x12),
  REF4(0x13),
  REF8(0x14),
  REF_UDATA(0x15),
  SEC_OFFSET(0x17),
  EXPRLOC(0x18),
  FLAG_PRESENT(0x19),
  REF_SIG8(0x20),
  UNKNOWN(-1);

  private final int code;

  Form(int code) {
    this.code = code;
  }

  public static Form fromCode(int code) {
    for (Form form : values()) {
      if (form.code == code) {
        return form;
      }
    }
    // An unlisted code yields UNKNOWN rather than an exception.
    return UNKNOWN;
  }
}
