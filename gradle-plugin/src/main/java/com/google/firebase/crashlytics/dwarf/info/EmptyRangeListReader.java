/*
 * Answers every range-list lookup with an empty list, so a subprogram known only through a range
 * list yields no address ranges.
 */
package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.dwarf.line.AddressRange;

import java.util.Collections;
import java.util.List;

/**
 * Range resolver that never resolves any ranges.
 */
public class EmptyRangeListReader implements RangeResolver {

  @Override
  public List<AddressRange> resolveRanges(long offset, String functionName, long rangesBase) {
    return Collections.emptyList();
  }
}
