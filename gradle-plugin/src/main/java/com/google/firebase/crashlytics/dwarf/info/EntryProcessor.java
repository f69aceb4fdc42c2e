package com.google.firebase.crashlytics.dwarf.info;

import com.google.firebase.crashlytics.dwarf.line.DieEntry.AttributeEntry;

import java.io.IOException;
import java.util.List;

/**
 * Processes a list of DIE entries.
 */
public interface EntryProcessor<T> {

  /**
   * Process a list of DIE attributes.
   * @param entries The list of parsed attributes.
   * @return The result of processing.
   */
  T process(List<AttributeEntry> entries) throws IOException;
}
