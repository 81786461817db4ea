/*
 * Fetches a picture from a URL off the UI thread and sets it on an ImageView. Each call starts its
 * own independent task, and there is no shared state.
 */
package com.ixsalia.servicecn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {

	/**
	 * Fetches the picture in the background and sets it on the view on the UI thread. An empty
	 * URL or a failed download leaves the view as it is.
	 */
	public void download(final String url, final ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// THREAD_POOL_EXECUTOR lets several downloads run at once, rather than one after another
		// on AsyncTask's default serial executor.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... args) {
				try {
					InputStream input = new URL(url).openStream();
					// decodeStream returns null for data that is not an image, and onPostExecute
					// treats that like a failed download.
					Bitmap bitmap = BitmapFactory.decodeStream(input);
					input.close();
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
