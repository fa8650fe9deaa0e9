/*
 * Supplies caption counts, titles and subtitles for a cell, addressed by caption index, row and
 * column.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

public interface CaptionDatasource {
  int getCaptionCount(int rowIndex, int colIndex);
  String getTitle(int captionIndex, int rowIndex, int colIndex);
  String getSubtitle(int captionIndex, int rowIndex, int colIndex);
}
