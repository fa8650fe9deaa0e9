/*
 * Deferred task that opens the main formatting menu directly, unless one is already showing.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;

class StartSelectionModeRunnable implements Runnable {
  final RichEditText editor;

  StartSelectionModeRunnable(RichEditText editor) {
    super();

    this.editor=editor;
  }
  
  @Override
  @SuppressLint("NewApi")
public void run() {

	if(editor.showing) return;
    editor.startActionMode(editor.formatCallback);
  }
}
