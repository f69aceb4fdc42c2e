/*
 * Checks that SystemProxyResolver turns the HTTPS proxy system properties into ProxySettings, and
 * that its HTTP client and request config reach the proxy and answer its Basic challenge. A local
 * ServerSocket on a background thread acts as the proxy: it replies 407 to the first request and
 * 200 to the next one that carries credentials. The test then asserts on the request heads it
 * recorded. The properties are cleared after each test because they are JVM-wide.
 */
package com.google.firebase.crashlytics.network.http.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Test;

public class SystemProxyResolverTest {

  /**
   * Every property a test sets, so clearProperties can remove them all.
   */
  private static final String[] PROPERTIES = {
    ProxyProperties.HTTPS_PROXY_HOST_PROPERTY, ProxyProperties.HTTPS_PROXY_PORT_PROPERTY,
    ProxyProperties.HTTPS_PROXY_USER_PROPERTY, ProxyProperties.HTTPS_PROXY_PASSWORD_PROPERTY
  };

  @After
  public void clearProperties() {
    for (String property : PROPERTIES) {
      System.clearProperty(property);
    }
  }

  @Test
  public void httpsProxyPropertiesGiveClientAndRequestConfigThatGoThroughTheProxy() throws Exception {
    // Port 0 picks a free loopback port; try-with-resources closes the socket even when an
    // assertion fails.
    try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      System.setProperty(ProxyProperties.HTTPS_PROXY_HOST_PROPERTY, "127.0.0.1");
      System.setProperty(ProxyProperties.HTTPS_PROXY_PORT_PROPERTY, "" + proxy.getLocalPort());
      System.setProperty(ProxyProperties.HTTPS_PROXY_USER_PROPERTY, "builder");
      System.setProperty(ProxyProperties.HTTPS_PROXY_PASSWORD_PROPERTY, "s3cret");
      ProxySettings settings =
          new SystemProxyResolver().resolve(ProxyScheme.fromUrl(new URL("HTTPS://upload.test/")));
      assertTrue(settings.hasProxy());

      List<String> requests = new CopyOnWriteArrayList<>();
      Thread server = new Thread(() -> serveAsProxy(proxy, requests));
      server.start();
      // The URL is http, yet the settings resolved for HTTPS are applied to it, so the request
      // goes to the proxy with the absolute URI in its request line.
      HttpGet get = new HttpGet("http://upload.test/symbols");
      get.setConfig(settings.createProxyClient());
      // The client first gets 407 and then retries with the Basic credentials, so the proxy sees
      // two requests.
      HttpResponse response = settings.createAuthenticatedClient().execute(get);

      assertEquals(200, response.getStatusLine().getStatusCode());
      assertEquals(2, requests.size());
      assertTrue(requests.get(0).startsWith("GET http://upload.test/symbols HTTP/1.1"));
      // Basic credentials are the base64 of user:password, here builder:s3cret.
      String token = Base64.getEncoder().encodeToString("builder:s3cret".getBytes());
      assertTrue(requests.get(1).contains("Proxy-Authorization: Basic " + token));
    }
  }

  @Test
  public void noProxyWhenUnsetOrForAnotherScheme() throws Exception {
    ProxySettings unset = new SystemProxyResolver().resolve(ProxyScheme.HTTPS);
    assertFalse(unset.hasProxy());
    // With no proxy, the request config carries a null proxy, so requests go direct.
    assertNull(unset.createProxyClient().getProxy());

    System.setProperty(ProxyProperties.HTTPS_PROXY_HOST_PROPERTY, "127.0.0.1");
    System.setProperty(ProxyProperties.HTTPS_PROXY_PORT_PROPERTY, "3128");
    // The HTTPS properties do not apply to the HTTP scheme.
    assertFalse(new SystemProxyResolver().resolve(ProxyScheme.HTTP).hasProxy());
    // A scheme other than http or https maps to Other.
    assertEquals(ProxyScheme.Other, ProxyScheme.fromUrl(new URL("ftp://upload.test/")));

    // A port with a non-digit must fail resolution with an IOException carrying this message.
    System.setProperty(ProxyProperties.HTTPS_PROXY_PORT_PROPERTY, "80a");
    try {
      new SystemProxyResolver().resolve(ProxyScheme.HTTPS);
      fail("a port that is not a number must fail the resolution");
    } catch (IOException expected) {
      assertEquals("Crashlytics could not read proxy port string.", expected.getMessage());
    }
  }

  /** Answers 407 until a request carries proxy credentials, then 200; records each request head. */
  private static void serveAsProxy(ServerSocket proxy, List<String> requests) {
    try {
      // Stops after two request heads, whether the client sends them on one connection or on two.
      while (requests.size() < 2) {
        try (Socket socket = proxy.accept()) {
          // ISO-8859-1 maps each header byte to one char.
          BufferedReader in = new BufferedReader(
              new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
          OutputStream out = socket.getOutputStream();
          StringBuilder head = new StringBuilder();
          for (String line; (line = in.readLine()) != null; ) {
            // A blank line ends a request head; until then each line is kept.
            if (!line.isEmpty()) {
              head.append(line).append('\n');
              continue;
            }
            requests.add(head.toString());
            // Only the presence of the header decides the reply; the test checks its value.
            boolean authorized = head.indexOf("Proxy-Authorization:") >= 0;
            // Cleared so a second request on the same connection starts a fresh head.
            head.setLength(0);
            // Content-Length tells the client where each response ends without the connection
            // closing.
            out.write((authorized
                    ? "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok"
                    : "HTTP/1.1 407 Proxy Authentication Required\r\n"
                        + "Proxy-Authenticate: Basic realm=\"proxy\"\r\nContent-Length: 0\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // Returning here closes the socket and ends the thread after the second reply.
            if (requests.size() == 2) {
              return;
            }
          }
        }
      }
    } catch (IOException ignored) {
      // The test's assertions report what the proxy did not receive.
    }
  }
}
