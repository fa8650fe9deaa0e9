/*
 * Runnable that clears the owner's RecyclerView adapter when run; SectionedListBase.reset posts it
 * to that RecyclerView.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class AdapterResetTask implements Runnable {
    final SectionedListBase owner;

    AdapterResetTask(SectionedListBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.getRecyclerView().setAdapter(null);
    }
}
