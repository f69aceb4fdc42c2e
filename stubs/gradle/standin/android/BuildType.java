package standin.android;

import javax.inject.Inject;

/** Stand-in for an Android Gradle Plugin build type: its name and whether it minifies. */
public class BuildType {

  private final String name;
  private boolean minifyEnabled;

  @Inject
  public BuildType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public boolean isMinifyEnabled() {
    return minifyEnabled;
  }

  public void setMinifyEnabled(boolean minifyEnabled) {
    this.minifyEnabled = minifyEnabled;
  }
}
