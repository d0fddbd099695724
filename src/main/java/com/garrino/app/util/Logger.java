/*
 * Writes logcat messages tagged with the calling file and prefixed with the calling method and
 * line, found from the stack. logInfo, logDebug and logWarn store the caller in static fields with
 * updateCallerInfo and then read them in buildLogMessage, so that order matters and threads
 * logging at once share those fields; the tagged variants skip the stack walk.
 */
package com.garrino.app.util;

import android.util.Log;

/**
 * 供开发调试使用的日志工具，封装了Log打印，如果应用发布，不会在日志中打印输出。
 * */
public class Logger {
	private static String callerFile;
	private static String callerMethod;
	private static int callerLine;
	/**
	 * Starts false and nothing here sets it, so isEnabled gates every call.
	 */
	private static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

	private static String buildLogMessage(String message) {
		StringBuffer logBuff = new StringBuffer();
		logBuff.append("[").append(callerMethod).append(":").append(callerLine)
				.append("]").append(" >> ").append(message);

		return logBuff.toString();
	}

	private static void updateCallerInfo(StackTraceElement[] traces) {
		// Index 0 is the logging method that created the Throwable, so index 1 is its caller;
		// calling this from a deeper helper would report the wrong frame.
		callerFile = traces[1].getFileName();
		callerMethod = traces[1].getMethodName();
		callerLine = traces[1].getLineNumber();
	}

	public static void logInfo(String message) {
		if (isEnabled()) {
			StackTraceElement[] traces = (new Throwable()).getStackTrace();
			updateCallerInfo(traces);
			Log.i(callerFile, buildLogMessage(message));
		}
	}

	public static void logDebug(String message) {
		if (isEnabled()) {
			StackTraceElement[] traces = (new Throwable()).getStackTrace();
			updateCallerInfo(traces);
			Log.d(callerFile, buildLogMessage(message));
		}
	}

	public static void logWarn(String message) {
		if (isEnabled()) {
			StackTraceElement[] traces = (new Throwable()).getStackTrace();
			updateCallerInfo(traces);
			Log.w(callerFile, buildLogMessage(message));
		}
	}

	public static void logDebugTagged(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public static void logErrorTagged(String tag, String message) {
		if (enabled) {
			Log.e(tag, message);
		}
	}

	public static void logInfoTagged(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}

	public static void logWarnTagged(String tag, String message) {
		if (enabled) {
			Log.w(tag, message);
		}
	}
}
