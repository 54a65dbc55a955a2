/*
 * Encodes a URL with zxing's QRCodeWriter into a bit matrix sized from a fixed density-independent
 * width, paints every set module in the foreground colour and the rest in the background colour,
 * and puts the resulting ARGB bitmap on the given view.
 */
package com.lansano.otpublishers.headless.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lansano.otpublishers.headless.cmp.ui.ColorHelper;

/**
 * QR codes, drawn with zxing.
 */
public final class OTQRCodeUtils {
    private static final int SIZE_DP = 120;

    private OTQRCodeUtils() { }

    /**
     * Shows the URL as a QR code: dark modules in the foreground colour (black by default) on the
     * background colour (white by default).
     */
    public static void setQrCodeImage(String url, Context context, @Nullable String backgroundColor,
            @Nullable String foregroundColor, ImageView imageView) throws WriterException {
        // The dp size becomes pixels through the screen density and is truncated: at density 1.5
        // it is 180, at 2.0 it is 240.
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
        // A WriterException leaves the view unchanged.
        BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size);
        int background = ColorHelper.parseOrDefault(Color.WHITE, backgroundColor);
        int foreground = ColorHelper.parseOrDefault(Color.BLACK, foregroundColor);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: with width 240, module (5, 2) lands at index 485.
                pixels[y * width + x] = matrix.get(x, y) ? foreground : background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        imageView.setImageBitmap(bitmap);
    }
}
