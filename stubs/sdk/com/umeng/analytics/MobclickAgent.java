/*
 * Every method is an empty static body, so openActivityDurationTrack's flag changes nothing. In
 * Umeng's agent, false turns off its automatic per-activity page tracking.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * A plain stand-in for Umeng's analytics agent, because that SDK can't be had here. Page and
 * session tracking record nothing.
 */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void openActivityDurationTrack(boolean enable) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
