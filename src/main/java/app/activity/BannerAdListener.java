/*
 * Reacts to banner ad events of a BaseActivity: clicks are logged to Firebase Analytics, a failed
 * load hides the activity's ad view, and a successful load attaches revenue reporting and makes
 * the view visible. It works through the activity's adView field, which BaseActivity.loadBannerAd
 * creates before it installs this listener.
 */
package app.activity;

import android.os.Bundle;
import android.view.View;

import app.ads2.AppUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

// Listener for the banner ad of a BaseActivity
public class BannerAdListener extends AdListener {
    public final BaseActivity activity;

    public BannerAdListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Bundle adClick = new Bundle();
        // One key names both the logged event and its bundle parameter.
        adClick.putString("app_lock_ads_event", "app_lock_banner_ads");
        FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent("app_lock_ads_event", adClick);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        if (activity.adView != null) {
            activity.adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (activity.adView != null) {
            // Adapter class of the network that served this fill, passed on with each paid event.
            String network = activity.adView.getResponseInfo().getMediationAdapterClassName();
            // The paid-event listener is attached here, after a load, with this response's
            // adapter class name.
            activity.adView.setOnPaidEventListener(adValue -> AppUtils.reportAdRevenue(activity, adValue, "ca-app-pub-0000000000000000/0000000000", network));
            activity.adView.setVisibility(View.VISIBLE);
        }
    }
}
