/*
 * Style that applies and detects strikethrough through the platform StrikethroughSpan class.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.text.style.StrikethroughSpan;

import com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles.SpanClassStyle;

class StrikethroughStyle extends SpanClassStyle {
  StrikethroughStyle() {
    super(StrikethroughSpan.class);
  }
}
