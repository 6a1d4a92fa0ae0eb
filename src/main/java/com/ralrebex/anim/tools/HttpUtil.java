/*
 * Sends one form-encoded POST and returns the whole response body as a string.
 */
package com.ralrebex.anim.tools;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpUtil {

    /** POSTs the form-encoded params to url with the access token in the query; returns the body. */
    public static String post(String requestUrl, String accessToken, String params) throws Exception {
        // The token goes into the query string without encoding. params is written to the body as
        // given, so the caller must pass it already URL-encoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl + "?access_token=" + accessToken).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(params.getBytes("UTF-8"));
        }
        // getInputStream throws IOException on an error status such as 401. The \A delimiter makes
        // next() return the whole body as one token, and it throws if the body is empty.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
