package chatadapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import app.chorus.download.UserSession;
import app.gift2.ImageSpec;
import app.network.UrlConfig;

/**
 * Rows of a private chat in a live room. A message is an {@link ImageSpec}: sender id in
 * colorHex, type in fontSize (4 text, 7 voice, 8 image), text in fontName, voice seconds in
 * strokeWidth, image size in marginLeft/marginTop, local file in gradientEnd, server file name in
 * shadowColor. The current user's messages sit on the right, the other user's on the left with
 * their avatar.
 */
public class MessageAdapter extends BaseAdapter {

    public interface OnImageClickListener {
        void onImageClick(ImageView v, int position);

        /** A voice message was tapped. */
        void onAvatarResolved(ImageSpec message, int posn);

        void onUserSpaceOpen(String id);

        /** The voice playing changed to s (null when none); flag when the rows must show it. */
        void onMessageUpdated(String s, boolean flag);
    }

    /** Local file of the voice now playing, set by the screen together with inputChanged. */
    public String pendingInput;
    /** pendingInput changed since the rows were last refreshed. */
    public boolean inputChanged;

    private final Activity activity;
    private ArrayList<ImageSpec> messages;
    private OnImageClickListener listener;
    private String otherHeadUrl;
    private String otherUserId;
    private String playingPath;

    public MessageAdapter(Activity activity, ListView listView, ArrayList<ImageSpec> messages, OnImageClickListener listener) {
        this.activity = activity;
        this.messages = messages;
        this.listener = listener;
    }

    public void setUserInfo(String headUrl, String userId) {
        this.otherHeadUrl = headUrl;
        this.otherUserId = userId;
    }

    public void setMessages(ArrayList<ImageSpec> messages) {
        this.messages = messages;
    }

    /** Image loading waits while the list flings. */
    public void setScrollState(int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            Glide.with(activity).pauseRequests();
        } else {
            Glide.with(activity).resumeRequests();
        }
    }

    public void release() {
        listener = null;
        messages = null;
        if (!activity.isDestroyed()) {
            Glide.with(activity).resumeRequests();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (inputChanged) {
            playingPath = pendingInput;
            inputChanged = false;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public ImageSpec getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageSpec message = getItem(position);
        boolean mine = message.colorHex != null && message.colorHex.equals(UserSession.getInstance().getUserId());
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(activity);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(mine ? Gravity.END : Gravity.START);
        if (!mine) {
            int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
            ImageView avatar = new ImageView(activity);
            Glide.with(activity).load(otherHeadUrl).placeholder(R.drawable.user_default_icon).into(avatar);
            avatar.setOnClickListener(v -> {
                if (listener != null) listener.onUserSpaceOpen(otherUserId);
            });
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
        }

        View content;
        if (message.fontSize == 8) {
            float[] size = message.scaleToLimit(new float[]{message.marginLeft, message.marginTop});
            final ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new LinearLayout.LayoutParams(Math.max((int) size[0], padding * 4), Math.max((int) size[1], padding * 4)));
            Glide.with(activity).load(imageSource(message)).into(image);
            image.setOnClickListener(v -> {
                if (listener != null) listener.onImageClick(image, position);
            });
            content = image;
        } else if (message.fontSize == 7) {
            TextView voice = new TextView(activity);
            boolean playing = message.gradientEnd != null && message.gradientEnd.equals(playingPath);
            voice.setText((playing ? "\u25a0 " : "\u25b6 ") + message.strokeWidth + "\"");
            voice.setOnClickListener(v -> {
                if (listener != null) listener.onAvatarResolved(message, position);
            });
            content = voice;
        } else {
            TextView text = new TextView(activity);
            text.setText(message.fontName);
            content = text;
        }
        content.setPadding(padding, padding / 2, padding, padding / 2);
        content.setBackgroundColor(mine ? Color.rgb(0xd6, 0xf0, 0xd0) : Color.WHITE);
        row.addView(content);
        return row;
    }

    /** The image's local file when it is there, else its address on the chat picture server. */
    private static Object imageSource(ImageSpec message) {
        if (message.gradientEnd != null && new File(message.gradientEnd).exists()) {
            return new File(message.gradientEnd);
        }
        String url = message.shadowColor;
        if (url != null && !UrlConfig.isHttpUrl(url)) {
            url = UrlConfig.getInstance().picChatUrl + url;
        }
        return url;
    }
}
