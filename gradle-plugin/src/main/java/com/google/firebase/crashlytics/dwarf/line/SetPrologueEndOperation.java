/*
 * Flags the current row as the end of a function prologue; it reads no operands and emits no row.
 */
package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/** Sets the prologue_end register. */
public class SetPrologueEndOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    program.registers.prologueEnd = true;
    return false;
  }
}
