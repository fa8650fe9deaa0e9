package com.pelrizo.more.util.android;

import com.pelrizo.java.util.Base642;

/**
 * Base64 class. This class is a singleton.
 */
public class Base64Codec extends Base642 {

  /**
   * Create the singleton instance for this class.
   */
  static public void init() {
    // Replaces the shared Base642 instance, so all encoding and decoding goes through this class.
    instance = new Base64Codec();
  }

  @Override
  public String encodeBytes(byte source[], int off, int len) {
    // Uses the platform codec when available, otherwise falls back to the inherited
    // implementation.
    return AndroidBase64.isBase64Supported() ? AndroidBase64.encodeBase64(source, off, len) : super.encodeBytes(source, off, len);
  }

  @Override
  public byte[] decodeBytes(String source) {
    return AndroidBase64.isBase64Supported() ? AndroidBase64.decodeBase64(source) : super.decodeBytes(source);
  }

}
