/*
 * Reloads the owning LoginTask's form; LoginTask runs it on the UI thread after a successful
 * login.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class PostLoginRefreshTask implements Runnable {
    final LoginTask loginTask;

    PostLoginRefreshTask(LoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        this.loginTask.value.reloadForm();
    }
}
