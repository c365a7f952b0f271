/*
 * Shows the backgrounds as a three-column grid of image cells loaded with Glide, marking the one
 * whose url equals backgroundFrontUrl. When no list is handed in, the grid starts empty and
 * loadChatBackgrounds fills items from a background thread. That method replaces the list and
 * refreshes the adapter on the main thread. A tap goes through choose, which writes the url to the
 * store chosen by backgroundType, sets the result and closes the screen.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.context.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.chat.ChatBackgroundStore;
import app.chorus.download.UserSession;
import app.api.ChatManager;
import app.chat.model.ChatBgList;
import app.gift2.ChatBgItem;
import app.util.Prefs;

/**
 * Picks a chat background from the list it is handed ("backgroundList"), or else from the chat
 * server's background list (ChatManager.getChatBgList). backgroundType says
 * where the pick goes: 0 the live room's chat ("chatBackgroundUrl" preference, the caller
 * refreshes on its result), 1 every chat, 2 the chat with chatUserId, 3 the family chat
 * chatFamilyId. The result is RESULT_OK with the boolean extra "result" (stored or not).
 */
public class ChooseBackgroundImageActivity extends BaseActivity {

    private int backgroundType;
    private String frontUrl;
    /**
     * Read by the adapter on the main thread and only ever replaced as a whole, either from the
     * intent or by the main-thread callback in loadChatBackgrounds.
     */
    private ArrayList<ChatBgItem> items = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any value other than 0, 2 or 3, including this default of 1, ends in the every-chat
        // branch of choose.
        backgroundType = intent.getIntExtra("backgroundType", 1);
        frontUrl = intent.getStringExtra("backgroundFrontUrl");
        Object list = intent.getSerializableExtra("backgroundList");
        if (list instanceof ArrayList) {
            items = (ArrayList<ChatBgItem>) list;
        }
        RecyclerView grid = new RecyclerView(this);
        grid.setBackgroundColor(Color.BLACK);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new BackgroundAdapter());
        setContentView(grid);
        // A handed-in list, even an empty one, skips the server request.
        if (!(list instanceof ArrayList)) {
            loadChatBackgrounds(grid);
        }
    }

    private void loadChatBackgrounds(RecyclerView grid) {
        new Thread(() -> {
            ChatBgList list = null;
            try {
                list = ChatManager.getInstance().getChatBgList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed or empty response becomes an empty list, so the grid shows nothing rather
            // than failing.
            ArrayList<ChatBgItem> loaded = list != null && list.items != null ? list.items : new ArrayList<ChatBgItem>();
            runOnUiThread(() -> {
                items = loaded;
                grid.getAdapter().notifyDataSetChanged();
            });
        }).start();
    }

    private void choose(ChatBgItem item) {
        String url = item.imageUrl;
        String userId = UserSession.getInstance().getUserId();
        // A null url writes nothing but still closes with RESULT_OK and result false.
        boolean stored = url != null;
        if (stored) {
            if (backgroundType == 0) {
                Prefs.putString(this, "chatBackgroundUrl", url);
            } else if (backgroundType == 2) {
                ChatBackgroundStore.setUserPairBackground(userId, getIntent().getStringExtra("chatUserId"), url);
            } else if (backgroundType == 3) {
                ChatBackgroundStore.setGroupChatBackground(userId, getIntent().getStringExtra("chatFamilyId"), url);
            } else {
                ChatBackgroundStore.setUserChatBackground(userId, url);
            }
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("result", stored));
        finish();
    }

    private class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(ChooseBackgroundImageActivity.this);
            // Cells are a third of the grid's width and 16:9 tall, e.g. a grid 1080 px wide gives
            // cells 360 px wide and 640 px tall.
            int size = parent.getWidth() / 3;
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size * 16 / 9));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 2 dp of padding lets the background colour show around the image, which is what
            // forms the frame.
            int pad = (int) (2 * getResources().getDisplayMetrics().density);
            image.setPadding(pad, pad, pad, pad);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatBgItem item = items.get(position);
            ImageView image = (ImageView) holder.itemView;
            // The background in use is framed.
            image.setBackgroundColor(item.imageUrl != null && item.imageUrl.equals(frontUrl) ? Color.YELLOW : Color.TRANSPARENT);
            Glide.with(image).load(item.imageUrl).into(image);
            // The listener is set on every bind, so a recycled cell always picks the item it shows
            // now.
            image.setOnClickListener(v -> choose(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
