/*
 * Shows a black full-screen ViewPager of chat images. Each page is an ImageView that Glide fills
 * from sourceOf, and a tap on it closes the activity. The adapter reads the images field, so
 * onCreate fills that field before setting the adapter. Once the pager has been laid out,
 * growFromThumbnail scales and moves it from the thumbnail's rectangle to full size. finish turns
 * off the window transition, so the pager closes at once.
 */
package com.app.hero.ui.live;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.context.BaseActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import app.gift2.ImageSpec;
import app.network.UrlConfig;

/**
 * Full-screen pager over the image messages of a private chat. Extras: "images" (the image
 * messages), "position" (the one shown first) and the clicked thumbnail's screen bounds
 * ("locationX", "locationY", "width", "height"), from which the pager grows when it opens.
 * A tap on an image closes the screen.
 */
public class LivePrivateChatPhotoActivity extends BaseActivity {

    /** When false, clicking a chat image opens no preview. */
    public static boolean previewEnabled = true;

    /**
     * Read by the adapter on every call, so it must not be null once the adapter is set.
     */
    private ArrayList<ImageSpec> images;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = (ArrayList<ImageSpec>) getIntent().getSerializableExtra("images");
        // A missing extra gives an empty list, so getCount returns 0 instead of failing.
        if (images == null) {
            images = new ArrayList<>();
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
        pager.setAdapter(new PhotoAdapter());
        // Jumps without a scroll animation, and ViewPager clamps a position outside the item range
        // to the nearest item.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        // Posted so the pager has a size when the animation is computed. Before layout, getWidth
        // and getHeight are 0 and growFromThumbnail returns without animating.
        pager.post(() -> growFromThumbnail(pager));
    }

    private void growFromThumbnail(View pager) {
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        // With no thumbnail size, or no pager size to divide by, the pager just appears at full
        // size.
        if (width <= 0 || height <= 0 || pager.getWidth() == 0 || pager.getHeight() == 0) {
            return;
        }
        int[] origin = new int[2];
        pager.getLocationOnScreen(origin);
        // Turns the thumbnail's screen position into the pager's own coordinates. A thumbnail at
        // (100, 400) with the pager at (0, 72) starts the pager at an offset of (100, 328).
        float fromX = getIntent().getIntExtra("locationX", 0) - origin[0];
        float fromY = getIntent().getIntExtra("locationY", 0) - origin[1];
        AnimationSet set = new AnimationSet(true);
        // Starting scale is thumbnail size over pager size: a 270 px thumbnail on a 1080 px pager
        // starts at 0.25. The pivot is the top-left corner, so after scaling, the translation puts
        // that corner on the thumbnail's.
        set.addAnimation(new ScaleAnimation((float) width / pager.getWidth(), 1f,
                (float) height / pager.getHeight(), 1f));
        set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
        set.setDuration(250);
        pager.startAnimation(set);
    }

    /** The local file of a sent or cached image when it exists, else its address on the chat picture server. */
    private static Object sourceOf(ImageSpec image) {
        // The gradientEnd path is used only when a file exists there.
        if (image.gradientEnd != null && new File(image.gradientEnd).exists()) {
            return new File(image.gradientEnd);
        }
        String url = image.shadowColor;
        // An address that UrlConfig.isHttpUrl rejects is treated as relative and prefixed with
        // picChatUrl. A null shadowColor is passed to Glide as null.
        if (url != null && !UrlConfig.isHttpUrl(url)) {
            url = UrlConfig.getInstance().picChatUrl + url;
        }
        return url;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that no exit animation plays.
        overridePendingTransition(0, 0);
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setOnClickListener(v -> finish());
            // Glide.with(view) ties the load to the view, so a page that leaves the pager does not
            // keep its request.
            Glide.with(view).load(sourceOf(images.get(position))).into(view);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key is its ImageView itself, the object returned by instantiateItem.
            return view == object;
        }
    }
}
