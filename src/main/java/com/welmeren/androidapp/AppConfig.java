package com.welmeren.androidapp;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welmeren.util.DeviceHelper;

import org.json.JSONObject;

/**
 * The app's settings: the web app URL (the web_app_url string resource) and the config object
 * that the web app asks for.
 */
public class AppConfig {

    private static final AppConfig sharedInstance = new AppConfig();

    private AppConfig() { }

    public static AppConfig sharedInstance() {
        return sharedInstance;
    }

    public String webAppUrl(Context context) {
        return context.getString(R.string.web_app_url);
    }

    /**
     * Throws when the package info can't be read. Requires MainActivity.mainActivity to be set.
     */
    public JSONObject configObject() throws Exception {
        Context context = MainActivity.mainActivity.getApplicationContext();
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        JSONObject config = new JSONObject();
        config.put("versionName", packageInfo.versionName);
        config.put("versionCode", packageInfo.versionCode);
        config.put("isPhone", DeviceHelper.isPhone(context));
        config.put("canUsePhoneFlow", DeviceHelper.canUsePhoneFlow());
        config.put("canUseCameraFileFlow", DeviceHelper.canUseCameraFileFlow());
        return config;
    }
}
