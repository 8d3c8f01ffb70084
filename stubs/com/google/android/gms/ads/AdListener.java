// Stand-in for Google Mobile Ads' AdListener (stubs/): a banner's load and click events, all no-op.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
