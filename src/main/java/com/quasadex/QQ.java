/*
 * Entry points for QQ login and sharing, called from the game script. init reads the QQ app id
 * from the manifest and creates the shared Tencent instance that QQActivity uses later, so it must
 * succeed first. login, talk and zone each build a script callback template. They hand it, with
 * any share fields, to QQActivity through an Intent action.
 */
package com.quasadex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.tauth.Tencent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class QQ {
  public static Tencent getTencent() {
    return tencent;
  }

  public static boolean init() {
    Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    ApplicationInfo appInfo = null;
    try {
      appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException ex) {
      return false;
    }
    String appId = appInfo.metaData.getString("QQ_APPID");
    if (appId == null)
      return false;
    // A leading '*' is dropped, as in the ad setup, so '*1001' becomes '1001'.
    if (appId.startsWith("*"))
      appId = appId.substring(1);

    // The instance stays stored even when the SSO check below makes init return false.
    QQ.tencent = Tencent.createInstance(appId, activity);
    if (tencent == null)
      return false;

    if (!tencent.isSupportSSOLogin(activity))
      return false;

    return true;
  }

  public static void login(final int onLogin) {
    // %%s survives formatting as a literal %s that QQActivity later fills with the result; onLogin
    // 7 gives event.emit('qq', 7, %s).
    String session = String.format("event.emit('qq', %d, %%s)", onLogin);
    Context ctx = Cocos2dxActivity.getContext();
    Intent intent = new Intent(ctx, QQActivity.class);
    intent.setAction("login");
    intent.putExtra("format", session);
    // Started from the Cocos context, so each request runs in its own QQActivity, which finishes
    // after one result.
    ctx.startActivity(intent);
  }

  public static void talk(
      String title,
      String description,
      String image,
      String url,
      final int onChat) {
    // The same template scheme with the 'qqtalk' event: onChat 3 gives event.emit('qqtalk', 3,
    // %s).
    String session = String.format("event.emit('qqtalk', %d, %%s)", onChat);
    Context ctx = Cocos2dxActivity.getContext();
    Intent intent = new Intent(ctx, QQActivity.class);
    intent.setAction("talk");
    intent.putExtra("title", title);
    intent.putExtra("description", description);
    intent.putExtra("image", image);
    intent.putExtra("url", url);
    intent.putExtra("format", session);
    ctx.startActivity(intent);
  }

  public static void zone(
      final String title,
      final String description,
      final String image,
      final String url,
      final int onShare) {
    String session = String.format("event.emit('qqzone', %d, %%s)", onShare);
    Context ctx = Cocos2dxActivity.getContext();
    Intent intent = new Intent(ctx, QQActivity.class);
    intent.setAction("zone");
    intent.putExtra("title", title);
    intent.putExtra("description", description);
    intent.putExtra("image", image);
    intent.putExtra("url", url);
    intent.putExtra("format", session);
    ctx.startActivity(intent);
  }

  private static Tencent tencent;
}
