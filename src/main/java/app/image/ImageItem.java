package app.image;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.Serializable;

import common.BitmapLoader;

/**
 * 图片实体
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient Bitmap bitmap;
	
	public boolean selected = false;

	public String url;
	/** The picture's file on the device, once it is saved or picked. */
	public String path;

	/**
	 * Loads on first call and caches the result. After an IOException it returns null, and the
	 * next call tries again.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			try {
				bitmap = BitmapLoader.loadBitmap(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
