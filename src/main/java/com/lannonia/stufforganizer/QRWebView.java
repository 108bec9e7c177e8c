/*
 * Shows a printable page of numbered QR labels in a WebView that the code builds in memory. For
 * each number, qrPng encodes its text with ZXing into a 200 by 200 matrix, paints the matrix into
 * a bitmap, compresses it to PNG and encodes it in base 64. The result is set inline as a data
 * URI, with the number written under the image.
 */
package com.lannonia.stufforganizer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

/**
 * A page of numberOfQR QR labels to print, numbered from lastCount + 1, each code holding its
 * number and printed with it.
 */
public class QRWebView extends ActionBarActivity {

    /**
     * The width and height in pixels of each QR image.
     */
    static final int QR_SIZE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        // Both extras default to 0, so an intent without numberOfQR gives an empty page.
        int numberOfQR = getIntent().getIntExtra("numberOfQR", 0);
        int lastCount = getIntent().getIntExtra("lastCount", 0);
        StringBuilder html = new StringBuilder("<html><body>");
        // With lastCount 10 and numberOfQR 3, the labels are 11, 12 and 13.
        for (int number = lastCount + 1; number <= lastCount + numberOfQR; number++) {
            html.append("<div style=\"display:inline-block;text-align:center;margin:8px\">")
                    .append("<img src=\"data:image/png;base64,").append(qrPng(number))
                    .append("\"/><br/>").append(number).append("</div>");
        }
        html.append("</body></html>");
        // No base URL is needed, because every image is inline data and nothing loads from the
        // network or from files.
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }

    /**
     * The QR code of the number as PNG data in base 64.
     */
    static String qrPng(int number) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(Integer.toString(number),
                    BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // BitMatrix.get takes x first, and the array is row by row at y * 200 + x. Set
                    // modules become opaque black and the rest opaque white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP keeps the base 64 text on one line, so the data URI inside the src attribute
            // has no line breaks.
            return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        } catch (WriterException e) {
            // Rethrown unchecked, so the encoding error fails the screen instead of being ignored.
            throw new IllegalStateException(e);
        }
    }
}
