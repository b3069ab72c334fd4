/*
 * Bridges the Pangle ad SDK to the game's script layer. init reads the app id from the manifest
 * and sets up the shared manager and ad loader. requestPermission and video use these afterwards,
 * so init must run first. Each video call loads a rewarded video through its own
 * RewardVideoListener. Every outcome goes back as an event.emit('pangle', ...) string, tagged with
 * the caller's eventId and evaluated in the script engine. Results from video reach the script
 * through the GL thread, while the permission prompt and showing the ad run on the UI thread.
 */
package com.quasadex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Pangle {
  /**
   * Must be set by init before requestPermission runs; it stays null if init returned early.
   */
  static private TTAdManager manager;
  static TTAdNative adLoader;
  /**
   * Raised by video and lowered by the listener on any load error or when the ad is cached.
   */
  static boolean videoLoading = false;

  public static void init(Context ctx) {
    ApplicationInfo appInfo = null;
    try {
      // GET_META_DATA is needed so that metaData below carries the manifest's meta-data entries.
      appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException ex) {
      // Without its own package info there is no app id, so the SDK is left uninitialised.
      return;
    }
    String appId = appInfo.metaData.getString("PANGLE_APPID");
    if (appId == null)
      return;
    // A leading '*' is dropped, so a value of '*5001' is passed on as '5001'.
    if (appId.startsWith("*"))
      appId = appId.substring(1);

    TTAdSdk.init(ctx, new TTAdConfig.Builder()
        .appId(appId)
        .appName(ctx.getPackageManager().getApplicationLabel(appInfo).toString())
        .useTextureView(true) // 使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView黑屏的时候可尝试使用TextureView
        .allowShowNotify(true) // 是否允许sdk展示通知栏提示
        .directDownloadNetworkType(4) // 允许直接下载的网络状态集合
        .supportMultiProcess(false)
        .customController(new TTCustomController() {
          // Tells the SDK it may not use the device location.
          @Override
          public boolean isCanUseLocation() {
            return false;
          }
        })
        .build());

    // The loader is created from the context passed to init, which MainApplication supplies as the
    // Application.
    Pangle.manager = TTAdSdk.getAdManager();
    Pangle.adLoader = Pangle.manager.createAdNative(ctx);
  }

  public static void requestPermission() {
    // Assumes the Cocos context is the running game activity; the permission prompt must be shown
    // from the UI thread.
    final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Pangle.manager.requestPermissionIfNecessary(activity);
      }
    });
  }

  /**
   * Reports 'notfilled' for eventId to the script at once, evaluated on the calling thread rather
   * than posted to the GL thread.
   */
  public static void splash(String codeId, final int eventId) {
    AdSlot adSlot = new AdSlot.Builder()
    .setCodeId(codeId)
    .setImageAcceptedSize(1080, 1920)
    .build();

    String js = String.format("event.emit('pangle', 'notfilled', %d)", eventId);
    Log.d("CallJS", js);
    Cocos2dxJavascriptJavaBridge.evalString(js);
  }

  /**
   * rewardAmount must be a decimal integer string such as '10'; anything else makes
   * Integer.parseInt throw NumberFormatException before any load starts. rewardId doubles as the
   * media extra given to both the slot and the later show call.
   */
  public static void video(String codeId, String userId, String rewardId, String rewardAmount, final int eventId) {
    final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    final String mediaExtra = rewardId;
    AdSlot adSlot = new AdSlot.Builder()
    .setCodeId(codeId)
    .setUserID(userId)
    .setRewardName(rewardId)
    .setRewardAmount(Integer.parseInt(rewardAmount))
    .setMediaExtra(mediaExtra)
    .build();

    videoLoading = true;
    // Loading is posted to the GL thread before the request starts, so it is queued ahead of any
    // outcome event for this eventId.
    activity.runOnGLThread(new LoadingEvent(eventId));
    // A fresh listener per call keeps eventId, slot and retry count apart between overlapping
    // requests.
    Pangle.adLoader.loadRewardVideoAd(adSlot, new RewardVideoListener(activity, eventId, adSlot, mediaExtra));
  }

  /**
   * Tells the script that loading started for the given eventId.
   */
  static final class LoadingEvent implements Runnable {
    LoadingEvent(final int eventId) { this.eventId = eventId; }
    @Override
    public void run() {
      String js = String.format("event.emit('pangle', 'loading', %d)", eventId);
      Log.d("CallJS", js);
      Cocos2dxJavascriptJavaBridge.evalString(js);
    }
    final int eventId;
  }

  /**
   * Handles one video request from load to close, keeping the loaded ad and reporting every
   * outcome under its eventId.
   */
  static final class RewardVideoListener implements TTAdNative.RewardVideoAdListener {
    @Override
    public void onError(int errno, String message) {
      Pangle.videoLoading = false;
      // Codes fall into three groups: a no-fill report, a bounded reload with the same slot, and a
      // generic 'error' that carries the code.
      switch (errno) {
        // no ad available
        case 601:
        case 20001:
        case 40020:
        case 40026:
        case -8:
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
            // Worked count: retries reads 0, 1 and 2 on the first three failures, and each passes
            // and reloads; the fourth failure reads 3, fails the check and falls through to
            // default.
            Pangle.adLoader.loadRewardVideoAd(slot, this);
            break;
          }
        // Retry codes only reach here once their count is used up, because the case above has no
        // break on that path.
        default: // 其他错误
          activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
              // For eventId 5 and code 40000 this yields event.emit('pangle', 'error', 5, 40000).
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
      // Only stored here; showing waits until onRewardVideoCached.
      rewardVideoAd = ad;
    }
            
    @Override
    public void onRewardVideoCached() {
      Pangle.videoLoading = false;
      // A cached callback with no earlier load callback is reported as no fill.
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
        // Starts false, so closing without a verified reward reports 'interrupt'.
        private boolean rewarded = false;

        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdVideoBarClick() {
        }
      
        @Override
        public void onAdClose() {
          // Close reports 'complete' only when the last onRewardVerify said the reward was
          // verified.
          activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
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
          // Stores the SDK verdict as given, so a false verify after a true one clears it.
          rewarded = rewardVerify;
        }

        @Override
        public void onSkippedVideo() {
        }
      });

      // The interaction listener is attached before showing so close and verify events reach it;
      // showing needs the UI thread.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, mediaExtra);
        }
      });
    }

    RewardVideoListener(final Cocos2dxActivity activity, final int eventId, final AdSlot slot, final String mediaExtra) {
      this.activity = activity;
      this.eventId = eventId;
      this.slot = slot;
      this.mediaExtra = mediaExtra;
    }

    /**
     * Per-request state: the ad from the load callback, and the count of reloads tried, starting
     * at 0.
     */
    private TTRewardVideoAd rewardVideoAd;
    private int retries;

    final Cocos2dxActivity activity;
    final int eventId;
    final AdSlot slot;
    final String mediaExtra;
  }
}
