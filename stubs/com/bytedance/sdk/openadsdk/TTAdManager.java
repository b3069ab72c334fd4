// Stand-in for the Pangle ad SDK's manager: there is no ad network behind it.
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
  private final TTAdConfig config;

  TTAdManager(TTAdConfig config) {
    this.config = config;
  }

  public TTAdNative createAdNative(Context context) {
    return new TTAdNative() {
      @Override
      public void loadRewardVideoAd(final AdSlot slot, RewardVideoAdListener listener) {
        if (slot.codeId == null || slot.codeId.isEmpty()) {
          listener.onError(40004, "code id is empty");
          return;
        }
        // A blank ad that plays at once to its end.
        listener.onRewardVideoAdLoad(new TTRewardVideoAd() {
          private RewardAdInteractionListener interaction;

          @Override
          public void setRewardAdInteractionListener(RewardAdInteractionListener interactionListener) {
            interaction = interactionListener;
          }

          @Override
          public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
            interaction.onAdShow();
            interaction.onVideoComplete();
            interaction.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, null);
            interaction.onAdClose();
          }
        });
        listener.onRewardVideoCached();
      }
    };
  }

  /** Asks for the phone state, and for the location only when the app's controller allows it. */
  public void requestPermissionIfNecessary(Activity activity) {
    List<String> permissions = new ArrayList<>();
    permissions.add(Manifest.permission.READ_PHONE_STATE);
    if (config.customController != null && config.customController.isCanUseLocation())
      permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    activity.requestPermissions(permissions.toArray(new String[0]), 0);
  }
}
