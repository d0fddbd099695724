/*
 * Draws a QR code for a string as a black-and-white bitmap with ZXing and can paste a logo, shrunk
 * to a fifth of the code's width, over its centre. createQrCodeWithLogo feeds createQrCode's
 * bitmap into overlayBitmap; encoding errors surface as WriterException.
 */
package com.garrino.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtil {


	/**
	 * 生成包括logo的二维码图片
	 * @param contents
	 * @param logo
	 * @return
	 * @throws WriterException
	 */
	public static Bitmap createQrCodeWithLogo(String contents,Bitmap logo) throws WriterException {
		return overlayBitmap(createQrCode(contents), logo);
	}
	
	/**
	 * 生成二维码图片
	 * @param contents
	 * @return
	 * @throws WriterException
	 */
	public static Bitmap createQrCode(String contents) throws WriterException {
        // 生成二维码
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level Q lets a reader rebuild roughly a quarter of damaged codewords, which leaves room
        // for a logo covering the centre; margin 0 drops the quiet zone.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        hints.put(EncodeHintType.MARGIN, 0);
        // 300 x 300 is only the requested size; the bitmap is sized from the matrix actually
        // returned.
        BitMatrix bitMatrix = new MultiFormatWriter().encode(contents,
                BarcodeFormat.QR_CODE, 300, 300, hints);

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so (x, y) lands at y * width + x.
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                } else {
                    pixels[y * width + x] = Color.WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
	
	}

	/**
	 * 将over缩放后绘制在on的中央，合成一张图片
	 * @param on
	 * @param over
	 * @return
	 */
	public static  Bitmap overlayBitmap(Bitmap on, Bitmap over) {
		if (on == null) {
			return null;
		}
		if (over == null) {
			// A missing logo returns the base bitmap itself, not a copy.
			return on;
		}
		int width = on.getWidth();
		int height = on.getHeight();

		int overWidth = over.getWidth();
		int overHeight = over.getHeight();
		if (width == 0 || height == 0) {
			return null;
		}
		if (overWidth == 0 || overHeight == 0) {
			return on;
		}
		// The logo scale is a fifth of the base width over the logo width: a 300 px code and a 150
		// px logo give 0.4, a 60 px logo; sy equals sx to keep its aspect ratio.
		float sx = width * 1.0F / 5.0F / overWidth;
		float sy = sx;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(on, 0, 0, null);
			// Scaling about the centre and then drawing the logo centred at its own size keeps the
			// logo's centre fixed, so it stays centred after shrinking.
			canvas.scale(sx, sy, width / 2, height / 2);
			canvas.drawBitmap(over, (width - overWidth) / 2,
					(height - overHeight) / 2, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			e.getStackTrace();
			// Any drawing failure yields null, like an empty base.
			return null;
		}

		return result;
	}
}
