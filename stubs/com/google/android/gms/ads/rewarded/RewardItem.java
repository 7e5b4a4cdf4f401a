// Stand-in for AdMob's rewarded-ad types (an ad service, not available here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
