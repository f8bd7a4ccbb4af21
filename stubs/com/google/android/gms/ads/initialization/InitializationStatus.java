// Stand-in for Google Mobile Ads' InitializationStatus (an ad service, not rebuilt here).
package com.google.android.gms.ads.initialization;

/**
 * This has no getAdapterStatusMap, unlike the SDK's interface.
 */
public interface InitializationStatus {
}
