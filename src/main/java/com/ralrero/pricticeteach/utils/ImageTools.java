/*
 * Decodes a picture file at reduced size, so that its shorter side comes out near 100 pixels.
 */
package com.ralrero.pricticeteach.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageTools {

	/** 按比例缩小读取图片，短边约为100像素 */
	public static Bitmap getSmallBitmap100(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// For example, 3000x2000 gives a step of 20, which the decoder rounds down to a power of
		// two (16). A short side under 200 gives 1.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 100);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

}
