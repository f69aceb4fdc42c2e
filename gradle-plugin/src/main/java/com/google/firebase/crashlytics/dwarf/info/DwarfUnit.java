/*
 * Holds one compilation unit's header and context together with two name maps that its subprogram
 * DIEs both read and fill, so names from declaration and inline DIEs reach later DIEs that refer
 * to them. The second public constructor takes the root DIE's Offsets and uses its low PC as the
 * base address for range lists.
 */
package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.dwarf.line.AddressRange;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

/**
 * A compilation unit: its header, parsing context and the name tables shared by its DIEs.
 */
public class DwarfUnit {

  public final DwarfContext context;
  public final UnitHeader header;
  /**
   * Keyed by the offset of a declaration DIE; SubprogramReader stores names here and looks them up
   * by specification.
   */
  public final Map<Long, String> namesByOffset;
  /**
   * Keyed by the offset of an inline DIE; looked up by abstract origin.
   */
  public final Map<Long, String> linkageNamesByOffset;

  public final List<AddressRange> entries = Lists.newArrayList();

  private final Long baseAddress;
  private final Long rangesBase;

  public DwarfUnit(DwarfContext context, UnitHeader header,
      Map<Long, String> namesByOffset, Map<Long, String> linkageNamesByOffset) {
    // Without Offsets the base address and ranges base stay null.
    this(context, header, namesByOffset, linkageNamesByOffset, null, null);
  }

  public DwarfUnit(DwarfContext context, UnitHeader header,
      Map<Long, String> namesByOffset, Map<Long, String> linkageNamesByOffset, Offsets offsets) {
    // The root DIE's stmtList value is stored as the ranges base.
    this(context, header, namesByOffset, linkageNamesByOffset, offsets.lowPc, offsets.stmtList);
  }

  private DwarfUnit(DwarfContext context, UnitHeader header,
      Map<Long, String> namesByOffset, Map<Long, String> linkageNamesByOffset, Long baseAddress,
      Long rangesBase) {
    this.context = context;
    this.header = header;
    this.namesByOffset = namesByOffset;
    this.linkageNamesByOffset = linkageNamesByOffset;
    this.baseAddress = baseAddress;
    this.rangesBase = rangesBase;
  }

  public Optional<Long> getRangesBase() {
    return Optional.of(rangesBase);
  }

  public long getBaseAddress() {
    return Optional.of(baseAddress).or(0L);
  }

  /**
   * Offsets from the compilation unit root die.
   */
  public static class Offsets {
    final Long lowPc;
    final Long stmtList;

    public Offsets(Long lowPc, Long stmtList) {
      this.lowPc = lowPc;
      this.stmtList = stmtList;
    }
  }

  public static class UnitHeader {

    /**
     * EntryReader adds this to unit-relative references to make them section offsets.
     */
    public final long unitOffset;
    public final long unitLength;
    public final int version;
    public final long abbrevOffset;
    public final int addressSize;
    /**
     * Width in bytes of section offsets, used for SEC_OFFSET, STRP and, from version 3, REF_ADDR.
     */
    public final int offsetSize;

    public UnitHeader(long unitOffset, long unitLength, int version, long abbrevOffset,
        int addressSize, int offsetSize) {
      this.unitOffset = unitOffset;
      this.unitLength = unitLength;
      this.version = version;
      this.abbrevOffset = abbrevOffset;
      this.addressSize = addressSize;
      this.offsetSize = offsetSize;
    }
  }
}
