package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;
import java.io.IOException;

/** One opcode of a line-number program; returns true when the registers form a row. */
public interface LineOperation {

  boolean apply(LineProgram program, ByteReader reader) throws IOException;
}
