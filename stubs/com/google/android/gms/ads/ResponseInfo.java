// Stand-in for Google Mobile Ads' ResponseInfo (stubs/): which mediation adapter answered a filled
// load.
package com.google.android.gms.ads;

public final class ResponseInfo {
    /** The adapter the stand-in names for a filled ad. */
    public static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private final String mediationAdapterClassName;

    /** Public so that the ad classes of the sub-packages can make one. */
    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
