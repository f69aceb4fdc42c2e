/*
 * Binds to a free loopback port (port 0) when constructed and serves until close. Each request
 * body is read in full, then checked in turn for POST (405), the API-key header (401) and a
 * google_app_id query parameter (400). An accepted body is written to storage/{kind}/{n}.zip,
 * where n is one more than the count of uploads recorded across both kinds. A body that ZipFile
 * cannot open is deleted.
 */
package standin.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the Crashlytics upload endpoint: an HTTP server on 127.0.0.1 that takes POSTed zips
 * at /symbols and /mappings, stores each under its folder and answers 201 with what it stored.
 * A request without an API key header is refused (401), one without google_app_id or with a body
 * that is not a zip is rejected (400). It records whether a request came through a proxy (a
 * request line with an absolute URI).
 */
public class UploadEndpoint implements AutoCloseable {

  /** One stored upload. */
  public static class Upload {
    public final String kind;
    public final Map<String, String> parameters;
    public final String apiKey;
    public final boolean proxied;
    public final File stored;
    public final List<String> entries;

    Upload(String kind, Map<String, String> parameters, String apiKey, boolean proxied,
        File stored, List<String> entries) {
      this.kind = kind;
      this.parameters = parameters;
      this.apiKey = apiKey;
      this.proxied = proxied;
      this.stored = stored;
      this.entries = entries;
    }
  }

  private final HttpServer server;
  private final File storage;
  private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

  public UploadEndpoint(File storage) throws IOException {
    this.storage = storage;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/symbols", exchange -> handle("symbols", exchange));
    server.createContext("/mappings", exchange -> handle("mappings", exchange));
    server.start();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public List<Upload> getUploads() {
    return new ArrayList<>(uploads);
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(String kind, HttpExchange exchange) throws IOException {
    URI uri = exchange.getRequestURI();
    Map<String, String> parameters = new LinkedHashMap<>();
    if (uri.getRawQuery() != null) {
      for (String pair : uri.getRawQuery().split("&")) {
        String[] kv = pair.split("=", 2);
        parameters.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    byte[] body;
    try (InputStream in = exchange.getRequestBody()) {
      body = in.readAllBytes();
    }
    String apiKey = exchange.getRequestHeaders().getFirst("X-CRASHLYTICS-API-KEY");
    if (!"POST".equals(exchange.getRequestMethod())) {
      answer(exchange, 405, "{\"error\":\"POST only\"}");
      return;
    }
    if (apiKey == null) {
      answer(exchange, 401, "{\"error\":\"missing API key\"}");
      return;
    }
    if (!parameters.containsKey("google_app_id")) {
      answer(exchange, 400, "{\"error\":\"missing google_app_id\"}");
      return;
    }
    File folder = new File(storage, kind);
    folder.mkdirs();
    File stored = new File(folder, (uploads.size() + 1) + ".zip");
    Files.write(stored.toPath(), body);
    List<String> entries = new ArrayList<>();
    try (ZipFile zip = new ZipFile(stored)) {
      for (ZipEntry entry : Collections.list(zip.entries())) {
        entries.add(entry.getName());
      }
    } catch (IOException notZip) {
      stored.delete();
      answer(exchange, 400, "{\"error\":\"body is not a zip\"}");
      return;
    }
    uploads.add(new Upload(kind, parameters, apiKey, uri.isAbsolute(), stored, entries));
    answer(exchange, 201, "{\"stored\":\"" + kind + "/" + stored.getName() + "\",\"entries\":"
        + entries.size() + "}");
  }

  private static void answer(HttpExchange exchange, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
