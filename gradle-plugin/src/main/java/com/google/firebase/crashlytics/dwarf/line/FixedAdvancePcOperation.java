package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/** Advances the address register by an unsigned 2-byte value. */
public class FixedAdvancePcOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    // Unlike AdvancePc, the two-byte operand is not scaled by the minimum instruction length.
    program.registers.address += reader.readUnsignedInt(2);
    return false;
  }
}
