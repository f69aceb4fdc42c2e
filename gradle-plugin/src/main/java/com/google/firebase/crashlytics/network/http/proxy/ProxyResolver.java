package com.google.firebase.crashlytics.network.http.proxy;

import java.io.IOException;

/**
 * Resolves proxy settings for a specified url scheme
 *
 */
public interface ProxyResolver {

  /**
   * Any field of the result may be null when not configured. An IOException means a configured
   * value could not be read.
   */
  ProxySettings resolve(ProxyScheme scheme) throws IOException;

}
