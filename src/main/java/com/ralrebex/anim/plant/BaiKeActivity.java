/*
 * Shows an encyclopedia page in a WebView for the name passed in the intent. A value starting with
 * http is loaded as a URL; anything else is appended to the Baidu Baike item path. A progress HUD
 * is shown while pages load, driven by the WebViewClient's start and finish callbacks, and
 * JavaScript alerts are suppressed.
 */
package com.ralrebex.anim.plant;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kaopiz.kprogresshud.KProgressHUD;

public class BaiKeActivity extends BaseActivity {

    private WebView webView;
    private KProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bai_ke);
        // Shown at once, before the first page starts. After that, onPageStarted shows it and
        // onPageFinished hides it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("加载中...")
                .show();
        webView = findViewById(R.id.baike_webview);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every page from the network and ignores cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // A missing name extra throws on the next line, since startsWith is called on it; both
        // callers in AnimActivity put one.
        String name = getIntent().getStringExtra("name");
        if(name.startsWith("http")) {
            webView.loadUrl(name);
        }else {
            // The name is appended to the item path without encoding.
            String url = "https://baike.baidu.com/item/"+name;
            webView.loadUrl(url);
        }
    }
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Alerts are hidden; confirming the JsResult lets the page's script go on.
            result.confirm();
            return true;
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("tester", "网页标题:" + title);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
        }
    };
    private WebViewClient webViewClient =new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default lets the WebView follow links itself instead of handing them
            // to another app.
            return super.shouldOverrideUrlLoading(view,url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start shows the HUD again, so links followed inside the page show it too.
            hud.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hud.dismiss();
        }
    };
}
