/*
 * Walks a range list of address-size pairs starting at the ranges section offset plus the
 * requested list offset, turning each pair into an AddressRange for the named function. A pair of
 * zeros ends the list, and a base selection entry changes the base added to later pairs. The
 * section position is put back once the list ends.
 */
package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import com.google.firebase.crashlytics.internal.io.binary.ByteReader;
import com.google.firebase.crashlytics.dwarf.line.AddressRange;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A range list signals a list of range entries that exist at the provided reader.
 */
public class RangeListReader implements RangeResolver {

  private final ByteReader section;
  private final int addressSize;
  private final long rangesOffset;

  public RangeListReader(ByteReader section, int addressSize, long rangesOffset) {
    this.section = section;
    this.addressSize = addressSize;
    this.rangesOffset = rangesOffset;
  }

  @Override
  public List<AddressRange> resolveRanges(
      long rangeListOffset,
      String functionName,
      long baseAddress
  ) {
    List<AddressRange> ranges = new LinkedList<>();
    try {
      long position = section.position();
      section.seek(rangesOffset + rangeListOffset);
      while (true) {
        long start = section.readUnsignedLong(addressSize);
        long end = section.readUnsignedLong(addressSize);

        if (start == 0 && end == 0) {
          break;
        }
        // An all-ones start marks a base selection entry: with 4-byte addresses the mask is -1L
        // >>> 32, which is 0xFFFFFFFF; with 8-byte addresses it is -1L.
        if (start == -1L >>> (64 - 8 * addressSize)) {
          // This is a base selection entry.
          baseAddress = end;
          continue;
        }
        // Empty or reversed pairs are dropped.
        if (start >= end) {
          continue;
        }
        // Pairs are offsets from the current base, e.g. base 0x1000 with 0x10..0x40 gives 0x1010
        // to 0x1040.
        ranges.add(new AddressRange(functionName, baseAddress + start, baseAddress + end));
      }
      section.seek(position);
    } catch (IOException ex) {
      CrashlyticsLogger.logError("Could not properly resolve range entries", ex);
      return Collections.emptyList();
    }
    return ranges;
  }
}
