package com.google.firebase.crashlytics.internal.buildid;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads the mapping-file id back from a resource XML written with BuildIdFile. */
public class XmlStringProvider implements ValueProvider {

  private final File resourceFile;

  private XmlStringProvider(File resourceFile) {
    this.resourceFile = resourceFile;
  }

  public static ValueProvider create(File resourceFile) {
    return new XmlStringProvider(resourceFile);
  }

  /** The text of the id's string resource; null when the file is missing, unreadable or lacks it. */
  @Override
  public String getBuildId() {
    if (!resourceFile.isFile()) {
      return null;
    }
    try {
      NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(resourceFile).getElementsByTagName("string");
      for (int i = 0; i < strings.getLength(); i++) {
        Element string = (Element) strings.item(i);
        if (BuildIdFile.BUILD_ID_RESOURCE_NAME.equals(string.getAttribute("name"))) {
          return string.getTextContent();
        }
      }
    } catch (Exception e) {
      // An unreadable file holds no id: the inject task then writes it again.
    }
    return null;
  }
}
