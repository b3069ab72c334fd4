/*
 * Runs one QQ login or share request and reports its result to the game script. onCreate picks the
 * request from the Intent action. It stores the script template in the matching session field and
 * calls the Tencent SDK with the matching listener. When the SDK returns, onActivityResult routes
 * the result to that listener and closes the activity. Each listener takes its session at most
 * once, fills the %s with a result value and evaluates the script on the game activity's GL
 * thread.
 */
package com.quasadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Lives only between the SDK call in onCreate and its result; script work goes to the game
 * activity fetched from Cocos, not to this one.
 */
public class QQActivity extends Activity {
  /**
   * Login results: a quoted token on success, and undefined for an empty reply, a missing token,
   * an error or a cancel.
   */
  private final IUiListener loginListener = new IUiListener() {
    @Override
    public void onComplete(Object response) {
      String fmt = loginSession;
      // Cleared first, so a repeated callback for the same login finds no session and reports
      // nothing.
      loginSession = null;

      Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      // A null or empty JSON reply such as {} is reported as undefined.
      JSONObject jsonResponse = (JSONObject)response;
      if (jsonResponse == null || jsonResponse.length() == 0) {
        if (fmt == null)
          return;
        final String js = String.format(fmt, "undefined");
        activity.runOnGLThread(new Runnable() {
          @Override
          public void run() {
            Log.d("CallJS", js);
            Cocos2dxJavascriptJavaBridge.evalString(js);
          }
        });
        return;
      }

      // Missing fields read as empty strings, so only an empty token counts as failure here.
      String token = jsonResponse.optString("access_token", "");
      String expires = jsonResponse.optString("expires_in", "");
      String id = jsonResponse.optString("openid", "");
      if (TextUtils.isEmpty(token)) {
        if (fmt == null)
          return;
        final String js = String.format(fmt, "undefined");
        activity.runOnGLThread(new Runnable() {
          @Override
          public void run() {
            Log.d("CallJS", js);
            Cocos2dxJavascriptJavaBridge.evalString(js);
          }
        });
        return;
      }
      // Credentials are cached only when token, expiry and openid are all present. This happens
      // before the session check, so a reply with no waiting script still refreshes the cache;
      // commit writes synchronously.
      if (!TextUtils.isEmpty(expires) && !TextUtils.isEmpty(id)) {
        getSharedPreferences("tencent.qq", Context.MODE_PRIVATE).edit()
            .putString("id", id)
            .putString("token", token)
            .putString("expires", expires)
            .commit();
      }

      if (fmt == null)
        return;

      // Backslashes are escaped before quotes so the added quote escapes are not doubled: a'b\c
      // becomes 'a\'b\\c'.
      final String js = String.format(fmt, "'" + token.replace("\\", "\\\\").replace("'", "\\'") + "'");
      // the access token is kept out of the log
      final String logged = String.format(fmt, "'***'");
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", logged);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
    }

    @Override
    public void onError(UiError error) {
      String fmt = loginSession;
      loginSession = null;

      // The SDK error message is logged and shown as a toast on the UI thread; the script only
      // gets undefined.
      final String message = error.errorMessage;
      final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      Log.e("jswrapper", "opensdk.login onError: " + message);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
      });
      if (fmt == null)
        return;
      final String js = String.format(fmt, "undefined");
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", js);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
    }

    @Override
    public void onCancel() {
      String fmt = loginSession;
      loginSession = null;

      Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      // A cancel is reported to the script the same way as a failure.
      Log.d("jswrapper", "opensdk.login onCancel");
      if (fmt == null)
        return;
      final String js = String.format(fmt, "undefined");
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", js);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
    }
  };

  /**
   * QQ chat share results: true on completion, false on error or cancel.
   */
  private final IUiListener talkListener = new IUiListener() {
    @Override
    public void onComplete(Object response) {
      Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      // Checked before the session is taken, so a repeated callback reports nothing.
      if (talkSession == null)
        return;
      String fmt = talkSession;
      talkSession = null;
      // For the template event.emit('qqtalk', 3, %s) this gives event.emit('qqtalk', 3, true).
      final String js = String.format(fmt, "true");
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", js);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
    }

    @Override
    public void onError(UiError error) {
      final String message = error.errorMessage;
      Log.e("jswrapper", "opensdk.shareToQQ onError: " + message);
      final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
      });
      // The toast is shown even when no session is waiting; only the script report depends on it.
      if (talkSession == null)
        return;
      String fmt = talkSession;
      talkSession = null;
      final String js = String.format(fmt, "false");
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", js);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
    }

    @Override
    public void onCancel() {
      Log.d("jswrapper", "opensdk.shareToQQ onCancel");
      Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      if (talkSession == null)
        return;
      String fmt = talkSession;
      talkSession = null;
      final String js = String.format(fmt, "false");
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", js);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
    }
  };

  /**
   * Qzone share results, with the same true/false contract as the chat share but using its own
   * session field.
   */
  private final IUiListener zoneListener = new IUiListener() {
    @Override
    public void onComplete(Object response) {
      Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      if (zoneSession == null)
        return;
      String fmt = zoneSession;
      zoneSession = null;
      final String js = String.format(fmt, "true");
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", js);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
    }

    @Override
    public void onError(UiError error) {
      final String message = error.errorMessage;
      Log.e("jswrapper", "opensdk.shareToQzone onError: " + message);
      final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
      });
      if (zoneSession == null)
        return;
      String fmt = zoneSession;
      zoneSession = null;
      final String js = String.format(fmt, "false");
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", js);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
    }

    @Override
    public void onCancel() {
      Log.d("jswrapper", "opensdk.shareToQzone onCancel");
      Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      if (zoneSession == null)
        return;
      String fmt = zoneSession;
      zoneSession = null;
      final String js = String.format(fmt, "false");
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", js);
          Cocos2dxJavascriptJavaBridge.evalString(js);
        }
      });
    }
  };

  private void login(String js) {
    // A login still pending on this activity is answered with undefined before its template is
    // replaced, so that caller still gets a reply.
    if (loginSession != null) {
      final String invalid = String.format(loginSession, "undefined");
      Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", invalid);
          Cocos2dxJavascriptJavaBridge.evalString(invalid);
        }
      });
    }
    loginSession = js;

    SharedPreferences prefs = getSharedPreferences("tencent.qq", Context.MODE_PRIVATE);
    String token = prefs.getString("token", null);
    String expires = prefs.getString("expires", null);
    String id = prefs.getString("id", null);
    // Saved credentials are restored only when all three are present; otherwise the SDK login runs
    // without them.
    if (token != null && expires != null && id != null) {
      QQ.getTencent().setAccessToken(token, expires);
      QQ.getTencent().setOpenId(id);
    }
    // Needs QQ.init to have created the Tencent instance; the result arrives through
    // onActivityResult.
    QQ.getTencent().login(this, "get_user_info", loginListener);
  }

  private void talk(
      String title,
      String description,
      String image,
      String url,
      String js) {
    // A pending chat share is answered with false before the new one takes its place.
    if (talkSession != null) {
      final String invalid = String.format(talkSession, "false");
      Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", invalid);
          Cocos2dxJavascriptJavaBridge.evalString(invalid);
        }
      });
    }
    talkSession = js;

    // Title, description, image and link come straight from the script; the description goes under
    // the summary key.
    final Bundle bundle = new Bundle();
    bundle.putInt("req_type", 1);
    bundle.putString("title", title);
    bundle.putString("summary", description);
    bundle.putString("targetUrl", url);
    bundle.putString("imageUrl", image);
    bundle.putInt("cflag", 2);
    // The result comes back through onActivityResult to talkListener.
    QQ.getTencent().shareToQQ(this, bundle, talkListener);
  }

  private void zone(
      String title,
      String description,
      String image,
      String url,
      String js) {
    // A pending Qzone share is answered with false before the new one takes its place.
    if (zoneSession != null) {
      final String invalid = String.format(zoneSession, "false");
      Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      activity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Log.d("CallJS", invalid);
          Cocos2dxJavascriptJavaBridge.evalString(invalid);
        }
      });
    }
    zoneSession = js;

    final Bundle bundle = new Bundle();
    bundle.putInt("req_type", 1);
    bundle.putString("title", title);
    bundle.putString("summary", description);
    bundle.putString("targetUrl", url);
    bundle.putString("imageUrl", image);
    // The result comes back through onActivityResult to zoneListener.
    QQ.getTencent().shareToQzone(this, bundle, zoneListener);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    IUiListener listener = null;
    // The request code picks the listener for the kind of request this activity started.
    switch (requestCode) {
      case 11101: // login
        listener = loginListener;
        break;
      case 10104: // Qzone share
        listener = zoneListener;
        break;
      case 10103: // QQ share
        listener = talkListener;
        break;
      default:
        break;
    }
    // Unknown codes skip the SDK and go straight on to finish.
    if (listener != null)
      Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    super.onActivityResult(requestCode, resultCode, data);
    // Finishing after any result means each activity instance handles a single request.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // The three starters in QQ each set one of these actions; anything else closes the activity at
    // once, without calling the SDK.
    switch (intent.getAction()) {
      case "login":
        login(intent.getStringExtra("format"));
        break;
      case "talk":
        talk(intent.getStringExtra("title"), intent.getStringExtra("description"), intent.getStringExtra("image"), intent.getStringExtra("url"), intent.getStringExtra("format"));
        break;
      case "zone":
        zone(intent.getStringExtra("title"), intent.getStringExtra("description"), intent.getStringExtra("image"), intent.getStringExtra("url"), intent.getStringExtra("format"));
        break;
      default:
        this.finish();
        break;
    }
  }

  /**
   * Script templates with one %s slot, one per request kind; null means no script is waiting for
   * that kind.
   */
  private String loginSession;
  private String talkSession;
  private String zoneSession;
}
