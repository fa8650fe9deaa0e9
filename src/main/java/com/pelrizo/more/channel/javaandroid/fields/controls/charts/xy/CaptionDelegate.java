/*
 * Handles caption clicks by caption, row and column, and reports whether captions are enabled.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

public interface CaptionDelegate {
  void onCaptionClick(int captionIndex, int rowIndex, int colIndex);
  boolean isCaptionEnabled();
}
