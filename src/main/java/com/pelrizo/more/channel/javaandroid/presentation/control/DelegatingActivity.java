/*
 * Routes key events, back presses, options-menu creation and selection, new intents and state
 * saving to the shared ActivityListenerHub singleton. Subclasses inherit this routing. The hub is
 * consulted first, and for key events and back presses the framework default runs only when the
 * hub reports the event unhandled.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrizo.more.channel.javaandroid.presentation.utils.ActivityListenerHub;

/**
 * Allows the redefinition of common actions on the Activity.
 *
 */
public class DelegatingActivity extends AppCompatActivity
{

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        // The short-circuit means a true result from the hub stops the event before the
        // framework's normal dispatch.
        return ActivityListenerHub.getInstance().onKeyEvent(this, event) || super.dispatchKeyEvent(event);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // A false result means the hub did not handle it, so default back navigation proceeds.
        if (!ActivityListenerHub.getInstance().onActivityBackPressed(this))
        {
            super.onBackPressed();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The hub's result alone decides whether the menu is shown.
        return ActivityListenerHub.getInstance().onPrepareMenu(this, menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(final Intent intent)
    {
        // The framework handles the intent first, then the hub receives it without this activity.
        super.onNewIntent(intent);
        ActivityListenerHub.getInstance().onNewIntent(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // There is no fallback to the superclass, so the hub's answer is final.
        return ActivityListenerHub.getInstance().onOptionsItemSelected(this, item);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        // Saving is handed entirely to the hub, which gets this activity and the outgoing bundle.
        ActivityListenerHub.getInstance().onActivitySaveInstanceState(this, outState);
    }

}
