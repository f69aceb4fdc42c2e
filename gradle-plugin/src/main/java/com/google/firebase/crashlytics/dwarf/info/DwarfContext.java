/*
 * Pairs the DWARF sections with one byte-order reader so every parser of the ELF decodes
 * multi-byte values the same way.
 */
package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.elf.DwarfSections;

/**
 * Context for parsing an ELF.
 */
public class DwarfContext {

  public final DwarfSections debugInfo;
  public final ByteOrderReader reader;

  public DwarfContext(DwarfSections debugInfo, ByteOrderReader reader) {
    this.debugInfo = debugInfo;
    this.reader = reader;
  }
}
