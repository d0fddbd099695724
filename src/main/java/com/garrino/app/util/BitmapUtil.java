/*
 * Saves bitmaps as PNG files or byte arrays and loads image files back as bitmaps that are made
 * smaller and turned upright. Both loaders read the whole file into memory, decode it with
 * BitmapFactory, take the angle from getExifRotation and pass any non-zero angle to rotateBitmap,
 * which recycles the bitmap it is given. Load failures show a toast and return null; save failures
 * print the stack trace and return false.
 */
package com.garrino.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;

import com.garrino.app.application.APP;
import com.garrino.app.global.AppConfig.StorageConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BitmapUtil {

	// 将Bitmap 图片以PNG格式压缩保存到本地路径
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		// Only the shared image directory is made here; the stream then opens path exactly as
		// given.
		File dir = new File(StorageConfig.imageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (bitmap == null) {
			return false;
		} else {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(path);
				// PNG is lossless, so compress ignores the quality of 80; its own success flag is
				// returned.
				return bitmap.compress(format, 80, stream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} finally {
				// Closing in finally releases the file handle whether compress succeeds or throws.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 保存图片到本地，并可通知系统有新图片
	 * 
	 * @param bitmap
	 *            保存到本地的bitmap对象
	 * @param fileName
	 *            保存到本地的文件名，包括后缀名
	 * @param scan
	 *            是否通知媒体扫描
	 * @return 是否保存成功
	 * */
	public static boolean saveBitmapAndScan(final Context context, Bitmap bitmap, String fileName, boolean scan) {

		boolean isSuccess = false;

		File dir = new File(StorageConfig.imageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		if (bitmap != null) {
			final File file = new File(dir, fileName);
			FileOutputStream outstream = null;
			try {
				outstream = new FileOutputStream(file);
				isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstream);

			} catch (Exception e1) {
				e1.printStackTrace();
				isSuccess = false;

			} finally {
				if (outstream != null) {
					try {
						outstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Scanning waits for a successful write, so the media scanner is told only about files
			// compress finished, with a MIME type matching the PNG format.
			if (isSuccess && scan) {
				// 通知系统有新图片保存到本地
				MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, new String[] { "image/png" },
						null);
			}
		}
		return isSuccess;

	}

	/**
	 * 将图片解码成指定去所缩放的大小的bitmap对象
	 * 
	 * @param path图片的路径
	 * @param sizeResize缩放的大小，单位像素
	 * */
	public static Bitmap loadSampledBitmap(String path, int sizeResize) {
		File file = new File(path);
		Bitmap bitmap;
		// An empty file fails the length check and takes the toast branch below.
		if (file.canRead() && file.exists() && file.length() > 0) {
			RandomAccessFile randomFile = null;
			byte[] content = null;
			try {
				randomFile = new RandomAccessFile(file, "r");
				content = new byte[(int) randomFile.length()];
				randomFile.read(content);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				randomFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(content, 0, content.length, options);
			// 获取实际的缩放调制
			float ratio = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
			// The sample size is the longer side divided by sizeResize, truncated and raised to at
			// least 1: 4000 x 3000 with 1000 gives 4, about 1000 x 750, while 800 x 600 with 1000
			// gives 0, then 1; the decoder rounds other values down to a power of two, so 3 acts
			// as 2.
			options.inSampleSize = (int) (ratio / sizeResize);
			options.inSampleSize = options.inSampleSize >= 1 ? options.inSampleSize : 1;

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, options);
			if (bitmap == null) {
				ToastUtil.show(APP.getInstance(), "亲！文件不能读取");
				return null;
			} else {
				// 缩放后图片的大小
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				// 获取图片被旋转角度
				int degree;
				// BitmapFactory does not apply the EXIF orientation, so it is read from the file
				// and applied separately.
				degree = getExifRotation(file);

				// 校正照片角度
				if (degree != 0) {
					bitmap = rotateBitmap(bitmap, degree);
				}
			}
		} else {
			ToastUtil.show(APP.getInstance(), "亲！文件不能读取");
			return null;
		}

		return bitmap;
	}

	/**
	 * 将图片缩放到指定宽度的bitmap
	 * 
	 * @param path图片的路径
	 * @param widthResize缩放的宽度，单位像素
	 * */
	public static Bitmap loadScaledBitmap(String path, int widthResize) {

		File file = new File(path);

		Bitmap bitmap;
		if (file.canRead() && file.exists() && file.length() > 0) {
			RandomAccessFile randomFile = null;
			byte[] content = null;
			try {
				randomFile = new RandomAccessFile(file, "r");
				content = new byte[(int) randomFile.length()];
				randomFile.read(content);

			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				randomFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = false;
			// No sampling here: the full image is decoded before it is scaled down.
			bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, options);
			if (bitmap == null) {
				ToastUtil.show(APP.getInstance(), "文件不能读取");
				return null;
			}

			// 获取图片被旋转角度
			int degree;
			degree = getExifRotation(file);

			// 校正照片角度
			if (degree != 0) {
				// Rotating first means w and h below describe the upright image.
				bitmap = rotateBitmap(bitmap, degree);
			}
		} else {
			ToastUtil.show(APP.getInstance(), "文件不能读取");
			return null;
		}

		// 缩放前图片的大小
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 判断缩放比例是否需要增大像素
		float scaleX = (float) widthResize / (float) w;
		float scaleY = 0;
		// No upscaling: a target at or above w keeps scale 1. Otherwise scaleY comes from the
		// height truncated to whole pixels, keeping the aspect ratio: w 1000, h 333, target 480
		// gives scaleX 0.48 and 333 * 0.48 = 159.84, so 159, and scaleY 159 / 333 ≈ 0.477.
		if (scaleX >= 1.0) {
			scaleX = 1.0F;
			scaleY = 1.0F;
		} else {
			scaleY = ((int) (h * scaleX)) / (float) h;
		}

		matrix.postScale(scaleX, scaleY);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		if (bitmap == null) {
			ToastUtil.show(APP.getInstance(), "文件不能读取");
			return null;
		} else {
			return bitmap;
		}

	}

	/**
	 * 旋转图片到指定的角度，原图会被回收
	 * 
	 * @param bm,待旋转的图片
	 * @param orientationDegree旋转的角度
	 * */
	public static Bitmap rotateBitmap(Bitmap bm, final float orientationDegree) {
		Bitmap returnBm = null;
		try {
			// Create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// Rotate the bitmap
			matrix.postRotate(orientationDegree);
			// Recreate the new bitmap
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} finally {
			// Recycling in finally frees bm even when createBitmap throws, so callers must use
			// only the returned bitmap afterwards.
			bm.recycle();
		}
		return returnBm;
	}

	// EXIF 方向对应的旋转角度
	private static int getExifRotation(File file) {
		try {
			// Only the three pure rotations map to angles; a missing tag, flipped orientations and
			// read errors all give 0.
			switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean isRelease) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		if (isRelease) {
			// Recycling comes after compress because a recycled bitmap can no longer be
			// compressed.
			bitmap.recycle();
		}

		byte[] photoBytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return photoBytes;

	}
}
