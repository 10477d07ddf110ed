package com.garvirio.crema.module.util.graphics;

import android.graphics.Bitmap;

public class BitmapUtil {
	/**
	 * A new bitmap whose longer side is at most maxSize, keeping the aspect ratio; a smaller bitmap
	 * is copied at its size. The source is left as it is, for the caller to recycle.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		if (newWidth == width && newHeight == height) {
			Bitmap.Config config = bitmap.getConfig();
			return bitmap.copy((config != null) ? config : Bitmap.Config.ARGB_8888, false);
		}
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
