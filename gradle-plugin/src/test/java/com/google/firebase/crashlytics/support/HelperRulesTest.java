/*
 * Checks ApiKeyValidator's format rules, then the PropertiesHelpers routines for loading a
 * properties file, parsing a command line and merging properties back into the file. The
 * command-line test builds its own commons-cli Options. This shows how arguments override values
 * read from a -properties file, how flags and multi-value options are stored, and which inputs
 * make parsing return null or throw.
 */
package com.google.firebase.crashlytics.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The API-key checks that uploads apply, and the properties and command-line helpers. */
public class HelperRulesTest {

  @Rule public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void apiKeyAndIdRules() {
    // Forty lowercase hex characters are accepted below; the same string in upper case, or cut to
    // 39 characters, is refused.
    String hex40 = "0123456789abcdef0123456789abcdef01234567";
    // Plain words and a reference such as @string/api_key also pass, so the check does not demand
    // hex.
    assertTrue(ApiKeyValidator.isValidApiKey("testkey"));
    assertTrue(ApiKeyValidator.isValidApiKey("@string/api_key"));
    assertTrue(ApiKeyValidator.isValidApiKey(hex40));
    assertFalse(ApiKeyValidator.isValidApiKey(hex40.toUpperCase()));
    assertFalse(ApiKeyValidator.isValidApiKey(hex40.substring(1)));
    assertFalse(ApiKeyValidator.isValidApiKey(null));
    assertTrue(ApiKeyValidator.isAllZeros("0000000000000000000000000000000000000000"));
    assertFalse(ApiKeyValidator.isAllZeros(""));
    assertFalse(ApiKeyValidator.isAllZeros(hex40));
    // Forty plus 24 hex characters make 64, the length of a SHA-256 hex digest; the 40-character
    // string alone fails.
    assertTrue(ApiKeyValidator.isSha256Hex(hex40 + "0123456789abcdef01234567"));
    assertFalse(ApiKeyValidator.isSha256Hex(hex40));
    // Hashing the same input twice must give the same result, and that result must be exactly 40
    // lowercase hex characters.
    String id = ApiKeyValidator.truncatedSha256("some long hash");
    assertEquals(id, ApiKeyValidator.truncatedSha256("some long hash"));
    assertTrue(id, id.matches("[0-9a-f]{40}"));
  }

  @Test
  public void propertiesAndCommandLine() throws Exception {
    File file = temp.newFile("sample.properties");
    // The non-ASCII name shows that loadProperties reads the file as UTF-8, not as the ISO-8859-1
    // that Properties.load(InputStream) assumes.
    Files.write(file.toPath(), "projectDir=/from/file\napiKey=fromFile\nname=Zoë\n"
        .getBytes(StandardCharsets.UTF_8));
    assertEquals("Zoë", PropertiesHelpers.loadProperties(file).get("name"));

    Options options = new Options()
        .addOption(PropertiesHelpers.HELP_OPTION, "help")
        .addOption(PropertiesHelpers.PROPERTIES_OPTION, true, "file")
        .addOption("projectDir", true, "dir")
        .addOption("verbose", "flag")
        .addOption(Option.builder("abis").hasArgs().build());
    // The file supplies projectDir and apiKey. The -projectDir argument wins over the file's
    // value, while the file's apiKey survives. The bare -verbose flag is stored as "true", and the
    // two -abis values are joined with a colon.
    Properties parsed = PropertiesHelpers.parseArguments("sample",
        new String[] {"-properties", file.getPath(), "-projectDir", "/from/args", "-verbose",
            "-abis", "x86", "x86_64"}, options);
    assertEquals("/from/args", parsed.get("projectDir"));
    assertEquals("fromFile", parsed.get("apiKey"));
    assertEquals("true", parsed.get("verbose"));
    assertEquals("x86:x86_64", parsed.get("abis"));
    // -help makes parseArguments return null instead of a Properties.
    assertNull(PropertiesHelpers.parseArguments("sample",
        new String[] {"-help"}, options));
    try {
      // An option missing from Options turns into an IllegalArgumentException whose message ends
      // by pointing at -help.
      PropertiesHelpers.parseArguments("sample", new String[] {"-nope"},
          options);
      fail("an unknown option must be refused");
    } catch (IllegalArgumentException expected) {
      assertTrue(expected.getMessage().endsWith("Use -help to list available options"));
    }
    try {
      // A -properties path that does not exist is refused at parse time with an
      // IllegalArgumentException.
      PropertiesHelpers.parseArguments("sample",
          new String[] {"-properties", new File(temp.getRoot(), "missing").getPath()}, options);
      fail("a missing properties file must be refused");
    } catch (IllegalArgumentException expected) {
      assertTrue(expected.getMessage().startsWith("Cannot read properties file"));
    }

    Properties update = new Properties();
    update.setProperty("apiKey", "updated");
    // mergeProperties rewrites the file: the update's key replaces the stored value, and keys
    // absent from the update, such as projectDir, are kept. The third argument is null here.
    PropertiesHelpers.mergeProperties(file, update, null);
    Properties merged = PropertiesHelpers.loadProperties(file);
    assertEquals("updated", merged.get("apiKey"));
    assertEquals("/from/file", merged.get("projectDir"));
  }
}
