/*
 * Names the JVM system properties that give proxy host, port, user and password, with separate
 * keys for HTTP and HTTPS.
 */
package com.google.firebase.crashlytics.network.http.proxy;

/**
 * System property keys for proxy arguments
 */
public class ProxyProperties {

  /**
   * Read by SystemProxyResolver for HTTP URLs; the port value must parse as an integer.
   */
  public static final String PROXY_PORT_PROPERTY = "http.proxyPort";
  public static final String PROXY_HOST_PROPERTY = "http.proxyHost";
  public static final String PROXY_USER_PROPERTY = "http.proxyUser";
  public static final String PROXY_PASSWORD_PROPERTY = "http.proxyPassword";
  /**
   * Read for HTTPS URLs, with no fallback to the HTTP keys.
   */
  public static final String HTTPS_PROXY_PORT_PROPERTY = "https.proxyPort";
  public static final String HTTPS_PROXY_HOST_PROPERTY = "https.proxyHost";
  public static final String HTTPS_PROXY_USER_PROPERTY = "https.proxyUser";
  public static final String HTTPS_PROXY_PASSWORD_PROPERTY = "https.proxyPassword";
}
