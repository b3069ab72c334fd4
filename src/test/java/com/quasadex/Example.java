package com.quasadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) has created the application from the manifest; this starts the
 * engine activity and makes the bridge calls the game's scripts make, playing the QQ client's part.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  private Cocos2dxActivity engine;

  private void call(String call) {
    System.out.println("> " + call);
  }

  /** Starts QQActivity from the intent that QQ sent and answers the QQ client's screen. */
  private void client(int resultCode, Intent result) {
    Intent sent = shadowOf(engine).getNextStartedActivity();
    QQActivity qq = Robolectric.buildActivity(QQActivity.class, sent).setup().get();
    shadowOf(qq).receiveResult(shadowOf(qq).getNextStartedActivityForResult().intent, resultCode, result);
  }

  @Test
  public void run() {
    ShadowLog.stream = System.out;
    engine = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();

    call("Plugins.installed('qq') = " + Plugins.installed("qq"));
    call("QQ.init() = " + QQ.init());
    call("QQ.login(5)");
    QQ.login(5);
    client(Activity.RESULT_OK, new Intent().putExtra("access_token", "TOKEN")
        .putExtra("openid", "OPENID").putExtra("expires_in", "7776000"));
    call("QQ.talk('Title', 'Text', image, url, 6)");
    QQ.talk("Title", "Text", "http://example.com/a.png", "http://example.com/", 6);
    client(Activity.RESULT_OK, new Intent());
    call("QQ.zone('Title', 'Text', image, url, 7)");
    QQ.zone("Title", "Text", "http://example.com/a.png", "http://example.com/", 7);
    client(Activity.RESULT_CANCELED, null);
    call("Pangle.requestPermission()");
    Pangle.requestPermission();
    call("Pangle.splash('887000000', 8)");
    Pangle.splash("887000000", 8);
    call("Pangle.video('945000000', 'USER', 'coin', '10', 9)");
    Pangle.video("945000000", "USER", "coin", "10", 9);
    call("Pangle.video('', 'USER', 'coin', '10', 10)");
    Pangle.video("", "USER", "coin", "10", 10);
  }
}
