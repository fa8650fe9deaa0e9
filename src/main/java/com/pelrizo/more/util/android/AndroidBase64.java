/*
 * Wraps the Android Base64 codec with NO_WRAP, so encoded output has no line breaks, and reports
 * whether the running SDK level is at least FROYO.
 */
package com.pelrizo.more.util.android;

public class AndroidBase64 {

  public static boolean isBase64Supported() {
    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
  }

  public static byte[] decodeBase64(String in) {
    return android.util.Base64.decode(in, android.util.Base64.NO_WRAP);
  }

  public static String encodeBase64(byte[] ch, int offset, int count) {
    return android.util.Base64.encodeToString(ch, offset, count, android.util.Base64.NO_WRAP);
  }
}
