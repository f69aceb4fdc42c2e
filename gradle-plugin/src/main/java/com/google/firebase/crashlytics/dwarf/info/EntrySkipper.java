/*
 * Advances the section past one DIE's attribute values without decoding them, consuming for each
 * form the same number of bytes EntryReader reads, so the position lands on the next DIE. The two
 * switch statements must change together, or later DIEs are read from the wrong offset.
 */
package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;
import com.google.firebase.crashlytics.dwarf.line.DieEntry.AttributeEntry;
import com.google.firebase.crashlytics.dwarf.info.DwarfUnit.UnitHeader;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.util.List;

/**
 * Skips over a list of DIE attributes without producing a result.
 */
public class EntrySkipper implements EntryProcessor<Void> {

  private final ByteReader section;
  private final UnitHeader header;

  public EntrySkipper(ByteReader section, UnitHeader header) {
    this.section = section;
    this.header = header;
  }

  @Override
  public Void process(List<AttributeEntry> entries) throws IOException {
    for (AttributeEntry entry : entries) {
      skipForm(section, entry, header);
    }
    // The result is always null; only the section position changes.
    return null;
  }

  private static void skipForm(ByteReader section, AttributeEntry entry, UnitHeader header)
      throws IOException {
    switch (entry.form) {
      case ADDR:
        section.readUnsignedLong(header.addressSize);
        break;
      case DATA1:
      case FLAG:
      case REF1:
        section.readBytes(1);
        break;
      case DATA2:
      case REF2:
        section.readBytes(2);
        break;
      case DATA4:
      case REF4:
        section.readBytes(4);
        break;
      case DATA8:
      case REF8:
      case REF_SIG8:
        section.readBytes(8);
        break;
      case REF_ADDR:
        // Width depends on version as in EntryReader: address size before version 3, offset size
        // from then on.
        section.readBytes(header.version < 3 ? header.addressSize : header.offsetSize);
        break;
      case REF_UDATA:
      case UDATA:
        section.readUleb128();
        break;
      case SEC_OFFSET:
      // STRP skips only its offset; the string it points to lives elsewhere and is not read.
      case STRP:
        section.readBytes(header.offsetSize);
        break;
      case BLOCK4:
        // Block forms skip their length prefix and then the number of bytes it gives.
        skipBytes(section, 4);
        break;
      case BLOCK2:
        skipBytes(section, 2);
        break;
      case BLOCK1:
        skipBytes(section, 1);
        break;
      case EXPRLOC:
      case BLOCK:
        // ULEB128 length followed by that many bytes.
        skipBlock(section);
        break;
      case SDATA:
        section.readSleb128();
        break;
      case STRING:
        section.readString(Charsets.UTF_8);
        break;
      default:
        // FLAG_PRESENT and unknown forms occupy no bytes here, matching EntryReader, which also
        // reads none for them.
        break;
    }
  }

  private static byte[] skipBytes(ByteReader section, int bytes) throws IOException {
    long length = section.readUnsignedInt(bytes);
    return section.readBytes(length);
  }

  private static byte[] skipBlock(ByteReader section) throws IOException {
    long length = section.readUleb128();
    return section.readBytes(length);
  }
}
