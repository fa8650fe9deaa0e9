/*
 * Reloads the form of the owning AccountSaveTask, which posts this task to the UI thread.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class RefreshFormTask implements Runnable {
    final AccountSaveTask saveTask;

    RefreshFormTask(AccountSaveTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void run() {
        this.saveTask.form.reloadForm();
    }
}
