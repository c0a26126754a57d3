/*
 * Downloads an image on a new background thread for each request and posts the decoded bitmap to
 * the main thread. There it is shown only if the ImageView's tag still equals the URL.
 */
package com.bridetra.platform.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 后台下载图片; 视图的 tag 仍是这个地址时才显示
 */
public class ImageLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadImage(final String url, final BaseAdapter adapter, final ImageView view) {
        display(url, view);
    }

    public void display(final String url, final ImageView view) {
        if (url == null || url.length() == 0) {
            return;
        }
        // Tagging before the thread starts lets a recycled view that has been rebound to another
        // URL ignore this stale download.
        view.setTag(url);
        new Thread() {
            public void run() {
                try {
                    InputStream is = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // Views may only be touched on the main thread, so the result is posted
                    // through the main-looper handler.
                    handler.post(new Runnable() {
                        public void run() {
                            if (bitmap != null && url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures are only logged, and the view keeps whatever image it had.
                    DkLogger.getLogger("ImageLoader").e("load " + url + ": " + e);
                }
            }
        }.start();
    }
}
