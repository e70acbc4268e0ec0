/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: a small working replacement written from the app's calls. */
package com.lidroid.xutils.http;

/** A successful response; the app reads only {@code result} (the body text). */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
