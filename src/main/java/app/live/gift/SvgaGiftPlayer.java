/*
 * Plays one SVGA gift animation in a new view added to the container. play sizes the view to the
 * screen, or for animation type 4 to the giftFrame rectangle, picks the scale type from
 * LiveManager's info for the gift id, and starts a single loop. On finish the view is hidden and
 * cleared and handed to the listener in msg.obj, with the gift time in arg1. Missing inputs call
 * the listener with nulls at once.
 */
package app.live.gift;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import model.GiftInfo;
import app.gift2.GiftMessage;
import app.live.LiveManager;
import svga.AnimCallback;
import svga.SvgaDrawable;
import app.util.AppUtils;
import app.util.Logger;

import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.view.SvgaAnimaView;

import java.util.Arrays;

/**
 * 管理 SVGA 礼物动画播放、参数设置和回调
 */
public class SvgaGiftPlayer {

    private Activity activity;
    private RelativeLayout container;
    private SvgaDrawable drawable;
    private GiftMessage giftInfo;
    private OnSvgaFinishedListener listener;

    public SvgaGiftPlayer(Activity activity, RelativeLayout container, SvgaDrawable drawable, GiftMessage giftInfo) {
        this.activity = activity;
        this.container = container;
        this.drawable = drawable;
        this.giftInfo = giftInfo;
    }

    public void play(final OnSvgaFinishedListener onSvgaFinishedListener) {
        this.listener = onSvgaFinishedListener;

        if (activity == null || container == null || drawable == null || giftInfo == null) {
            if (onSvgaFinishedListener != null)
                onSvgaFinishedListener.onAnimFinished(null, null);
            return;
        }

        int screenWidth = ScreenAdapter.screenWidth;
        int screenHeight = ScreenAdapter.screenHeight;

        final SvgaAnimaView visualGiftSvgaView = new SvgaAnimaView(activity);
        RelativeLayout.LayoutParams svgaLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        svgaLayoutParams.leftMargin = 0;
        svgaLayoutParams.topMargin = 0;

        // With an unknown screen size the view stays WRAP_CONTENT.
        if (screenHeight != 0 && screenWidth != 0) {
            svgaLayoutParams.width = screenWidth;
            svgaLayoutParams.height = screenHeight;
        }

        // 解析 giftFrame 参数（中心x,中心y,宽,高 的屏幕比例）
        if (giftInfo.getGiftAnimType() == 4 && giftInfo.giftFrame != null) {
            String[] rect = giftInfo.giftFrame.split(",");
            Logger.kLog("rect:" + Arrays.toString(rect));
            // Fewer than four parts are ignored, and any parts after the fourth go unused.
            if (rect.length >= 4) {
                try {
                    // All four values are parsed before any assignment, so a bad number leaves the
                    // full-screen size in place.
                    float left = Float.parseFloat(rect[0]);
                    float top = Float.parseFloat(rect[1]);
                    float width = Float.parseFloat(rect[2]);
                    float height = Float.parseFloat(rect[3]);

                    // Example: on a 1080×1920 screen, 0.5,0.5,0.4,0.25 gives 432×480 with margins
                    // 540−216=324 and 960−240=720.
                    svgaLayoutParams.width = (int) (screenWidth * width);
                    svgaLayoutParams.height = (int) (screenHeight * height);
                    svgaLayoutParams.leftMargin = (int) (screenWidth * left) - svgaLayoutParams.width / 2;
                    svgaLayoutParams.topMargin = (int) (screenHeight * top) - svgaLayoutParams.height / 2;
                } catch (Exception e) {
                    Logger.kLog("解析giftFrame出错: " + e.getMessage());
                }
            }
        }

        visualGiftSvgaView.setLayoutParams(svgaLayoutParams);
        visualGiftSvgaView.setLoops(1);
        visualGiftSvgaView.setClearsAfterStop(true);
        visualGiftSvgaView.setHeartType(false);

        // 设置回调处理
        visualGiftSvgaView.setCallback(new AnimCallback() {
            @Override
            public void onStep(int frames, double percent) {
            }

            @Override
            public void onFinished() {
                visualGiftSvgaView.setVisibility(View.GONE);
                visualGiftSvgaView.clear();
                Message msg = Message.obtain();
                msg.obj = visualGiftSvgaView;
                // arg1 carries the gift time as parsed by AppUtils.parseIntOrZero.
                msg.arg1 = AppUtils.parseIntOrZero(giftInfo.getGiftTime());
                if (onSvgaFinishedListener != null) onSvgaFinishedListener.onAnimFinished(msg, giftInfo);
            }

            // A cancel only clears the view; the view stays attached and the listener is not
            // called.
            @Override
            public void onCancel() {
                visualGiftSvgaView.clear();
            }

            @Override
            public void onPause() {
            }
        });

        // 设置缩放类型
        GiftInfo song = null;
        if (giftInfo != null && giftInfo.getGiftId() != null)
            song = LiveManager.getInstance().getSongInfo(giftInfo.getGiftId());

        // A giftBuyType of 1 gives CENTER_CROP and any other positive value gives FIT_CENTER; no
        // info, or a value of 0 or less, falls back to CENTER_CROP. The choice is set on both the
        // drawable and the view.
        if (song != null && song.giftBuyType > 0) {
            drawable.setScaleType(song.giftBuyType == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            visualGiftSvgaView.setScaleType(song.giftBuyType == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        } else {
            drawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
            visualGiftSvgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        visualGiftSvgaView.setImageDrawable(drawable);
        // The tag links the view back to this player.
        visualGiftSvgaView.setTag(this);

        container.addView(visualGiftSvgaView);
        visualGiftSvgaView.start();
    }

    /**
     * Matches by gift id; any null gives false.
     */
    public boolean isForGift(String giftID) {
        return giftID != null && giftInfo != null && giftInfo.getGiftId() != null && giftID.equals(giftInfo.getGiftId());
    }
}
