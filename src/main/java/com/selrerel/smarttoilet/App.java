/*
 * Keeps a static reference to the running Application, sets up the shared image loader with
 * default settings at startup, and builds server URLs from the "setting" preferences, falling back
 * to built-in host and port. The URL methods read through the static instance, so they only work
 * after onCreate has run.
 */
package com.selrerel.smarttoilet;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {

    private static App instance;

    private static String serverIp = "203.0.113.10";
    private static String serverPort = "8088";
    private static String preFixPath = "mobile";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Adds the "mobile" prefix and a trailing slash, so callers append only a relative endpoint
     * such as "comments".
     */
    public static String getServerBaseURL(){
        return getServerRootURL()+"/"+preFixPath+"/";
    }

    // The "setting" prefs may point serverIp and serverPort at another server.
    public static String getServerRootURL(){
        SharedPreferences settings = instance.getSharedPreferences("setting", MODE_PRIVATE);
        return "http://"+settings.getString("serverIp", serverIp)+":"+settings.getString("serverPort", serverPort);
    }

}
