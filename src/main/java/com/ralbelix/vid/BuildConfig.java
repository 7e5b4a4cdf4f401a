package com.ralbelix.vid;

/**
 * Automatic generated class based on project configuration.
 *
 */
@SuppressWarnings("all")
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ralbelix.vid";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String API_URL = System.getProperty("api.url", "https://clipshare.example/api");
    public static final String CDN_URL = System.getProperty("cdn.url", "https://cdn.clipshare.example");
    public static final int VERSION_CODE = 91;
    public static final String VERSION_NAME = "7.0";
}
