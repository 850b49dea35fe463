/*
 * Performs a blocking GET against the server base URL using one shared OkHttp client. It returns
 * the response body as text, or null if the request or the read fails.
 */
package com.selrerel.smarttoilet.util;

import com.selrerel.smarttoilet.App;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {
    public static OkHttpClient okHttpClient = new OkHttpClient();
    public static String get(String url) {
        // url is relative to the server base URL, which ends with "/".
        Request request = new Request.Builder().get().url(App.getServerBaseURL() +url).build();
        Call call = HttpUtil.okHttpClient.newCall(request);
        String result = null;
        try {

            result = call.execute().body().string();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
