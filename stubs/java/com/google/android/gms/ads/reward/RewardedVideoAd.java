// Stand-in for Google Mobile Ads (not served here): a rewarded video ad that never plays, so
// following the screen's lifecycle does nothing.
package com.google.android.gms.ads.reward;

import android.content.Context;

public class RewardedVideoAd {

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
