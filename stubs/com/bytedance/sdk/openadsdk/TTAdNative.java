// Stand-in for the Pangle ad SDK's ad loader.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
  void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener);

  interface RewardVideoAdListener {
    void onError(int errno, String message);

    void onRewardVideoAdLoad(TTRewardVideoAd ad);

    void onRewardVideoCached();
  }
}
