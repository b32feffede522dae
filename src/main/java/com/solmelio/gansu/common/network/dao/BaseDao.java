/*
 * Base for data-access classes: it keeps the RequestConfig for subclasses and does not store the
 * Context argument.
 */
package com.solmelio.gansu.common.network.dao;

import android.content.Context;

import com.solmelio.gansu.common.network.http.RequestConfig;

public class BaseDao {
    protected final RequestConfig config;

    public BaseDao(Context context, RequestConfig config) {
        this.config = config;
    }
}
