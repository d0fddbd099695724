/*
 * Wraps console and logcat output behind one static switch and can copy the device log to a file
 * in external storage. Each method returns at once unless enabled is true.
 */
package com.garrino.app.util;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.garrino.app.application.APP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 供开发调试使用的日志工具，封装了Log打印，如果应用发布，不会在日志中打印输出。
 * */
public class LogUtil {
	/**
	 * Starts false, and nothing in this class sets it.
	 */
	private static boolean enabled = false;
	static String TAG = "LogUtil----";

	public static void printLog(String message) {
		if (enabled) {
			System.out.println(message);
		}
	}

	public static void logInfoTagged(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}

	/**
	 * 将手机日志导出到外部存储的文件中，调试使用
	 * 
	 * */
	public static void dumpLogcat() {
		if (enabled) {
			LogUtil.printLog(TAG + Build.MODEL + ">>getLog");
			Process process;
			try {
				// logcat -d dumps the current buffer and exits, -v time adds timestamps, -f names
				// the output file and *:W keeps warnings and above.
				process = Runtime.getRuntime().exec(
						new String[] { "logcat", "-d", "-v", "time", "-f",
								Environment.getExternalStorageDirectory()
										.getPath() + File.separator
										+ APP.getInstance().getPackageName()
								+ "_log.txt", "*:W" });
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(new BufferedInputStream(
								process.getInputStream())));
				// The file is named <package name>_log.txt in the external storage root and is
				// overwritten on each call, since the stream does not append.
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(new BufferedOutputStream(
								new FileOutputStream(Environment
										.getExternalStorageDirectory()
										.getPath()
										+ File.separator
										+ APP.getInstance().getPackageName()
										+ "_log.txt"))));
				String line = null;
				while ((line = reader.readLine()) != null) {
					writer.write(line);
					// Each line ends with a carriage return only, not a line feed.
					writer.write("\r");
				}
				writer.flush();
				reader.close();
				writer.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
