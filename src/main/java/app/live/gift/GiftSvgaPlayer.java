/*
 * Plays one SvgaDrawable in one or more SvgaAnimaView copies laid over a RelativeLayout. play()
 * checks its inputs and draws a separate "x N" badge bitmap for a multi-count non-heart gift. It
 * sizes each copy from GiftInfo or the SVGA video size, and takes positions from heartPositions in
 * heart mode or from randomPositions otherwise. Every copy shares the one SvgaDrawable. When a
 * copy finishes, it hides itself, sends the GiftPlayListener a Message holding the view and the
 * parsed gift time, and posts removal of its badge view, if any. Heart mode first stops and
 * removes SvgaAnimaViews already playing in the container.
 */
package app.live.gift;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.view.SvgaAnimaView;

import java.util.ArrayList;
import java.util.Random;

import display.DisplayContextHelper;
import app.gift2.GiftMessage;
import model.GiftInfo;
import svga.AnimCallback;
import svga.SvgaDrawable;
import app.util.AppUtils;
import app.util.BitmapLoader;
import util.Logger;

public class GiftSvgaPlayer {

    /**
     * Indices into the heart point list that set the order copies are added to the container, and
     * so their stacking. Each index must be below xOffsets.length. Heart mode shows order.length
     * copies.
     */
    private final int[] order = new int[]{

    };

    /**
     * Heart-shape offsets, scaled by defScale and by the container-to-screen ratio before dipToPx.
     * yOffsets is read at the same index, so it needs at least as many entries.
     */
    private final int[] xOffsets = new int[]{

    };
    private final int[] yOffsets = new int[]{

    };

    private Activity activity;
    private RelativeLayout container;
    private SvgaDrawable player;
    private GiftMessage gift;
    private boolean heartType;
    private GiftInfo giftConfig;


    private GiftPlayListener listener;

    public GiftSvgaPlayer(Activity activity, RelativeLayout container, SvgaDrawable player, GiftMessage gift, boolean heartType, GiftInfo giftConfig) {
        this.activity = activity;
        this.container = container;
        this.player = player;
        this.gift = gift;
        this.heartType = heartType;
        this.giftConfig = giftConfig;
    }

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
     * Like GiftPopupAnimator.randomPositions, it returns min(randomCount, 20) points with up to
     * three tries each for 30dp spacing. Here each candidate is also pulled back so it ends inside
     * the container. The spacing test runs on the candidate before that pull-back.
     */
    private ArrayList<Point> randomPositions(int randomCount, int width, int height) {
        int containerWidth;
        if (container.getWidth() > 0) {
            containerWidth = container.getWidth();
        } else {
            containerWidth = ScreenAdapter.screenWidth;
        }

        int containerHeight;
        if (container.getHeight() > 0) {
            containerHeight = container.getHeight();
        } else {
            containerHeight = ScreenAdapter.screenHeight;
        }

        ArrayList<Point> positions = new ArrayList<>();
        int marginLeft = AppUtils.dipToPx(HeroApplication.getInstance(), 5);
        int randomX = containerWidth - width;
        int marginTop = 0;
        int randomY = containerHeight - height - 0;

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

                    int distance2 = (int) Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));

                    if (distance2 < distance) {
                        isRandom = false;
                        break;
                    }
                }

                // Example at density 3: containerWidth 1080 and width 400 give randomX 680. A
                // candidate x of 15 + 679 = 694 would end at 1094, so it is moved to 680, flush
                // with the right edge.
                if (p.x + width > containerWidth) {
                    p.x = randomX;
                }
                // Same pull-back vertically, so the copy's bottom edge lands on the container's
                // bottom.
                if (p.y + height > marginTop + containerHeight) {
                    p.y = marginTop + containerHeight - height;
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
     * Builds the heart points, then shifts the whole set as one block. scale is the smaller of the
     * two container-to-screen ratios, so a full-screen container gives 1.
     */
    private ArrayList<Point> heartPositions(int width, int height, float defScale) {

        int containerWidth;
        if (container.getWidth() > 0) {
            containerWidth = container.getWidth();
        } else {
            containerWidth = ScreenAdapter.screenWidth;
        }

        int containerHeight;
        if (container.getHeight() > 0) {
            containerHeight = container.getHeight();
        } else {
            containerHeight = ScreenAdapter.screenHeight;
        }

        ArrayList<Point> positions = new ArrayList<>();

        float minX = ScreenAdapter.screenWidth;
        float minY = ScreenAdapter.screenHeight;
        float maxX = 0;

        float maxWidth = ScreenAdapter.screenWidth;
        float maxHeight = ScreenAdapter.screenHeight;

        float scale = Math.min(containerWidth / maxWidth, containerHeight / maxHeight);

        for (int i = 0; i < xOffsets.length; i++) {
            int px = AppUtils.dipToPx(activity, xOffsets[i] * defScale * scale);
            if (px < minX) {
                minX = px;
            }
            if (px > maxX) {
                maxX = px;
            }

            int py = AppUtils.dipToPx(activity, yOffsets[i] * defScale * scale);
            if (py < minY) {
                minY = py;
            }

            Point p = new Point(px, py);
            positions.add(p);
        }

        // shift the shape horizontally into the container and keep it below the top edge
        float addX = (containerWidth - maxX - width + minX) / 2;
        // Centres the shape's span (maxX minus minX, plus one gift width) in the container, then
        // turns that margin into an offset for the leftmost point. Example: container 1080, minX
        // 100, maxX 700, width 200 gives (1080-700-200+100)/2 = 140, minus 100 gives 40, so the
        // copies span 140 to 940.
        if (addX != minX) {
            addX = addX - minX;
        }
        // Only a point above the top edge causes a vertical shift, and it moves the topmost point
        // to 0. Otherwise y stays as computed.
        float addY = minY < 0 ? 0 - minY : 0;

        // Points are shifted in place as they are picked, so a repeated index adds the same Point
        // twice and shifts it twice.
        ArrayList<Point> orderPositions = new ArrayList<>();
        for (int i = 0; i < order.length; i++) {
            Point p = positions.get(order[i]);
            p.x = (int) (p.x + addX);
            p.y = (int) (p.y + addY);
            orderPositions.add(p);
        }

        return orderPositions;
    }


    /**
     * Returns 0 to |n|-1, or 0 to 99 when n is 0. Math.abs(Integer.MIN_VALUE) stays negative and
     * takes the same fallback.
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
     * Stores the listener field before anything else. Without an activity, container, player or
     * gift, it ends at once with onEnd(null, null) and plays nothing.
     */
    public void play(final GiftPlayListener listener) {
        this.listener = listener;
        if (activity == null || container == null || player == null || gift == null) {
            if (listener != null) {
                listener.onEnd(null, null);
            }
            return;
        }


        Bitmap xBitmap = null;
        int xBitmapWidth = 0;
        int xBitmapHeight = 60;
        int count = AppUtils.parseIntOrZero(gift.getGiftCount());
        int giftWidth = 0;
        int giftHeight = 0;
        if (giftConfig != null) {
            giftWidth = giftConfig.svgaWidth;
            giftHeight = giftConfig.svgaHeight;
        }
        // A count above 1 outside heart mode gets a separate badge bitmap 60px tall. The x sign
        // sits at (0,13) sized 31x40, then digits start at x 28, each scaled to 60px tall and
        // overlapping by 4px. Width is 28 plus each digit's width minus 4; for example, count 12
        // with 40px-wide digits gives 28 + 36 + 36 = 100.
        if (count > 1 && !heartType) {

            ArrayList<Bitmap> numberBitmapList = new ArrayList<>();

            String str = count + "";
            xBitmapWidth = 28;
            for (int i = 0; i < str.length(); i++) {
                String number = str.substring(i, i + 1);

                Bitmap numberBitmap = loadNumberBitmap(number, 1f);
                numberBitmapList.add(numberBitmap);

                // Keeps the digit's aspect ratio at 60px tall. For example, a 50x75 image becomes
                // round(60 / 75 * 50) = 40 wide.
                int width = Math.round((float) xBitmapHeight / numberBitmap.getHeight() * numberBitmap.getWidth());

                xBitmapWidth += width - 4;
            }

            Bitmap xQuantityBitmap = BitmapLoader.loadScaledBitmap(R.drawable.ktv_gift_anim_num_x, 1.0f);

            // 创建一张新的背景图
            xBitmap = Bitmap.createBitmap(xBitmapWidth, xBitmapHeight,
                    xQuantityBitmap.getConfig());

            Canvas canvas = new Canvas(xBitmap);

            int xWidth = 31;
            int xHeight = 40;
            int padding = 0;
            int xX = padding;
            int xY = 13;
            Rect xRect = new Rect(xX, xY, xX + xWidth,
                    xY + xHeight);
            canvas.drawBitmap(xQuantityBitmap, null, xRect, null);

            int totalWidth = 28;
            for (Bitmap bitmap : numberBitmapList) {

                int width = Math.round((float) xBitmapHeight / bitmap.getHeight() * bitmap.getWidth());

                Rect rect = new Rect(totalWidth, 0, totalWidth + width,
                        60);
                canvas.drawBitmap(bitmap, null, rect, null);

                totalWidth = totalWidth - 4 + width;
            }

            // The count now lives in the badge, so a single copy is played.
            count = 1;
        }

        int width;
        int height;
        Logger.kLog("giftSize svga server " + giftWidth + "*" + giftHeight);
        // Size comes from GiftInfo when both values are positive. Otherwise it comes from the
        // SVGA's video size, or is 500x500 when the drawable has no video item.
        if (giftWidth > 0 && giftHeight > 0) {
            width = giftWidth;
            height = giftHeight;
        } else {
            double w = 500;
            double h = 500;
            if (player.getVideoItem() != null) {
                h = player.getVideoItem().getVideoSize().getVideoHeight();
                w = player.getVideoItem().getVideoSize().getVideoWidth();
            }

            width = (int) (w);
            height = (int) (h);

            Logger.kLog(width + "*" + height);

        }

        // Both sides are halved by shifting (500 becomes 250, 301 becomes 150) and then converted
        // by DisplayContextHelper.toPx.
        width = DisplayContextHelper.toPx(activity, width >> 1);
        height = DisplayContextHelper.toPx(activity, height >> 1);

        // count only feeds randomPositions. In heart mode the number of copies comes from
        // order.length inside heartPositions.
        if (heartType) {
            count = xOffsets.length;
        } else {
            if (count > 40) {
                count = 40;
            }
        }

        ArrayList<Point> positions;

        if (heartType) {
            positions = heartPositions(width, height, 0.7f);
        } else {
            // The badge starts 24px inside the gift's right edge, so random placement reserves
            // width plus badge width minus 24, keeping both inside the container.
            if (xBitmap != null && xBitmapWidth > 0) {
                positions = randomPositions(count, width + xBitmapWidth - 24, height);
            } else {
                positions = randomPositions(count, width, height);
            }
        }

        // Clears a previous heart show: each playing SvgaAnimaView is stopped and removed, and i--
        // revisits the index the next child shifted into. Views that are not playing are left in
        // place.
        if (heartType) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child == null || !(child instanceof SvgaAnimaView)) {
                    continue;
                }


                SvgaAnimaView animaView = (SvgaAnimaView) child;
                if (animaView.isPlaying()) {
                    animaView.stop();

                    container.removeView(animaView);
                    i--;
                }
            }
        }

        for (int i = 0; i < positions.size(); i++) {
            Point p = positions.get(i);
            if (p == null) {
                continue;
            }

            // The badge view is added before the animation view, so RelativeLayout draws the
            // animation on top of it. Its left edge is 24px inside the gift's right edge, and its
            // top is 13px above the gift's vertical centre.
            ImageView xImageView = null;
            if (xBitmap != null && xBitmapWidth > 0) {
                xImageView = new ImageView(activity);
                xImageView.setImageBitmap(xBitmap);
                RelativeLayout.LayoutParams xParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                xParams.leftMargin = p.x + width - 24;
                xParams.topMargin = p.y + height / 2 - 13;
                xParams.width = xBitmapWidth;
                xParams.height = xBitmapHeight;
                xImageView.setLayoutParams(xParams);

                container.addView(xImageView);

            }
            // Effectively final copy, so the callback below can capture it.
            ImageView finalXImageView = xImageView;

            final SvgaAnimaView animaView = new SvgaAnimaView(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = p.x;
            params.topMargin = p.y;
            // When either side is 0, WRAP_CONTENT stays.
            if (height != 0 && width != 0) {
                params.width = width;
                params.height = height;
            }
            Logger.kLog(p.x + "" + p.y + "" + width + "" + height);
            animaView.setLayoutParams(params);
            animaView.setLoops(1);
            animaView.setClearsAfterStop(true);
            animaView.setHeartType(heartType);
            // scaleMode 1 means CENTER_CROP. Any other positive value, and 0 or less, means
            // FIT_CENTER. The shared player is given the same type on every pass.
            if (giftConfig != null && giftConfig.scaleMode > 0) {

                player.setScaleType(giftConfig.scaleMode == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                animaView.setScaleType(giftConfig.scaleMode == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            } else {
                player.setScaleType(ImageView.ScaleType.FIT_CENTER);
                animaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            animaView.setCallback(new AnimCallback() {
                private void removeCountView(ImageView finalXImageView) {
                    if (finalXImageView != null && container != null) {
                        container.removeView(finalXImageView);
                    }
                }

                @Override
                public void onFinished() {

                    // The view is hidden and stopped but left in the container. The listener
                    // receives it as msg.obj, with the parsed gift time in msg.arg1.
                    animaView.setVisibility(View.GONE);
                    animaView.stop();


                    Message msg = Message.obtain();
                    msg.obj = animaView;
                    msg.arg1 = AppUtils.parseIntOrZero(gift.getGiftTime());

                    if (listener != null) {
                        listener.onEnd(msg, gift);
                    }

                    // Badge removal is posted to the container's message queue, so it runs after
                    // this callback returns.
                    container.post(() -> removeCountView(finalXImageView));
                }

                @Override
                public void onStep(int i, double v) {
                }

                @Override
                public void onCancel() {
                    animaView.stop();
                }

                @Override
                public void onPause() {
                }
            });

            // For a lit heart show, the last copy added (drawn on top) gets 0.8 alpha and the rest
            // get 0.4.
            if (gift.getGiftAnimHaveLight() == 1 && heartType) {


                if (i == positions.size() - 1) {
                    animaView.setAlpha(0.8f);
                } else {
                    animaView.setAlpha(0.4f);
                }
            }
            // All copies share this one drawable instance.
            animaView.setImageDrawable(player);

            container.addView(animaView);

            animaView.start();
        }
    }

}
