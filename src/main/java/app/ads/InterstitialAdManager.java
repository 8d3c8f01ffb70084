/*
 * Keeps at most one loaded interstitial ad and shows it when enough time has passed since the last
 * show. The activity field must be set before loadAd, because it is the load context and
 * InterstitialCallback also reads it for analytics. loadAd requests an ad only when the remote
 * config switch is on and no ad is held. It attaches an InterstitialCallback once the ad arrives.
 * showAd stores the close listener for that callback. When no ad can be shown, showAd reloads if
 * none is held and calls the listener at once, so the caller's flow does not wait.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ads2.AppUtils;
import app.ads2.RemoteConfigHolder;

import java.util.Date;

public class InterstitialAdManager {
    public final String tag = InterstitialAdManager.class.getSimpleName();
    /**
     * Wall-clock milliseconds of the last show, set by InterstitialCallback. It starts at 0, so
     * the first check only needs a loaded ad.
     */
    public long lastShownTime = 0;
    public Activity activity;
    // init InterstitialAd as a null.
    public InterstitialAd interstitialAd;
    public boolean adShowing;
    public String adUnitId;
    public AdClosedListener closedListener;

    public interface AdClosedListener {
        void onAdClosed();
    }

    // method check show an AdMod or not?
    public final boolean shouldShowAd() {
        // Example: with time_interval_app_inter at 60000 and the last show 45000 ms ago, this
        // returns false even when an ad is loaded.
        return interstitialAd != null && (new Date().getTime() - lastShownTime) >= RemoteConfigHolder.getInstance().remoteConfig.getLong("time_interval_app_inter");
    }

    // this function for load an AdMob.
    public void loadAd() {

        adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

        if (!RemoteConfigHolder.getInstance().remoteConfig.getBoolean("ad_inter_config")) {
            Log.i(tag, "load Admob return by ad_inter_config");
            return;
        }

        // A held ad is kept. A new request goes out only after the callbacks clear the field.
        if (interstitialAd != null) {
            Log.i(tag, "load Admob return by Admob already");
            return;
        }

        // load Interstital Ad to interstitialAd.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd mInterstitialAd) {
                interstitialAd = mInterstitialAd;
                Log.i(tag, "onAdLoaded");
                // Attached right after loading, so show, dismiss and failure events update this
                // manager.
                interstitialAd.setFullScreenContentCallback(new InterstitialCallback(InterstitialAdManager.this));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                Log.i(tag, adError.getMessage());
                interstitialAd = null;
                adShowing = false;
            }
        });
    }

    // method for show an AdMod.
    public void showAd(Activity activity, AdClosedListener closedListener) {
        // Stored before any check, because both the callback and the fallback below call it.
        this.closedListener = closedListener;
        Log.i(tag, "can show aMod " + shouldShowAd());
        if (shouldShowAd()) {
              String mediation = interstitialAd.getResponseInfo().getMediationAdapterClassName();
            interstitialAd.setOnPaidEventListener(adValue -> {
                AppUtils.reportAdRevenue(activity, adValue, adUnitId,mediation);
            });
            interstitialAd.show(activity);
        } else {
            // show fail then load AdMod again.
            if (interstitialAd == null) {
                loadAd();
            }
            // No ad is shown in this branch, so the listener runs right away to let the caller
            // continue.
            if (closedListener != null) {
                closedListener.onAdClosed();
            }
        }
    }
}
