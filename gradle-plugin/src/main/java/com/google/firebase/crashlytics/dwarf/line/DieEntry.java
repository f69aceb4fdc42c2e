package com.google.firebase.crashlytics.dwarf.line;

import java.util.List;

/** An abbreviation declaration: the tag, whether DIEs of it have children, and their attributes. */
public class DieEntry {

  public final int abbreviationCode;
  public final DwarfTag tag;
  public final boolean hasChildren;
  public final List<AttributeEntry> attributes;

  public DieEntry(
      int abbreviationCode, int tag, boolean hasChildren, List<AttributeEntry> attributes) {
    this.abbreviationCode = abbreviationCode;
    this.tag = DwarfTag.fromCode(tag);
    this.hasChildren = hasChildren;
    this.attributes = attributes;
  }

  /** One attribute specification: the attribute and the form its value is encoded in. */
  public static class AttributeEntry {

    public final Attribute attribute;
    public final Form form;

    public AttributeEntry(int attributeCode, int formCode) {
      this.attribute = Attribute.fromCode(attributeCode);
      this.form = Form.fromCode(formCode);
    }
  }
}
