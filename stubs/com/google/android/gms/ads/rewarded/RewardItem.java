// Stand-in for Google Mobile Ads' RewardItem (an ad service, not rebuilt here).
package com.google.android.gms.ads.rewarded;

/**
 * This has no getType or getAmount, unlike the SDK's RewardItem.
 */
public interface RewardItem {
}
