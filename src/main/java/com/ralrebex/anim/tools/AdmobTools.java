package com.ralrebex.anim.tools;

import android.content.Context;

import com.aome.cmcp719.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.xutils.DbManager;

/**
 * The app's ads, one instance shared by every screen, and the configuration of its database.
 */
public class AdmobTools {

    /** The xUtils database that keeps the saved recognitions. */
    public static DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("anim.db")
            .setDbVersion(1);

    private static AdmobTools instance;

    public RewardedVideoAd mRewardedVideoAd;
    private Context context;
    private InterstitialAd interstitialAd;
    private AdmobToolsInterFace closeListener;

    private AdmobTools(Context context) {
        this.context = context;
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // showAdmobAds sets closeListener just before show, so it belongs to the latest
                // call.
                closeListener.onClose();
                // Loading the next one here lets the following showAdmobAds find it loaded.
                loadInterstitialAd(); //预加载下一个
            }
        });
    }

    /** The instance for the running application. */
    public static synchronized AdmobTools shareInstance(Context context) {
        // The application context, not the caller's activity, so the shared instance keeps no
        // screen alive; a new application, as each test has, gets a new instance.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AdmobTools(application);
        }
        return instance;
    }

    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial when the config allows it and one is loaded, and returns true; the
     * listener's onClose runs when it closes. Otherwise returns false and shows nothing.
     */
    public boolean showAdmobAds(AdmobToolsInterFace listener) {
        // The flag is read on every call, so turning it off takes effect at once.
        if (!SharePreferencesTools.getShowInter(context) || !interstitialAd.isLoaded()) {
            return false;
        }
        closeListener = listener;
        interstitialAd.show();
        return true;
    }
}
