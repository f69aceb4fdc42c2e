/*
 * Stand-in for the realtime channel's auth endpoint (the app's server that authorizes private and
 * presence subscriptions), which can't be had here. An HTTP server on 127.0.0.1 that takes a JSON
 * auth request, refuses channels whose name holds "denied" (403) and signs the others with the app
 * secret, as a Pusher auth server does; a presence member's user id is its socket id.
 */
package pusher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AuthEndpoint implements AutoCloseable {
  public static final String KEY = "app-key";
  private static final String SECRET = "app-secret";

  private final HttpServer server;
  public volatile String contentType;
  public volatile String charset;
  public volatile JsonObject request;

  public AuthEndpoint() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/auth", exchange -> {
      contentType = exchange.getRequestHeaders().getFirst("Content-Type");
      charset = exchange.getRequestHeaders().getFirst("charset");
      String reply = "{}";
      int status = 400;
      try {
        request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String channel = request.get("channel_name").getAsString();
        String toSign = request.get("socket_id").getAsString() + ":" + channel;
        JsonObject answer = new JsonObject();
        if (channel.startsWith("presence-")) {
          answer.addProperty("channel_data", "{\"user_id\":" + request.get("socket_id") + "}");
          toSign += ":" + answer.get("channel_data").getAsString();
        }
        answer.addProperty("auth", KEY + ":" + sign(toSign));
        status = !"application/json".equals(contentType) ? 415 : channel.contains("denied") ? 403 : 200;
        reply = status == 200 ? answer.toString() : reply;
      } catch (RuntimeException e) {
        // not a JSON auth request: 400
      }
      byte[] body = reply.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/auth";
  }

  static String sign(String text) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Override public void close() {
    server.stop(0);
  }
}
