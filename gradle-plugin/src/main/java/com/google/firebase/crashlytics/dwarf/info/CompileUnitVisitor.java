/*
 * Collects the line-table offset and low PC of a compilation unit's root DIE and returns them as
 * Offsets; other attributes and all strings are ignored.
 */
package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.dwarf.line.Attribute;
import com.google.firebase.crashlytics.dwarf.line.Form;
import com.google.firebase.crashlytics.dwarf.info.DwarfUnit.Offsets;

/**
 * Visitor that reads the root attributes from a DwarfUnit.
 */
public class CompileUnitVisitor implements AttributeVisitor<Offsets> {

  private final ByteOrderReader reader;
  /**
   * Fields start at zero, so an attribute the DIE lacks reaches Offsets as 0, never null.
   */
  private long stmtList;
  private long lowPc;

  public CompileUnitVisitor(ByteOrderReader reader) {
    this.reader = reader;
  }

  @Override
  public void visitLong(Attribute attribute, long value) {
    switch (attribute) {
      case STMT_LIST:
        stmtList = value;
        break;
      case LOW_PC:
        lowPc = value;
        break;
      default:
        break;
    }
  }

  @Override
  public void visitBlock(Attribute attribute, Form form, byte[] bytes) {
    switch (attribute) {
      case STMT_LIST:
        // Data forms arrive as raw bytes decoded in the unit's byte order, e.g. little-endian 10
        // 00 00 00 gives 16.
        stmtList = reader.readLong(bytes);
        break;
      default:
        break;
    }
  }

  @Override
  public void visitString(Attribute attribute, String value) {
  }

  @Override
  public Offsets getResult() {
    return new Offsets(lowPc, stmtList);
  }
}
