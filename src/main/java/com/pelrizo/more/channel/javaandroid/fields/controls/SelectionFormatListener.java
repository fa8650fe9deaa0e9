/*
 * Callback given a selection range and the styles applied within it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import java.util.List;

public interface SelectionFormatListener {
  void onStylesChanged(int selStart, int selEnd, List styles);
}
