/*
 * Deferred task that opens the entry format menu unless a menu is already showing.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;

class StartActionModeRunnable implements Runnable {
  final RichEditText editor;
  
  StartActionModeRunnable(RichEditText editor) {
    super();

    this.editor=editor;
  }

  @Override
  @SuppressLint("NewApi")
public void run() {
	  if(editor.showing) return;
	  
    editor.startActionMode(editor.createSelectionCallback());
  }
}
