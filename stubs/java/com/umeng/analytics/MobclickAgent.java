// Stand-in for Umeng analytics (not served here): page tracking that records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum PageMode {
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
