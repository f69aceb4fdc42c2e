package com.google.firebase.crashlytics.dwarf.line;

import java.util.ArrayList;
import java.util.List;

/** The state of one line-number program: its header, file table and registers. */
public class LineProgram {

  public final LineHeader header;
  public final int addressSize;
  public final List<String> files = new ArrayList<>();
  public Registers registers;

  public LineProgram(LineHeader header, int addressSize) {
    this.header = header;
    this.addressSize = addressSize;
    this.registers = new Registers(header.defaultIsStmt);
  }

  /** Adds a file entry; a relative name is joined to its include directory (index 0: none). */
  public void defineFile(String name, int dirIndex, int mtime, int length) {
    if (dirIndex > 0 && dirIndex <= header.includeDirectories.size() && !name.startsWith("/")) {
      name = header.includeDirectories.get(dirIndex - 1) + "/" + name;
    }
    files.add(name);
  }

  /** The name of a 1-based file index, or null for an index the table does not hold. */
  public String fileName(int index) {
    return index >= 1 && index <= files.size() ? files.get(index - 1) : null;
  }

  /** The line-number state machine's registers, at their initial values. */
  public static class Registers {
    public long address;
    public int opIndex;
    public int file = 1;
    public int line = 1;
    public int column;
    public boolean isStmt;
    public boolean basicBlock;
    public boolean endSequence;
    public boolean prologueEnd;
    public boolean epilogueBegin;
    public long isa;
    public long discriminator;

    Registers(boolean isStmt) {
      this.isStmt = isStmt;
    }
  }
}
