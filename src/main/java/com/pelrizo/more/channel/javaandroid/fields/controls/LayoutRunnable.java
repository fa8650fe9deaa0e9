package com.pelrizo.more.channel.javaandroid.fields.controls;

// refaz o layout da lista com as dimensoes atuais
class LayoutRunnable implements Runnable {
	final MultipleOrientationListView listView;

	LayoutRunnable(MultipleOrientationListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		// Recomputes the layout over the full current bounds, starting from the origin.
		listView.updateScroll(0, 0, listView.getWidth(), listView.getHeight());
	}
};
