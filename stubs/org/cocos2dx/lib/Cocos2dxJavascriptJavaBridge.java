// Stand-in for the cocos2d-x engine's script bridge: it logs each script line instead of running it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
  public static final String TAG = "JSBridge";

  public static void evalString(String js) {
    Log.i(TAG, js);
  }
}
