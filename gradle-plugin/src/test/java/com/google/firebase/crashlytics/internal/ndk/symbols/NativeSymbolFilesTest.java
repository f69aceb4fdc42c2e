/*
 * Checks native symbol file generation against prebuilt sample libraries.
 * NativeSymbolFiles.generate pairs each unstripped library under obj/ with the library at the same
 * path under lib/, and writes one JSON file per pair listing function ranges, line records and the
 * SHA-1 of the stripped library. The tests parse that JSON and flatten its records into "low-high
 * function" strings. They also cover DWARF 3 and 64-bit DWARF inputs and the failure messages, and
 * exercise the binary reader and range-list decoding directly.
 */
package com.google.firebase.crashlytics.internal.ndk.symbols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.crashlytics.dwarf.info.RangeListReader;
import com.google.firebase.crashlytics.dwarf.line.AddressRange;
import com.google.firebase.crashlytics.internal.io.binary.ByteReader;
import groovy.json.JsonSlurper;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeSymbolFilesTest {

  /** sample.c built with gcc -g -gdwarf-4 -O1: unstripped under obj/, stripped under lib/. */
  static final File SAMPLE = new File("src/test/resources/sample");

  @Rule public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void symbolFilesNameFunctionsInlinedFunctionsAndLinesOf64And32BitLibraries()
      throws Exception {
    File out = temp.newFolder("symbols");
    // One file per library found; the sample has an x86 and an x86_64 build, hence two.
    List<File> files =
        NativeSymbolFiles.generate(new File(SAMPLE, "obj"), new File(SAMPLE, "lib"), out);
    assertEquals(2, files.size());

    // As objdump --dwarf=info,Ranges,decodedline shows for obj/x86_64/libsample.so.
    Map<String, Object> symbols = read(new File(out, "x86_64/libsample.so.json"));
    // Consecutive ranges may name the same function, as square does twice here; each range is its
    // own record.
    assertEquals(
        Arrays.asList("0x1000-0x1003 square", "0x1003-0x1006 square",
            "0x1006-0x100a sum_of_squares", "0x100a-0x1028 scale"),
        records(symbols, "functions", false));
    List<String> lines = records(symbols, "lines", true);
    // Passing the list as the message shows every record if the count of 11 is off.
    assertEquals(lines.toString(), 11, lines.size());
    assertEquals("0x1000-0x1003 square sample.c:7", lines.get(0));
    assertEquals("0x1006-0x1009 sum_of_squares sample.c:11", lines.get(2));
    assertEquals("0x101c-0x1022 scale sample.c:17", lines.get(8));
    assertEquals("0x1027-0x1028 scale sample.c:20", lines.get(10));
    // strippedDigest is the lowercase SHA-1 hex of the stripped library's bytes, which ties the
    // symbol file to the library shipped in the app.
    assertEquals(DigestUtils.sha1Hex(Files.readAllBytes(
        new File(SAMPLE, "lib/x86_64/libsample.so").toPath())), symbols.get("strippedDigest"));

    Map<String, Object> symbols32 = read(new File(out, "x86/libsample.so.json"));
    // The 32-bit file records its ABI, and its functions fall into five ranges instead of four.
    assertEquals("x86", symbols32.get("abi"));
    assertEquals(
        Arrays.asList("0x1000-0x1008 sum_of_squares", "0x1008-0x100b square",
            "0x100b-0x100e square", "0x100e-0x1011 sum_of_squares", "0x1011-0x103a scale"),
        records(symbols32, "functions", false));
    // One line record can span two function ranges: 0x1008-0x100e covers both square ranges of the
    // 32-bit build.
    assertTrue(records(symbols32, "lines", true).contains("0x1008-0x100e square sample.c:7"));
  }

  @Test
  public void dwarf3RangeListsFromADataFormAndThe64BitDwarfFormat() throws Exception {
    // DW_AT_ranges has DW_FORM_data4 in DWARF 3; a 64-bit DWARF unit's length starts 0xffffffff.
    for (String sample : new String[] {"dwarf3", "dwarf64"}) {
      // Each sample gets its own output folder, so one run cannot read the other's files.
      File out = temp.newFolder(sample);
      File dir = new File(SAMPLE, sample);
      NativeSymbolFiles.generate(new File(dir, "obj"), new File(dir, "lib"), out);
      Map<String, Object> symbols = read(new File(out, "x86_64/libsample.so.json"));
      assertEquals(
          Arrays.asList("0x1000-0x1003 square", "0x1003-0x1006 square",
              "0x1006-0x100a sum_of_squares", "0x100a-0x1028 scale"),
          records(symbols, "functions", false));
      // Both encodings must decode to the same functions and line count as the DWARF 4 sample.
      assertEquals(sample, 11, records(symbols, "lines", true).size());
    }
  }

  @Test
  public void libraryWithoutDebugInfoOrNotElfFailsClearlyAndWritesNothing() throws Exception {
    // One output path serves both cases, and it must still be absent after each failure, so
    // write() leaves no partial file.
    File symbolFile = new File(temp.getRoot(), "out.json");
    File stripped = new File(SAMPLE, "lib/x86_64/libsample.so");
    File notElf = new File(SAMPLE, "sample.c");
    for (File library : new File[] {stripped, notElf}) {
      try {
        NativeSymbolFiles.write(library, "digest", symbolFile);
        fail("expected an error for " + library);
      } catch (IOException expected) {
        assertTrue(expected.getMessage(), expected.getMessage().contains(
            library == stripped ? "has no .debug_info section" : "is not an ELF file"));
      }
      assertFalse(symbolFile.exists());
    }
    try {
      // The empty folder leaves the unstripped libraries with no stripped counterpart, and the
      // error message must mention -androidNdkLibsOut.
      NativeSymbolFiles.generate(new File(SAMPLE, "obj"), temp.newFolder("empty"), temp.getRoot());
      fail("a library without its stripped twin must fail");
    } catch (IOException expected) {
      assertTrue(expected.getMessage().contains("-androidNdkLibsOut"));
    }
  }

  @Test
  public void binaryReadsAreUnsignedAndRangeListsHonourA32BitBaseAddressEntry() throws Exception {
    ByteBuffer data = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
    // The six ints form a 32-bit range list: a pair starting 0xffffffff selects 0x2000 as base
    // address, 0x10-0x20 is then relative to it, and the zero pair ends the list, giving
    // 0x2010-0x2020.
    data.putInt(0xffffffff).putInt(0x2000).putInt(0x10).putInt(0x20).putInt(0).putInt(0);
    // LEB128 and string bytes follow at offset 24: 0x7f is signed -1, 0x80 0x01 is unsigned 0 + (1
    // << 7) = 128, 0x41 is signed 65 - 128 = -63, and 'a' is ended by the zero bytes that fill the
    // rest of the 40-byte buffer.
    data.put((byte) 0x7f).put((byte) 0x80).put((byte) 0x01).put((byte) 0x41).put((byte) 'a');
    ByteReader reader = new ByteReader((ByteBuffer) data.rewind(), ByteOrder.LITTLE_ENDIAN);
    // Read as unsigned, four 0xff bytes give 4294967295 rather than -1.
    assertEquals(0xffffffffL, reader.readUnsignedLong(4));

    List<AddressRange> ranges = new RangeListReader(reader, 4, 0).resolveRanges(0, "f", 0x100);
    assertEquals(1, ranges.size());
    assertEquals(0x2010L, (long) ranges.get(0).low);
    assertEquals(0x2020L, (long) ranges.get(0).high);

    // Skips the six 4-byte ints to reach the LEB128 bytes.
    reader.seek(24);
    assertEquals(-1L, reader.readSleb128());
    assertEquals(0x80, reader.readUleb128());
    assertEquals(-63L, reader.readSleb128());
    assertEquals("a", reader.readString(com.google.common.base.Charsets.UTF_8));
    try {
      // Only 40 bytes exist and most are already consumed, so a 100-byte read must throw.
      reader.readBytes(100);
      fail("reading past the end must fail");
    } catch (IOException expected) {
      // EOFException
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> read(File file) {
    // JsonSlurper parses into maps and lists; the cast to a string-keyed map is unchecked.
    return (Map<String, Object>) new JsonSlurper().parse(file);
  }

  @SuppressWarnings("unchecked")
  private static List<String> records(Map<String, Object> symbols, String key, boolean withLine) {
    List<String> result = new ArrayList<>();
    for (Map<String, Object> r : (List<Map<String, Object>>) symbols.get(key)) {
      // The expected records show low and high as 0x text, so they are stored as hex strings in
      // the JSON; file and line are appended only for line records.
      result.add(r.get("low") + "-" + r.get("high") + " " + r.get("function")
          + (withLine ? " " + r.get("file") + ":" + r.get("line") : ""));
    }
    return result;
  }
}
