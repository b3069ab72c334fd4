// Stand-in for the QQ open SDK's error; its field c is the error message.
package com.tencent.tauth;

public class UiError {
  public final String c;

  public UiError(String message) {
    this.c = message;
  }
}
