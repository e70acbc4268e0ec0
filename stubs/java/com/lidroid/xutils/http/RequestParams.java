/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: a small working replacement written from the app's calls. */
package com.lidroid.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Parameters of one request: query-string params (always sent in the URL), body params
 * (sent form-urlencoded by a POST, not sent by a GET) and request headers.
 */
public class RequestParams {

    private final List<Map.Entry<String, String>> queryParams = new ArrayList<>();
    private final List<Map.Entry<String, String>> bodyParams = new ArrayList<>();
    private final List<Map.Entry<String, String>> headers = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
    }

    // Read by HttpUtils (another package, hence public).

    public List<Map.Entry<String, String>> getQueryStringParams() {
        return Collections.unmodifiableList(queryParams);
    }

    public List<Map.Entry<String, String>> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }

    public List<Map.Entry<String, String>> getHeaders() {
        return Collections.unmodifiableList(headers);
    }
}
