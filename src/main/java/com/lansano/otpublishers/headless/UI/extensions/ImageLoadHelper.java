package com.lansano.otpublishers.headless.UI.extensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from its URL off the main thread into a view that shows the placeholder meanwhile.
 */
public final class ImageLoadHelper {
    private ImageLoadHelper() { }

    /**
     * Shows the placeholder, then fetches the proxy URL when there is one, else the URL, within the
     * timeout (ms). The image replaces the placeholder on the main thread; on failure it stays.
     */
    public static void loadImage(int placeholder, int timeout, ImageView imageView, @Nullable String proxyUrl,
            @Nullable String url, String tag) {
        imageView.setImageResource(placeholder);
        String source = proxyUrl != null ? proxyUrl : url;
        if (source == null || source.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                if (bitmap == null) {
                    OTLogger.error(tag, "Not an image: " + source);
                    return;
                }
                imageView.post(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                OTLogger.error(tag, "Image load failed for " + source + ": " + e);
            }
        }, tag + "-image").start();
    }
}
