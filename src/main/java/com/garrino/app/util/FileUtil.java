/*
 * Writes and reads whole text files and makes new image paths inside the shared image directory.
 * Failures are caught and reported through the return value: false for a write, an empty string
 * for a read.
 */
package com.garrino.app.util;

import android.net.Uri;

import com.garrino.app.global.AppConfig.StorageConfig;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

	// 将String写入文件，文件不存在则创建
	public static boolean writeStringToFile(String str, String filePath) {
		boolean isSuccess = true;
		try {
			File fs = new File(filePath);
			// FileWriter truncates an existing file and uses the platform default charset.
			FileWriter fm = new FileWriter(fs);
			BufferedWriter bf = new BufferedWriter(fm);
			try {
				bf.write(str);
				bf.flush();
			} finally {
				bf.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;

	}

	// 从文件读取字符串
	public static String readFileToString(String filePath) {
		String result = "";

		DataInputStream in;
		try {
			in = new DataInputStream(new FileInputStream(filePath));
			try {
				int len;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((len = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, len);
				}
				// Decodes the collected bytes with the platform default charset, matching
				// writeStringToFile.
				result = bytes.toString();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static Uri newImageUri() {
		// The name is PathDigest.digest of the current millisecond plus ".jpg", so two calls in
		// the same millisecond give the same name; neither the directory nor the file is created
		// here.
		String timeStamp = PathDigest.digest("" + System.currentTimeMillis()) + ".jpg";
		return Uri.fromFile(new File(StorageConfig.imageDir, timeStamp));
	}
	
	public static String newImagePath() {
		String timeStamp = PathDigest.digest("" + System.currentTimeMillis()) + ".jpg";
		return new File(StorageConfig.imageDir, timeStamp).getAbsolutePath();
	}
	
}
