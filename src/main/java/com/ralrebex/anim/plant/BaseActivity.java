/*
 * Base for the app's screens. Each lifecycle step is forwarded to the shared rewarded video ad
 * from AdmobTools and to Umeng session statistics, and BackAction closes the current screen.
 */
package com.ralrebex.anim.plant;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrebex.anim.tools.AdmobTools;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void BackAction(View sender) {
        finish();
    }

    @Override
    protected void onPause() {
        AdmobTools.shareInstance(this).mRewardedVideoAd.pause(this);
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        // The ad resumes before super.onResume, and pauses before super.onPause.
        AdmobTools.shareInstance(this).mRewardedVideoAd.resume(this);
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onDestroy() {
        AdmobTools.shareInstance(this).mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }
}
