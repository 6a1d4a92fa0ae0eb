package com.ralrebex.anim.tools;

/**
 * Told when an interstitial shown by AdmobTools.showAdmobAds has closed, so the caller can go on.
 */
public interface AdmobToolsInterFace {
    /**
     * Never called when showAdmobAds returns false; the caller then goes on by itself.
     */
    void onClose();
}
