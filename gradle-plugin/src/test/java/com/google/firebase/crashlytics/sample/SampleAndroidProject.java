package com.google.firebase.crashlytics.sample;

import com.google.firebase.crashlytics.gradle.CrashlyticsExtension;
import com.google.firebase.crashlytics.gradle.CrashlyticsPlugin;
import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import com.google.firebase.crashlytics.support.PropertiesHelpers;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import org.apache.commons.cli.Options;
import org.apache.commons.io.FileUtils;
import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.testfixtures.ProjectBuilder;
import standin.android.AppExtension;
import standin.upload.UploadEndpoint;

/**
 * The plugin's start: applies CrashlyticsPlugin with ProjectBuilder to a small Android-shaped
 * project (the Android plugin is the stand-in in stubs/gradle), runs its release tasks on the
 * sample libraries and mapping file with the upload endpoint stand-in running, and prints what
 * they wrote and sent.
 */
public class SampleAndroidProject {

  /** sample.c's libraries (obj/ unstripped, lib/ stripped) and an R8 mapping file. */
  public static final File SAMPLE = new File("src/test/resources/sample").getAbsoluteFile();

  /**
   * An application project with the Android stand-in and the plugin applied: applicationId
   * com.example.sample, build types debug and release (minified, native symbol upload on, with the
   * sample's library folders), the google-services output and, for release, the mapping file that
   * R8 writes. Variants are created by the caller, as the Android plugin does after evaluation.
   */
  public static Project create(File projectDir) throws IOException {
    Project project = ProjectBuilder.builder().withName("app").withProjectDir(projectDir).build();
    AppExtension android = AppExtension.apply(project);
    android.getDefaultConfig().setApplicationId("com.example.sample");
    android.getBuildTypes().create("debug");
    android.getBuildTypes().create("release", buildType -> buildType.setMinifyEnabled(true));
    project.getPluginManager().apply(CrashlyticsPlugin.class);

    CrashlyticsExtension release = (CrashlyticsExtension) ((ExtensionAware) android.getBuildTypes()
        .getByName("release")).getExtensions().getByName(CrashlyticsExtension.EXTENSION_NAME);
    release.setNativeSymbolUploadEnabled(true);
    release.setUnstrippedNativeLibsDir(new File(SAMPLE, "obj").getPath());
    release.setStrippedNativeLibsDir(new File(SAMPLE, "lib").getPath());

    File build = project.getLayout().getBuildDirectory().getAsFile().get();
    for (String variant : new String[] {"debug", "release"}) {
      FileUtils.writeStringToFile(
          new File(build, "generated/res/google-services/" + variant + "/values/values.xml"),
          "<resources>\n  <string name=\"google_app_id\" translatable=\"false\">"
              + "1:1234567890:android:0123456789abcdef</string>\n</resources>\n",
          StandardCharsets.UTF_8);
    }
    FileUtils.copyFile(new File(SAMPLE, "mapping.txt"),
        new File(build, "outputs/mapping/release/mapping.txt"));
    project.getTasks().register("minifyReleaseWithR8");
    return project;
  }

  /** Runs the actions of the named task, as Gradle does when it executes it. */
  @SuppressWarnings("unchecked")
  public static Task run(Project project, String taskName) {
    Task task = project.getTasks().getByName(taskName);
    for (Action<? super Task> action : task.getActions()) {
      action.execute(task);
    }
    return task;
  }

  public static void main(String[] args) throws Exception {
    Options options = new Options()
        .addOption(PropertiesHelpers.HELP_OPTION, "print this help")
        .addOption(PropertiesHelpers.PROPERTIES_OPTION, true,
            "a properties file with these options")
        .addOption("projectDir", true, "the sample project's folder (default: a new temp folder)")
        .addOption("apiKey", true, "the API key sent with uploads (default: testkey)");
    Properties settings = PropertiesHelpers.parseArguments(
        "SampleAndroidProject [options]", args, options);
    if (settings == null) {
      return;
    }
    File projectDir = settings.containsKey("projectDir")
        ? new File(settings.getProperty("projectDir"))
        : Files.createTempDirectory("crashlytics-sample").toFile();
    try (UploadEndpoint endpoint = new UploadEndpoint(new File(projectDir, "endpoint-storage"))) {
      System.setProperty(CrashlyticsLogger.UPLOAD_URL_PROPERTY, endpoint.getUrl());
      System.setProperty(CrashlyticsLogger.API_KEY_PROPERTY, settings.getProperty("apiKey", "testkey"));
      Project project = create(projectDir);
      project.getExtensions().getByType(AppExtension.class).createVariants();
      System.out.println("Applied " + CrashlyticsPlugin.getPluginName() + " to " + project
          + " in " + projectDir + "\nUpload endpoint stand-in at " + endpoint.getUrl());
      for (Task task : project.getTasks()) {
        if (CrashlyticsPlugin.CRASHLYTICS_TASK_GROUP.equals(task.getGroup())) {
          System.out.println("  task " + task.getName() + ": " + task.getDescription());
        }
      }

      Task inject = run(project, "injectCrashlyticsMappingFileIdRelease");
      File resource = (File) inject.property("resourceFile");
      System.out.println("\n" + inject.getName() + " wrote " + resource + ":\n"
          + FileUtils.readFileToString(resource, StandardCharsets.UTF_8));
      run(project, "uploadCrashlyticsMappingFileRelease");
      run(project, "generateCrashlyticsSymbolFileRelease");
      File symbols = new File(project.getLayout().getBuildDirectory().getAsFile().get(),
          "crashlytics/Release/nativeSymbols");
      for (File symbolFile : FileUtils.listFiles(symbols, new String[] {"json"}, true)) {
        String json = FileUtils.readFileToString(symbolFile, StandardCharsets.UTF_8);
        System.out.println("generateCrashlyticsSymbolFileRelease wrote " + symbolFile + " ("
            + json.length() + " bytes), beginning:\n" + json.substring(0, Math.min(600, json.length())));
      }
      run(project, "uploadCrashlyticsSymbolFileRelease");

      System.out.println("\nThe upload endpoint stand-in received:");
      for (UploadEndpoint.Upload upload : endpoint.getUploads()) {
        System.out.println("  POST /" + upload.kind + " " + upload.parameters + " zip "
            + upload.entries + " stored as " + upload.stored);
      }
    }
  }
}
