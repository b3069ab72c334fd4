package com.quasadex;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Listener for one rewarded-video request; it keeps the slot so that retryable errors can reload
 * with this same listener.
 */
final class Pangle$4 implements TTAdNative.RewardVideoAdListener {
  @Override
  public void onError(int errno, String message) {
    // Cleared on every error, including the codes that reload below.
    Pangle.videoLoading = false;
    switch (errno) {
      // no ad available
      case 601:
      case 20001:
      case 40020:
      case 40026:
      case -8:
        // Script callbacks run on the GL thread, where the JavaScript engine lives.
        activity.runOnGLThread(new Runnable() {
          @Override
          public void run() {
            String js = String.format("event.emit('pangle', 'notfilled', %d)", eventId);
            Log.d("CallJS", js);
            Cocos2dxJavascriptJavaBridge.evalString(js);
          }
        });
        break;
      // retry loading
      case 603:
      case 604:
      case 605:
      case 606:
      case 607:
      case 608:
      case 609:
      case 610:
      case 611:
      case 612:
      case 102:
      case 103:
      case -3:
      case -4:
      case -5:
      case -6:
      case -7:
      case -10:
      case -11:
      case -12:
        // Each retry reuses this listener, so a later success still reports under the same
        // eventId. After three retries the error is reported like any other code below.
        if (retries++ < 3) {
          Pangle.adLoader.loadRewardVideoAd(slot, this);
          break;
        }
      default: // 其他错误
        activity.runOnGLThread(new Runnable() {
          @Override
          public void run() {
            // Unlisted codes pass through unchanged; eventId 3 with errno 500 gives
            // event.emit('pangle', 'error', 3, 500).
            String js = String.format("event.emit('pangle', 'error', %d, %d)", eventId, errno);
            Log.d("CallJS", js);
            Cocos2dxJavascriptJavaBridge.evalString(js);
          }
        });
        break;
    }
  }

  @Override
  public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
    // Kept until caching finishes; the ad is shown only from onRewardVideoCached.
    rewardVideoAd = ad;
  }
            
  @Override
  public void onRewardVideoCached() {
    Pangle.videoLoading = false;
    // Caching without a loaded ad is reported as no fill.
    if (rewardVideoAd == null) {
      //失败
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          String js = String.format("event.emit('pangle', 'notfilled', %d)", eventId);
          Log.d("CallJS", js);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
      return;
    }

    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
      // Per-show flag, set in onRewardVerify and read on close.
      private boolean rewarded = false;

      @Override
      public void onAdShow() {
      }

      @Override
      public void onAdVideoBarClick() {
      }
      
      @Override
      public void onAdClose() {
        activity.runOnGLThread(new Runnable() {
          @Override
          public void run() {
            // Closing before reward verification reports 'interrupt'; closing after it reports
            // 'complete'.
            String js = String.format("event.emit('pangle', '%s', %d)", rewarded ? "complete" : "interrupt", eventId);
            Log.d("CallJS", js);
            Cocos2dxJavascriptJavaBridge.evalString(js);
          }
        });
      }

      @Override
      public void onVideoComplete() {
      }

      @Override
      public void onVideoError() {
      }

      @Override
      public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String error) {
        // Set whatever value rewardVerify carries.
        rewarded = rewardVerify;
      }

      @Override
      public void onSkippedVideo() {
      }
    });

    // Showing needs the UI thread, unlike the script callbacks.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, mediaExtra);
      }
    });
  }

  Pangle$4(final Cocos2dxActivity val$activity, final int val$eventId, final AdSlot val$slot, final String val$mediaExtra) {
    this.activity = val$activity;
    this.eventId = val$eventId;
    this.slot = val$slot;
    this.mediaExtra = val$mediaExtra;
  }

  private TTRewardVideoAd rewardVideoAd;
  private int retries;

  final Cocos2dxActivity activity;
  final int eventId;
  final AdSlot slot;
  final String mediaExtra;
}
