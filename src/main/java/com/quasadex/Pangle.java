package com.quasadex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Pangle {
  static private TTAdManager manager;
  static TTAdNative adLoader;
  static boolean videoLoading = false;

  public static void init(Context ctx) {
    ApplicationInfo appInfo = null;
    try {
      appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException ex) {
      return;
    }
    // Without PANGLE_APPID metadata the SDK is not initialised and manager and adLoader stay null.
    String appId = appInfo.metaData.getString("PANGLE_APPID");
    if (appId == null)
      return;
    // A leading "*" is stripped, so "*123" registers as app id "123".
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
          @Override
          public boolean isCanUseLocation() {
            // Location access is refused to the SDK.
            return false;
          }
        })
        .build());

    // Set only after a successful init, so callers must not run before it.
    Pangle.manager = TTAdSdk.getAdManager();
    Pangle.adLoader = Pangle.manager.createAdNative(ctx);
  }

  public static void requestPermission() {
    final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    // The SDK permission prompt runs on the UI thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Pangle.manager.requestPermissionIfNecessary(activity);
      }
    });
  }

  public static void splash(String codeId, final int eventId) {
    AdSlot adSlot = new AdSlot.Builder()
    .setCodeId(codeId)
    .setImageAcceptedSize(1080, 1920)
    .build();

    // This reports no fill for the given id; eventId 7 gives event.emit('pangle', 'notfilled', 7).
    String js = String.format("event.emit('pangle', 'notfilled', %d)", eventId);
    Log.d("CallJS", js);
    Cocos2dxJavascriptJavaBridge.evalString(js);
  }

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
    activity.runOnGLThread(new Pangle$3(eventId));
    Pangle.adLoader.loadRewardVideoAd(adSlot, new Pangle$4(activity, eventId, adSlot, mediaExtra));
  }
}
