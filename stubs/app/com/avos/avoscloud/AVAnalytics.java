package com.avos.avoscloud;

import android.app.Activity;

/**
 * Stand-in for LeanCloud's AVAnalytics (an analytics service, not available here): only the two
 * calls BaseActivity makes. Nothing is recorded or sent.
 */
public class AVAnalytics {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
