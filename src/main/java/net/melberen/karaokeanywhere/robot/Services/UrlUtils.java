package net.melberen.karaokeanywhere.robot.Services;

public final class UrlUtils {

  public static Boolean isJsApiUrl(String url) {

    // The prefix match is case-sensitive. A null url throws.
    return url.startsWith("jsapi://");
  }
}
