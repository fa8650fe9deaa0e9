/*
 * Runnable that resets the owning RefField's search when run.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class RefreshTask2 implements Runnable{
    final RefField owner;

    RefreshTask2(RefField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.resetSearch();
    }
}
