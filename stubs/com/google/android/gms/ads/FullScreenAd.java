// Stand-in (stubs/): what Google Mobile Ads' full-screen ads, InterstitialAd and AppOpenAd, share
// here. A load answers on the main looper with "No fill." unless MobileAds.setFillForTesting(true).
// show() reports shown at once and dismissed later (posted), as a user closing it; a second show
// fails.
package com.google.android.gms.ads;

import android.app.Activity;

import java.util.function.Consumer;

public abstract class FullScreenAd {
    private final ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ADMOB_ADAPTER);
    private FullScreenContentCallback callback;
    private boolean shown;

    /** Answers a load on the main looper: onFill when loads fill, else onNoFill with "No fill.". */
    protected static void answerLoad(Runnable onFill, Consumer<LoadAdError> onNoFill) {
        boolean fill = MobileAds.isFillForTesting();
        MobileAds.postToMain(() -> {
            if (fill) {
                onFill.run();
            } else {
                onNoFill.accept(LoadAdError.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The stand-in ad never pays, so the listener is not kept. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void show(Activity activity) {
        FullScreenContentCallback cb = callback;
        if (shown) {
            if (cb != null) {
                cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
            MobileAds.postToMain(cb::onAdDismissedFullScreenContent);
        }
    }
}
