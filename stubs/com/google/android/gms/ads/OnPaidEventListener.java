// Stand-in for Google Mobile Ads' OnPaidEventListener (stubs/). The stand-in ads never pay, so
// nothing calls it here; tests may call it themselves.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
