package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.dwarf.line.Attribute;
import com.google.firebase.crashlytics.dwarf.line.Form;

/**
 * Allows processing the results of reading DWARF attributes.
 */
public interface AttributeVisitor<T> {

  /**
   * Visit an attribute that is represented as a long value.
   *
   * @param attribute The attribute
   * @param value The value
   */
  void visitLong(Attribute attribute, long value);

  /**
   * Visit an attribute that is represented as a byte block.
   *
   * @param attribute The attribute
   * @param form The form of the data
   * @param bytes The bytes of the attribute
   */
  void visitBlock(Attribute attribute, Form form, byte[] bytes);

  /**
   * Visit an attribute that is represented as a String value.
   *
   * @param attribute The attribute
   * @param value The String value
   */
  void visitString(Attribute attribute, String value);

  /**
   * Get the result from the visitor
   * @return The result
   */
  T getResult();
}
