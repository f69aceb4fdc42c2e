/*
 * String constants for talking to the Crashlytics HTTP API: header names, query and body keys, URL
 * scheme names and content types, all nested in Headers.
 */
package com.google.firebase.crashlytics.network.http;

public class ApiConstants {

  /**
   * It holds more than header names; CrashlyticsLogger's upload sends API_KEY_HEADER,
   * ACCEPT_HEADER, and the client type and version headers, and uses BUNDLE_IDENTIFIER_KEY and
   * PLATFORM_KEY as query parameter names.
   */
  public static class Headers {

    public static final String HEADER_BUILD_SECRET = "X-CRASHLYTICS-BUILD-SECRET";
    public static final String HEADER_API_CLIENT_TYPE = "X-CRASHLYTICS-API-CLIENT-TYPE";
    public static final String HEADER_API_CLIENT_VERSION = "X-CRASHLYTICS-API-CLIENT-VERSION";
    public static final String HEADER_ENVIRONMENT_VERSION =
        "X-CRASHLYTICS-API-ENVIRONMENT-VERSION";
    public static final String HEADER_ENVIRONMENT_ID = "X-CRASHLYTICS-API-ENVIRONMENT-ID";
    /**
     * A key and value pair; uploads add platform=android to the query.
     */
    public static final String PLATFORM_KEY = "platform";
    public static final String PLATFORM_ANDROID = "android";
    /**
     * ProxyScheme compares these to a URL's scheme ignoring case, so "http" matches HTTP.
     */
    public static final String HTTP_SCHEME = "HTTP";
    public static final String HTTPS_SCHEME = "HTTPS";
    public static final String ACCEPT_HEADER = "Accept";
    public static final String USER_AGENT_HEADER = "User-Agent";
    /**
     * Uploads send the zip as OCTET_STREAM and ask for JSON through the Accept header.
     */
    public static final String JSON_CONTENT_TYPE = "application/json";
    public static final String OCTET_STREAM_CONTENT_TYPE = "application/octet-stream";
    public static final String FORM_URLENCODED_CONTENT_TYPE =
        "application/x-www-form-urlencoded";
    public static final String TEXT_PLAIN_CONTENT_TYPE = "text/plain";
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String OVERRIDE_EMAIL_HEADER = "x-fabric-override-email";
    public static final String DEVELOPER_TOKEN_HEADER = "X-CRASHLYTICS-DEVELOPER-TOKEN";
    public static final String ACCESS_TOKEN_HEADER = "X-CRASHLYTICS-ACCESS-TOKEN";
    public static final String REQUEST_ID_HEADER = "X-Request-Id";
    public static final String API_KEY_HEADER = "X-CRASHLYTICS-API-KEY";
    public static final String ORG_ID_HEADER = "X-CRASHLYTICS-ORG-ID";
    public static final String API_CLIENT_ID_HEADER = "X-CRASHLYTICS-API-CLIENT-ID";
    public static final String API_CLIENT_BUILD_VERSION_HEADER =
        "X-CRASHLYTICS-API-CLIENT-BUILD-VERSION";
    public static final String API_CLIENT_DISPLAY_VERSION_HEADER =
        "X-CRASHLYTICS-API-CLIENT-DISPLAY-VERSION";
    /**
     * These are request keys, not header names; APP_NAME_KEY and APP_NAME_LABEL hold the same
     * text.
     */
    public static final String TOOL_DETAIL_KEY = "tool_detail";
    public static final String BASE_IDENTIFIER_KEY = "base_identifier";
    public static final String TWITTER_CLIENT_APP_ID_KEY = "twitter_client_application_id";
    public static final String APP_NAME_KEY = "app_name";
    public static final String APP_NAME_LABEL = "app_name";
    public static final String BUNDLE_IDENTIFIER_KEY = "bundle_identifier";
    public static final String ORGANIZATION_NAME_KEY = "organization_name";
    public static final String HEADER_OPERATING_SYSTEM =
        "X-CRASHLYTICS-API-OPERATING-SYSTEM";
  }
}
