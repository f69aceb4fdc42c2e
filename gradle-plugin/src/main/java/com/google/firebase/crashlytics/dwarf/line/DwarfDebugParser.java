/*
 * Walks the info section one compile unit at a time, turning each unit into an index of function
 * address ranges plus the line ranges read for it, and hands both to a visitor. One ByteReader is
 * shared by every step and moved with seek, so callers save and restore its position around each
 * helper that jumps to another section. The hasRangeList flag picks the mode. When it is set, the
 * abbreviation table and DIE tree are parsed and line ranges come from the unit's ranges base.
 * When it is clear, units are skipped by their length and line ranges are looked up by unit index.
 */
package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import com.google.firebase.crashlytics.internal.io.binary.ByteReader;
import com.google.firebase.crashlytics.dwarf.info.ByteOrderReader;
import com.google.firebase.crashlytics.dwarf.info.CompileUnitVisitor;
import com.google.firebase.crashlytics.dwarf.info.DwarfContext;
import com.google.firebase.crashlytics.dwarf.info.DwarfUnit;
import com.google.firebase.crashlytics.dwarf.info.EmptyRangeListReader;
import com.google.firebase.crashlytics.dwarf.info.EntryReader;
import com.google.firebase.crashlytics.dwarf.info.EntrySkipper;
import com.google.firebase.crashlytics.dwarf.info.RangeListReader;
import com.google.firebase.crashlytics.dwarf.info.RangeResolver;
import com.google.firebase.crashlytics.dwarf.info.SubprogramReader;
import com.google.firebase.crashlytics.elf.DwarfSections;
import com.google.firebase.crashlytics.internal.ndk.symbols.elf.ElfSection;
import com.google.firebase.crashlytics.internal.ndk.symbols.elf.visitors.UnitVisitor;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Parses DWARF debug information units and the address ranges of their functions. */
public class DwarfDebugParser {

  /**
   * Only DIEs with these tags add address ranges; every other DIE has its attributes skipped.
   */
  private static final Set<DwarfTag> SUBPROGRAM_TAGS =
      Sets.newHashSet(DwarfTag.SUBPROGRAM, DwarfTag.INLINED_SUBROUTINE);

  private final DwarfSections debugInfo;
  private final ByteReader reader;
  private final ByteOrder byteOrder;
  /**
   * Chooses between full DIE parsing with ranges-base line lookup and length-only unit skipping
   * with index-based line lookup.
   */
  private final boolean hasRangeList;

  public DwarfDebugParser(
      ByteReader reader, ByteOrder byteOrder, DwarfSections debugInfo, boolean hasRangeList) {
    this.reader = reader;
    this.byteOrder = byteOrder;
    this.debugInfo = debugInfo;
    this.hasRangeList = hasRangeList;
  }

  public void parseUnits(UnitVisitor visitor) throws IOException {

    // The loop stops only when the reader lands exactly on the section end, so each pass must
    // leave the reader at the next unit header.
    reader.seek(debugInfo.info.offset);
    long debugInfoEnd = debugInfo.info.offset + debugInfo.info.size;

    ByteOrderReader tmpByteOrderReader = new ByteOrderReader(byteOrder);
    DwarfContext dwarfContext = new DwarfContext(debugInfo, tmpByteOrderReader);

    int unitIndex = 0;
    while (reader.position() != debugInfoEnd) {
      // Reads the unit header and, in range-list mode, its DIE tree, leaving the reader just past
      // what was consumed.
      DwarfUnit compileUnit = readEntry(reader, dwarfContext, hasRangeList);
      int addressSize = compileUnit.header.addressSize;

      RangeIndex rangeIndex = new RangeIndex(compileUnit.entries);
      // Saved because reading line ranges seeks into another section; it is restored after the
      // visitor runs so that the next unit is read from here.
      long currentPosition = reader.position();

      List<LineRange> lineRanges;
      if (hasRangeList) {
        Optional<Long> rangeListOffset = compileUnit.getRangesBase();
        if (rangeListOffset.isPresent()) {
          // The ranges base is added to the start of the line section to give a file position.
          long rangeListFileOffset = debugInfo.line.offset + rangeListOffset.get();
          lineRanges = readRangeList(reader, rangeListFileOffset, addressSize);
        } else {
          // Units without a ranges base are still visited, with no line ranges.
          lineRanges = Collections.emptyList();
        }
      } else {
        // Line ranges are looked up by the unit's position in the info section, counted from zero,
        // within the bounds of the line section.
        lineRanges = readUnitRanges(reader, unitIndex, debugInfo.line, addressSize);
      }
      visitor.visit(rangeIndex, lineRanges);
      reader.seek(currentPosition);
      unitIndex++;
    }
  }

  /**
   * Parse failures are logged and become an empty list, so one bad unit does not stop the walk,
   * while I/O errors still propagate.
   */
  private static List<LineRange> readRangeList(ByteReader reader, long offset, int addressSize)
      throws IOException {
    LineRangeReader rangeReader = new LineRangeReader();
    try {
      reader.seek(offset);
      return rangeReader.read(reader, addressSize);
    } catch (DwarfParseException exception) {
      CrashlyticsLogger.logError("Could not parse debug data.", exception);
      return Collections.emptyList();
    }
  }

  private static List<LineRange> readUnitRanges(
      ByteReader reader, int unitIndex, ElfSection lineSection, int addressSize)
      throws IOException {
    LineRangeReader rangeReader = new LineRangeReader();
    // Every call starts again from the beginning of the line section; the unit index is what tells
    // the range reader which part to return.
    long currentPosition = lineSection.offset;
    long lineSectionEnd = lineSection.offset + lineSection.size;
    try {
      reader.seek(currentPosition);
      return rangeReader.read(reader, unitIndex, lineSectionEnd, addressSize);
    } catch (DwarfParseException exception) {
      CrashlyticsLogger.logError("Could not parse debug data.", exception);
      return Collections.emptyList();
    }
  }

  /** Reads the unit length at the current position and then the rest of the unit. */
  private static DwarfUnit readEntry(
      ByteReader reader, DwarfContext dwarfContext, boolean hasRangeList) throws IOException {
    // Offset of this unit relative to the start of the info section.
    long sectionOffset = dwarfContext.debugInfo.info.offset;
    // Taken before the length is read, so it is the offset of the unit's first byte.
    long unitOffset = reader.position() - sectionOffset;

    // Units are one of two formats - 32 or 64 bit. We determine which one we are dealing by
    // reading the 32 bit 'initial_length' field. The format is 64-bit when the field is 0xffffffff,
    // otherwise the field is the length of the data in the unit and it is 32 bit.
    int offsetSize = 4;
    long unitLength = reader.readUnsignedLong(4);
    if (unitLength == 0xffffffffL) {
      unitLength = reader.readUnsignedLong(8);
      offsetSize = 8;
    }
    return readEntryBody(reader, unitOffset, unitLength, offsetSize, dwarfContext, hasRangeList);
  }

  /**
   * Reads the header fields that follow the initial length, then either parses the first DIE and
   * its children or jumps over the whole unit.
   */
  private static DwarfUnit readEntryBody(
      ByteReader reader,
      long unitOffset,
      long unitLength,
      int offsetSize,
      DwarfContext dwarfContext,
      boolean hasRangeList)
      throws IOException {
    // The length counts the bytes after the initial length field, which is where the reader is
    // now, so this sum is the start of the next unit.
    long nextUnitOffset = reader.position() + unitLength;

    // Version, abbreviation offset (4 or 8 bytes, by format) and address size are read in that
    // order, and headerEnd marks where the first DIE begins.
    int version = reader.readUnsignedInt(2);
    long debugInfoAbbrev = reader.readUnsignedLong(offsetSize);
    int addressSize = reader.readUnsignedInt(1);
    long headerEnd = reader.position();

    DwarfUnit.UnitHeader compileUnit =
        new DwarfUnit.UnitHeader(
            unitOffset, unitLength, version, debugInfoAbbrev, addressSize, offsetSize);

    Map<Long, String> cppNames = Maps.newTreeMap();
    Map<Long, String> linkageNames = Maps.newTreeMap();
    DwarfUnit entry;
    if (hasRangeList) {
      // The header's abbreviation offset is relative to the abbreviation section.
      long abbrevOffset = dwarfContext.debugInfo.abbrev.offset + debugInfoAbbrev;
      HashMap<Integer, DieEntry> abbreviations = readAbbreviations(reader, abbrevOffset);

      // Reading the abbreviations moved the reader into another section, so it goes back to the
      // first DIE.
      reader.seek(headerEnd);
      entry =
          readTaggedEntry(reader, dwarfContext, compileUnit, cppNames, linkageNames, abbreviations);
    } else {
      entry = new DwarfUnit(dwarfContext, compileUnit, cppNames, linkageNames);
      // In this mode no DIEs are read; the reader jumps straight to the next unit header.
      reader.seek(nextUnitOffset);
    }
    return entry;
  }

  /** Reads the abbreviation table at the given offset, keyed by abbreviation code. */
  private static HashMap<Integer, DieEntry> readAbbreviations(ByteReader reader, long abbrevOffset)
      throws IOException {
    // Entries are read until a zero code, and a repeated code replaces the earlier entry in the
    // map.
    reader.seek(abbrevOffset);
    HashMap<Integer, DieEntry> abbreviations = Maps.newHashMap();
    while (true) {
      int abbreviationCode = reader.readUleb128();
      if (abbreviationCode == 0) {
        return abbreviations;
      }
      int tag = reader.readUleb128();
      // The children flag is one byte, and any nonzero value means the DIE has children.
      boolean hasChildren = reader.readByte() != 0;
      abbreviations.put(
          abbreviationCode,
          new DieEntry(abbreviationCode, tag, hasChildren, readAttributeSpecs(reader)));
    }
  }

  private static List<DieEntry.AttributeEntry> readAttributeSpecs(ByteReader reader)
      throws IOException {
    List<DieEntry.AttributeEntry> attrSpecs = Lists.newArrayList();
    while (true) {
      int typeValue = reader.readUleb128();
      int form = reader.readUleb128();
      // The list ends only at a pair of zeros; a zero in just one of the two still counts as an
      // attribute.
      if (typeValue == 0 && form == 0) {
        break;
      }
      attrSpecs.add(new DieEntry.AttributeEntry(typeValue, form));
    }
    return attrSpecs;
  }

  /**
   * Reads the unit's top DIE and, when it has children, reads them twice from the same start,
   * keeping only the ranges from the second pass.
   */
  private static DwarfUnit readTaggedEntry(
      ByteReader reader,
      DwarfContext dwarfContext,
      DwarfUnit.UnitHeader compileUnit,
      Map<Long, String> cppNames,
      Map<Long, String> linkageNames,
      Map<Integer, DieEntry> abbreviations)
      throws IOException {
    // Read the abbreviation code and look up its declaration before parsing the attributes.
    int dieAbbreviation = reader.readUleb128();
    DieEntry die = abbreviations.get(dieAbbreviation);

    DwarfUnit entry =
        readEntryWithAttributes(
            reader, dwarfContext, compileUnit, cppNames, linkageNames, die.attributes);

    if (die.hasChildren) {
      // A first pass records the names that DIEs refer to (compilers may place an inlined
      // function's abstract DIE after its inlined instances); the second pass reads the ranges.
      long childrenStart = reader.position();
      readChildRanges(reader, entry, abbreviations);
      reader.seek(childrenStart);
      entry.entries.addAll(readChildRanges(reader, entry, abbreviations));
    }
    return entry;
  }

  /**
   * Reads the top DIE's attributes through a compile-unit visitor and wraps the resulting offsets,
   * together with the shared name maps, in a new unit.
   */
  private static DwarfUnit readEntryWithAttributes(
      ByteReader reader,
      DwarfContext dwarfContext,
      DwarfUnit.UnitHeader compileUnit,
      Map<Long, String> cppNames,
      Map<Long, String> linkageNames,
      List<DieEntry.AttributeEntry> attributeEntries)
      throws IOException {
    CompileUnitVisitor entryVisitor = new CompileUnitVisitor(dwarfContext.reader);
    EntryReader<DwarfUnit.Offsets> entryReader =
        new EntryReader<>(
            reader, compileUnit, dwarfContext.reader, entryVisitor, dwarfContext.debugInfo.str.offset);

    DwarfUnit.Offsets offsets = entryReader.process(attributeEntries);
    return new DwarfUnit(dwarfContext, compileUnit, cppNames, linkageNames, offsets);
  }

  /** Reads the children of a DIE, collecting the address ranges of subprogram entries. */
  private static List<AddressRange> readChildRanges(
      ByteReader reader, DwarfUnit cu, Map<Integer, DieEntry> abbreviations) throws IOException {

    List<AddressRange> dieRanges = Lists.newArrayList();
    long sectionOffset = cu.context.debugInfo.info.offset;
    // Offsets are relative to the info section and are taken before the abbreviation code, so each
    // one marks the start of its DIE.
    long entryStart = reader.position() - sectionOffset;
    int abbreviationCode = reader.readUleb128();
    // A zero code ends the sibling list, leaving the reader just past that zero.
    while (abbreviationCode > 0) {
      DieEntry entry = abbreviations.get(abbreviationCode);

      List<AddressRange> newRanges =
          readTagRanges(reader, cu, entryStart, entry.tag, entry.attributes);
      if (entry.hasChildren) {
        // Ranges found among the children are folded into this DIE's ranges, so a nested inlined
        // subroutine splits its caller's range.
        newRanges = intersectRanges(newRanges, readChildRanges(reader, cu, abbreviations));
      }
      dieRanges.addAll(newRanges);
      // Recomputed before the next code is read, so that each sibling gets its own start offset.
      entryStart = reader.position() - sectionOffset;
      abbreviationCode = reader.readUleb128();
    }
    return dieRanges;
  }

  private static List<AddressRange> readTagRanges(
      ByteReader reader,
      DwarfUnit cu,
      long nodeOffset,
      DwarfTag tag,
      List<DieEntry.AttributeEntry> attrEntries)
      throws IOException {
    // Other DIEs must still have their attributes consumed so that the reader reaches the next
    // DIE.
    if (!SUBPROGRAM_TAGS.contains(tag)) {
      EntrySkipper entrySkipper = new EntrySkipper(reader, cu.header);
      entrySkipper.process(attrEntries);
      return Collections.emptyList();
    }

    // Range lists are resolved from the ranges section when the unit has one.
    ElfSection ranges = cu.context.debugInfo.ranges;
    // A new resolver is built for each subprogram DIE, using this unit's address size.
    RangeResolver rangeListVisitor =
        (ranges != null)
            ? new RangeListReader(reader, cu.header.addressSize, ranges.offset)
            : defaultHandler;

    SubprogramReader subprogramVisitor =
        new SubprogramReader(nodeOffset, cu, rangeListVisitor);
    EntryReader<List<AddressRange>> entryReader =
        new EntryReader<>(
            reader,
            cu.header,
            cu.context.reader,
            subprogramVisitor,
                cu.context.debugInfo.str.offset);

    return entryReader.process(attrEntries);
  }

  // Used when there is no ranges section.
  private static final RangeResolver defaultHandler = new EmptyRangeListReader();

  /**
   * When the parent produced no ranges, for example any tag outside SUBPROGRAM_TAGS, the
   * children's ranges pass up unchanged.
   */
  private static List<AddressRange> intersectRanges(
      List<AddressRange> source, List<AddressRange> filter) {
    if (source.isEmpty()) {
      return filter;
    }
    List<AddressRange> result = Lists.newArrayList();
    for (AddressRange range : source) {
      // Each parent range keeps only the child ranges it fully encloses, and child ranges enclosed
      // by no parent range are dropped.
      result.addAll(splitRange(range, Collections2.filter(filter, containsRange(range))));
    }
    return result;
  }

  /**
   * Cuts range at its inner ranges, interleaving the uncovered stretches (named after range) with
   * the inner ranges in start order. For example, f [100, 200] with inner g [120, 150] gives f
   * [100, 120], g [120, 150] and f [150, 200].
   */
  private static List<AddressRange> splitRange(
      final AddressRange range, Collection<AddressRange> innerRanges) {

    List<AddressRange> splitRanges;
    if (innerRanges.isEmpty()) {
      // With no inner range, the range is kept whole.
      splitRanges = Lists.newArrayList(range);
    } else {
      splitRanges = Lists.newArrayList();

      // Start at the beginning of the range and iterate through inner ranges to split range.
      long nextRangeStart = range.low;
      // Overwritten in the loop; afterwards it holds the end of the last inner range by start
      // address.
      long innerRangeEnd = range.high;
      for (AddressRange innerRange :
          Ordering.natural().sortedCopy(innerRanges)) {
        innerRangeEnd = innerRange.high;
        // An inner range starting exactly where the last piece ended leaves no gap, so no empty
        // piece is added.
        if (innerRange.low > nextRangeStart) { // Add the uncovered section of range.
          splitRanges.add(new AddressRange(range.name, nextRangeStart, innerRange.low));
        }
        splitRanges.add(innerRange);
        // The next gap starts where this inner range ends.
        nextRangeStart = innerRange.high;
      }

      // If inner ranges do not cover the end of range then add the remaining range.
      if (innerRangeEnd < range.high) {
        splitRanges.add(new AddressRange(range.name, innerRangeEnd, range.high));
      }
    }
    return splitRanges;
  }

  private static Predicate<AddressRange> containsRange(final AddressRange range) {
    return new Predicate<AddressRange>() {
      @Override
      public boolean apply(AddressRange other) {
        // Null entries never match, and a child matches only if its whole span lies inside range.
        return other != null && range.encloses(other);
      }
    };
  }
}
