// Stand-in for the Pangle ad SDK's entry point: it keeps the settings and logs the app it serves.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
  private static TTAdManager manager;

  public static void init(Context context, TTAdConfig config) {
    Log.i("TTAdSdk", "init " + config.appId + " " + config.appName);
    manager = new TTAdManager(config);
  }

  public static TTAdManager getAdManager() {
    return manager;
  }
}
