/*
 * Reads, writes, merges and combines java.util.Properties, and turns command-line arguments into
 * Properties. The File overloads open UTF-8 streams, delegate to the Reader and Writer overloads,
 * and close the stream afterwards. parseArguments parses with Apache Commons CLI, and
 * parseCommandLine then lays option values over those from an optional properties file.
 * toArgumentString and combineProperties work on property sets that already exist, rendering or
 * merging them while skipping excluded keys.
 */
package com.google.firebase.crashlytics.support;

import com.google.common.base.Joiner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.IOUtils;

public class PropertiesHelpers {
  /**
   * Loads the specified property file into the not <code>null</code>
   * {@link Properties} object.
   *
   * @param propertyFile the property file in UTF-8 encoding
   * @return properties
   * @throws IOException if an I/O error occurred
   */
  public static Properties loadProperties(File propertyFile) throws IOException {
    Reader r = null;
    try {
      r = new InputStreamReader(new FileInputStream(propertyFile), "UTF-8");
      return loadProperties(r);
    } finally {
      // closeQuietly ignores close errors, so only a failure to open or read reaches the caller; r
      // is still null here if the stream could not be opened.
      IOUtils.closeQuietly(r);
    }
  }

  public static void storeProperties(File propertyFile, Properties p, String comment)
      throws IOException {
    Writer w = null;
    try {
      w = new OutputStreamWriter(new FileOutputStream(propertyFile), "UTF-8");
      storeProperties(w, p, comment);
    } finally {
      IOUtils.closeQuietly(w);
    }
  }

  public static Properties loadProperties(Reader r) throws IOException {
    final Properties result = new Properties();
    result.load(r);
    return result;
  }

  public static void storeProperties(Writer w, Properties p, String comment)
      throws IOException {
    p.store(w, comment);
  }

  /**
   * Merges the specified properties into file that contains properties. The new properties
   * overrides the existing ones. If the file cannot be read, it is recreated.
   *
   * @param file       the file into which properties are written
   * @param newContent the new properties
   * @param comment    the comment that goes into the file
   * @throws IOException if the file cannot be recreated or written
   */
  public static void mergeProperties(File file, Properties newContent, String comment)
      throws IOException {
    Properties fileContent = null;
    // Any read failure, including a missing file, is swallowed so that the file is rebuilt from
    // scratch instead of aborting the merge.
    try {
      fileContent = loadProperties(file);
    } catch (IOException ex) {
      // Do nothing
    }

    if (fileContent == null) {
      file.delete();
      file.createNewFile();
      fileContent = new Properties();
    }

    // changed is set only when a key is new or its value differs, so merging {a=1} into a file
    // already holding a=1 leaves the file unwritten; a recreated file stays empty if nothing
    // changes.
    boolean changed = false;
    for (Map.Entry<Object, Object> entry : newContent.entrySet()) {
      if (!fileContent.containsKey(entry.getKey())
          || !entry.getValue().equals(fileContent.get(entry.getKey()))) {
        fileContent.put(entry.getKey(), entry.getValue());
        changed = true;
      }
    }

    if (changed) {
      storeProperties(file, fileContent, comment);
    }
  }

  public static final String HELP_OPTION = "help";
  public static final String PROPERTIES_OPTION = "properties";

  public static Properties parseArguments(String helpHeader, String[] args, Options options)
      throws IllegalArgumentException {
    try {
      final DefaultParser parser = new DefaultParser();
      final CommandLine cmd = parser.parse(options, args);
      if (cmd.hasOption(HELP_OPTION)) {
        new HelpFormatter().printHelp(helpHeader, options);
        // A null result means help was printed and no properties were built, so callers have to
        // check for it before using the result.
        return null;
      }
      return parseCommandLine(cmd);
    } catch (ParseException ex) {
      // The checked ParseException is rethrown unchecked, with a hint pointing the user to the
      // help option.
      throw new IllegalArgumentException(ex + "\nUse -" + HELP_OPTION
          + " to list available options");
    }
  }

  private static Properties parseCommandLine(CommandLine line) {
    Properties propFromFile = new Properties();
    if (line.hasOption(PROPERTIES_OPTION)) {
      File libsArg = new File(line.getOptionValue(PROPERTIES_OPTION));
      try {
        propFromFile = loadProperties(libsArg);
      } catch (IOException ex) {
        throw new IllegalArgumentException("Cannot read properties file: " + libsArg, ex);
      }
    }

    Properties propFromCommandArgs = new Properties();
    for (Option option : line.getOptions()) {
      // Options that take several arguments are joined with ':', so values a and b become a:b;
      // such an option with no values is left out.
      if (option.hasArgs()) {
        if (option.getValues() != null) {
          propFromCommandArgs.put(option.getOpt(),
              Joiner.on(":").join(option.getValues()));
        }
      } else {
        if (option.getValue() != null) {
          propFromCommandArgs.put(option.getOpt(), option.getValue());
        } else {
          // An option given without any value is a flag and is recorded as "true".
          propFromCommandArgs.put(option.getOpt(), "true");
        }
      }
    }

    // Command-line values are added after the file values, so they win for the same key; the
    // properties option itself also lands here with its path.
    Properties p = new Properties();
    p.putAll(propFromFile);
    p.putAll(propFromCommandArgs);
    return p;
  }

  public static String toArgumentString(Properties p) {
    return toArgumentString(p, Collections.EMPTY_SET);
  }

  public static String toArgumentString(Properties props, Set<String> excludes) {
    final StringBuilder builder = new StringBuilder();
    for (Map.Entry<Object, Object> entry : props.entrySet()) {
      if (!excludes.contains(entry.getKey())) {
        // Each entry becomes a newline-prefixed "-key value" pair, so the result starts with a
        // newline and follows Properties iteration order.
        builder.append("\n-" + entry.getKey() + " " + entry.getValue());
      }
    }

    return builder.toString();
  }

  public static Properties combineProperties(Properties props1, Properties props2,
      Set<String> excludes) {
    final Properties result = new Properties();
    // Keys present in props2 are skipped here because the second loop writes them, so props2 wins:
    // {a=1,b=2} with {b=3} gives {a=1,b=3}, and excluded keys are dropped from both.
    for (String name : props1.stringPropertyNames()) {
      if (!excludes.contains(name) && !props2.containsKey(name)) {
        result.setProperty(name, props1.getProperty(name));
      }
    }

    for (String name : props2.stringPropertyNames()) {
      if (!excludes.contains(name)) {
        result.setProperty(name, props2.getProperty(name));
      }
    }
    return result;
  }
}
