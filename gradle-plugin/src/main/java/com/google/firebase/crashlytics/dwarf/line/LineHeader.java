/*
 * Holds the header fields LineRangeReader parses before running a line-number program. LineProgram
 * reads defaultIsStmt to seed its registers and includeDirectories to resolve file names.
 */
package com.google.firebase.crashlytics.dwarf.line;

import java.util.List;

/** The header of a line-number program (DWARF 2-4). */
public class LineHeader {

  public final int version;
  public final int minimumInstructionLength;
  public final int maximumOperationsPerInstruction;
  public final boolean defaultIsStmt;
  public final int lineBase;
  /**
   * Never zero: the reader rejects such a header before building this object.
   */
  public final int lineRange;
  public final int opcodeBase;
  /**
   * Indexed by opcode: entry 0 is unused, and entries 1 to opcodeBase-1 give each standard
   * opcode's ULEB128 operand count, used to skip opcodes the reader does not handle.
   */
  public final int[] standardOpcodeLengths;
  /**
   * Directory i of a file entry is at index i-1; index 0 means no directory.
   */
  public final List<String> includeDirectories;

  public LineHeader(int version, int minimumInstructionLength, int maximumOperationsPerInstruction,
      boolean defaultIsStmt, int lineBase, int lineRange, int opcodeBase,
      int[] standardOpcodeLengths, List<String> includeDirectories) {
    this.version = version;
    this.minimumInstructionLength = minimumInstructionLength;
    this.maximumOperationsPerInstruction = maximumOperationsPerInstruction;
    this.defaultIsStmt = defaultIsStmt;
    this.lineBase = lineBase;
    this.lineRange = lineRange;
    this.opcodeBase = opcodeBase;
    this.standardOpcodeLengths = standardOpcodeLengths;
    this.includeDirectories = includeDirectories;
  }
}
