/*
 * Defines the Gradle task that uploads native (NDK) symbol files for one Android variant to
 * Crashlytics. The constructor receives the variant provider by injection and creates an empty
 * directory property. setSymbolFileDir then wires the symbol directory into that property. At
 * execution, uploadSymbols reads the variant's name and applicationId reflectively, resolves the
 * Google app id, and builds file metadata. It hands that metadata and the symbol directory to the
 * shared CrashlyticsLogger instance. The directory must be set before the task runs, because get()
 * on an unset DirectoryProperty throws.
 */
package com.google.firebase.crashlytics.gradle.tasks;

import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import com.google.firebase.crashlytics.support.FileMetadata;
import com.google.firebase.crashlytics.gradle.CrashlyticsPlugin;
import com.google.firebase.crashlytics.gradle.ProjectVariantState;

import java.io.File;

import javax.inject.Inject;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.StringGroovyMethods;
import org.gradle.api.DefaultTask;
import org.gradle.api.file.Directory;
import org.gradle.api.file.DirectoryProperty;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.TaskAction;

public class UploadNativeSymbolFilesTask extends DefaultTask {

  @Inject
  public UploadNativeSymbolFilesTask(ProjectVariantState.VariantStateProvider variantConfig) {
    setGroup(CrashlyticsPlugin.CRASHLYTICS_TASK_GROUP);
    setDescription(
        "Upload native (NDK) symbol files to Crashlytics to symbolicate stack traces");
    this.variantConfig = variantConfig;
    buildDirectory = getProject().getObjects().directoryProperty();
  }

  public static String getTaskName(String variantName) {
    // The caller supplies the casing, so getTaskName("Debug") gives
    // "uploadCrashlyticsSymbolFileDebug".
    return "uploadCrashlyticsSymbolFile" + variantName;
  }

  public final DirectoryProperty getBuildDirectory() {
    return buildDirectory;
  }

  public void setSymbolFileDir(Provider<Directory> symbolFileDir) {
    buildDirectory.set(symbolFileDir);
  }

  @TaskAction
  public Object uploadSymbols() throws java.io.IOException {
    final Object variant = variantConfig.getProvidedVariant();
    // The variant is an untyped object, so its properties are read through Groovy, and the name is
    // capitalized, for example "debug" to "Debug", before it locates the Crashlytics build
    // directory.
    String variantName = StringGroovyMethods.capitalize((String) InvokerHelper.getProperty(variant, "name"));
    String applicationId = (String) InvokerHelper.getProperty(variant, "applicationId");
    String googleAppId = ProjectVariantState.readAppId(getProject(), variant);
    File apkDirectory =
        CrashlyticsPlugin.getCrashlyticsBuildDir(getProject(), variantName);

    FileMetadata apk = new FileMetadata(applicationId, googleAppId, apkDirectory);

    // The upload's return value becomes the task action's result.
    return CrashlyticsLogger.getInstance()
        .uploadNativeSymbolFiles(getBuildDirectory().get().getAsFile(), apk);
  }

  private final DirectoryProperty buildDirectory;

  private final ProjectVariantState.VariantStateProvider variantConfig;
}
