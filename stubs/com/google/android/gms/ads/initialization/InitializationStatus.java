// Stand-in for Google Mobile Ads' InitializationStatus (stubs/): carries nothing here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
