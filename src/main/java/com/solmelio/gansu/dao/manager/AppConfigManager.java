/*
 * Process-wide holder of the current RequestConfig. getConfig returns null until setConfig runs,
 * and both tests set it before their first request.
 */
package com.solmelio.gansu.dao.manager;

import com.solmelio.gansu.common.network.http.RequestConfig;

public class AppConfigManager {
    private static final AppConfigManager INSTANCE = new AppConfigManager();
    private RequestConfig config;

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public RequestConfig getConfig() {
        return config;
    }

    public void setConfig(RequestConfig config) {
        this.config = config;
    }
}
