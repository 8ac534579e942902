/*
 * Counts faces on a new background thread for each call. IsHasFace hands the bitmap to countFaces,
 * which makes an even-width RGB_565 copy, runs FaceDetector on it and recycles every temporary
 * bitmap. The count is then reported to the listener on that same worker thread.
 */
package com.fenlanor.faceidentify;

import android.graphics.Bitmap;
import android.media.FaceDetector;

/**
 * Counts the faces in a picture with the framework's FaceDetector, off the main thread.
 */
public class FaceIdentifyManagement {
	/** Enough to tell none, one and several faces apart. */
	private static final int MAX_FACES = 5;

	public interface OnHasfaceCallbackListener {
		/** Called on a worker thread with the number of faces found. */
		void faceno(int faceCount);
	}

	public void IsHasFace(final Bitmap bitmap, final OnHasfaceCallbackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.faceno(countFaces(bitmap));
			}
		}, "FaceIdentify").start();
	}

	/** FaceDetector needs an RGB_565 bitmap of even width, so the picture is copied to one. */
	private static int countFaces(Bitmap bitmap) {
		// Clearing the lowest bit rounds an odd width down, so 641 becomes 640 and the rightmost
		// pixel column is dropped.
		int width = bitmap.getWidth() & ~1;
		Bitmap source = width == bitmap.getWidth() ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
		Bitmap rgb565 = source.copy(Bitmap.Config.RGB_565, false);
		// Only the cropped intermediate is recycled. The caller's bitmap is never recycled here
		// and stays with the caller.
		if (source != bitmap) {
			source.recycle();
		}
		FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
		int count = new FaceDetector(rgb565.getWidth(), rgb565.getHeight(), MAX_FACES).findFaces(rgb565, faces);
		rgb565.recycle();
		return count;
	}
}
