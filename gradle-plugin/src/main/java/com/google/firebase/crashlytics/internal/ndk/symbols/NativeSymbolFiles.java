package com.google.firebase.crashlytics.internal.ndk.symbols;

import com.google.common.base.Charsets;
import com.google.firebase.crashlytics.dwarf.line.DwarfDebugParser;
import com.google.firebase.crashlytics.support.FileHelpers;
import com.google.firebase.crashlytics.internal.ndk.symbols.elf.ElfReader;
import com.google.firebase.crashlytics.internal.ndk.symbols.elf.visitors.SymbolRecordVisitor;
import com.google.firebase.crashlytics.ndk.error.lookup.NdkLibraryReader;
import groovy.json.JsonOutput;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.apache.commons.io.FileUtils;

/** Writes one JSON symbol file per unstripped native library, read from its DWARF debug info. */
public class NativeSymbolFiles {

  /**
   * Each {@code <abi>/<name>.so} under unstrippedDir gets {@code <abi>/<name>.so.json} in
   * outputDir, which is emptied first. Each library must have its stripped twin, the same name in
   * the same ABI folder, under strippedDir; the symbol file carries that twin's digest.
   */
  public static List<File> generate(File unstrippedDir, File strippedDir, File outputDir)
      throws IOException {
    NdkLibraryReader strippedLibraries = new NdkLibraryReader(strippedDir);
    FileHelpers.recreateDirectory(outputDir);
    List<File> written = new ArrayList<>();
    for (File library : new TreeSet<>(FileUtils.listFiles(unstrippedDir, new String[] {"so"}, true))) {
      File abiDir = new File(outputDir, library.getParentFile().getName());
      FileHelpers.createDirectory(abiDir);
      File symbolFile = new File(abiDir, library.getName() + ".json");
      write(library, strippedLibraries.readContent(library), symbolFile);
      written.add(symbolFile);
    }
    if (written.isEmpty()) {
      throw new IOException("No native libraries (.so) found in " + unstrippedDir);
    }
    return written;
  }

  /** Reads the library's functions and line table and writes them to symbolFile as JSON. */
  public static void write(File library, String strippedDigest, File symbolFile)
      throws IOException {
    ElfReader elf = new ElfReader(library);
    SymbolRecordVisitor visitor = new SymbolRecordVisitor();
    try {
      new DwarfDebugParser(elf.reader, elf.byteOrder, elf.getDwarfSections(), true)
          .parseUnits(visitor);
    } catch (RuntimeException e) {
      throw new IOException(library + ": unreadable debug info (this reader takes DWARF 2-4)", e);
    }
    Map<String, Object> symbols = new LinkedHashMap<>();
    symbols.put("library", library.getName());
    symbols.put("abi", library.getParentFile().getName());
    symbols.put("strippedDigest", strippedDigest);
    symbols.put("functions", visitor.functions);
    symbols.put("lines", visitor.lines);
    FileUtils.writeStringToFile(
        symbolFile, JsonOutput.prettyPrint(JsonOutput.toJson(symbols)), Charsets.UTF_8);
  }
}
