/*
 * Sorts a URL or URI by its scheme into HTTP, HTTPS or Other, so that proxy resolution can choose
 * matching system properties.
 */
package com.google.firebase.crashlytics.network.http.proxy;

import java.net.URI;
import java.net.URL;

import com.google.firebase.crashlytics.network.http.ApiConstants;

public enum ProxyScheme {
  HTTP,
  HTTPS,
  Other;

  public static ProxyScheme fromUrl(URL url) {
    return fromScheme(url.getProtocol());
  }

  public static ProxyScheme fromUri(URI uri) {
    return fromScheme(uri.getScheme());
  }

  /**
   * Case-insensitive: "https" gives HTTPS and "ftp" gives Other. The scheme must not be null,
   * which URI.getScheme() returns for a relative URI.
   */
  private static ProxyScheme fromScheme(String scheme) {
    if (scheme.equalsIgnoreCase(ApiConstants.Headers.HTTP_SCHEME)) {
      return HTTP;
    } else if (scheme.equalsIgnoreCase(ApiConstants.Headers.HTTPS_SCHEME)) {
      return HTTPS;
    }
    return Other;
  }
}
