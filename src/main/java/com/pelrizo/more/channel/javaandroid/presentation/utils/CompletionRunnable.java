/*
 * Wraps a runnable so that the latch inherited from LatchReleaser is released when it ends, which
 * lets DeviceUtils.runAndWait block until the main thread has run it.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

/**
 * A runnable that releases a latch once finished.
 */
final class CompletionRunnable extends LatchReleaser
{
    /** The wrapped runnable. */
    final Runnable wrapped;

    /**
     * Constructor.
     *
     * @param wrapped
     */
    CompletionRunnable(final Runnable wrapped)
    {
        super();
        this.wrapped = wrapped;
    }

    /*
     * Runs the wrapped runnable and releases a latch once finished.
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        try
        {
            this.wrapped.run();
        }
        finally
        {
            // Releasing in finally means an exception from the wrapped runnable still frees the
            // waiting thread.
            super.run();
        }
    }

}
