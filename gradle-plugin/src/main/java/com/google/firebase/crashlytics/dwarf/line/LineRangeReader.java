/*
 * Parses one unit's line-program header and file table, then executes opcodes up to the unit's
 * end, collecting each emitted row as {address, file, line}. The operation classes change
 * LineProgram.registers, and execute and executeExtended report whether a row was emitted. When a
 * row ends a sequence, consecutive rows become LineRange objects and the registers reset. The
 * first read overload skips earlier units by their length fields before calling the second.
 */
package com.google.firebase.crashlytics.dwarf.line;

import com.google.common.base.Charsets;
import com.google.firebase.crashlytics.internal.io.binary.ByteReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a DWARF 2-4 line-number program and turns its rows into line ranges: each row covers the
 * addresses up to the next row of its sequence.
 */
public class LineRangeReader {

  /** Reads the program of the unit at unitIndex; the reader stands at the start of the section. */
  public List<LineRange> read(ByteReader reader, int unitIndex, long lineSectionEnd, int addressSize)
      throws IOException, DwarfParseException {
    // The position after a unit's length field plus that length is the next unit's start;
    // 0xffffffff marks the 64-bit form, where an 8-byte length follows.
    for (int i = 0; i < unitIndex; i++) {
      long length = reader.readUnsignedLong(4);
      long next = length == 0xffffffffL ? reader.readUnsignedLong(8) : length;
      next += reader.position();
      // A next start at or past the section end means the section holds no unit at unitIndex.
      if (next >= lineSectionEnd) {
        throw new DwarfParseException("No line program for unit " + unitIndex);
      }
      reader.seek(next);
    }
    return read(reader, addressSize);
  }

  /** Reads the program that starts at the reader's position. */
  public List<LineRange> read(ByteReader reader, int addressSize)
      throws IOException, DwarfParseException {
    int offsetSize = 4;
    long unitLength = reader.readUnsignedLong(4);
    // 64-bit DWARF: the real length follows in 8 bytes, and header_length grows to 8 bytes too.
    if (unitLength == 0xffffffffL) {
      unitLength = reader.readUnsignedLong(8);
      offsetSize = 8;
    }
    // The unit length counts the bytes after itself, so the end is taken from the position just
    // after reading it.
    long programEnd = reader.position() + unitLength;
    int version = reader.readUnsignedInt(2);
    if (version < 2 || version > 4) {
      throw new DwarfParseException("Unsupported line table version " + version);
    }
    long headerLength = reader.readUnsignedLong(offsetSize);
    // Measured from just after this field, so the reader can later seek straight to the opcodes,
    // whatever header bytes it left unread.
    long programStart = reader.position() + headerLength;
    int minimumInstructionLength = reader.readUnsignedInt(1);
    // The field exists only from version 4; earlier versions behave as 1.
    int maximumOperations = version >= 4 ? reader.readUnsignedInt(1) : 1;
    boolean defaultIsStmt = reader.readByte() != 0;
    // Read with readByte, unlike the unsigned fields around it, because line_base is signed.
    int lineBase = reader.readByte();
    int lineRange = reader.readUnsignedInt(1);
    int opcodeBase = reader.readUnsignedInt(1);
    // Special opcodes are decoded from lineRange and opcodeBase, so a zero in any of these fields
    // leaves the program unrunnable.
    if (lineRange == 0 || maximumOperations == 0 || opcodeBase == 0) {
      throw new DwarfParseException("Invalid line table header");
    }
    // For example, opcodeBase 13 gives twelve lengths at indices 1 to 12.
    int[] opcodeLengths = new int[opcodeBase];
    for (int i = 1; i < opcodeBase; i++) {
      opcodeLengths[i] = reader.readUnsignedInt(1);
    }
    List<String> directories = new ArrayList<>();
    // The directory list ends with an empty string.
    for (String dir = reader.readString(Charsets.UTF_8); !dir.isEmpty();
        dir = reader.readString(Charsets.UTF_8)) {
      directories.add(dir);
    }
    LineProgram program = new LineProgram(new LineHeader(version, minimumInstructionLength,
        maximumOperations, defaultIsStmt, lineBase, lineRange, opcodeBase, opcodeLengths,
        directories), addressSize);
    DefineFileOperation defineFile = new DefineFileOperation();
    // The file table also ends with a zero byte. A non-zero byte is the first byte of a name, so
    // the reader steps back one byte and lets DefineFileOperation read the whole entry.
    while (reader.readByte() != 0) {
      reader.seek(reader.position() - 1);
      defineFile.apply(program, reader);
    }

    reader.seek(programStart);
    List<LineRange> ranges = new ArrayList<>();
    // Rows of the current sequence wait here, because each range needs the next row's address;
    // rows of a sequence with no end_sequence produce no ranges.
    List<long[]> sequence = new ArrayList<>();
    while (reader.position() < programEnd) {
      if (execute(program, reader)) {
        LineProgram.Registers row = program.registers;
        sequence.add(new long[] {row.address, row.file, row.line});
        // These registers are cleared after every row, while address, file and line carry over.
        row.basicBlock = false;
        row.prologueEnd = false;
        row.epilogueBegin = false;
        row.discriminator = 0;
        if (row.endSequence) {
          addSequence(program, sequence, ranges);
          // The end_sequence row itself was added, so it supplies the last range's upper bound.
          program.registers = new LineProgram.Registers(defaultIsStmt);
        }
      }
    }
    return ranges;
  }

  /** Runs one opcode; true when it emits a row. */
  private static boolean execute(LineProgram program, ByteReader reader) throws IOException {
    int opcode = reader.readUnsignedInt(1);
    LineProgram.Registers registers = program.registers;
    // Opcodes at or above opcodeBase are special opcodes, handled by SpecialOpcodeOperation.
    if (opcode >= program.header.opcodeBase) {
      return new SpecialOpcodeOperation(opcode).apply(program, reader);
    }
    switch (opcode) {
      case 0:
        return executeExtended(program, reader);
      case 1: // DW_LNS_copy
        return true;
      case 2:
        return new AdvancePcOperation().apply(program, reader);
      case 3:
        return new AdvanceLineOperation().apply(program, reader);
      case 4: // DW_LNS_set_file
        registers.file = reader.readUleb128();
        return false;
      case 5: // DW_LNS_set_column
        registers.column = reader.readUleb128();
        return false;
      case 6: // DW_LNS_negate_stmt
        registers.isStmt = !registers.isStmt;
        return false;
      case 7: // DW_LNS_set_basic_block
        registers.basicBlock = true;
        return false;
      case 8:
        return new ConstAddPcOperation().apply(program, reader);
      case 9:
        return new FixedAdvancePcOperation().apply(program, reader);
      case 10:
        return new SetPrologueEndOperation().apply(program, reader);
      case 11: // DW_LNS_set_epilogue_begin
        registers.epilogueBegin = true;
        return false;
      case 12:
        return new SetIsaOperation().apply(program, reader);
      // Only opcodes below opcodeBase reach here, so the index stays inside standardOpcodeLengths.
      default:
        // An opcode this reader does not know: skip its ULEB128 operands.
        for (int i = 0; i < program.header.standardOpcodeLengths[opcode]; i++) {
          reader.readUleb128();
        }
        return false;
    }
  }

  private static boolean executeExtended(LineProgram program, ByteReader reader)
      throws IOException {
    // End is fixed before the sub-opcode is read, so the reader always lands after the
    // instruction.
    int length = reader.readUleb128();
    long end = reader.position() + length;
    // A zero length holds no sub-opcode, so nothing more is read.
    if (length == 0) {
      return false;
    }
    boolean row = false;
    switch (reader.readUnsignedInt(1)) {
      case 1:
        row = new EndSequenceOperation().apply(program, reader);
        break;
      case 2:
        new SetAddressOperation().apply(program, reader);
        break;
      case 3:
        new DefineFileOperation().apply(program, reader);
        break;
      case 4: // DW_LNE_set_discriminator
        program.registers.discriminator = reader.readUleb128();
        break;
      default:
        break;
    }
    // Skips unknown sub-opcodes and any operand bytes a handler left unread.
    reader.seek(end);
    return row;
  }

  /** Each row of a finished sequence covers the addresses up to the next row's address. */
  private static void addSequence(
      LineProgram program, List<long[]> sequence, List<LineRange> ranges) {
    for (int i = 0; i + 1 < sequence.size(); i++) {
      long[] row = sequence.get(i);
      long next = sequence.get(i + 1)[0];
      // A following row at the same or a lower address would give an empty or inverted range, so
      // it is skipped.
      if (next > row[0]) {
        // A file index outside the table gives a null file name.
        ranges.add(new LineRange(row[0], next, program.fileName((int) row[1]), (int) row[2]));
      }
    }
    // Emptied so the caller's list starts the next sequence fresh.
    sequence.clear();
  }
}
