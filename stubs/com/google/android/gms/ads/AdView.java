// Stand-in for Google Mobile Ads' AdView (stubs/): an empty banner view. A load answers its
// listener on the main looper: "No fill." unless MobileAds.setFillForTesting(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The empty stand-in banner has no size or unit to keep. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The stand-in banner never pays, so the listener is not kept. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    /** Null until a load fills. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest adRequest) {
        boolean fill = MobileAds.isFillForTesting();
        MobileAds.postToMain(() -> {
            if (fill) {
                responseInfo = new ResponseInfo(ResponseInfo.ADMOB_ADAPTER);
            }
            if (adListener == null) {
                return;
            }
            if (fill) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
