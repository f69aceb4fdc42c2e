/*
 * Uploads one variant's mapping file at task execution time. Gradle injects a provider of the
 * variant, the mapping metadata and a lazily resolved file collection; the action resolves them
 * only when it runs. It requires exactly one existing regular file, builds file metadata from the
 * variant's application id, the app id read for the project and the variant's Crashlytics build
 * directory, and returns the shared logger instance's upload result.
 */
package com.google.firebase.crashlytics.gradle.tasks;

import com.google.firebase.crashlytics.support.FileMetadata;
import com.google.firebase.crashlytics.support.MappingFileMetadata;
import com.google.firebase.crashlytics.gradle.CrashlyticsPlugin;
import com.google.firebase.crashlytics.gradle.ProjectVariantState;
import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import java.io.File;
import java.io.IOException;
import javax.inject.Inject;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.StringGroovyMethods;
import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.file.FileCollection;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.TaskAction;

/** Uploads a variant's obfuscation mapping file, with its mapping-file id, to Crashlytics. */
public class MappingFileUploadTask extends DefaultTask {

  private final ProjectVariantState.VariantStateProvider provider;
  private final MappingFileMetadata mapping;
  /**
   * Left unresolved until the action runs, so the file's location may be settled after
   * configuration.
   */
  private final Provider<FileCollection> mappingFiles;

  /** "Release" gives "uploadCrashlyticsMappingFileRelease". */
  public static String getTaskName(String variantName) {
    return "uploadCrashlyticsMappingFile" + variantName;
  }

  @Inject
  public MappingFileUploadTask(ProjectVariantState.VariantStateProvider provider, MappingFileMetadata mapping,
      Provider<FileCollection> mappingFiles) {
    setGroup(CrashlyticsPlugin.CRASHLYTICS_TASK_GROUP);
    setDescription("Uploads the mapping file to Crashlytics, used for deobfuscation.");
    this.provider = provider;
    this.mapping = mapping;
    this.mappingFiles = mappingFiles;
  }

  @TaskAction
  public String uploadMappingFile() throws IOException {
    // getSingleFile fails unless the collection holds exactly one file; the isFile check then also
    // rejects a missing path or a directory.
    File mappingFile = mappingFiles.get().getSingleFile();
    if (!mappingFile.isFile()) {
      throw new GradleException("Crashlytics could not find the mapping file " + mappingFile);
    }
    Object variant = provider.getProvidedVariant();
    // Capitalized, e.g. "release" becomes "Release", to select the per-variant build directory.
    String variantName = StringGroovyMethods.capitalize((String) InvokerHelper.getProperty(variant, "name"));
    FileMetadata metadata = new FileMetadata((String) InvokerHelper.getProperty(variant, "applicationId"),
        ProjectVariantState.readAppId(getProject(), variant),
        CrashlyticsPlugin.getCrashlyticsBuildDir(getProject(), variantName));
    return CrashlyticsLogger.getInstance().uploadMappingFile(mappingFile, mapping, metadata);
  }
}
