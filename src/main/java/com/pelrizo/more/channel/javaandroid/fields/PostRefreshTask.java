/*
 * Runnable that asks the owner to load its next page; SectionedListBase keeps one in postRefresh.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class PostRefreshTask implements Runnable {
    final SectionedListBase owner;

    PostRefreshTask(SectionedListBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadNextPage();
    }
}
