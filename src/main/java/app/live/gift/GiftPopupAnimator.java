/*
 * Fills a RelativeLayout with copies of one gift bitmap and animates each copy in and then out.
 * play() checks its inputs and picks the copy size: the svga size from GiftInfo, or else the
 * bitmap size scaled. It may bake an "x N" quantity badge into the bitmap. It then takes positions
 * from the offset tables in heart mode, or at random otherwise. Each copy's ImageView runs
 * playEnterAnimation, whose end starts playExit, whose end calls hideLayout, which hides the copy
 * and reports it to the PopupListener with anchorIndex and tag. width and height are read once in
 * the constructor and drive placement and toScreenX/toScreenY.
 */
package app.live.gift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;
import java.util.Random;

import model.GiftInfo;
import app.util.AppUtils;
import app.util.BitmapLoader;
import util.Logger;

public class GiftPopupAnimator {

  /**
   * Heart-mode x table. fixedPositions reads yOffsets at the same index, so yOffsets needs at
   * least as many entries. Heart mode shows one copy per entry.
   */
  private final int[] xOffsets = new int[]{

    };
    private final int[] yOffsets = new int[]{

    };

    private BaseActivity activity;
    private RelativeLayout container;
    private Bitmap giftBitmap;
    private int count;
    private int anchorIndex;
    private boolean heart;
    private PopupListener listener;
    private boolean addTime;
    private String tag;
    private GiftInfo giftConfig;

    /**
     * Placement area, fixed at construction, so a later resize of the container is not picked up.
     */
    private final int width, height;

    public GiftPopupAnimator(BaseActivity activity, RelativeLayout container, Bitmap giftBitmap,
                             int count, int anchorIndex, boolean heart, boolean addTime, String tag, GiftInfo giftInfo) {
        this.activity = activity;
        this.container = container;
        this.giftBitmap = giftBitmap;
        this.count = count;
        this.anchorIndex = anchorIndex;
        this.heart = heart;
        this.giftConfig = giftInfo;

        this.addTime = addTime;
        this.tag = tag;

        // A container that has not been laid out reports 0, so the screen size is used for that
        // dimension instead.
        this.width = this.container.getWidth() > 0 ? this.container.getWidth() : ScreenAdapter.screenWidth;
        this.height = this.container.getHeight() > 0 ? this.container.getHeight() : ScreenAdapter.screenHeight;
    }

    /**
     * Maps a one-digit string to its scaled number drawable. Integer.parseInt throws on a
     * non-numeric string, and any value outside 0 to 9 gives null. play() only passes single
     * characters of a count above 1, so just 0 to 9 arrive here.
     */
    private Bitmap loadNumberBitmap(String number, float scale) {
        Bitmap bitmap = null;
        switch (Integer.parseInt(number)) {
            case 0:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_0, scale);
                break;
            case 1:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_1, scale);
                break;
            case 2:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_2, scale);
                break;
            case 3:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_3, scale);
                break;
            case 4:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_4, scale);
                break;
            case 5:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_5, scale);
                break;
            case 6:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_6, scale);
                break;
            case 7:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_7, scale);
                break;
            case 8:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_8, scale);
                break;
            case 9:
                bitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_9, scale);
                break;
        }
        return bitmap;
    }

    /**
     * Returns exactly min(randomCount, 20) points. Each point gets up to three random tries to
     * land at least 30dp from every point already chosen. The third try is kept even if it is
     * closer, so the list never comes up short.
     */
    private ArrayList<Point> randomPositions(int randomCount, int giftWidth, int giftHeight) {
        ArrayList<Point> positions = new ArrayList<Point>();

        int containerHeight = height;


        // Horizontal range that keeps the left edge within width minus giftWidth. If the gift is
        // wider than the area, the negative result is made positive inside randomInt.
        int randomX = (width - (giftWidth));
        int marginLeft = AppUtils.dipToPx(HeroApplication.getInstance(), 5);
        int randomY = (containerHeight - (giftHeight));
        int marginTop = 0;

        int distance = AppUtils.dipToPx(HeroApplication.getInstance(), 30);

        for (int i = 0; i < randomCount && i < 20; i++) {
            for (int j = 0; j < 3; j++) {
                boolean isRandom = true;

                Point p = new Point();
                p.x = marginLeft + randomInt(randomX);
                p.y = marginTop + randomInt(randomY);

                for (int k = 0; k < positions.size(); k++) {
                    Point p2 = positions.get(k);

                    int distanceX = Math.abs(p.x - p2.x);
                    int distanceY = Math.abs(p.y - p2.y);

                    // Straight-line gap, truncated to int. For example, dx 18 and dy 24 give 30,
                    // which passes when distance is 30px (30dp at density 1), because the test is
                    // strictly less than.
                    int distance2 = (int) Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));

                    if (distance2 < distance) {
                        isRandom = false;
                        break;
                    }
                }

                if (isRandom) {
                    positions.add(p);
                    break;
                } else if (j == 2) {
                    positions.add(p);
                    break;
                }
            }
        }

        return positions;
    }

    /**
     * Makes one point per xOffsets entry. Each table value (x minus 11 first) goes through
     * toScreenX/toScreenY, and then half the gift size is subtracted, so the table gives the
     * gift's centre rather than its top-left corner.
     */
    private ArrayList<Point> fixedPositions(int giftWidth, int giftHeight) {
        ArrayList<Point> positions = new ArrayList<Point>();

        final int margin_top = 0;

        for (int i = 0; i < xOffsets.length; i++) {
            int x = toScreenX(xOffsets[i] - 11);
            x = x - giftWidth / 2;
            int y = toScreenY(yOffsets[i]);
            y = y - giftHeight / 2 - margin_top;


            Point p = new Point(x, y);
            positions.add(p);
        }

        return positions;
    }


    /**
     * Returns 0 to |n|-1, or 0 to 99 when n is 0. Math.abs(Integer.MIN_VALUE) stays negative, so
     * that value takes the same fallback.
     */
    private int randomInt(int n) {
        Random random = new Random();
        n = Math.abs(n);
        if (n <= 0) {
            return random.nextInt(100);
        }
        return random.nextInt(n);
    }

    /**
     * Starts the scale-in on one copy. If the animation resource fails to load, it returns without
     * starting anything, so that copy never exits and hideLayout is not reached for it.
     */
    private void playEnterAnimation(final ImageView giftIv, final LinearLayout layout,
                                    final int anchorIndex, final boolean heart) {
        Animation enterAnimation;
        try {
            enterAnimation = AnimationUtils.loadAnimation(
                    HeroApplication.getInstance(), R.anim.anim_scale_enter);
            if (enterAnimation == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } catch (Throwable ex) {
            return;
        }

		enterAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The exit step runs only while the activity is alive. Otherwise the chain stops
				// here and the listener hears nothing for this copy.
				if (activity != null && !activity.destroyed
						&& !activity.isFinishing()) {
					activity.runOnUiThread(
							() -> {
								playExit(heart, layout, anchorIndex, giftIv);
							}
					);
				}
			}
		});

        giftIv.startAnimation(enterAnimation);
    }

    /**
     * Picks the exit animation: addTime takes priority over heart, and scale-exit is the default.
     * The animation's end hands the copy to hideLayout.
     */
    private void playExit(boolean heart, LinearLayout layout, int anchorIndex, ImageView ivSmall) {
        Animation exitAnimation;
        if (addTime) {
            exitAnimation = AnimationUtils.loadAnimation(HeroApplication.getInstance(),
                                                         R.anim.anim_live_gift_of_chall_addtime);
        } else if (heart) {
            exitAnimation = AnimationUtils.loadAnimation(HeroApplication.getInstance(),
                    R.anim.anim_alpha_exit);
        } else {
            exitAnimation = AnimationUtils.loadAnimation(HeroApplication.getInstance(),
                    R.anim.anim_scale_exit);
        }

		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (activity != null && !activity.destroyed
						&& !activity.isFinishing()) {
					activity.runOnUiThread(
							() -> {
								hideLayout(layout, anchorIndex);
							}
					);
				}
			}
		});

        if (activity != null && !activity.destroyed) {
            ivSmall.startAnimation(exitAnimation);
        }
    }

    /**
     * The layout is made GONE but stays in the container. The listener gets it as msg.obj, with
     * anchorIndex in msg.arg1 and this instance's tag. Message.obtain draws from Android's shared
     * message pool.
     */
    private void hideLayout(LinearLayout layout, int anchorIndex) {
        layout.setVisibility(View.GONE);

        Message msg = Message.obtain();
        msg.obj = layout;
        msg.arg1 = anchorIndex;

        if (listener != null) {
            listener.onEnd(msg, tag);
        }
    }

    /**
     * Stores the listener first, because hideLayout reads the field later. A missing container,
     * bitmap or activity, or a count of zero or less, ends at once with onEnd(null, null).
     */
    public void play(PopupListener listener) {
        this.listener = listener;
        if (container == null || giftBitmap == null || count <= 0 || activity == null) {
            if (listener != null) {
                listener.onEnd(null, null);
            }
            return;
        }

        int width = 0;
        int height = 0;

        if (giftConfig != null && giftConfig.svgaWidth > 0 && giftConfig.svgaHeight > 0) {
          width = giftConfig.svgaWidth;
          height = giftConfig.svgaHeight;
          // For several non-heart gifts, the count is drawn into one wider bitmap. The gift fills
          // 0..width, the x sign sits at width-24 from height/2 down, and the digits follow from
          // width+4, each scaled to 60px tall and overlapping by 4px. Example: width 100 and count
          // 25 with 40px-wide digits give 112, then minus 4 plus 40 twice, so 184px total, with
          // the digits starting at 104.
          if (count > 1 && !this.heart) {
            int xHeight = height / 2;
            int xBitmapWidth = 0;
            int marginLeft = 12;
            ArrayList<Bitmap> list = new ArrayList();
            String str = count + "";
            xBitmapWidth = width + marginLeft;

            for (int i = 0; i < str.length(); i++) {
              String number = str.substring(i, i + 1);
              Bitmap numberBitmap = loadNumberBitmap(number, 1.0f);
              list.add(numberBitmap);
              int width2 = Math.round((float) 60 / (float) numberBitmap.getHeight()
                  * (float) numberBitmap.getWidth());
              xBitmapWidth = xBitmapWidth - 4 + width2;
            }


            Bitmap quantityBitmap = giftBitmap;
            Bitmap xQuantityBitmap = Bitmap.createBitmap(xBitmapWidth, height, quantityBitmap.getConfig());

            Canvas canvas = new Canvas(xQuantityBitmap);
            canvas.drawBitmap(quantityBitmap, null, new Rect(0, 0, width, height), null);
            int xHeight2 = 40;
            int padding = 24;
            int xX = width - padding;
            int xY = xHeight;
            canvas.drawBitmap(BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_x, 1.0f), null, new Rect(xX, xY, xX + 31, xY + xHeight2), null);

            int totalWidth = xX + 28;
            for (Bitmap bitmap : list) {
              int width2 = Math.round((float) 60 / (float) bitmap.getHeight()
                  * (float) bitmap.getWidth());
              int y = xHeight - 13;
              canvas.drawBitmap(bitmap, null, new Rect(totalWidth, y, totalWidth + width2, y + 60), null);
              totalWidth = totalWidth - 4 + width2;
            }

            // The field is replaced by the composite and count becomes 1, so a single copy of the
            // badged image is shown. A second play() on this instance starts from the composite.
            giftBitmap = xQuantityBitmap;
            count = 1;
            width = xBitmapWidth;
          }
          Logger.kLog("giftSize server" + width + "*" + height);
        } else {
            width = 0;
            height = 0;
        }

        // Fallback size when GiftInfo gives none: the bitmap size times 0.8 (0.65 when wider than
        // 200px) times ScreenAdapter.getScale(). For example, 300px wide at scale 1.5 gives (int)
        // 292.5 = 292.
        if (width <= 0 || height <= 0) {
            float scale = 0.8f;
            if (giftBitmap.getWidth() > 200) {
                scale = 0.65f;
            }
            width = (int) (giftBitmap.getWidth() * scale * ScreenAdapter.getScale());
            height = (int) (giftBitmap.getHeight() * scale * ScreenAdapter.getScale());
            Logger.getInstance().debugLog(scale + "" + width + "" + height);
            Logger.kLog("giftSize def" + width + "*" + height);
        }


        // Heart mode ignores count and shows one copy per offset entry. Random mode is capped at
        // 40 here and again at 20 inside randomPositions.
        if (heart) {
          count = xOffsets.length;
        } else {
            if (count > 40) {
                count = 40;
            }
        }

        ArrayList<Point> positions;
        if (heart) {
            positions = fixedPositions(width, height);
        } else {
            positions = randomPositions(count, width, height);
        }

        for (int i = 0; i < positions.size(); i++) {
            Point p = positions.get(i);
            if (p == null) {
                continue;
            }

            LayoutInflater mInflater = LayoutInflater.from(HeroApplication.getInstance());
            // The layout is inflated without a parent, so the RelativeLayout params set below
            // decide where the copy sits, with the margins as its top-left corner.
            LinearLayout layout = (LinearLayout) mInflater.inflate(
                    R.layout.live_gift_anim_layout, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = p.x;
            params.topMargin = p.y;
            layout.setLayoutParams(params);
            container.addView(layout);

            ImageView giftIv = (ImageView) layout.findViewById(R.id.giftIv);
            // A computed size of 0 (for example, a 1px bitmap times 0.8) leaves the ImageView's
            // own layout size in place.
            if (height != 0 && width != 0) {
                giftIv.getLayoutParams().width = width;
                giftIv.getLayoutParams().height = height;
            }
            giftIv.setImageBitmap(giftBitmap);

            playEnterAnimation(giftIv, layout, anchorIndex, heart);
        }
    }


    /**
     * Converts a design x through ScreenAdapter, then rescales from screen width to this area's
     * width. An area half the screen wide halves the result.
     */
    int toScreenX(int x) {
        return (int) (ScreenAdapter.toScreenX(x) * 1.0f * width / ScreenAdapter.screenWidth);
    }

    /**
     * Same as toScreenX, using heights.
     */
    int toScreenY(int y) {
        return (int) (ScreenAdapter.toScreenY(y) * 1.0f * height / ScreenAdapter.screenHeight);
    }
}
