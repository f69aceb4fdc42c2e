/*
 * Tests the Crashlytics Gradle plugin end to end inside one JVM. Before each test a local upload
 * endpoint starts, and the plugin's upload URL and API key system properties are pointed at it.
 * Each test builds a project with ProjectBuilder, creates variants only after the plugin is
 * applied, and runs task actions directly through SampleAndroidProject.run. Assertions read back
 * what the tasks wrote to the build folder and what the endpoint recorded. Because these settings
 * are JVM-wide system properties, the after-hook clears all four that the tests set, so no test
 * depends on another's order.
 */
package com.google.firebase.crashlytics.gradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.crashlytics.internal.buildid.XmlStringProvider;
import com.google.firebase.crashlytics.network.http.proxy.ProxyProperties;
import com.google.firebase.crashlytics.sample.SampleAndroidProject;
import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.TaskInternal;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.android.AppExtension;
import standin.android.ApplicationVariant;
import standin.upload.UploadEndpoint;

/** The plugin and its tasks, applied with ProjectBuilder to Android-shaped projects. */
public class CrashlyticsPluginTest {

  /**
   * Gives each test fresh folders for the endpoint's storage and for its projects, and deletes
   * them after the test.
   */
  @Rule public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Started before and closed after every test; its getUploads() lists what the plugin sent during
   * that test.
   */
  private UploadEndpoint endpoint;

  @Before
  public void startEndpoint() throws Exception {
    endpoint = new UploadEndpoint(temp.newFolder("endpoint"));
    // The plugin reads its upload URL and API key from these system properties, so every upload
    // lands on the local endpoint unless a test overrides one before running a task.
    System.setProperty(CrashlyticsLogger.UPLOAD_URL_PROPERTY, endpoint.getUrl());
    System.setProperty(CrashlyticsLogger.API_KEY_PROPERTY, "testkey");
  }

  @After
  public void stopEndpoint() {
    // The proxy properties are cleared too because the symbol-upload test sets them, and a
    // leftover proxy would reroute the next test's uploads.
    endpoint.close();
    for (String property : new String[] {CrashlyticsLogger.UPLOAD_URL_PROPERTY,
        CrashlyticsLogger.API_KEY_PROPERTY, ProxyProperties.PROXY_HOST_PROPERTY,
        ProxyProperties.PROXY_PORT_PROPERTY}) {
      System.clearProperty(property);
    }
  }

  @Test
  public void applyAddsExtensionsAndRegistersTasksPerVariant() throws Exception {
    // Build types, a flavor and the R8 task exist before the plugin is applied, the extensions are
    // configured after it, and variants are created last, as the Android plugin does after
    // evaluation; task names then join flavor and build type, as in FreeRelease.
    Project project = ProjectBuilder.builder().withProjectDir(temp.newFolder("flavored")).build();
    AppExtension android = AppExtension.apply(project);
    android.getBuildTypes().create("debug");
    android.getBuildTypes().create("release", buildType -> buildType.setMinifyEnabled(true));
    android.getProductFlavors().create("free");
    // Registered ahead of time so the plugin can attach the mapping upload as a finalizer of this
    // minified free release task.
    project.getTasks().register("minifyFreeReleaseWithR8");
    project.getPluginManager().apply(CrashlyticsPlugin.class);
    // Native symbol upload is enabled on the flavor and the library folders on the default config,
    // so both free variants get a symbol generation task, as the list below checks.
    extension(android.getProductFlavors().getByName("free")).setNativeSymbolUploadEnabled(true);
    extension(android.getDefaultConfig()).setUnstrippedNativeLibsDir("obj");
    extension(android.getDefaultConfig()).setStrippedNativeLibsDir("lib");
    android.createVariants();

    // Besides the project-level extension, the plugin adds one to build types, flavors and the
    // default config, which the extension() helper reads.
    assertNotNull(project.getExtensions().findByName("firebaseCrashlytics"));
    assertNotNull(extension(android.getBuildTypes().getByName("debug")));
    for (String task : Arrays.asList("injectCrashlyticsMappingFileIdFreeDebug",
        "injectCrashlyticsMappingFileIdFreeRelease", "uploadCrashlyticsMappingFileFreeRelease",
        "generateCrashlyticsSymbolFileFreeRelease", "uploadCrashlyticsSymbolFileFreeRelease",
        "generateCrashlyticsSymbolFileFreeDebug")) {
      assertNotNull(task, project.getTasks().findByName(task));
    }
    // Debug does not minify, so it uploads no mapping file.
    assertNull(project.getTasks().findByName("uploadCrashlyticsMappingFileFreeDebug"));
    Task minify = project.getTasks().getByName("minifyFreeReleaseWithR8");
    // Finalizing the minify task makes the mapping upload run whenever R8 runs, after the mapping
    // file exists.
    assertTrue(minify.getFinalizedBy().getDependencies(minify)
        .contains(project.getTasks().getByName("uploadCrashlyticsMappingFileFreeRelease")));

    // A second, bare project checks that applying the plugin without an Android extension fails at
    // apply time.
    Project plain = ProjectBuilder.builder().withProjectDir(temp.newFolder("plain")).build();
    try {
      plain.getPluginManager().apply(CrashlyticsPlugin.class);
      fail("a project without the Android plugin must be refused");
    } catch (Exception expected) {
      // Gradle wraps exceptions thrown while applying a plugin, so the message is checked on the
      // innermost cause.
      assertTrue(rootCause(expected).getMessage()
          .startsWith("Crashlytics was applied to a project without an Android plugin."));
    }
  }

  @Test
  public void injectWritesMappingFileIdAndMappingUploadSendsItWithTheMappingFile()
      throws Exception {
    Project project = sampleProject();
    // run() executes the task's actions directly, with no task graph, so the inject task has to
    // run before the upload that reads its id.
    Task inject = SampleAndroidProject.run(project, "injectCrashlyticsMappingFileIdRelease");
    File resource = (File) inject.property("resourceFile");
    // The id is read back from the written XML resource; 40 lowercase hex digits is the length of
    // a SHA-1 in hex.
    String id = XmlStringProvider.create(resource).getBuildId();
    assertTrue(id, id.matches("[0-9a-f]{40}"));
    // After running, the task's outputs count as up to date, so Gradle would skip it on an
    // unchanged second run.
    assertTrue(((TaskInternal) inject).getOutputs().getUpToDateSpec().isSatisfiedBy((TaskInternal) inject));
    ApplicationVariant release = project.getExtensions().getByType(AppExtension.class)
        .getApplicationVariants().matching(v -> v.getName().equals("release")).iterator().next();
    // The resource sits in a values folder under a res root, and that root, its grandparent, must
    // be the release variant's first generated resource folder so the id is packaged into the app.
    assertEquals(resource.getParentFile().getParentFile(),
        release.getGeneratedResFolders().get(0).getSingleFile());

    SampleAndroidProject.run(project, "uploadCrashlyticsMappingFileRelease");
    List<UploadEndpoint.Upload> uploads = endpoint.getUploads();
    assertEquals(1, uploads.size());
    assertEquals("mappings", uploads.get(0).kind);
    // The upload carries the injected id, the applicationId from SampleAndroidProject.create as
    // bundle_identifier and the google_app_id from the values.xml that create() writes; the zip
    // holds only mapping.txt.
    assertEquals(id, uploads.get(0).parameters.get("mapping_file_id"));
    assertEquals("R8", uploads.get(0).parameters.get("obfuscator"));
    assertEquals("com.example.sample", uploads.get(0).parameters.get("bundle_identifier"));
    assertEquals("1:1234567890:android:0123456789abcdef",
        uploads.get(0).parameters.get("google_app_id"));
    assertEquals(Arrays.asList("mapping.txt"), uploads.get(0).entries);
  }

  @Test
  public void generateWritesSymbolFilesAndUploadSendsThemThroughTheProxy() throws Exception {
    Project project = sampleProject();
    SampleAndroidProject.run(project, "generateCrashlyticsSymbolFileRelease");
    // Symbol files are written under build/crashlytics/Release/nativeSymbols, one JSON per library
    // in a folder named for its ABI.
    File symbols = new File(project.getLayout().getBuildDirectory().getAsFile().get(),
        "crashlytics/Release/nativeSymbols");
    assertTrue(new File(symbols, "x86/libsample.so.json").isFile());
    assertTrue(new File(symbols, "x86_64/libsample.so.json").isFile());

    // Only the proxy (the endpoint, which answers absolute-URI requests) can reach this host.
    System.setProperty(CrashlyticsLogger.UPLOAD_URL_PROPERTY, "http://upload.invalid/");
    System.setProperty(ProxyProperties.PROXY_HOST_PROPERTY, "127.0.0.1");
    // The endpoint's own port serves as the proxy, so each upload must arrive as a proxied
    // request, which upload.proxied checks below.
    System.setProperty(ProxyProperties.PROXY_PORT_PROPERTY, "" + endpoint.getPort());
    SampleAndroidProject.run(project, "uploadCrashlyticsSymbolFileRelease");
    List<UploadEndpoint.Upload> uploads = endpoint.getUploads();
    assertEquals(2, uploads.size());
    // Each library is a separate upload, x86 before x86_64; the file parameter keeps the ABI
    // folder while the zip entry holds only the bare file name.
    assertEquals("x86/libsample.so.json", uploads.get(0).parameters.get("file"));
    assertEquals("x86_64/libsample.so.json", uploads.get(1).parameters.get("file"));
    for (UploadEndpoint.Upload upload : uploads) {
      assertEquals("symbols", upload.kind);
      assertTrue(upload.proxied);
      assertEquals(Arrays.asList("libsample.so.json"), upload.entries);
    }
  }

  @Test
  public void uploadWithAPlaceholderApiKeyIsRefusedBeforeSending() throws Exception {
    Project project = sampleProject();
    System.setProperty(CrashlyticsLogger.API_KEY_PROPERTY,
        "0000000000000000000000000000000000000000");
    try {
      SampleAndroidProject.run(project, "uploadCrashlyticsMappingFileRelease");
      fail("an all-zero API key must be refused");
    } catch (Exception expected) {
      assertTrue(rootCause(expected).getMessage().contains("API key is missing or not valid"));
    }
    // Nothing was recorded, so the key is rejected before any request is sent.
    assertTrue(endpoint.getUploads().isEmpty());
  }

  /**
   * create() leaves variant creation to the caller, so this helper does it at once for tests that
   * only run tasks.
   */
  private Project sampleProject() throws Exception {
    Project project = SampleAndroidProject.create(temp.newFolder("app"));
    project.getExtensions().getByType(AppExtension.class).createVariants();
    return project;
  }

  private static CrashlyticsExtension extension(Object extensionAware) {
    // Reads the CrashlyticsExtension attached to any ExtensionAware object, such as a build type,
    // flavor or default config; any other object fails the cast.
    return (CrashlyticsExtension) ((ExtensionAware) extensionAware).getExtensions()
        .getByName(CrashlyticsExtension.EXTENSION_NAME);
  }

  private static Throwable rootCause(Throwable throwable) {
    // Follows the cause chain to its end; a throwable with no cause is returned unchanged.
    while (throwable.getCause() != null) {
      throwable = throwable.getCause();
    }
    return throwable;
  }
}
