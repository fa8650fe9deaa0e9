/*
 * Style that applies and detects superscript through the platform SuperscriptSpan class.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.text.style.SuperscriptSpan;

import com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles.SpanClassStyle;

class SuperscriptStyle extends SpanClassStyle {
  SuperscriptStyle() {
    super(SuperscriptSpan.class);
  }
}
