/*
 * Shows a list of album photos as full-screen pages that can be swiped. launch puts the list and
 * the start index into the intent, and onCreate reads them back and clamps the index. onCreate
 * then builds a black frame holding a ViewPager with a counter text on top, and keeps the counter
 * in step with the selected page. PhotoAdapter makes one ImageView per page when the pager asks
 * for it, loads it with Glide, and removes it when the pager drops the page.
 */
package com.app.hero.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import model.AlbumPhoto;

/**
 * Album pictures over the whole screen, one page each, opened at the tapped one. The counter shows
 * "n/total"; a tap on a picture closes the browser.
 */
public class AlbumPictureBrowserActivity extends BaseActivity {
    /**
     * Set once in onCreate from the intent and read by the adapter and the counter, so it must be
     * non-empty before the pager gets its adapter.
     */
    private ArrayList<AlbumPhoto> photos;
    private TextView counterView;

    /**
     * The thumbnails' screen bounds, the owner flag and id, and the calling screen's code are taken
     * as the callers give them; this browser shows the pictures alone and reads none of them.
     */
    public static void launch(Activity activity, ArrayList<AlbumPhoto> photos, ArrayList<Rect> rects, int index,
            boolean canEdit, String userId, int from) {
        // Only the photo list and the index travel in the intent; the list goes in as a
        // Serializable, which onCreate reads back with getSerializableExtra.
        Intent intent = new Intent(activity, AlbumPictureBrowserActivity.class);
        intent.putExtra("photos", photos);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast relies on launch having put an ArrayList of AlbumPhoto under
        // "photos".
        photos = (ArrayList<AlbumPhoto>) getIntent().getSerializableExtra("photos");
        // With no photos the adapter and the counter have nothing to show, so the screen closes at
        // once.
        if (photos == null || photos.isEmpty()) {
            finish();
            return;
        }
        // Clamps the start index into 0..size-1: with 3 photos, an index of 5 becomes 2 and -1
        // becomes 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), photos.size() - 1));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PhotoAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        counterView = new TextView(this);
        counterView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // 24dp converted to pixels, so at density 2.0 the counter sits 48px below the top.
        counterParams.topMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(counterView, counterParams);
        setContentView(root);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        // Jumps without the scroll animation so the tapped picture shows straight away.
        pager.setCurrentItem(index, false);
        // When the index equals the pager's current item (0), setCurrentItem reports no page
        // change, so the counter is set here as well.
        showCounter(index);
    }

    private void showCounter(int position) {
        counterView.setText((position + 1) + "/" + photos.size());
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(AlbumPictureBrowserActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A tap anywhere on a page closes the whole browser.
            image.setOnClickListener(v -> finish());
            // The placeholder shows until Glide has loaded the image from the photo's URL.
            Glide.with(AlbumPictureBrowserActivity.this).load(photos.get(position).getUrl())
                    .placeholder(R.drawable.song_default_icon).into(image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view the pager no longer keeps, matching the addView in instantiateItem.
            container.removeView((View) object);
        }
    }
}
