package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/** Sets the address register to an address of the program's address size. */
public class SetAddressOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    // Reads addressSize bytes, so the program's address size must be set before this runs.
    program.registers.address = reader.readUnsignedLong(program.addressSize);
    return false;
  }
}
