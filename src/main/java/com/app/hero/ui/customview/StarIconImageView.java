/*
 * Draws a square badge in one of four numbered states, using red artwork when colorType is "1" and
 * blue otherwise. Callers store data with setData, then call setState, which lays out the title
 * and level text, decodes or composes the bitmaps for that state, and starts or stops the
 * animation. onDraw then paints from those cached bitmaps. State 2 shows a bottom-up slice of the
 * over image sized by setProgress. State 3 pulses a composite bitmap through a scale matrix
 * updated on a background HandlerThread, which asks for redraws by messaging invalidateHandler.
 */
package com.app.hero.ui.customview;

import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.TextLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;

public class StarIconImageView extends View {

    /**
     * State number that runs the pulsing animation; setState and onAttachedToWindow compare
     * against it.
     */
    private final int animatingState;
	private boolean animating;
	/**
	 * Scale factors used one per frame in turn; at frameIntervalMs of 300, a full cycle of four
	 * frames lasts 1.2 seconds.
	 */
	private final float[] scaleFrames;
	private final int frameIntervalMs;
	private int state;
	private int frameIndex;
	private final int defaultValue;

	private int size;
	private int textBaselineY;
	private int levelBaselineY;
	private int lineHeight;

	private String levelText;
	private String colorType;
	private String title;
	private String iconUrl;
	private String[] lines;
	
	private Rect srcRect;
    private Rect dstRect;
    /**
     * Written by the animation thread and read by onDraw on the UI thread, hence volatile; each
     * frame assigns a new Matrix instead of changing the one being drawn.
     */
    private volatile Matrix overlayMatrix;
    private Paint paint;
    private Bitmap defaultBitmap;
    private Bitmap overBitmap;
	private Bitmap iconBitmap;
	private Bitmap frameBitmap;
	private Bitmap maskBitmap;
	private Bitmap compositeBitmap;
	private Handler animHandler;
    private Runnable animRunnable;
    private Handler invalidateHandler;

	public StarIconImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Text sizes are set before initPaint runs, because initPaint reads primaryTextSize.
		primaryTextSize = (int) (18 * ScreenAdapter.getScale());
		secondaryTextSize = (int) (21 * ScreenAdapter.getScale());
        defaultValue = -1;
        animatingState = 3;
        scaleFrames = new float[] { 1.0f, 1.04f, 1.0f, 0.97f };
        frameIntervalMs = 300;
        
		animating = false;
	
		state = 1;
		frameIndex = 0;
		size = 0;
		textBaselineY = 0;
		levelBaselineY = 0;
		lineHeight = 0;
		levelText =  null;
		colorType = null;
		title = null;
		iconUrl = null;
		lines = null;
		
		srcRect = null;
		dstRect = null;
		overlayMatrix = null;
		paint = null;
        defaultBitmap = null;
        overBitmap = null;
		frameBitmap = null;
		iconBitmap = null;
		maskBitmap = null;
		compositeBitmap = null;
		
		animHandler = null;
		animRunnable = new Runnable() {
			public void run() {
				Handler handler = animHandler;
				if (!animating || handler == null) {
					return;
				}
				float fs = scaleFrames[frameIndex % scaleFrames.length];
				frameIndex++;
				Matrix matrix = new Matrix();
				// Translating by half the size lost to scaling keeps the pulse centred: with size
				// 200 and factor 1.04 the scaled image is 208 wide, so it shifts by (200 - 208) /
				// 2 = -4 on each axis.
				matrix.preTranslate((size - (float)size * fs) / 2, (size - (float)size * fs) / 2);
				matrix.preScale(fs, fs);
				overlayMatrix = matrix;
				// This runs on the animation thread, so the redraw request goes through
				// invalidateHandler; the runnable then reschedules itself until animating is
				// cleared or the handler is dropped.
				invalidateHandler.sendEmptyMessage(0);
				handler.postDelayed(this, frameIntervalMs);
			}
		};
		// Handler bound to the looper of the thread that constructs the view; each message it gets
		// triggers postInvalidate.
		invalidateHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
			public boolean handleMessage(Message itemMessage) {
				postInvalidate();
				return false;
			}
		}).get());
		initPaint();
	}

	private void loadStateBitmaps() {
		// New rects start empty, so no part of the over image is drawn until setProgress sets
		// them; setProgress also needs these rects to exist, so this method must run first.
		srcRect = new Rect();
		dstRect = new Rect();
		if ("1".equals(colorType)) {
			if (defaultBitmap == null) {
				// A decoded bitmap is kept and reused; changing colorType later does not replace
				// one that is already loaded.
				defaultBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_red_default, size, size);
			} 

			if (overBitmap == null) {
				overBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_red_over, size, size);
			}
		} else {
			if (defaultBitmap == null) {
				defaultBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_blue_default, size, size);
			} 

			if (overBitmap == null) {
				overBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_blue_over, size, size);
			}
		}

	}

	private void loadDefaultBitmap() {

		if ("1".equals(colorType)) {
			if (defaultBitmap == null) {
				defaultBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_red_default, size, size);
			} 
		} else {
			if (defaultBitmap == null) {
				defaultBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_blue_default, size, size);
			} 
		}
	}

	/**
	 * layoutText runs first so text positions match the current size and title. Exceptions are
	 * printed and swallowed, so a bitmap that failed to load stays null, and onDraw skips it.
	 */
	private void updateContent() {
		try {
			layoutText();
			if (state == 1) {
				loadDefaultBitmap();
			} else if (state == 2) {
				loadStateBitmaps();
			} else if (state == 4) {
				buildIconFrame();
			} else if (state == 3) {
				buildOverlayBitmap();
			}
		} catch (Exception itemException) {
			itemException.printStackTrace();
		}
	}

	private void buildIconFrame() {
		try {
			if ("1".equals(colorType)) {
				if (frameBitmap == null) {
					frameBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_red_frame,size, size);
				}
			} else {
				if (frameBitmap == null) {
					frameBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_blue_frame,size, size);
				}
			}

			// The mask is the over artwork, and its opaque area decides where the icon shows.
			if (maskBitmap == null) {
				maskBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_blue_over,size, size);
			}
			// Uses the icon cached on disk for iconUrl, and falls back to the default user icon
			// when that file can't be decoded.
			Bitmap iconBlitmap = BitmapLoader.decodeFile(DataCache.CacheKeys.getImagePathByUrl(iconUrl));
			if (iconBlitmap == null) {
				iconBlitmap = BitmapLoader.decodeResource(R.drawable.user_default_icon);
			}
			iconBlitmap = Bitmap.createScaledBitmap(iconBlitmap, size, size,true);
			int w = size;
			int h = size;
			iconBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
			Canvas canvas = new Canvas(iconBitmap);  
			canvas.translate(0, 0);  
			// Drawing into a separate layer makes SRC_IN combine the icon with the mask alone. The
			// icon is kept only where the mask is opaque, then the frame is drawn normally on top
			// and the layer is merged back.
			int sc = canvas.saveLayer(0, 0,w ,h , null); 

			int padding = size / 11;  
			Paint paint = new Paint();  
			paint.setAntiAlias(true);  
			paint.setFilterBitmap(true);  
			paint.setDither(true);  
			canvas.drawBitmap(maskBitmap, 0, 0, paint);  
			// 设置Xfermode  
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
			canvas.drawBitmap(iconBlitmap, 0, 0, paint);  
			// 还原Xfermode  
			paint.setXfermode(null);  
			canvas.drawBitmap(frameBitmap, 0, 0, paint);  
			canvas.restoreToCount(sc); 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void buildOverlayBitmap() {
		// Starts with an identity matrix, so the composite draws unscaled until the first
		// animation frame replaces it.
		overlayMatrix = new Matrix();

		if ("1".equals(colorType)) {
			if (overBitmap == null) {
				overBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_red_over, size, size);
			}
		} else {
			if (overBitmap == null) {
				overBitmap = BitmapLoader.decodeScaledResource(R.drawable.star_talent_blue_over, size, size);
			}
		}

		// The labels are drawn into the composite, so they pulse with the artwork rather than
		// being drawn separately in onDraw.
		compositeBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(compositeBitmap);
		canvas.drawBitmap(overBitmap, 0, 0, null);
		drawLabels(canvas);
	}

	
	private final int primaryTextSize;
	private final int secondaryTextSize;
	private void drawLabels(Canvas canvas) {
		paint.setTextSize(primaryTextSize);
		// A null or single-line split draws the whole title on one line. When the title splits
		// into more than two lines, only two are shown: the second is cut to its first two
		// characters (or one, if it has two or fewer) plus an ellipsis. Each string is centred
		// horizontally at (size - width) / 2.
		if (lines == null || lines.length == 1) {
			canvas.drawText(title, (size - TextLayout.measureTextWidth(title, primaryTextSize)) / 2, textBaselineY, paint);
		} else {
			canvas.drawText(lines[0], (size - TextLayout.measureTextWidth(lines[0], primaryTextSize)) / 2, textBaselineY, paint);
			if (lines.length > 2) {
				String textInfo = null;
				if (lines[1].length() > 2) {
					textInfo = lines[1].substring(0, 2) + "...";
				} else {
					textInfo = lines[1].substring(0, 1) + "...";
				}
				canvas.drawText(textInfo, (size - TextLayout.measureTextWidth(textInfo, primaryTextSize)) / 2, textBaselineY + lineHeight, paint);
			} else {
				canvas.drawText(lines[1], (size - TextLayout.measureTextWidth(lines[1], primaryTextSize)) / 2, textBaselineY + lineHeight, paint);
			}
		}
		paint.setTextSize(secondaryTextSize);
		// The level number uses the larger secondary size and sits on its own baseline below the
		// title.
		canvas.drawText(levelText, (size - TextLayout.measureTextWidth(levelText, secondaryTextSize)) / 2, levelBaselineY, paint);
    }

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(primaryTextSize);
		paint.setShadowLayer(1, 0, 0, 0xAA000000);
	}

	private void layoutText() {
		this.lineHeight = TextLayout.getTextHeight(primaryTextSize);
		// Title lines are wrapped to half the view's width.
		lines = TextLayout.splitTextLines(title, primaryTextSize, size * 1/2);
		int lineNum = 1;
		if (lines != null && lines.length != 1) {
			lineNum += 1;
		} 

		// title lines plus the level line
		int totalTextHeight = 0;
		// The text block's height is (title lines + level line) times lineHeight plus a 3-pixel
		// gap. For example, two title lines at lineHeight 20 give 3 * 20 + 3 = 63, and with size
		// 200 the block starts (200 - 63) / 2 = 68 pixels down before the baseline offset is
		// added.
		totalTextHeight = (lineNum + 1) * (this.lineHeight) + 3;
		textBaselineY = (size - totalTextHeight) / 2 + TextLayout.getTextBaseline(this.lineHeight, primaryTextSize) + this.lineHeight/2;

		// The level baseline sits below all title lines plus the same 3-pixel gap.
		levelBaselineY = textBaselineY + lineNum * (this.lineHeight) + 3;
	}
	
	/**
	 * The thread is created when none is running. Removing pending callbacks first stops repeated calls
	 * from running two frame loops.
	 */
	private void startAnimation() {
		animating = true;
	
		frameIndex = 0;
		if (animHandler == null) {
			HandlerThread animThread = new HandlerThread("myThread");
			animThread.start();
			animHandler = new Handler(animThread.getLooper());
		}
		animHandler.removeCallbacks(animRunnable);
		animHandler.post(animRunnable);
	}

	private void stopAnimation() {
		animating = false;
		if (animHandler != null) {
			animHandler.removeCallbacks(animRunnable);
			// Quitting the looper ends the background thread; clearing the handler makes the next
			// startAnimation create a new thread.
			animHandler.getLooper().quit();
			animHandler = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching stops the animation, so reattaching while in the animating state starts it
		// again.
		if (state == animatingState) {
			startAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// States 1 and 2 draw their labels on every frame, while 3 and 4 draw only their prebuilt
		// bitmaps; any other state value draws nothing.
		switch (state) {
			case 1 :
				if (defaultBitmap != null) {
					canvas.drawBitmap(defaultBitmap, 0f, 0f, null);
				}
				drawLabels(canvas);
				break;
			case 2 :
				if (defaultBitmap != null) {
					canvas.drawBitmap(this.defaultBitmap, 0f, 0f, null);
				}
				if (overBitmap != null) {
					canvas.drawBitmap(overBitmap, srcRect, dstRect, null);
				}
				drawLabels(canvas);
				break;
			case 3 :
				if (this.compositeBitmap == null) {
					break;
				}
				canvas.drawBitmap(compositeBitmap, this.overlayMatrix, paint);
				break;
			case 4 :
				if (this.iconBitmap == null) {
					break;
				}
				canvas.drawBitmap(iconBitmap, 0f, 0f, null);
		}
	}
	

	/**
	 * Only stores the values; nothing is decoded or laid out until setState is called, so call
	 * setState after changing data.
	 */
	public void setData(String title,int level,String iconUrl,String colorType,int size) {
		this.title =title;
		this.levelText = level +"";
		this.iconUrl = iconUrl;
		this.colorType = colorType;
		this.size = size;
	}
	
	public void setState(int newState) {
		state = newState;
		updateContent();
		// Each state change either starts or stops the animation, so leaving the animating state
		// shuts down its thread.
		if (state == animatingState) {
			startAnimation();
		} else {
			stopAnimation();
		}
		postInvalidate();
	}
	
	public void setProgress(int newProgress) {
		// Progress is measured against 20000 as full height. With size 200, progress 10000 gives
		// height 100, so the lower half of the over image shows; values above 20000 are clamped to
		// size.
		int height = (int)((double)newProgress *1.0 / (double)20000 * size);
		if (height > size) {
			height = size;
		}
        // The same rect serves as source and destination because the over bitmap is decoded at
        // size by size, so the slice is drawn in place.
        srcRect.set(0, size - height, size, size);
        dstRect.set(0, size - height, size, size);
		invalidateHandler.sendEmptyMessage(0);
	}
	
	public void refresh() {
		// Only state 4 is rebuilt, which picks up an icon file that may have reached the disk
		// since the last build.
		if (state == 4) {
			buildIconFrame();
		}
		postInvalidate();
	}

	public int getState() {
		return state;
	}
}
