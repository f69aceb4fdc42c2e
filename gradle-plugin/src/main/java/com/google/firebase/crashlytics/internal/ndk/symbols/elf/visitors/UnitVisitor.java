package com.google.firebase.crashlytics.internal.ndk.symbols.elf.visitors;

import com.google.firebase.crashlytics.dwarf.line.LineRange;
import com.google.firebase.crashlytics.dwarf.line.RangeIndex;
import java.io.IOException;
import java.util.List;

/** Receives the function ranges and line ranges of each compilation unit. */
public interface UnitVisitor {

  void visit(RangeIndex rangeIndex, List<LineRange> lineRanges) throws IOException;
}
