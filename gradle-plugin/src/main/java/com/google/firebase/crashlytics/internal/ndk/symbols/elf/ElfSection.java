package com.google.firebase.crashlytics.internal.ndk.symbols.elf;

/** A section of an ELF file: its file offset and size in bytes. */
public class ElfSection {

  public final long offset;
  public final long size;

  public ElfSection(long offset, long size) {
    this.offset = offset;
    this.size = size;
  }
}
