/*
 * Turns full-screen events of the manager's interstitial into changes on the manager's public
 * fields. A show clears the held ad, marks it showing and records lastShownTime. Dismissal or a
 * failed show notifies the stored close listener. A click logs an analytics event using the
 * manager's activity.
 */
package app.ads;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

public class InterstitialCallback extends FullScreenContentCallback {
    public final InterstitialAdManager adOwner;

    public InterstitialCallback(InterstitialAdManager adOwner) {
        this.adOwner = adOwner;
    }

    public void onAdClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("app_lock_ads_event", "app_lock_inter_ads");
        FirebaseAnalytics.getInstance(this.adOwner.activity.getApplicationContext()).logEvent("app_lock_ads_event", bundle);
    }

    public void onAdDismissedFullScreenContent() {
        InterstitialAdManager adManager = this.adOwner;
        adManager.interstitialAd = null;
        Log.i(adManager.tag, "The admod was dismissed.");
        if (this.adOwner.closedListener != null) {
            this.adOwner.closedListener.onAdClosed();
        }
        // Only dismissal reloads here. After a failed show, the next showAd call reloads because
        // interstitialAd is then null.
        adManager.loadAd();
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
        InterstitialAdManager adManager = this.adOwner;
        adManager.interstitialAd = null;
        adManager.adShowing = false;
        Log.i(this.adOwner.tag, "The admod failed to show.");
        if (this.adOwner.closedListener != null) {
            this.adOwner.closedListener.onAdClosed();
        }
    }

    public void onAdShowedFullScreenContent() {
        InterstitialAdManager adManager = this.adOwner;
        // The ad is single-use, so it is released as soon as it appears. lastShownTime then starts
        // the interval that shouldShowAd checks.
        adManager.interstitialAd = null;
        adManager.adShowing = true;
        this.adOwner.lastShownTime = new Date().getTime();
        Log.i(this.adOwner.tag, "The admod was shown.");
    }
}
