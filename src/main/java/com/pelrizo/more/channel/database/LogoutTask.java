/*
 * Runs performLogout on the thread started by LoginChannel.logout, so logout returns immediately.
 */
package com.pelrizo.more.channel.database;

class LogoutTask implements Runnable
{
    final LoginChannel channel;
    
    LogoutTask(final LoginChannel a) {
        this.channel = a;
    }
    
    @Override
    public void run() {
        this.channel.performLogout();
    }
}
