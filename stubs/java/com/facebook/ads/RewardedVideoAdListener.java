// Stand-in for Facebook Audience Network's RewardedVideoAdListener: AdListener plus video completed and closed.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
