package com.ralrebex.anim.tools;

import android.content.Context;
import android.util.Log;

import com.aome.cmcp719.R;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The Baidu AI access token: fetched with the app's API key and secret key (client credentials)
 * and kept in the app's preferences.
 */
public class AuthService {

    private static final String TOKEN_URL = "https://aip.baidubce.com/oauth/2.0/token";

    public static void setToken(Context context, String token) {
        context.getSharedPreferences("anim_auth", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public static String getToken(Context context) {
        // Empty, not null, until a fetch succeeds; callers test isEmpty.
        return context.getSharedPreferences("anim_auth", Context.MODE_PRIVATE).getString("token", "");
    }

    /** Fetches a new token and stores it; on failure the stored one stays as it was. */
    public static void getAuths(Context context) {
        // Blocking network I/O; on the main thread Android throws NetworkOnMainThreadException,
        // which the catch below only logs.
        try {
            String url = TOKEN_URL + "?grant_type=client_credentials"
                    + "&client_id=" + URLEncoder.encode(context.getString(R.string.baidu_api_key), "UTF-8")
                    + "&client_secret=" + URLEncoder.encode(context.getString(R.string.baidu_secret_key), "UTF-8");
            // \A matches only at the input's start, so next() returns the whole body; an empty
            // body throws and is caught.
            String body = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
            // An error reply has no access_token, so getString throws and the stored token stays.
            setToken(context, new JSONObject(body).getString("access_token"));
        } catch (Exception e) {
            Log.e("AuthService", "getAuths failed", e);
        }
    }
}
