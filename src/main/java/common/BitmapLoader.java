package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.network.UrlConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads a picture from its address: a file path on the device or a web address. */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    public static Bitmap loadBitmap(String url) throws IOException {
        if (url == null) {
            throw new IOException("no address");
        }
        try (InputStream in = url.startsWith("/") ? new FileInputStream(url) : new URL(UrlConfig.withServer(url)).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not a picture: " + url);
            }
            return bitmap;
        }
    }
}
