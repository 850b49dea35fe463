package com.selrerel.smarttoilet;

import android.app.Application;

public class App extends Application {

    private static App instance;

    private static String serverIp = "203.0.113.10";
    private static String serverPort = "8088";
    private static String preFixPath = "mobile";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static String getServerBaseURL(){
        return "http://"+serverIp+":"+serverPort+"/"+preFixPath+"/";
    }

    public static String getServerBaseURL2(){
        return "http://"+serverIp+":"+serverPort;
    }

}
