package app.network;

/**
 * The server setting: when set, requests to any host but this machine's (the backend's *.example
 * hosts, fixed IP addresses and outside services such as the public-IP lookup) go to this server
 * instead, e.g. "http://127.0.0.1:8080"; path and query are kept.
 * It is the system property hero.server, or else the value UrlConfig reads from Prefs
 * (SERVER_HOST). Unset, the hosts the code names are used.
 */
public final class ServerHost {
    public static final String PROPERTY = "hero.server";

    private ServerHost() {
    }

    public static String get(String fallback) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.trim().length() == 0) {
            server = fallback;
        }
        return server == null || server.trim().length() == 0 ? null : server.trim();
    }

    public static String apply(String url, String server) {
        if (server == null || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int authorityStart = schemeEnd + 3;
        int authorityEnd = url.length();
        for (int i = authorityStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                authorityEnd = i;
                break;
            }
        }
        String host = url.substring(authorityStart, authorityEnd);
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        if (host.equals("localhost") || host.startsWith("127.")) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(authorityEnd);
    }

    /** The url with the server setting applied (the property, else the preference). */
    public static String apply(String url) {
        return UrlConfig.withServer(url);
    }
}
