/*
 * Holds one proxy's host, port and credentials, each possibly null, and turns them into Apache
 * HttpClient objects. createProxyClient gives the per-request config that routes through the
 * proxy, and createAuthenticatedClient gives a client that answers the proxy's login challenge.
 * CrashlyticsLogger.upload uses both: the config on the request and the client to run it.
 */
package com.google.firebase.crashlytics.network.http.proxy;

import java.io.IOException;

import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;

/**
 * Represents proxy settings
 *
 */
public class ProxySettings {

  /**
   * Null means not configured; SystemProxyResolver fills these from system properties.
   */
  private final String host;
  private final Integer port;
  private final String username;
  private final String password;

  public ProxySettings(String host, Integer port, String username, String password) {
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
  }

  /**
   * All four values are needed. If any is null, HttpClients.createDefault() is returned and no credentials are
   * registered.
   */
  public HttpClient createAuthenticatedClient() throws IOException {

    if (host == null || port == null || username == null || password == null) {
      return HttpClients.createDefault();
    }

    CrashlyticsLogger.logD("Crashlytics using proxy auth:" + username);

    final CredentialsProvider credentialsProvider = new org.apache.http.impl.client.BasicCredentialsProvider();

    final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);

    // Credentials are bound to the proxy's host and port, so they answer only that endpoint's
    // challenges.
    final AuthScope proxyHost = new AuthScope(host, port);
    credentialsProvider.setCredentials(proxyHost, credentials);

    // This client carries credentials but no proxy route; the route comes from the RequestConfig
    // set on each request.
    return HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider).build();
  }

  /**
   * Both host and port are needed. If either is null, RequestConfig.DEFAULT is returned and no proxy host is set.
   */
  public RequestConfig createProxyClient() {

    if (host == null || port == null) {
      return RequestConfig.DEFAULT;
    }

    CrashlyticsLogger.logD("Crashlytics using custom proxy settings: " + host + ":" + port);

    final HttpHost proxyHost = new HttpHost(host, port);

    // Example: a host with port 3128 gives a config that sends each request using it through that
    // host on port 3128.
    return RequestConfig.custom().setProxy(proxyHost).build();
  }

  /**
   * True when at least one of host and port is set; credentials play no part.
   */
  public boolean hasProxy() {
    return (host != null || port != null);
  }
}
