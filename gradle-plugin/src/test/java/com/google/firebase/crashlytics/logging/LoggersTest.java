/*
 * Checks the loggers' level filtering: Gradle loggers forward to an slf4j logger that a recording
 * proxy captures, and a console logger's output is captured from System.out.
 */
package com.google.firebase.crashlytics.logging;

import static org.junit.Assert.assertEquals;

import com.google.firebase.crashlytics.gradle.GradleLogger;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The loggers' level filters, and the Gradle logger that the plugin installs. */
public class LoggersTest {

  @Test
  public void levelsFilterMessagesAndTheGradleLoggerForwardsToGradle() {
    List<String> calls = new ArrayList<>();
    org.slf4j.Logger gradle = (org.slf4j.Logger) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {org.slf4j.Logger.class},
        (proxy, method, args) -> calls.add(method.getName() + ":" + args[0]) ? null : null);
    GradleLogger verbose = new GradleLogger(Logger.Level.VERBOSE);
    GradleLogger info = new GradleLogger(Logger.Level.INFO);
    verbose.setLogger(gradle);
    info.setLogger(gradle);
    // Sent to both loggers, but only the VERBOSE one passes it on, and it arrives as slf4j debug.
    new CompositeLogger(verbose, info).verbose("v");
    info.warning("w", null);
    assertEquals(Arrays.asList("debug:v", "warn:w"), calls);

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped here and restored in finally, so a failure cannot leave it redirected.
    System.setOut(new PrintStream(printed, true));
    try {
      ConsoleLogger console = new ConsoleLogger();
      console.info("shown");
      console.debug("hidden");
    } finally {
      System.setOut(out);
    }
    // The console logger's default level shows info but not debug.
    assertEquals("[CRASHLYTICS LOG INFO] shown" + System.lineSeparator(), printed.toString());
  }
}
