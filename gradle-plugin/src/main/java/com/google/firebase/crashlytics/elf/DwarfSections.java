package com.google.firebase.crashlytics.elf;

import com.google.firebase.crashlytics.internal.ndk.symbols.elf.ElfSection;

/** The DWARF sections of one ELF file; ranges is null when the file has no .debug_ranges. */
public class DwarfSections {

  public final ElfSection info;
  public final ElfSection abbrev;
  public final ElfSection str;
  public final ElfSection line;
  public final ElfSection ranges;

  public DwarfSections(
      ElfSection info, ElfSection abbrev, ElfSection str, ElfSection line, ElfSection ranges) {
    this.info = info;
    this.abbrev = abbrev;
    this.str = str;
    this.line = line;
    this.ranges = ranges;
  }
}
