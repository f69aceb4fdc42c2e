package standin.android;

import javax.inject.Inject;
import org.codehaus.groovy.runtime.StringGroovyMethods;
import org.gradle.api.DomainObjectSet;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Project;
import org.gradle.api.model.ObjectFactory;

/**
 * Stand-in for the Android Gradle Plugin's application extension, the project's "android" block:
 * defaultConfig, buildTypes, productFlavors and the applicationVariants built from them.
 */
public class AppExtension {

  private final Project project;
  private final DefaultConfig defaultConfig;
  private final NamedDomainObjectContainer<BuildType> buildTypes;
  private final NamedDomainObjectContainer<ProductFlavor> productFlavors;
  private final DomainObjectSet<ApplicationVariant> applicationVariants;

  @Inject
  public AppExtension(Project project, ObjectFactory objects) {
    this.project = project;
    this.defaultConfig = objects.newInstance(DefaultConfig.class);
    this.buildTypes = objects.domainObjectContainer(BuildType.class);
    this.productFlavors = objects.domainObjectContainer(ProductFlavor.class);
    this.applicationVariants = objects.domainObjectSet(ApplicationVariant.class);
  }

  /** Adds the "android" extension to the project, as applying the Android plugin does. */
  public static AppExtension apply(Project project) {
    return project.getExtensions().create("android", AppExtension.class, project, project.getObjects());
  }

  /**
   * Builds one variant per product flavor and build type ("freeRelease", or "release" without
   * flavors), as the Android plugin does once the project is evaluated.
   */
  public void createVariants() {
    for (BuildType buildType : buildTypes) {
      if (productFlavors.isEmpty()) {
        applicationVariants.add(
            new ApplicationVariant(project, buildType.getName(), buildType.getName(), this,
                buildType, null));
      }
      for (ProductFlavor flavor : productFlavors) {
        applicationVariants.add(new ApplicationVariant(project,
            flavor.getName() + StringGroovyMethods.capitalize(buildType.getName()),
            flavor.getName() + "/" + buildType.getName(), this, buildType, flavor));
      }
    }
  }

  public DefaultConfig getDefaultConfig() {
    return defaultConfig;
  }

  public NamedDomainObjectContainer<BuildType> getBuildTypes() {
    return buildTypes;
  }

  public NamedDomainObjectContainer<ProductFlavor> getProductFlavors() {
    return productFlavors;
  }

  public DomainObjectSet<ApplicationVariant> getApplicationVariants() {
    return applicationVariants;
  }
}
