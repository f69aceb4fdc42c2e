/*
 * Moves the line program's address by the address advance of special opcode 255, leaving the line
 * alone and emitting no row.
 */
package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/** Advances the address register by the address advance of special opcode 255. */
public class ConstAddPcOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    LineHeader header = program.header;
    int adjustedOpcode = 255 - header.opcodeBase;
    // Integer division drops the line part: opcode base 13, line range 14 and minimum length 1
    // give 242 / 14 = 17.
    long addressAdvance =
        header.minimumInstructionLength * (adjustedOpcode / header.lineRange);
    program.registers.address += addressAdvance;
    return false;
  }
}
