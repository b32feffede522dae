/*
 * Turns JSON text into a response without throwing. parse hands Gson the runtime class of an empty
 * instance and marks a parsed result successful; otherwise it returns that same empty instance,
 * whose _success is still false.
 */
package com.solmelio.gansu.dao.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.utils.LogUtil;
import com.solmelio.gansu.dao.model.response.main.SplashADResult;
import com.solmelio.gansu.dao.model.response.main.VersionUpdateResult;

public final class ResponseParser {
    private static final Gson GSON = new Gson();

    public static VersionUpdateResult parseVersionUpdate(String json) {
        return parse(json, new VersionUpdateResult());
    }

    public static SplashADResult parseSplashAd(String json) {
        return parse(json, new SplashADResult());
    }

    /** null, empty or malformed json gives empty, with _success false. */
    @SuppressWarnings("unchecked")
    private static <T extends CommonResponse> T parse(String json, T empty) {
        try {
            // getClass picks the exact subtype, so the unchecked cast holds. Malformed input
            // throws JsonSyntaxException, which is a JsonParseException.
            T result = (T) GSON.fromJson(json, empty.getClass());
            // Gson returns null for null or empty input, which falls through to the empty
            // instance.
            if (result != null) {
                result.set_success(true);
                return result;
            }
        } catch (JsonParseException e) {
            LogUtil.e("ResponseParser " + e.getMessage());
        }
        return empty;
    }
}
