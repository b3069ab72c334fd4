// Stand-in for the cocos2d-x engine's activity: no renderer, no GL thread, no scripts.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
  private static Cocos2dxActivity sContext;

  /** The engine activity created last. */
  public static Context getContext() {
    return sContext;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sContext = this;
  }

  /** Runs the task on the UI thread, standing in for the engine's GL thread. */
  public void runOnGLThread(Runnable task) {
    runOnUiThread(task);
  }
}
