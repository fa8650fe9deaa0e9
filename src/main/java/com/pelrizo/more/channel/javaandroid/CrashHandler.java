/*
 * Uncaught-exception handler that logs the throwable through ChannelApplication.log and shuts down
 * AndroidLogger. Only then does it pass the same thread and throwable to the previously installed
 * default handler, if one was given, since that handler may not return.
 */
package com.pelrizo.more.channel.javaandroid;

import com.pelrizo.more.util.logbuffer.AndroidLogger;

class CrashHandler implements Thread.UncaughtExceptionHandler
{
	final ChannelApplication channel;

	CrashHandler(ChannelApplication mobileApplicationJava, Thread.UncaughtExceptionHandler defaultHandler)
	{
		this.channel = mobileApplicationJava;
		this.defaultHandler = defaultHandler;
	}


	final Thread.UncaughtExceptionHandler defaultHandler;


	@Override
	public void uncaughtException(final Thread t,final Throwable e){
		com.pelrizo.more.util.java.logging.Logger.error(ChannelApplication.log, "Uncaught Exception : ", e);
		AndroidLogger.shutdown();
		if (this.defaultHandler != null)
		{
			this.defaultHandler.uncaughtException(t, e);
		}
	}

}
