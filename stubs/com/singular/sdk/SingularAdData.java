// Stand-in for Singular's SingularAdData (stubs/): one ad revenue record for Singular.adRevenue.
package com.singular.sdk;

/**
 * Keeps the values only so toString can write them to the log; the with methods change this object
 * and return it.
 */
public class SingularAdData {
    final String adPlatform;
    final String currency;
    final double revenue;
    String adUnitId;
    String networkName;

    public SingularAdData(String adPlatform, String currency, double revenue) {
        this.adPlatform = adPlatform;
        this.currency = currency;
        this.revenue = revenue;
    }

    public SingularAdData withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public SingularAdData withNetworkName(String networkName) {
        this.networkName = networkName;
        return this;
    }

    @Override
    public String toString() {
        return "platform=" + adPlatform + " currency=" + currency + " revenue=" + revenue
                + " adUnitId=" + adUnitId + " network=" + networkName;
    }
}
