package com.ralrebex.anim.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad flags from the config server, kept in the app's preferences; an ad is off until the
 * config turns it on.
 */
public class SharePreferencesTools {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("anim_config", Context.MODE_PRIVATE);
    }

    public static void setShowInter(Context context, boolean showInter) {
        // apply writes to disk later, but readers see the new value at once.
        preferences(context).edit().putBoolean("showInter", showInter).apply();
    }

    public static void setShowVideo(Context context, boolean showVideo) {
        preferences(context).edit().putBoolean("showVideo", showVideo).apply();
    }

    public static boolean getShowInter(Context context) {
        // False until a config has been stored, so interstitials stay off until it arrives.
        return preferences(context).getBoolean("showInter", false);
    }
}
