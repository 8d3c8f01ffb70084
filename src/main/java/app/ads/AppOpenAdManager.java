/*
 * Loads and shows one app open ad at a time. It keeps shared state in appOpenAd, isLoading,
 * isShowing, loadedTime and shownTime. fetchAd loads only when no fresh ad is held, no load is
 * running, the remote config switch is on, and the configured interval has passed since the last
 * show. A successful load with a splash callback clears the splash handler and posts the splash
 * activity's openNextRunnable. showAd shows a fresh ad, or calls onComplete at once and starts a
 * fetch. After dismissal or a failed show, the ad is cleared, onComplete runs and a new fetch
 * starts. Paid events report revenue with the mediation adapter name.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.AppUtils;
import app.ads2.RemoteConfigHolder;

import com.alretra.applockfingerprint.AppLockApplication;
import com.alretra.applockfingerprint.AppLockSplashActivity;
import com.alretra.applockfingerprint.AppLockSplashActivity.SplashAdCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

public class AppOpenAdManager {
  public AppOpenAd appOpenAd = null;
  public boolean isLoading = false;
  public boolean isShowing = false;
  /**
   * Wall-clock milliseconds of the last successful load, used by isAdAvailable.
   */
  public long loadedTime = 0;
  /**
   * 0 until the first show, so the first interval check compares the configured value against the
   * full current time.
   */
  public long shownTime = 0;
  public String adUnitId = "YOUR_APP_OPEN_AD_UNIT_ID";

    /** Check if an ad is loaded and was loaded less than four hours ago. */
  public boolean isAdAvailable() {
      // The age check is strict. An ad loaded at time t stops counting as available at exactly t +
      // 14400000.
      return appOpenAd != null
              && (new Date().getTime() - loadedTime) < 14400000L;
  }



  /**
   * Callers with no splash screen waiting pass null. A non-null callback must be a
   * SplashAdCallback, because it is cast to one.
   */
  public void fetchAd(Context context, @Nullable OpenAdCallback callback) {
      if (isAdAvailable()) {
          SplashAdCallback splashCallback = (SplashAdCallback) callback;
          // Let the splash screen go on now that an ad is ready.
          AppLockSplashActivity.handler.removeCallbacksAndMessages(null);
          AppLockSplashActivity.handler.post(splashCallback.activity.openNextRunnable);
          return;
      }

      // Only one load runs at a time. Calls made while a load is pending do nothing.
      if (isLoading) {
          return;
      }

      if (!RemoteConfigHolder.getInstance().remoteConfig.getBoolean("app_lock_open_ad_check")) {
          Log.d("OpenAdAppLock", "The app open ad is off by Firebase.");
          return;
      }

      // Example: with time_interval_app_open at 30000 and the last show 10000 ms ago, 10000 is
      // less than 30000, so no load starts.
      if (!((new Date().getTime() - shownTime) >= RemoteConfigHolder.getInstance().remoteConfig.getLong("time_interval_app_open"))) {
          Log.d("OpenAdAppLock", "The app open ad smaller time open interval.");
          return;
      }

      // Set before the request so that repeated calls stop at the isLoading check until a load
      // callback clears it.
      isLoading = true;

      // Create a new ad request.
      AdRequest request = new AdRequest.Builder().build();
      // Load an ad.
      AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                // Called when an app open ad has loaded.
                appOpenAd = ad;
                isLoading = false;
                loadedTime = (new Date()).getTime();
                if (callback != null) {
                    SplashAdCallback splashCallback = (SplashAdCallback) callback;
                    // Drops every pending message on the shared handler, so openNextRunnable is the
                    // next one to run.
                    AppLockSplashActivity.handler.removeCallbacksAndMessages(null);
                    AppLockSplashActivity.handler.post(splashCallback.activity.openNextRunnable);
                }
                Log.d("OpenAdAppLock", "onAdLoaded.");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Called when an app open ad has failed to load.
                isLoading = false;
                // A failed load only clears isLoading. The splash callback is not notified.
                Log.d("OpenAdAppLock", "onAdFailedToLoad: " + loadAdError.getMessage());
            }
        });
  }

  public void showAd(Activity activity, AppLockApplication.Callback callback) {

      if (isShowing) {
        Log.d("OpenAdAppLock", "The app open ad is already showing.");
        return;
      }
      // Without a fresh ad the caller's flow continues at once, and a new load starts with no
      // splash callback.
      if (!isAdAvailable()) {
          Log.d("OpenAdAppLock", "The app open ad is not ready yet.");
          callback.onComplete();
          fetchAd(activity, null);
          return;
      }
      Log.d("OpenAdAppLock", "Will show ad.");
      appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
              @Override
              public void onAdDismissedFullScreenContent() {
                      // Called when fullscreen content is dismissed.
              appOpenAd = null;
            isShowing = false;

            Log.d("OpenAdAppLock", "onAdDismissedFullScreenContent.");
              callback.onComplete();

              fetchAd(activity, null);
          }

              @Override
              public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                      // Called when fullscreen content failed to show.
                appOpenAd = null;
            isShowing = false;

            Log.d("OpenAdAppLock", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
              callback.onComplete();
            fetchAd(activity, null);
          }

              @Override
              public void onAdClicked() {
                  Bundle bundle = new Bundle();
                  bundle.putString("app_lock_ads_event", "app_lock_open_ads");
                  FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent("app_lock_ads_event", bundle);
              }

              @Override
              public void onAdShowedFullScreenContent() {
                      // Called when fullscreen content is shown.
                  Log.d("OpenAdAppLock", "onAdShowedFullScreenContent.");
              }
          });
      // isShowing blocks a second showAd until a dismiss or fail callback clears it. shownTime
      // starts the interval that fetchAd checks.
      isShowing = true;
        shownTime = (new Date()).getTime();
            // Read once before showing and captured by the paid-event listener below.
            String mediation = appOpenAd.getResponseInfo().getMediationAdapterClassName();
        appOpenAd.setOnPaidEventListener(adValue -> {
            AppUtils.reportAdRevenue(activity, adValue, adUnitId,mediation);
        });
        appOpenAd.show(activity);
  }
  public interface OpenAdCallback {
  }
}
