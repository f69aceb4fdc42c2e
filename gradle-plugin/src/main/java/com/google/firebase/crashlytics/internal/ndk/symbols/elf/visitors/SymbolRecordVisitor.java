/*
 * Turns each unit's ranges into JSON-ready maps. It adds one function record per entry of the
 * range index, and one line record per line range, tagged with the function whose range holds its
 * low address. Both lists keep growing across visit calls rather than being reset, so one visitor
 * gathers every unit it is given.
 */
package com.google.firebase.crashlytics.internal.ndk.symbols.elf.visitors;

import com.google.firebase.crashlytics.dwarf.line.AddressRange;
import com.google.firebase.crashlytics.dwarf.line.LineRange;
import com.google.firebase.crashlytics.dwarf.line.RangeIndex;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the symbol records of every unit: its function ranges, and its line ranges named by the
 * function that holds them.
 */
public class SymbolRecordVisitor implements UnitVisitor {

  public final List<Map<String, Object>> functions = new ArrayList<>();
  public final List<Map<String, Object>> lines = new ArrayList<>();

  @Override
  public void visit(RangeIndex rangeIndex, List<LineRange> lineRanges) {
    for (AddressRange range : rangeIndex.ranges.values()) {
      functions.add(record(range.name, range.low, range.high));
    }
    for (LineRange lineRange : lineRanges) {
      // Looked up by low address only; when nothing matches, the record's function is null.
      AddressRange function = rangeIndex.findRange(lineRange.low).orNull();
      Map<String, Object> record =
          record(function == null ? null : function.name, lineRange.low, lineRange.high);
      record.put("file", lineRange.file);
      record.put("line", lineRange.line);
      lines.add(record);
    }
  }

  private static Map<String, Object> record(String name, long low, long high) {
    Map<String, Object> record = new LinkedHashMap<>();
    // Addresses become 0x-prefixed hex strings, so 4096 gives "0x1000".
    record.put("low", "0x" + Long.toHexString(low));
    record.put("high", "0x" + Long.toHexString(high));
    record.put("function", name);
    return record;
  }
}
