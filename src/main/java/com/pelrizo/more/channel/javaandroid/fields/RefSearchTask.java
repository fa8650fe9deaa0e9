package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Runs the search with the text typed into the search view; RefField posts it again after each keystroke.
 */
class RefSearchTask implements Runnable {
	final RefField owner;

	RefSearchTask(RefField owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.resetSearch();
	}
}
