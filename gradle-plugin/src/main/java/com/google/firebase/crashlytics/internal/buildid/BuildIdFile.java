package com.google.firebase.crashlytics.internal.buildid;

/** The generated Android resource file that carries the mapping-file id into the app. */
public class BuildIdFile {

  public static final String GRADLE_BUILD_ID_FILE = "crashlytics_build_id.xml";
  public static final String BUILD_ID_RESOURCE_NAME = "crashlytics_build_id";

  /** The resource XML holding the id as a string resource. */
  public static String toXml(String buildId) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n  <string name=\""
        + BUILD_ID_RESOURCE_NAME + "\" translatable=\"false\">" + buildId + "</string>\n"
        + "</resources>\n";
  }
}
