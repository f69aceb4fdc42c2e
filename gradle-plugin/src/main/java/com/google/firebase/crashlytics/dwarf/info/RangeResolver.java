package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.dwarf.line.AddressRange;

import java.util.List;

/**
 * Resolves the address ranges of a function from a range list offset.
 */
public interface RangeResolver {
  /**
   * offset locates the list; rangesBase is the base address added to each entry.
   */
  List<AddressRange> resolveRanges(long offset, String functionName, long rangesBase);
}
