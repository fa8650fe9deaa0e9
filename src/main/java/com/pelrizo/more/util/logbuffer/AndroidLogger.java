/*
 * Log backend that sends each message to android.util.Log at its level. When the "filelog" setting
 * is on, it also keeps the formatted line in a static RingBuffer of 5000 entries. init reads the
 * settings, installs a single backend and reloads the buffer from LOG_FILE_PATH by Java
 * serialization. shutdown starts a DumpThread that writes the buffer back to the same file through
 * dumpRingBuffer. All buffer state is static and shared by every instance.
 */
package com.pelrizo.more.util.logbuffer;

import android.os.Environment;
import android.util.Log;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.logging.core.LogLevel;
import com.pelrizo.more.util.java.logging.core.LogWriter;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AndroidLogger extends LogWriter {

	// Fields
	private static boolean fileLogEnabled;
	static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MORE/log.log";
	private static final RingBuffer ringBuffer = new RingBuffer(5000);
	/**
	 * Kept so that shutdown can tell whether a dump is still running.
	 */
	protected static Thread dumpThread = null;

	// Load log buffer from the storage
	private static void loadRingBuffer(ObjectInputStream os) {
		try {
			ringBuffer.readObject(os);
			os.close();
		}
		catch (Exception e) {
			LogWriter.logThrowable(null, LogLevel.INFO, "ring buffer loading failed", e);
		}
	}

	// Dump the buffer log to the disk
	static boolean dumpRingBuffer(ObjectOutputStream normalLog) {
		// Returns false without touching the stream when file logging is off, and closes the
		// stream only after a successful write.
		boolean success = false;
		if (fileLogEnabled) {
			try {
				ringBuffer.writeObject(normalLog);
				normalLog.close();
				success = true;
			}
			catch (Exception e) {
				LogWriter.logThrowable(null, LogLevel.INFO, "ring buffer dump failed", e);
			}
		}
		return success;
	}

	public static boolean dumpTo(BufferedWriter buffer) {
		boolean success = false;
		try {
			ringBuffer.dumpTo(buffer);
			buffer.close();
			success = true;
		}
		catch (Exception e) {
			LogWriter.logThrowable(null, LogLevel.INFO, "ring buffer dump failed", e);
		}
		return success;
	}

	public static void init() {
		logEnabled = Settings.getBoolean("log");
		fileLogEnabled = Settings.getBoolean("filelog");
		// backend and logEnabled come from LogWriter. The file is read only when the backend is
		// first created, and a missing or unreadable file is silently ignored.
		if (backend == null) {
			backend = new AndroidLogger();
			FileInputStream normalLog = null;
			try {
				normalLog = new FileInputStream(LOG_FILE_PATH);
				loadRingBuffer(new ObjectInputStream(normalLog));
			}
			catch (Exception e) {
				// no log files yet
			}
		}
	}

	// Dump the log buffer to disk on a background thread
	public static void shutdown() {
		// A second call while a dump is still running starts nothing.
		if (dumpThread == null || !dumpThread.isAlive()) {
			dumpThread = new DumpThread("LogAndroid");
			dumpThread.setPriority(Thread.MIN_PRIORITY);
			dumpThread.setName("dumpLog Thread");
			dumpThread.start();
		}
	}

	@Override
	protected String format(final int level, String message, final Throwable e) {
		final String date = DateTime.now().toString();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		// Prefix example: a worker thread with id 12 and 50.0MB in use gives "(12 - 50.0MB)
		// message".
		if (DeviceUtils.isMainThread()) {
			sb.append("MT");
		}
		else {
			sb.append(Thread.currentThread().getId());
		}
		sb.append(" - ");
		sb.append(usedMemoryText());
		sb.append(") ");
		sb.append(message);
		message = sb.toString();
		String url = date;
		switch (level) {
		case LogLevel.DEBUG:
			url += " - DEBUG - ";
			Log.d("MORE", message, e);
			break;
		case LogLevel.INFO:
			url += " - INFO - ";
			Log.i("MORE", message, e);
			break;
		case LogLevel.WARN:
			url += " - WARN - ";
			Log.w("MORE", message, e);
			break;
		case LogLevel.ERROR:
			url += " - ERROR - ";
			Log.e("MORE", message, e);
			break;
		}
		try {
			if (fileLogEnabled) {
				// The date and level label go only into the buffered line; the android.util.Log
				// call carries the level through the method chosen.
				ringBuffer.add(url + message + " " + ((e == null) ? "" : e));
			}
		}
		catch (final Exception ex) {
			// log nothing for exceptions while writing
		}
		return null; // android.util.Log handle all the logging formating
	}

	protected String usedMemoryText() {
		final Runtime rt = Runtime.getRuntime();
		// Dividing bytes by 10485.76 gives hundredths of a megabyte, and truncating to int then
		// dividing by 100 keeps two decimals, so 52,428,800 used bytes gives 5000 and then
		// "50.0MB".
		return (((int) ((rt.totalMemory() - rt.freeMemory()) / 10485.76f)) / 100.0f) + "MB";
	}
}
