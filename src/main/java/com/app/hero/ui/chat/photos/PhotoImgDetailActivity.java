package com.app.hero.ui.chat.photos;

import app.network.HttpClientUtil;
import app.util.BitmapLoader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.hero.ui.context.BaseActivity;

/**
 * One picture of a chat shown over the whole screen; extra "url" is a local path or a web
 * address. A tap closes it.
 */
public class PhotoImgDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The view is set before the url check, so a blank url briefly shows a black screen before
        // it closes.
        setContentView(image);
        final String url = getIntent().getStringExtra("url");
        // A null or blank url has nothing to show.
        if (url == null || url.trim().length() <= 0) {
            finish();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = url.startsWith("http://") || url.startsWith("https://")
                            ? new HttpClientUtil().downloadBitmap(url) : BitmapLoader.loadBitmap(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the screen closed during loading or the image could not be
                        // read; the view then stays black.
                        if (!destroyed && result != null) {
                            image.setImageBitmap(result);
                        }
                    }
                });
            }
        }.start();
    }
}
