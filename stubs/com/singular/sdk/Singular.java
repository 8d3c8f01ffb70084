// Stand-in for Singular's Singular (stubs/): adRevenue writes the record to Logcat (tag "Singular")
// instead of sending it, e.g. "adRevenue platform=Admob currency=USD revenue=1.5 adUnitId=...
// network=null".
package com.singular.sdk;

import android.util.Log;

public final class Singular {
    public static final String TAG = "Singular";

    private Singular() {
    }

    public static void adRevenue(SingularAdData adData) {
        if (adData != null) {
            Log.i(TAG, "adRevenue " + adData);
        }
    }
}
