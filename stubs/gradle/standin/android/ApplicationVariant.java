package standin.android;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.gradle.api.Project;
import org.gradle.api.file.FileCollection;
import org.gradle.api.provider.Provider;

/**
 * Stand-in for an Android Gradle Plugin application variant: the members that the Crashlytics
 * plugin reads by name. It has no native build tasks, and its mapping file is where the
 * minify task writes it, build/outputs/mapping/{dirName}/mapping.txt.
 */
public class ApplicationVariant {

  private final Project project;
  private final String name;
  private final String dirName;
  private final AppExtension android;
  private final BuildType buildType;
  private final List<ProductFlavor> productFlavors;
  private final List<FileCollection> generatedResFolders = new ArrayList<>();

  ApplicationVariant(Project project, String name, String dirName, AppExtension android,
      BuildType buildType, ProductFlavor flavor) {
    this.project = project;
    this.name = name;
    this.dirName = dirName;
    this.android = android;
    this.buildType = buildType;
    this.productFlavors =
        flavor == null ? Collections.emptyList() : Collections.singletonList(flavor);
  }

  public String getName() {
    return name;
  }

  public String getDirName() {
    return dirName;
  }

  public String getApplicationId() {
    return android.getDefaultConfig().getApplicationId();
  }

  public BuildType getBuildType() {
    return buildType;
  }

  public List<ProductFlavor> getProductFlavors() {
    return productFlavors;
  }

  public void registerGeneratedResFolders(FileCollection folders) {
    generatedResFolders.add(folders);
  }

  /** The resource folders registered so far, which the resource merge would read. */
  public List<FileCollection> getGeneratedResFolders() {
    return generatedResFolders;
  }

  public List<Object> getExternalNativeBuildProviders() {
    return Collections.emptyList();
  }

  public Provider<FileCollection> getMappingFileProvider() {
    return project.provider(() -> project.files(new File(project.getLayout().getBuildDirectory()
        .getAsFile().get(), "outputs/mapping/" + dirName + "/mapping.txt")));
  }
}
