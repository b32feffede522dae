/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.solmelio.gansu.common.utils;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "gansu";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
