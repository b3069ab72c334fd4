// Stand-in for the Pangle ad SDK's ad request: it keeps what the stand-in loader reads.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
  String codeId;
  String rewardName;
  int rewardAmount;

  public static class Builder {
    private final AdSlot slot = new AdSlot();

    public Builder setCodeId(String codeId) {
      slot.codeId = codeId;
      return this;
    }

    public Builder setImageAcceptedSize(int width, int height) {
      return this;
    }

    /**
     * This stub drops the user id, unlike Pangle's AdSlot.Builder, which keeps it for the request.
     */
    public Builder setUserID(String userId) {
      return this;
    }

    public Builder setRewardName(String rewardName) {
      slot.rewardName = rewardName;
      return this;
    }

    public Builder setRewardAmount(int rewardAmount) {
      slot.rewardAmount = rewardAmount;
      return this;
    }

    public Builder setMediaExtra(String mediaExtra) {
      return this;
    }

    public AdSlot build() {
      return slot;
    }
  }
}
