// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: only holds the HttpMethod enum that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST here; xUtils also lists PUT, DELETE, HEAD and more.
         */
        GET, POST
    }

    private HttpRequest() {
    }
}
