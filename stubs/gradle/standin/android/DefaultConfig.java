package standin.android;

import javax.inject.Inject;

/** Stand-in for the Android Gradle Plugin's defaultConfig block (extension-aware once created). */
public class DefaultConfig {

  private String applicationId;

  @Inject
  public DefaultConfig() {
  }

  public String getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(String applicationId) {
    this.applicationId = applicationId;
  }
}
