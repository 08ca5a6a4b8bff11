package net.zalvovan.m.network;

/**
 * Where and how a request is sent: the URL and the HTTP method.
 */
public class NetworkEnvironment {
    private final String url;
    private final String method;

    public NetworkEnvironment(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }
}
