package standin.android;

import javax.inject.Inject;

/** Stand-in for an Android Gradle Plugin product flavor. */
public class ProductFlavor {

  private final String name;

  @Inject
  public ProductFlavor(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
