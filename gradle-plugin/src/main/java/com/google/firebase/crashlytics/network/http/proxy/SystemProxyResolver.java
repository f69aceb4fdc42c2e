/*
 * Builds ProxySettings from JVM system properties, picking the HTTP or HTTPS set of keys by the
 * given scheme.
 */
package com.google.firebase.crashlytics.network.http.proxy;

import java.io.IOException;

/**
 * Returns the system wide proxy settings
 *
 */
public class SystemProxyResolver implements ProxyResolver {

  @Override
  public ProxySettings resolve(ProxyScheme scheme) throws IOException {

    String host = null;
    String proxyUser = null;
    String proxyPassword = null;
    String proxyPortString = null;

    // Other matches no case, so all four values stay null and the settings give no proxy and no
    // credentials.
    switch (scheme) {
      case HTTP:
        host = System.getProperty(ProxyProperties.PROXY_HOST_PROPERTY);
        proxyUser = System.getProperty(ProxyProperties.PROXY_USER_PROPERTY);
        proxyPassword = System.getProperty(ProxyProperties.PROXY_PASSWORD_PROPERTY);
        proxyPortString = System.getProperty(ProxyProperties.PROXY_PORT_PROPERTY);
        break;
      case HTTPS:
        host = System.getProperty(ProxyProperties.HTTPS_PROXY_HOST_PROPERTY);
        proxyUser = System.getProperty(ProxyProperties.HTTPS_PROXY_USER_PROPERTY);
        proxyPassword = System.getProperty(ProxyProperties.HTTPS_PROXY_PASSWORD_PROPERTY);
        proxyPortString = System.getProperty(ProxyProperties.HTTPS_PROXY_PORT_PROPERTY);
        break;
    }

    // The port is optional: absent gives null, "8080" gives 8080, and "80a" raises IOException;
    // only the number format is checked.
    Integer proxyPort = null;
    try {
      if (proxyPortString != null) {
        proxyPort = Integer.parseInt(proxyPortString);
      }
    } catch (NumberFormatException e) {
      throw new IOException("Crashlytics could not read proxy port string.");
    }

    return new ProxySettings(host, proxyPort, proxyUser, proxyPassword);
  }
}
