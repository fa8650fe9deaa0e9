/*
 * Ends the server session for the id captured in LoginChannel.quit, on a separate thread so quit
 * does not wait for Communication.logout.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.session2.Communication;

class QuitSessionTask implements Runnable
{
    final LoginChannel channel;
    final String sessionId;
    
    QuitSessionTask(final LoginChannel channel, final String sessionId) {
        this.channel = channel;
        this.sessionId = sessionId;
    }
    
    @Override
    public void run() {
        Communication.logout(this.sessionId);
    }
}
