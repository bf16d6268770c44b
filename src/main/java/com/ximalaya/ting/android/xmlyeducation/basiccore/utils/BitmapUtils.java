/*
 * Saves bitmaps to files and recompresses an image file on a background thread. The background
 * work downsamples large images, applies the EXIF rotation, and then overwrites the file or writes
 * a copy. Also produces JPEG byte arrays, either as a fixed-size thumbnail or scaled so the result
 * lands near 32 KB. The public static quality is shared by every saveBitmap call, including those
 * made by the async compressor.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

public class BitmapUtils {
	private static Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;
	private static Bitmap.CompressFormat pngFormat = Bitmap.CompressFormat.PNG;
	public static int quality = 70;

	/**
	 * The format is chosen from key, not from path: any key containing ".png" gives PNG, and every
	 * other key gives JPEG. A null bitmap or empty path returns false without touching the file. A
	 * null key throws. Returns whatever compress reports, and the stream is closed in every case.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, String key) throws IOException, FileNotFoundException {
		OutputStream os = null;
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return false;
		}
		try {
			os = new BufferedOutputStream(new FileOutputStream(path), 4096);
			if (bitmap != null && !TextUtils.isEmpty(path)) {
				if (key.contains(".png")) {
					return bitmap.compress(pngFormat, quality, os);
				} else {
					return bitmap.compress(jpegFormat, quality, os);
				}
			}
		} finally {
			if (os != null) {
				os.close();
			}
		}

		return false;
	}



	/**
	 * A null uri returns without calling the callback. Every other outcome calls the callback
	 * once, and it runs on the new worker thread, not on the main thread.
	 */
	public static void compressImageAsync(final Uri uri, final boolean overwrite, final ImageCallback callback) {
		if(uri == null) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				File srcFile = null;
				if(uri.isAbsolute()) {
					srcFile = new File(URI.create(uri.toString()));
				} else {
					srcFile = new File(uri.toString());
				}
				if(!srcFile.exists()) {
					if(callback != null) {
						callback.onImageCompressed(null, false);
					}
					return;
				}
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inSampleSize = 1;
				// This first pass only reads the dimensions, so no pixel memory is allocated.
				ops.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(srcFile.getAbsolutePath(), ops);
				// downsample large images before decoding them fully
				int outWidth = ops.outWidth * ops.outHeight * 4;
				if (outWidth > 9000000) {
					// The product above estimates bytes at 4 per pixel. For 4000 x 3000 that is
					// 48,000,000, above the threshold. Integer division gives 48,000,000 / 4 /
					// 1000 / 1000 = 12, and sqrt(12) truncates to 3.
					ops.inSampleSize = (int) Math.sqrt(outWidth /4 /1000 /1000);
				}

				ops.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), ops);
				if (bitmap == null) {
					if(callback != null) {
						callback.onImageCompressed(null, false);
					}
					return;
				}

				int degree = ExifUtils.getRotation(srcFile.getAbsolutePath());
				Bitmap mirrorBitmap = null;
				// If rotating runs out of memory, mirrorBitmap stays null and the unrotated bitmap
				// is saved instead.
				if(degree != 0) {
					Matrix m = new Matrix();
					m.postRotate(degree);
					try {
						mirrorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
								bitmap.getHeight(), m, true);
					} catch (OutOfMemoryError e) {
					}
				}

				try {
					String copyPath = null;
					if (overwrite) {
						// Passing the path as the key makes the output format follow the file's
						// own extension.
						saveBitmap((mirrorBitmap == null ? bitmap : mirrorBitmap),
								srcFile.getAbsolutePath(), srcFile.getAbsolutePath());
					} else {
						copyPath = getCopyPath(srcFile.getAbsolutePath());
						saveBitmap((mirrorBitmap == null ? bitmap : mirrorBitmap),
								copyPath, copyPath);
					}
					if(callback != null) {
						Uri resultUri;
						// needToPrivate is true only when a separate copy was written.
						resultUri = overwrite ? uri : Uri.fromFile(new File(copyPath));
						callback.onImageCompressed(resultUri, !overwrite);
					}
				} catch (FileNotFoundException e) {
					if(callback != null) {
						callback.onImageCompressed(null, false);
					}
				} catch (IOException e) {
					if(callback != null) {
						callback.onImageCompressed(null, false);
					}
				}
			}
		};
		thread.start();
	}

	public interface ImageCallback {
		void onImageCompressed(Uri uri, boolean needToPrivate);
	}

	/**
	 * For /sdcard/pic/a.jpg, sep is 11 and dot is 13, so the name is "/a" and FileUtils.createFile
	 * receives "/a_copy.jpg". A path without an extension gives an empty suffix. If the created
	 * file does not exist, the source path is returned, and the copy is then written over the
	 * source.
	 */
	private static String getCopyPath(String srcPath) throws IOException {
		int sep = srcPath.lastIndexOf(File.separator);
		int dot = srcPath.lastIndexOf(".");
		if (dot <= sep) {
			dot = srcPath.length();
		}
		String fileName = srcPath.substring(sep, dot);
		File temp = FileUtils.createFile(fileName + "_copy" + srcPath.substring(dot, srcPath.length()));
		if(temp.exists()) {
			return temp.getAbsolutePath();
		}
		return srcPath;
	}

	/**
	 * ThumbnailUtils scales and centre-crops to 150 x 150, and OPTIONS_RECYCLE_INPUT recycles the
	 * input, so callers must not use the bitmap afterwards. Any exception yields null.
	 */
	public static byte[] toThumbnailBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		byte[] thumbBytes = null;
		try {
			Bitmap result = ThumbnailUtils.extractThumbnail(bitmap, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			result.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			thumbBytes = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
		}
		return thumbBytes;
	}
	/**
	 * Encodes at quality 100. If the size in whole KB exceeds 32, the method rescales once and
	 * encodes again; there is no second pass. For example, 128 KB gives a ratio of 4.0, and its
	 * square root, 2, halves each side, for about a quarter of the pixels. Because the check uses
	 * integer division, anything under 33 KB is returned unscaled. A null bitmap throws.
	 */
	public static byte[] compressToBytes(Bitmap bitmap) {
		byte[] thumbBytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		thumbBytes = baos.toByteArray();
		// scale down so the encoded image gets near 32 KB
		if (thumbBytes.length / 1024 > 32) {
			double scaling = (thumbBytes.length / 1024) / 32.0;
			double scalingNum = Math.sqrt(scaling);
			float bmWidth = bitmap.getWidth();
			float bmHeight = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Each factor reduces to 1 / scalingNum, so the aspect ratio is kept.
			matrix.postScale((float) (bitmap.getWidth() / scalingNum) / bmWidth, (float) (bitmap.getHeight() / scalingNum) / bmHeight);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bmWidth, (int) bmHeight, matrix, true);
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			thumbBytes = baos.toByteArray();
		}
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thumbBytes;
	}

}
