/*
 * Maps the file read-only, checks the ELF magic, and takes word size and byte order from the
 * identification bytes. It then walks the section header table, naming each entry through the
 * section-name string table. Every section that occupies file bytes goes into a name-keyed map,
 * which getDwarfSections later draws from. The shared reader is left at an arbitrary position, so
 * code using it must seek before reading.
 */
package com.google.firebase.crashlytics.internal.ndk.symbols.elf;

import com.google.common.base.Charsets;
import com.google.firebase.crashlytics.elf.DwarfSections;
import com.google.firebase.crashlytics.internal.io.binary.ByteReader;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the section headers of a 32- or 64-bit ELF file of either byte order, and gives a reader
 * over the whole file with its DWARF sections.
 */
public class ElfReader {

  private static final int SHT_NOBITS = 8;
  private static final long SHF_COMPRESSED = 0x800;

  public final File file;
  public final ByteOrder byteOrder;
  public final ByteReader reader;
  private final Map<String, ElfSection> sections = new HashMap<>();

  public ElfReader(File file) throws IOException {
    this.file = file;
    ByteBuffer buffer;
    try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
      // The mapping stays valid after the channel is closed.
      buffer = input.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, input.length());
    }
    // 52 bytes is the 32-bit header size. A shorter 64-bit file passes this check and then fails
    // with EOFException at the seek to 0x3a.
    if (buffer.limit() < 52 || buffer.getInt(0) != 0x7f454c46) {
      throw new IOException(file + " is not an ELF file");
    }
    // A value of 2 at byte 4 means 64-bit, and at byte 5 big-endian. Any other value means 32-bit
    // or little-endian.
    boolean is64 = buffer.get(4) == 2;
    byteOrder = buffer.get(5) == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    reader = new ByteReader(buffer, byteOrder);
    int wordSize = is64 ? 8 : 4;

    reader.seek(is64 ? 0x28 : 0x20);
    long sectionHeaders = reader.readUnsignedLong(wordSize);
    reader.seek(is64 ? 0x3a : 0x2e);
    int headerSize = reader.readUnsignedInt(2);
    int count = reader.readUnsignedInt(2);
    int namesIndex = reader.readUnsignedInt(2);
    // Field 3 is the string table's file offset. With headers at 0x1000, 64-byte entries and index
    // 28, that header sits at 0x1700.
    long namesOffset = readHeader(sectionHeaders + (long) namesIndex * headerSize, wordSize)[3];

    for (int i = 0; i < count; i++) {
      long[] header = readHeader(sectionHeaders + (long) i * headerSize, wordSize);
      reader.seek(namesOffset + header[0]);
      String name = reader.readString(Charsets.UTF_8);
      // NOBITS sections have no bytes in the file, so their offset would point at unrelated data.
      if (header[1] != SHT_NOBITS) {
        if ((header[2] & SHF_COMPRESSED) != 0 && name.startsWith(".debug_")) {
          throw new IOException(file + ": compressed debug sections are not supported");
        }
        sections.put(name, new ElfSection(header[3], header[4]));
      }
    }
  }

  /** The DWARF sections; fails when the file carries no debug info. */
  public DwarfSections getDwarfSections() throws IOException {
    String[] names = {".debug_info", ".debug_abbrev", ".debug_str", ".debug_line"};
    for (String name : names) {
      if (!sections.containsKey(name)) {
        throw new IOException(
            file + " has no " + name + " section: build it unstripped with -g (DWARF 2-4)");
      }
    }
    // .debug_ranges is optional, and HashMap.get passes null when it is absent.
    return new DwarfSections(sections.get(".debug_info"), sections.get(".debug_abbrev"),
        sections.get(".debug_str"), sections.get(".debug_line"), sections.get(".debug_ranges"));
  }

  /** name offset, type, flags, file offset and size of one section header. */
  private long[] readHeader(long position, int wordSize) throws IOException {
    reader.seek(position);
    long name = reader.readUnsignedLong(4);
    long type = reader.readUnsignedLong(4);
    long flags = reader.readUnsignedLong(wordSize);
    // Read only to step past it.
    reader.readUnsignedLong(wordSize); // sh_addr
    long offset = reader.readUnsignedLong(wordSize);
    long size = reader.readUnsignedLong(wordSize);
    return new long[] {name, type, flags, offset, size};
  }
}
