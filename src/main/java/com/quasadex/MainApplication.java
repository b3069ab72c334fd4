/*
 * Initializes the ad SDK wrapper once, when the application process starts.
 */
package com.quasadex;

import android.app.Application;

public class MainApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    Pangle.init(this);
  }
}
