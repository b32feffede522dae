/*
 * Pairs a name with a value; HttpRequest looks values up by name and uploads File values as
 * multipart parts.
 */
package com.solmelio.gansu.common.network.http.model;

public class HttpParam {
    private final String name;
    private final Object value;

    public HttpParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
