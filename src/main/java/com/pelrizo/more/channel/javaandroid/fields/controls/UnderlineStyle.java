/*
 * Style that applies and detects underlining through the platform UnderlineSpan class.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.text.style.UnderlineSpan;

import com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles.SpanClassStyle;

class UnderlineStyle extends SpanClassStyle {
  UnderlineStyle() {
    super(UnderlineSpan.class);
  }
}
