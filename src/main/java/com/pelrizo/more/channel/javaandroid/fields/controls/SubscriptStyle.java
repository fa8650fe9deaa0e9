/*
 * Style that applies and detects subscript through the platform SubscriptSpan class.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.text.style.SubscriptSpan;

import com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles.SpanClassStyle;

class SubscriptStyle extends SpanClassStyle {
  SubscriptStyle() {
    super(SubscriptSpan.class);
  }
}
