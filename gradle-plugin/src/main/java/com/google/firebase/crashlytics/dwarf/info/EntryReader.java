/*
 * Decodes the attribute values of one DIE from the section's current position, in the order of its
 * attribute entries, and passes each to a visitor whose result is returned at the end. The form
 * decides how many bytes are read and whether the visitor gets a long, raw bytes or a string.
 * Unit-relative references become section offsets here, and STRP strings are fetched without
 * moving the read position.
 */
package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;
import com.google.firebase.crashlytics.dwarf.line.DieEntry.AttributeEntry;
import com.google.firebase.crashlytics.dwarf.info.DwarfUnit.UnitHeader;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.util.List;

/**
 * Reads a list of DIE attributes and extracts a result.
 */
public class EntryReader<T> implements EntryProcessor<T> {

  private final AttributeVisitor<T> visitor;
  /**
   * Start of the string data; STRP offsets are added to it.
   */
  private final long dataOffset;
  private final UnitHeader header;
  private final ByteReader section;
  private final ByteOrderReader reader;

  public EntryReader(ByteReader section, UnitHeader header, ByteOrderReader reader,
      AttributeVisitor<T> visitor, long dataOffset) {
    this.section = section;
    this.header = header;
    this.reader = reader;
    this.visitor = visitor;
    this.dataOffset = dataOffset;
  }

  @Override
  public T process(List<AttributeEntry> entries) throws IOException {
    // Entries must be in the order their values are stored, since each read starts where the last
    // one ended.
    for (AttributeEntry entry : entries) {
      readForm(section, header, reader, entry, visitor, dataOffset);
    }
    return visitor.getResult();
  }

  private static void readForm(
      ByteReader section,
      UnitHeader header,
      ByteOrderReader reader,
      AttributeEntry entry,
      AttributeVisitor<?> visitor,
      long dataOffset
  ) throws IOException {
    switch (entry.form) {
      case ADDR:
        // Addresses use the unit's address size, e.g. 8 bytes on a 64-bit target.
        visitor.visitLong(entry.attribute, section.readUnsignedLong(header.addressSize));
        break;
      case REF1:
        // Reference values are relative to the unit; adding unitOffset turns 0x20 in a unit at
        // 0x1000 into 0x1020.
        visitor.visitLong(entry.attribute,
            reader.readLong(section.readBytes(1)) + header.unitOffset);
        break;
      case REF2:
        visitor.visitLong(entry.attribute,
            reader.readLong(section.readBytes(2)) + header.unitOffset);
        break;
      case REF4:
        visitor.visitLong(entry.attribute,
            reader.readLong(section.readBytes(4)) + header.unitOffset);
        break;
      case REF8:
        visitor.visitLong(entry.attribute,
            reader.readLong(section.readBytes(8)) + header.unitOffset);
        break;
      case REF_UDATA:
        visitor.visitLong(entry.attribute, section.readUleb128() + header.unitOffset);
        break;
      case REF_ADDR:
        // Version 2 stores REF_ADDR in address size and later versions in offset size; no
        // unitOffset is added because the value is already section-relative.
        visitor.visitLong(entry.attribute,
            section.readUnsignedLong(header.version < 3 ? header.addressSize : header.offsetSize));
        break;
      case SEC_OFFSET:
        visitor.visitLong(entry.attribute, section.readUnsignedLong(header.offsetSize));
        break;
      case BLOCK4:
        // Block forms carry a length prefix of 4, 2 or 1 bytes before their data.
        visitor.visitBlock(entry.attribute, entry.form, readBytes(section, 4));
        break;
      case BLOCK2:
        visitor.visitBlock(entry.attribute, entry.form, readBytes(section, 2));
        break;
      case BLOCK1:
        visitor.visitBlock(entry.attribute, entry.form, readBytes(section, 1));
        break;
      case DATA1:
        // Fixed-size data goes to the visitor as raw bytes so it can decode them in the unit's
        // byte order or keep them as a block.
        visitor.visitBlock(entry.attribute, entry.form, section.readBytes(1));
        break;
      case DATA2:
        visitor.visitBlock(entry.attribute, entry.form, section.readBytes(2));
        break;
      case DATA4:
        visitor.visitBlock(entry.attribute, entry.form, section.readBytes(4));
        break;
      case DATA8:
        visitor.visitBlock(entry.attribute, entry.form, section.readBytes(8));
        break;
      case REF_SIG8:
        visitor.visitBlock(entry.attribute, entry.form, section.readBytes(8));
        break;
      case SDATA:
        visitor.visitLong(entry.attribute, section.readSleb128());
        break;
      case UDATA:
        visitor.visitLong(entry.attribute, section.readUleb128());
        break;
      case BLOCK:
      case EXPRLOC:
        // BLOCK and EXPRLOC take a ULEB128 length instead of a fixed-width prefix.
        visitor.visitBlock(entry.attribute, entry.form, readBlock(section));
        break;
      case FLAG:
        visitor.visitLong(entry.attribute, section.readUnsignedLong(1));
        break;
      case STRING:
        visitor.visitString(entry.attribute, section.readString(Charsets.UTF_8));
        break;
      case FLAG_PRESENT:
        // FLAG_PRESENT has no stored bytes; its presence alone means true.
        visitor.visitLong(entry.attribute, 1L);
        break;
      case STRP:
        visitor.visitString(entry.attribute, readStringAt(section, header.offsetSize, dataOffset));
        break;
      default:
        // Any other form is reported as 0 without consuming bytes.
        visitor.visitLong(entry.attribute, 0L);
    }
  }

  private static byte[] readBytes(ByteReader section, int bytes) throws IOException {
    // Reads the length prefix of the given width, then that many bytes; a prefix of 3 returns the
    // next 3 bytes.
    long length = section.readUnsignedInt(bytes);
    return section.readBytes(length);
  }

  private static byte[] readBlock(ByteReader section) throws IOException {
    long length = section.readUleb128();
    return section.readBytes(length);
  }

  private static String readStringAt(
      ByteReader section,
      int offsetSize,
      long dataOffset
  ) throws IOException {
    // Read an offset.
    long  offset = section.readUnsignedLong(offsetSize);

    // Now go read the string at the offset without messing up our current reading.
    long position = section.position();
    // The saved position is restored afterwards so the next attribute is read from where this
    // offset ended.
    section.seek(dataOffset + offset);
    String string = section.readString(Charsets.UTF_8);
    section.seek(position);

    return string;
  }
}
