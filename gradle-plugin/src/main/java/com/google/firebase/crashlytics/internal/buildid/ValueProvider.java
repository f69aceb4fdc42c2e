package com.google.firebase.crashlytics.internal.buildid;

/** Gives the mapping-file id that a resource holds. */
public interface ValueProvider {

  /** The id, or null when there is none. */
  String getBuildId();
}
