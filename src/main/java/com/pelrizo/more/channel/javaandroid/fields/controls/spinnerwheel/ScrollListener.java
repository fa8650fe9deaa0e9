package com.pelrizo.more.channel.javaandroid.fields.controls.spinnerwheel;

/**
 * Scrolling listener
 */
public interface ScrollListener {

    /**
     * Scrolling has started
     */
    void onScrollStarted();

    /**
     * Scrolling is done, notified right after scrolling
     */
    void onScrollStopped();

    /**
     * Scrolling finished, justification is about to start
     */
    void onScrollFinished();

    /**
     * touch scroll detected
     */
    void onTouchDown();

    /**
     * touch scroll released
     */
    void onTouchUp();

    /**
     * the wheel was scrolled
     * 
     * @param delta
     *            number of scrolled pixels
     */
    void onScrolled(int delta);

}
