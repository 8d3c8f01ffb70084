package com.alretra.applockfingerprint;

import android.app.Application;

import app.ads.AppOpenAdManager;
import app.ads2.RemoteConfigHolder;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app-open ad manager and sets the remote config the screens read, with the app's
 * defaults for every key.
 */
public class AppLockApplication extends Application {
    public AppOpenAdManager appOpenAdManager;

    public interface Callback {
        void onComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(remoteConfigDefaults());
        RemoteConfigHolder.getInstance().remoteConfig = remoteConfig;
        appOpenAdManager = new AppOpenAdManager();
    }

    /**
     * The app's value for every remote config key the screens read.
     */
    public static Map<String, Object> remoteConfigDefaults() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("app_lock_open_ad_check", true);
        // Intervals in milliseconds since the last ad of that kind was shown.
        defaults.put("time_interval_app_open", 60000L);
        defaults.put("time_interval_app_inter", 30000L);
        defaults.put("ad_inter_config", true);
        defaults.put("ad_inter_app_lock_setup_pass_config", true);
        // JSON lists read with Gson: the cross-link banners and the online wallpapers.
        defaults.put("apps_genz_cross_link", "[]");
        defaults.put("wallpaper_list", "[]");
        defaults.put("banner_slide_time_interval_second", 5L);
        defaults.put("splash_delay_time_interval", 1000L);
        return defaults;
    }

    public AppOpenAdManager getAdManager() {
        return appOpenAdManager;
    }
}
