/*
 * Downloads one image off the main thread for NotificationReceiver: execute(url) fetches it with
 * MyFirebaseMessagingService.getBitmapFromURL and hands the bitmap (null when the download or
 * decoding failed) to the listener on the main thread.
 */
package com.fensaria.mjstar31;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    public interface OnImageDownloadedListener {
        void onImageDownloaded(Bitmap bitmap);
    }

    private final OnImageDownloadedListener listener;

    public DownloadImageTask(OnImageDownloadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return MyFirebaseMessagingService.getBitmapFromURL(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onImageDownloaded(bitmap);
    }
}
