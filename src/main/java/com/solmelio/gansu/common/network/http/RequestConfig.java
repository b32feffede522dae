/*
 * Holds the base URL against which HttpRequest resolves every url and path.
 */
package com.solmelio.gansu.common.network.http;

public class RequestConfig {
    private final String baseUrl;

    public RequestConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
