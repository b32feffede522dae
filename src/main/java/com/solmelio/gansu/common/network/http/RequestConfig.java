package com.solmelio.gansu.common.network.http;

public class RequestConfig {
    /** Relative paths resolve against it, so it ends in "/". */
    private final String baseUrl;

    public RequestConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
