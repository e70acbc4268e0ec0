/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: a small working replacement written from the app's calls. */
package com.lidroid.xutils.http.client;

/** Only holds the request method enum that the app passes to HttpUtils.send. */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
