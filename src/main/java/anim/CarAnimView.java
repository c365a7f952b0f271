package anim;

import com.app.hero.ui.webview.WebViewController;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/**
 * Plays a car's entrance in a container: the car image (a local file) drives across the container
 * at a given height. Modes: 1 preview in the car shop (its play button shows while idle), 2 a web
 * page's car effect, 3 a user's car entering the room (shown over the banner panel).
 */
public class CarAnimView {
    private static final long DRIVE_MS = 3000;

    private final Activity activity;
    private final ViewGroup container;
    private final ViewGroup banner;
    private final int mode;
    private final ImageView playButton;
    private ImageView carView;
    private ObjectAnimator running;
    private WebViewController.WebViewCallback listener;

    public CarAnimView(Activity activity, ViewGroup container, int mode, ImageView playButton) {
        this(activity, container, null, mode, playButton);
    }

    public CarAnimView(Activity activity, ViewGroup container, ViewGroup banner, int mode, ImageView playButton) {
        this.activity = activity;
        this.container = container;
        this.banner = banner;
        this.mode = mode;
        this.playButton = playButton;
    }

    private static Bitmap load(String car) {
        if (car == null) return null;
        File file = new File(car);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * Drives the car whose image file is car across the container at y, taking durationMs (or the
     * default when 0 or less). Returns whether it started.
     */
    public boolean play(String car, int y, int durationMs) {
        Bitmap bitmap = load(car);
        if (bitmap == null || container == null || activity.isFinishing()) return false;
        stop();
        carView = new ImageView(activity);
        carView.setImageBitmap(bitmap);
        carView.setY(y);
        container.addView(carView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int width = container.getWidth() > 0 ? container.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        drive(carView, width, bitmap.getWidth(), durationMs > 0 ? durationMs : DRIVE_MS);
        if (playButton != null) playButton.setVisibility(View.GONE);
        if (banner != null) banner.setVisibility(View.VISIBLE);
        return true;
    }

    /** Drives the car carId into the room across a screen of width width, at y. */
    public void show(String carId, int width, int y) {
        Bitmap bitmap = load(carId);
        if (bitmap == null || container == null || activity.isFinishing()) return;
        stop();
        carView = new ImageView(activity);
        carView.setImageBitmap(bitmap);
        carView.setY(y);
        container.addView(carView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (banner != null) banner.setVisibility(View.VISIBLE);
        drive(carView, width, bitmap.getWidth(), DRIVE_MS);
    }

    private void drive(View view, int width, int carWidth, long durationMs) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, width, -carWidth);
        animator.setDuration(durationMs);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (running == animation) {
                    finish();
                    // The web page that started the car is told the effect is over.
                    if (listener != null) listener.onRefresh();
                }
            }
        });
        running = animator;
        animator.start();
    }

    private void finish() {
        running = null;
        if (carView != null && container != null) container.removeView(carView);
        carView = null;
        if (banner != null && mode == 3) banner.setVisibility(View.GONE);
        if (playButton != null) playButton.setVisibility(View.VISIBLE);
    }

    /** The web page host told when a car has driven across (mode 2). */
    public void setListener(WebViewController.WebViewCallback listener) {
        this.listener = listener;
    }

    /** Stops the car now and clears it from the container. */
    public void stop() {
        ObjectAnimator animator = running;
        running = null;
        if (animator != null) animator.cancel();
        finish();
    }
}
