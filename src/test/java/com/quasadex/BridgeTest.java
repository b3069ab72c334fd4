/*
 * Drives the bridge classes the way the game's scripts do, under Robolectric, and checks the
 * script lines that the stub bridge logs under its tag and the intents passed to and from
 * QQActivity. A fresh engine activity is built before each test. QQ and Pangle are reached through
 * static calls, so QQ.init comes before login, talk or zone, and Pangle.adLoader is swapped and
 * then restored within a test. Each QQ call is answered in two steps: startQQ launches QQActivity
 * from the intent the engine started, then answer plays the QQ client's result back into it.
 */
package com.quasadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bridge's jobs as the game runs them: app from the manifest, calls made with the engine activity up. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
  private Cocos2dxActivity engine;

  @Before
  public void startEngine() {
    // setup() runs create, start and resume, and the stub's onCreate makes this activity the one
    // that Cocos2dxActivity.getContext() returns.
    engine = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
  }

  /** The script lines handed to the engine so far. */
  static List<String> script() {
    List<String> lines = new ArrayList<>();
    // The stub bridge logs each evalString argument under TAG instead of running it, so the log
    // holds the emitted lines in call order.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG))
      lines.add(item.msg);
    return lines;
  }

  static String lastLine() {
    List<String> lines = script();
    // Gives null when nothing was emitted, so a test that expects a line fails on its assertion
    // and not on an index error.
    return lines.isEmpty() ? null : lines.get(lines.size() - 1);
  }

  /** Starts QQActivity from the intent that QQ sent, as Android does. */
  private QQActivity startQQ() {
    // This takes and removes the next intent started from the engine, so QQ calls and startQQ
    // calls pair up in order.
    Intent sent = shadowOf(engine).getNextStartedActivity();
    return Robolectric.buildActivity(QQActivity.class, sent).setup().get();
  }

  /** The QQ client's screen that the activity opened, answered with a result. */
  private Intent answer(QQActivity qq, int resultCode, Intent result) {
    // QQActivity starts the client screen for a result through the Tencent stub, and receiveResult
    // feeds the given code and data back into that activity.
    Intent client = shadowOf(qq).getNextStartedActivityForResult().intent;
    shadowOf(qq).receiveResult(client, resultCode, result);
    return client;
  }

  private static Intent token(String token) {
    // The Tencent stub turns these extras into the JSON it passes to onComplete, and expires_in
    // stays a string.
    return new Intent().putExtra("access_token", token).putExtra("openid", "OPENID").putExtra("expires_in", "7776000");
  }

  @Test
  public void appStartInitialisesAdsAndLaunchesEngine() {
    Context app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof MainApplication);
    // The TTAdSdk stub logs "init <appId> <appName>", so the first line under its tag shows that
    // the application's start-up called TTAdSdk.init with these values.
    assertEquals("init 5000000 Quasadex", ShadowLog.getLogsForTag("TTAdSdk").get(0).msg);
    assertNotNull(Pangle.adLoader);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(Cocos2dxActivity.class.getName(), launch.getComponent().getClassName());
  }

  @Test
  public void builtInPlugins() {
    for (String name : new String[] {"qq", "bugly", "talkingdata", "tapdb", "pangle"})
      assertTrue(name, Plugins.installed(name));
    assertFalse(Plugins.installed("wechat"));
  }

  @Test
  public void qqInitReadsAppId() {
    assertTrue(QQ.init());
    assertNotNull(QQ.getTencent());
  }

  @Test
  public void qqInitFailsWithoutAppId() throws Exception {
    // Deletes QQ_APPID from the meta-data that Robolectric parsed from the manifest, which leaves
    // init no app id to read.
    shadowOf(engine.getPackageManager()).getInternalMutablePackageInfo(engine.getPackageName())
        .applicationInfo.metaData.remove("QQ_APPID");
    assertFalse(QQ.init());
  }

  @Test
  public void qqLoginEmitsTokenAndSavesSession() {
    QQ.init();
    QQ.login(5);
    QQActivity qq = startQQ();
    Intent client = answer(qq, Activity.RESULT_OK, token("TOKEN"));
    // The Tencent stub puts appid on every client intent, using the id it was created with.
    assertEquals("100000000", client.getStringExtra("appid"));
    assertEquals("event.emit('qq', 5, 'TOKEN')", lastLine());
    SharedPreferences prefs = engine.getSharedPreferences("tencent.qq", Context.MODE_PRIVATE);
    assertEquals("OPENID", prefs.getString("id", null));
    assertEquals("TOKEN", prefs.getString("token", null));
    // The answer's openid, access_token and expires_in are saved under the keys id, token and
    // expires.
    assertEquals("7776000", prefs.getString("expires", null));
    assertTrue(qq.isFinishing());
  }

  @Test
  public void qqTalkEmitsTrue() {
    QQ.init();
    QQ.talk("Title", "Text", "http://img/a.png", "http://game/", 6);
    QQActivity qq = startQQ();
    Intent client = answer(qq, Activity.RESULT_OK, new Intent());
    assertEquals("Title", client.getStringExtra("title"));
    assertEquals("event.emit('qqtalk', 6, true)", lastLine());
    assertTrue(qq.isFinishing());
  }

  @Test
  public void qqZoneEmitsTrue() {
    QQ.init();
    QQ.zone("Title", "Text", "http://img/a.png", "http://game/", 7);
    answer(startQQ(), Activity.RESULT_OK, new Intent());
    assertEquals("event.emit('qqzone', 7, true)", lastLine());
  }

  @Test
  public void adPermissionsAskedOnEngineActivity() {
    // The TTAdManager stub adds coarse location only when a controller exists and allows location,
    // so this exact array shows that neither condition holds here.
    Pangle.requestPermission();
    assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
        shadowOf(engine).getLastRequestedPermission().requestedPermissions);
  }

  @Test
  public void splashIsNotFilled() {
    Pangle.splash("887000000", 8);
    // With these stubs a splash request ends in notfilled, which carries the caller's id.
    assertEquals("event.emit('pangle', 'notfilled', 8)", lastLine());
  }

  @Test
  public void rewardedVideoLoadsThenCompletes() {
    Pangle.video("945000000", "USER", "coin", "10", 3);
    // The stub's blank ad shows, completes, verifies its reward and closes inside
    // loadRewardVideoAd, so both lines come before video returns and the loading flag is already
    // cleared.
    assertEquals(Arrays.asList("event.emit('pangle', 'loading', 3)", "event.emit('pangle', 'complete', 3)"), script());
    assertFalse(Pangle.videoLoading);
  }

  @Test
  public void tokenIsEscapedAndSessionHandedBackOnNextLogin() {
    QQ.init();
    QQ.login(1);
    answer(startQQ(), Activity.RESULT_OK, token("a'b\\c"));
    // In the emitted script string each quote gets a backslash before it and each backslash is
    // doubled, so the raw token a'b\c arrives as a\'b\\c.
    assertEquals("event.emit('qq', 1, 'a\\'b\\\\c')", lastLine());

    QQ.login(2);
    Intent client = answer(startQQ(), Activity.RESULT_OK, token("NEW"));
    assertEquals("OPENID", client.getStringExtra("openid"));
    // The second login hands the saved session back, and the Tencent stub copies the openid and
    // the raw, unescaped token into the client intent.
    assertEquals("a'b\\c", client.getStringExtra("access_token"));
    assertEquals("event.emit('qq', 2, 'NEW')", lastLine());
  }

  @Test
  public void failedLoginsGiveUndefined() {
    QQ.init();
    // There are four failures: a cancel, an error answer, an OK with no data, and an OK with an
    // openid but no token. Each emits undefined with its own id, and nothing is saved.
    Intent[] answers = {null, new Intent().putExtra("error", "denied"), null, new Intent().putExtra("openid", "OPENID")};
    int[] codes = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_OK};
    for (int i = 0; i < answers.length; i++) {
      QQ.login(i);
      answer(startQQ(), codes[i], answers[i]);
      assertEquals("event.emit('qq', " + i + ", undefined)", lastLine());
    }
    assertEquals("denied", ShadowToast.getTextOfLatestToast());
    assertTrue(engine.getSharedPreferences("tencent.qq", Context.MODE_PRIVATE).getAll().isEmpty());
  }

  @Test
  public void failedSharesGiveFalse() {
    QQ.init();
    QQ.talk("Title", "Text", "", "", 1);
    // A cancel and an error answer both emit false, and the error's text is the latest toast.
    answer(startQQ(), Activity.RESULT_CANCELED, null);
    assertEquals("event.emit('qqtalk', 1, false)", lastLine());
    QQ.zone("Title", "Text", "", "", 2);
    answer(startQQ(), Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
    assertEquals("event.emit('qqzone', 2, false)", lastLine());
    assertEquals("no network", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void unknownActionFinishesWithoutCallback() {
    // An action that QQActivity does not handle finishes it at once and emits nothing.
    Intent intent = new Intent(engine, QQActivity.class).setAction("pay");
    QQActivity qq = Robolectric.buildActivity(QQActivity.class, intent).setup().get();
    assertTrue(qq.isFinishing());
    assertTrue(script().isEmpty());
  }

  @Test
  public void rewardedVideoListenerBranches() {
    final TTAdNative sdk = Pangle.adLoader;
    // TTAdNative has one method, so a lambda can replace the loader; a load error of 601 is
    // reported as notfilled.
    Pangle.adLoader = (slot, listener) -> listener.onError(601, "no ad");
    Pangle.video("945000000", "USER", "coin", "10", 1);
    assertEquals("event.emit('pangle', 'notfilled', 1)", lastLine());

    final List<TTAdNative.RewardVideoAdListener> loads = new ArrayList<>();
    // The first load fails with 603 and the retry goes to the stub loader, so the bridge retries
    // with the same listener and the video completes.
    Pangle.adLoader = (slot, listener) -> {
      loads.add(listener);
      if (loads.size() == 1)
        listener.onError(603, "busy");
      else
        sdk.loadRewardVideoAd(slot, listener);
    };
    Pangle.video("945000000", "USER", "coin", "10", 2);
    assertEquals(2, loads.size());
    assertSame(loads.get(0), loads.get(1));
    assertEquals("event.emit('pangle', 'complete', 2)", lastLine());

    Pangle.adLoader = sdk;
    // The stub loader rejects an empty code id with 40004, and the bridge emits that as an error
    // carrying the code.
    Pangle.video("", "USER", "coin", "10", 3);
    assertEquals("event.emit('pangle', 'error', 3, 40004)", lastLine());

    // A cached signal with no loaded ad leaves nothing to show, which gives notfilled.
    Pangle.adLoader = (slot, listener) -> listener.onRewardVideoCached();
    Pangle.video("945000000", "USER", "coin", "10", 4);
    assertEquals("event.emit('pangle', 'notfilled', 4)", lastLine());

    Pangle.adLoader = (slot, listener) -> {
      listener.onRewardVideoAdLoad(new TTRewardVideoAd() {
        private RewardAdInteractionListener interaction;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener interactionListener) {
          interaction = interactionListener;
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
          // A refused reward verification followed by close is reported as interrupt and not as
          // complete.
          interaction.onRewardVerify(false, 10, "coin", 40001, "refused");
          interaction.onAdClose();
        }
      });
      listener.onRewardVideoCached();
    };
    Pangle.video("945000000", "USER", "coin", "10", 5);
    assertEquals("event.emit('pangle', 'interrupt', 5)", lastLine());

    loads.clear();
    Pangle.adLoader = (slot, listener) -> {
      loads.add(listener);
      // When every load fails with 604, the bridge tries four times in all and then emits error
      // with 604.
      listener.onError(604, "timeout");
    };
    Pangle.video("945000000", "USER", "coin", "10", 6);
    assertEquals(4, loads.size());
    assertEquals("event.emit('pangle', 'error', 6, 604)", lastLine());
  }
}
