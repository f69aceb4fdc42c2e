/*
 * Gathers a subprogram DIE's name, address and link attributes through the visitor calls, then in
 * getResult picks a name and builds its address ranges. A name missing from the DIE is taken from
 * the unit's maps through a specification or abstract origin, and declaration or inline DIEs add
 * their own name to those maps for DIEs read later. Ranges come from low and high PC when both are
 * present, otherwise from a range list.
 */
package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.dwarf.line.AddressRange;
import com.google.firebase.crashlytics.dwarf.line.Attribute;
import com.google.firebase.crashlytics.dwarf.line.Form;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;

/**
 * Reads information about a subprogram (function) including symbols and address ranges.  Generates
 * a list of address ranges corresponding to that symbol.
 */
public class SubprogramReader implements AttributeVisitor<List<AddressRange>> {

  /**
   * -1 marks an attribute that was not seen; offsets and addresses are treated as present only
   * when non-negative.
   */
  private long ranges = -1;
  private long lowPc = -1;
  private boolean highPcAbsolute;
  private long highPc = -1;
  private long abstractOrigin = -1;
  private long specification = -1;
  private boolean declaration;
  private String linkageName;
  private String name;
  private boolean inline;
  /**
   * Key under which this DIE's name is stored for later lookups.
   */
  private final long unitOffset;
  private final DwarfUnit unit;
  private final RangeResolver rangeResolver;

  public SubprogramReader(long unitOffset, DwarfUnit unit, RangeResolver rangeResolver) {
    this.unitOffset = unitOffset;
    this.unit = unit;
    this.rangeResolver = rangeResolver;
  }

  @Override
  public void visitLong(Attribute attribute, long value) {
    switch (attribute) {
      case HIGH_PC:
        highPc = value;
        // A high PC given as a long, such as from an ADDR form, is an absolute address.
        highPcAbsolute = true;
        break;
      case SPECIFICATION:
        specification = value;
        break;
      case DECLARATION:
        declaration = value == 1;
        break;
      case ABSTRACT_ORIGIN:
        abstractOrigin = value;
        break;
      case LOW_PC:
        lowPc = value;
        break;
      case RANGES:
        ranges = value;
        break;
      default:
        break;
    }

  }

  @Override
  public void visitBlock(Attribute attribute, Form form, byte[] bytes) {
    switch (attribute) {
      case HIGH_PC:
        // A block-encoded high PC is an offset from the low PC.
        highPc = unit.context.reader.readLong(bytes);
        highPcAbsolute = false;
        break;
      case RANGES:
        // DWARF 2 and 3 give the range list offset in a data form.
        ranges = unit.context.reader.readLong(bytes);
        break;
      case INLINE:
        inline = true;
        break;
      default:
        break;
    }
  }

  @Override
  public void visitString(Attribute attribute, String value) {
    switch (attribute) {
      case LINKAGE_NAME:
        this.linkageName = value;
        break;
      case NAME:
        this.name = value;
        break;
      default:
        break;
    }
  }

  @Override
  public List<AddressRange> getResult() {
    // The linkage name wins over the plain name.
    String name = Optional.fromNullable(linkageName).or(Optional.fromNullable(this.name)).orNull();

    if (name == null) {
      // Specification is checked before abstract origin; a lookup finds a name only if the
      // referenced DIE was processed earlier.
      if (specification >= 0) {
        name = unit.namesByOffset.get(specification);
      } else if (abstractOrigin >= 0) {
        name = unit.linkageNamesByOffset.get(abstractOrigin);
      }
    }
    if (name == null) {
      name = "<unknown>";
    } else {
      if (declaration) {
        unit.namesByOffset.put(unitOffset, name);
      }
      if (inline) {
        unit.linkageNamesByOffset.put(unitOffset, name);
      }
    }

    // Low PC 0x400 with a block high PC of 0x20 gives the range 0x400 to 0x420; an absolute high
    // PC is used as is.
    if (lowPc >= 0 && highPc >= 0) {
      if (!highPcAbsolute) {
        // If this is an offset, convert to the absolute value.
        highPc += lowPc;
      }

      return Collections.singletonList(new AddressRange(name, lowPc, highPc));
    }

    if (ranges >= 0) {
      // The unit's base address is the starting base that range entries are added to.
      return rangeResolver.resolveRanges(ranges, name, unit.getBaseAddress());
    }

    return Collections.emptyList();
  }
}
