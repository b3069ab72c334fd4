// Stand-in for the Pangle ad SDK's start-up settings: it keeps what the stand-in SDK reads.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
  String appId;
  String appName;
  TTCustomController customController;

  public static class Builder {
    private final TTAdConfig config = new TTAdConfig();

    public Builder appId(String appId) {
      config.appId = appId;
      return this;
    }

    public Builder appName(String appName) {
      config.appName = appName;
      return this;
    }

    /**
     * This setter and the next three drop their argument, while Pangle's builder stores each in
     * the config.
     */
    public Builder useTextureView(boolean use) {
      return this;
    }

    public Builder allowShowNotify(boolean allow) {
      return this;
    }

    public Builder directDownloadNetworkType(int... types) {
      return this;
    }

    public Builder supportMultiProcess(boolean support) {
      return this;
    }

    public Builder customController(TTCustomController controller) {
      config.customController = controller;
      return this;
    }

    public TTAdConfig build() {
      return config;
    }
  }
}
