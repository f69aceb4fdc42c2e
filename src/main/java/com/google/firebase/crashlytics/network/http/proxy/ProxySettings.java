package com.google.firebase.crashlytics.network.http.proxy;

import java.io.IOException;

import com.google.firebase.crashlytics.internal.Log;
import o.a.b.a1.u.k0;
import o.a.b.s;
import o.a.b.t0.h_2;
import o.a.b.t0.t;
import o.a.b.u0.i_2;
import o.a.b.u0.j_2;
import o.a.b.u0.u.c;

/**
 * Represents proxy settings
 *
 */
public class ProxySettings {

  private final String host;
  private final Integer port;
  private final String username;
  private final String password;

  /**
   * Any argument may be null, meaning that value is not configured.
   */
  public ProxySettings(String host, Integer port, String username, String password) {
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
  }

  /**
   * All four values are needed. If any is null, k0.a() is returned and no credentials are
   * registered.
   */
  public j_2 createAuthenticatedClient() throws IOException {

    if (host == null || port == null || username == null || password == null) {
      return k0.a();
    }

    Log.log("Crashlytics using proxy auth:" + username);

    // The credentials are registered against the proxy host and port built below.
    final i_2 credentialsProvider = new o.a.b.a1.u.j_2();

    final t credentials = new t(username, password);

    final h_2 proxyHost = new h_2(host, port);
    credentialsProvider.a(proxyHost, credentials);

    return k0.d().a(credentialsProvider).a();
  }

  /**
   * Both host and port are needed. If either is null, c.B0 is returned and no proxy host is set.
   */
  public c createProxyClient() {

    if (host == null || port == null) {
      return c.B0;
    }

    Log.log("Crashlytics using custom proxy settings: " + host + ":" + port);

    final s proxyHost = new s(host, port);

    return c.t().a(proxyHost).a();
  }

  /**
   * Also true when only one of host and port is set, while both client factories need both. True
   * does not guarantee a proxy is applied.
   */
  public boolean hasProxy() {
    return (host != null || port != null);
  }
}
