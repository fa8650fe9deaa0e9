package com.pelrizo.more.channel.javaandroid.presentation.control;

/**
 * A ActivityForResultRunnable allows a block of code to be executed inside a ActivityForResult context
 */
public abstract class ActivityForResultRunnable implements Runnable {
    /**
     * This is null until attach runs.
     */
    private MOREActivity.ActivityForResult activityForResult;

    /**
     * Attaches the runnable to a specific ActivityForResult and runs it
     *
     * @param activityForResult a valid activityForResult
     */
    void attach(MOREActivity.ActivityForResult activityForResult) {
        // attach runs the block at once, on the caller's thread, from ActivityForResult.onCreate.
        if (activityForResult == null) {
            throw new IllegalArgumentException("activityForResult parameter cannot be null");
        }
        this.activityForResult = activityForResult;
        this.run();
    }

    /**
     * Gets the attached activityForResult
     * Can be used inside the derived runnable class
     *
     * @return The ActivityForResult
     */
    protected MOREActivity.ActivityForResult getActivityForResult() {
        // This returns null if called before attach.
        return activityForResult;
    }
}
