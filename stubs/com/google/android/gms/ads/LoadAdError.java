// Stand-in for Google Mobile Ads' LoadAdError (stubs/): the error a failed load answers with.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error every load answers with unless MobileAds.setFillForTesting(true) was called. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
