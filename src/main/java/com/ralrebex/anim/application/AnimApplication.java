/*
 * Runs process-wide setup once, when the application starts: dex support, a token fetch, the
 * xUtils database layer, Umeng analytics, Mobile Ads with a preloaded interstitial, and a remote
 * ad-config download. onCreate runs these steps in the order written. The token fetch and the
 * config download are asynchronous, so they can finish after the first screen appears. The config
 * response ends up as two flags, showInter and showVideo, stored through SharePreferencesTools.
 */
package com.ralrebex.anim.application;

import android.app.Application;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.aome.cmcp719.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ralrebex.anim.tools.AdmobTools;
import com.ralrebex.anim.tools.AuthService;
import com.ralrebex.anim.tools.SharePreferencesTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.x;

public class AnimApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        initToken();
        initDB();
        initUM();
        initAdmob();
        loadConfig();
    }

    //初始化谷歌广告
    public void initAdmob() {
        // 初始化
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // 预先加载广告
        AdmobTools.shareInstance(this).loadInterstitialAd(); //插页式广告
    }
    public void initToken(){
        // The token is written on the main thread before the fetch thread starts, so this write
        // always comes before getAuths runs.
        AuthService.setToken(AnimApplication.this,"");

        //开始拉取token
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthService.getAuths(AnimApplication.this);
            }
        }).start();
    }

    //初始化数据库
    public void initDB() {
        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志
    }
    //友盟通用设置
    public void initUM(){
        // The app key and channel are read from string resources.
        UMConfigure.init(this, getString(R.string.UMAPPKEY),
                getString(R.string.UMCHANEL),
                UMConfigure.DEVICE_TYPE_PHONE,
                "");
        // With manual page collection, pages are not recorded automatically; BaseActivity forwards
        // onResume and onPause to MobclickAgent for session data.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    //拉取配置
    public void loadConfig(){
        //拉取广告配置
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://config.example/GPConfig/AdsConfig?config=1")
                .method("GET", null)
                .build();
        // enqueue runs the request on OkHttp's own threads, and both callbacks run there rather
        // than on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //拉取失败
                Log.e("ONFAILURE","onFailure: "+call.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body; an I/O error here is thrown out of
                // onResponse, outside the try.
                String data = response.body().string();
                try {
                    Log.e("RESPONSE","success: "+data);
                    JSONObject jsonObject = new JSONObject(data);
                    // Only ret_code 0 with a non-empty neirong array changes the flags. Any other
                    // code, an empty array, a missing key or malformed JSON keeps the previous
                    // values. Example:
                    // {"ret_code":0,"neirong":[{"showInter":true,"showVideo":false}]} stores true
                    // and false.
                    int retCode = jsonObject.getInt("ret_code");
                    if(retCode==0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("neirong");
                        if(jsonArray.length()>0) {
                            JSONObject json = jsonArray.getJSONObject(0);
                            // Both flags are read before either is stored, so a missing showVideo
                            // key leaves both unchanged.
                            boolean showInter = json.getBoolean("showInter");
                            boolean showVideo = json.getBoolean("showVideo");
                            SharePreferencesTools.setShowInter(AnimApplication.this,showInter);
                            SharePreferencesTools.setShowVideo(AnimApplication.this,showVideo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
