package com.normeren.stpatricksdaycrop.dom;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapHelper {

	/**
	 * Scales the bitmap to fit inside width x height with its aspect ratio kept. A 400x200 bitmap
	 * for 100x100 becomes 100x50.
	 */
	public static Bitmap resizeBitmmap(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}

	public static Bitmap createNewBitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Draws the overlay centred on the base, which it changes and returns.
	 */
	public static Bitmap overlayIntoCentre(Bitmap base, Bitmap overlay) {
		Canvas canvas = new Canvas(base);
		canvas.drawBitmap(overlay, (base.getWidth() - overlay.getWidth()) / 2f, (base.getHeight() - overlay.getHeight()) / 2f, null);
		return base;
	}
}
