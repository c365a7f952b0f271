/*
 * Renders text as a QR code bitmap: ZXing encodes the UTF-8 content into a square bit matrix,
 * which is copied pixel by pixel into an opaque ARGB_8888 Android bitmap.
 */
package app.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class QrCodeBitmap {

   
    public static Bitmap createQrBitmap(String content, int reqWidth) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        
        BitMatrix matrix = new MultiFormatWriter().encode(
                content, BarcodeFormat.QR_CODE, reqWidth, reqWidth, hints
        );

   
        // The bitmap takes its size from the matrix, not from reqWidth. Pixels are stored row by
        // row at index y times width plus x; set modules become opaque black and the rest opaque
        // white.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {

            for (int x = 0; x < matrixWidth; x++) {

                if (matrix.get(x, y)) {

                    pixels[y * matrixWidth + x] = 0xff000000;

                } else {

                    pixels[y * matrixWidth + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

}
