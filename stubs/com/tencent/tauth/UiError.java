// Stand-in for the QQ open SDK's error; errorMessage is the error's text.
package com.tencent.tauth;

public class UiError {
  public final String errorMessage;

  public UiError(String message) {
    this.errorMessage = message;
  }
}
