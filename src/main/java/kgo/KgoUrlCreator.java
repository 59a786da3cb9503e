package kgo;

import urls.StringKgoUrl;

public final class KgoUrlCreator {

    public static String appUrl;
    public static String baseUrl;
    public static String applicationId;

    public static void init(String appUrl, String baseUrl, String applicationId) {
        KgoUrlCreator.appUrl = appUrl;
        KgoUrlCreator.baseUrl = baseUrl;
        KgoUrlCreator.applicationId = applicationId;
    }

    /** The URL resolved against baseUrl; null for null. Throws when init has not run. */
    public static StringKgoUrl create(String url) {
        if (appUrl == null || baseUrl == null) {
            throw new IllegalStateException("KgoUrlCreator.init() must be called before calling create()");
        }
        return url == null ? null : new StringKgoUrl(url, appUrl, baseUrl, applicationId);
    }
}
