package com.google.firebase.crashlytics.support;

import com.google.common.base.Charsets;
import com.google.firebase.crashlytics.internal.buildid.BuildIdFile;
import com.google.firebase.crashlytics.internal.ndk.symbols.NativeSymbolFiles;
import com.google.firebase.crashlytics.logging.ConsoleLogger;
import com.google.firebase.crashlytics.logging.Logger;
import com.google.firebase.crashlytics.network.http.ApiConstants;
import com.google.firebase.crashlytics.network.http.proxy.ProxyScheme;
import com.google.firebase.crashlytics.network.http.proxy.ProxySettings;
import com.google.firebase.crashlytics.network.http.proxy.SystemProxyResolver;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

/**
 * The build tools behind the plugin's tasks: mapping-file ids and their resource, native symbol
 * files, and uploads to the Crashlytics endpoint. Its static side is the plugin's one log, which
 * every part writes through, to the logger that the plugin sets (the console until then).
 */
public class CrashlyticsLogger {

  /** The id injected when mapping-file upload is off. */
  public static final String DUMMY_MAPPING_ID = "0000000000000000000000000000000000000000";
  /** System property: base URL of the upload endpoint. */
  public static final String UPLOAD_URL_PROPERTY = "crashlytics.uploadUrl";
  /** System property: the API key sent with each upload. */
  public static final String API_KEY_PROPERTY = "crashlytics.apiKey";

  private static final CrashlyticsLogger INSTANCE = new CrashlyticsLogger();
  private static Logger logger = new ConsoleLogger();

  private String clientType;
  private String clientVersion;

  public static CrashlyticsLogger getInstance() {
    return INSTANCE;
  }

  public static void setLogger(Logger newLogger) {
    logger = newLogger;
  }

  public static void logD(Object message) {
    logger.debug(String.valueOf(message));
  }

  public static void logW(Object message) {
    logger.warning(String.valueOf(message), null);
  }

  public static void logError(String message, Throwable throwable) {
    logger.error(message, throwable);
  }

  /** The plugin's name and version, sent as the API client of each upload. */
  public void setBuildtoolsClientInfo(String type, String version) {
    this.clientType = type;
    this.clientVersion = version;
  }

  /** A new 40-digit hex id for a mapping file. */
  public String generateMappingFileId() {
    return ApiKeyValidator.truncatedSha256(UUID.randomUUID().toString());
  }

  /** Writes the id's resource XML; the file is replaced only when its content changes. */
  public void injectMappingFileIdIntoResource(File resourceFile, String id) throws IOException {
    FileHelpers.createDirectory(resourceFile.getParentFile());
    File written = new File(resourceFile.getPath() + ".new");
    FileUtils.writeStringToFile(written, BuildIdFile.toXml(id), Charsets.UTF_8);
    if (!FileHelpers.commitFile(resourceFile, written)) {
      written.delete();
    }
    logD("Mapping file id " + id + " in " + resourceFile);
  }

  public List<File> generateSymbolsFromDirectory(File unstrippedDir, File strippedDir,
      File outputDir) throws IOException {
    List<File> symbolFiles = NativeSymbolFiles.generate(unstrippedDir, strippedDir, outputDir);
    logD("Crashlytics wrote symbol files " + symbolFiles);
    return symbolFiles;
  }

  /** Uploads each symbol file under symbolDir, zipped; returns the endpoint's answers. */
  public List<String> uploadNativeSymbolFiles(File symbolDir, FileMetadata metadata) throws IOException {
    List<String> answers = new ArrayList<>();
    File zipDir = new File(metadata.a(), "uploads");
    FileHelpers.createDirectory(zipDir);
    for (File symbolFile :
        new TreeSet<>(FileUtils.listFiles(symbolDir, new String[] {"json"}, true))) {
      String name = symbolDir.toPath().relativize(symbolFile.toPath()).toString();
      File zip = new File(zipDir, name.replace(File.separatorChar, '_') + ".zip");
      FileHelpers.zipFile(symbolFile, zip, false);
      answers.add(upload("symbols", metadata, zip, "file", name));
    }
    if (answers.isEmpty()) {
      throw new IOException("No native symbol files found in " + symbolDir);
    }
    return answers;
  }

  /** Uploads the mapping file, zipped, with its id and obfuscator; returns the answer. */
  public String uploadMappingFile(File mappingFile, MappingFileMetadata mapping, FileMetadata metadata) throws IOException {
    FileHelpers.createDirectory(metadata.a());
    File zip = new File(metadata.a(), "mapping.zip");
    FileHelpers.zipFile(mappingFile, zip, false);
    return upload("mappings", metadata, zip, "mapping_file_id", mapping.getMappingFileId(),
        "obfuscator", mapping.getObfuscator().getName());
  }

  /** POSTs a zip to {uploadUrl}/{path}, through the system proxy settings when they are set. */
  private String upload(String path, FileMetadata metadata, File zip, String... parameters)
      throws IOException {
    String url = System.getProperty(UPLOAD_URL_PROPERTY);
    String apiKey = System.getProperty(API_KEY_PROPERTY);
    if (url == null) {
      throw new IOException("Set the upload endpoint with -D" + UPLOAD_URL_PROPERTY + "=<url>");
    }
    if (!ApiKeyValidator.isValidApiKey(apiKey) || ApiKeyValidator.isAllZeros(apiKey)) {
      throw new IOException("Crashlytics API key is missing or not valid: -D" + API_KEY_PROPERTY);
    }
    if (metadata.b() == null) {
      throw new IOException("No google_app_id for " + metadata.c());
    }
    URI uri;
    try {
      URIBuilder builder = new URIBuilder(url.replaceAll("/+$", "") + "/" + path)
          .addParameter("google_app_id", metadata.b())
          .addParameter(ApiConstants.Headers.BUNDLE_IDENTIFIER_KEY, metadata.c())
          .addParameter(ApiConstants.Headers.PLATFORM_KEY, ApiConstants.Headers.PLATFORM_ANDROID);
      for (int i = 0; i + 1 < parameters.length; i += 2) {
        builder.addParameter(parameters[i], parameters[i + 1]);
      }
      uri = builder.build();
    } catch (URISyntaxException e) {
      throw new IOException("Not a valid upload URL: " + url, e);
    }
    ProxySettings proxy = new SystemProxyResolver().resolve(ProxyScheme.fromUri(uri));
    HttpPost post = new HttpPost(uri);
    post.setConfig(proxy.createProxyClient());
    post.setHeader(ApiConstants.Headers.API_KEY_HEADER, apiKey);
    post.setHeader(ApiConstants.Headers.ACCEPT_HEADER, ApiConstants.Headers.JSON_CONTENT_TYPE);
    if (clientType != null) {
      post.setHeader(ApiConstants.Headers.HEADER_API_CLIENT_TYPE, clientType);
    }
    if (clientVersion != null) {
      post.setHeader(ApiConstants.Headers.HEADER_API_CLIENT_VERSION, clientVersion);
    }
    post.setEntity(new FileEntity(zip,
        ContentType.create(ApiConstants.Headers.OCTET_STREAM_CONTENT_TYPE)));
    HttpResponse response = proxy.createAuthenticatedClient().execute(post);
    String answer = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
    int status = response.getStatusLine().getStatusCode();
    if (status / 100 != 2) {
      throw new IOException("Upload to " + uri + " failed with HTTP " + status + ": " + answer);
    }
    logD("Uploaded " + zip + " to " + uri + ": " + answer);
    return answer;
  }
}
