/*
 * Runnable that opens a one-count latch, so threads waiting on it resume after the first run.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import java.util.concurrent.CountDownLatch;

class LatchReleaser implements Runnable {

    final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void run() {
        latch.countDown();
    }
}
