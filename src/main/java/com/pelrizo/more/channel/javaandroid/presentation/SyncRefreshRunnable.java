/*
 * Runnable that SyncChooser posts to the form's content view; it calls updateSyncOption on the
 * form.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class SyncRefreshRunnable implements Runnable
{
    final SyncChooser parentTask;

    SyncRefreshRunnable(SyncChooser task)
    {
        parentTask = task;
    }

    @Override
    public void run()
    {
        parentTask.parentListener.settingsForm.updateSyncOption();
    }
}
