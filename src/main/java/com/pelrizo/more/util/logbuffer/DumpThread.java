/*
 * Background thread that opens LOG_FILE_PATH for writing, replacing any earlier file, and
 * serializes the ring buffer into it; any failure is swallowed.
 */
package com.pelrizo.more.util.logbuffer;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class DumpThread extends Thread {

	DumpThread(String name) {
		super(name);
	}

	@Override
	public void run() {
		FileOutputStream normalLog;
		try {
			normalLog = new FileOutputStream( AndroidLogger.LOG_FILE_PATH);
			AndroidLogger.dumpRingBuffer(new ObjectOutputStream(normalLog));
		}
		catch (Exception e) {
		}
	}

}
