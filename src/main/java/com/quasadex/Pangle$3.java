package com.quasadex;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Tells the script that loading started for the captured val$eventId.
 */
final class Pangle$3 implements Runnable {
  Pangle$3(final int val$eventId) { this.val$eventId = val$eventId; }
  @Override
  public void run() {
    String this_js = String.format("event.emit('pangle', 'loading', %d)", val$eventId);
        Log.d("CallJS", this_js);
    Cocos2dxJavascriptJavaBridge.evalString(this_js);
  }
  final int val$eventId;
}
