package com.privotra.android.sunshine.util;

import android.util.Log;

/**
 * Log helpers over {@link Log}: one tag per class, built once.
 */
public final class LogUtils {

    private static final String LOG_PREFIX = "sunshine_";
    // Android refuses tags longer than 23 characters
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(final String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }
}
