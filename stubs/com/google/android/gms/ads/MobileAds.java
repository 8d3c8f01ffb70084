// Stand-in for Google Mobile Ads' MobileAds (stubs/): initialisation, and the test-only switch
// that decides whether loads fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static volatile boolean fillForTesting;

    private MobileAds() {
    }

    /** Answers the listener on the main looper with an (empty) initialization status. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            postToMain(() -> listener.onInitializationComplete(new InitializationStatus() { }));
        }
    }

    /**
     * Test-only: when true, every later load fills; when false (the default), every load answers
     * "No fill.". Nothing in the app calls it.
     */
    public static void setFillForTesting(boolean fill) {
        fillForTesting = fill;
    }

    public static boolean isFillForTesting() {
        return fillForTesting;
    }

    /** Runs the task later on the main looper, as the SDK's callbacks arrive. */
    public static void postToMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
