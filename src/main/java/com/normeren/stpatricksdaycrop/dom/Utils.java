package com.normeren.stpatricksdaycrop.dom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen size, sampled decoding and the PNG files the app writes into its photo folder.
 */
public class Utils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Reads the bounds first, then decodes with the integer ratio of file to target size as the
	 * sample size, as the crop screens do. A 4000x3000 file for 1000x1000 decodes at 1000x750.
	 */
	public static Bitmap loadBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = Math.max(options.outWidth / width, options.outHeight / height);
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes a new PNG into the photo folder. Its name carries the time, so names sort oldest
	 * first, as the splash screen's listing expects. Returns the path, without a scheme.
	 */
	public static String saveBitmap(Bitmap bitmap) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME);
		long time = System.currentTimeMillis();
		File file = new File(folder, AppConstant.PHOTO_FOLDER_PICTURE_PREFIX + time + ".png");
		// Two saves within the same millisecond still get two files.
		while (file.exists()) {
			file = new File(folder, AppConstant.PHOTO_FOLDER_PICTURE_PREFIX + (++time) + ".png");
		}
		return writePng(bitmap, file);
	}

	/**
	 * Writes the picture to Temp/temp_modified.png in the photo folder, replacing the last one.
	 * PNG keeps the transparency that the crops leave.
	 */
	public static String saveTempBitmap(Bitmap bitmap) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/" + AppConstant.PHOTO_FOLDER_NAME + "/" + AppConstant.TEMP_FOLDER_NAME);
		return writePng(bitmap, new File(folder, AppConstant.TEMP_MODIFIED_PICTURE_NAME));
	}

	private static String writePng(Bitmap bitmap, File file) {
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e("Utils", e.getMessage(), e);
		}
		return file.getAbsolutePath();
	}
}
