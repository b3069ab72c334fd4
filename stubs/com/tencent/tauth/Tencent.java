// Stand-in for the QQ open SDK: it starts the QQ client's screen for a result and turns the client's
// answer into one listener call; no QQ client or server stands behind it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
  private final String appId;
  private String openId;
  private String accessToken;
  private String expiresIn;

  private Tencent(String appId) {
    this.appId = appId;
  }

  public static Tencent createInstance(String appId, Context context) {
    return new Tencent(appId);
  }

  /** Whether sign-in through the QQ client can be used: here, whenever an app id is held. */
  public boolean isSupportSSOLogin(Activity activity) {
    return appId != null && !appId.isEmpty();
  }

  public void setAccessToken(String token, String expires) {
    accessToken = token;
    expiresIn = expires;
  }

  public void setOpenId(String openId) {
    this.openId = openId;
  }

  public int login(Activity activity, String scope, IUiListener listener) {
    Bundle session = new Bundle();
    session.putString("scope", scope);
    session.putString("openid", openId);
    session.putString("access_token", accessToken);
    session.putString("expires_in", expiresIn);
    startClient(activity, "login", session, 11101);
    return 0;
  }

  public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    startClient(activity, "shareToQQ", params, 10103);
  }

  public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
    startClient(activity, "shareToQzone", params, 10104);
  }

  private void startClient(Activity activity, String action, Bundle extras, int requestCode) {
    Intent intent = new Intent("com.tencent.tauth." + action).putExtras(extras).putExtra("appid", appId);
    activity.startActivityForResult(intent, requestCode);
  }

  /** A cancel, an answer with an "error" message, or else the answer's extras as a JSONObject. */
  public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    Bundle extras = data == null ? null : data.getExtras();
    if (resultCode == Activity.RESULT_CANCELED)
      listener.onCancel();
    else if (extras != null && extras.getString("error") != null)
      listener.onError(new UiError(extras.getString("error")));
    else {
      Map<String, Object> answer = new HashMap<>();
      if (extras != null)
        for (String key : extras.keySet())
          answer.put(key, extras.get(key));
      listener.onComplete(new JSONObject(answer));
    }
    return true;
  }
}
