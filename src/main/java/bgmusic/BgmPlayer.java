package bgmusic;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.util.Prefs;

/**
 * The room's chat background: the picture chosen for the chat (preference "chatBackgroundUrl")
 * shown behind the chat list, which sits offset below the room's top area. The down arrow folds the
 * room info away so the chat and its background fill the screen, and unfolds it again.
 */
public class BgmPlayer {
    private static final String KEY_CHAT_BACKGROUND = "chatBackgroundUrl";

    private ImageView background;
    private View roomInfoLayout;
    private View chatPanel;
    private View chatContainer;
    private View bannerPanel;
    private ImageView foldIcon;
    private int offset;
    private boolean folded;

    public void bindViews(ImageView background, View roomInfoLayout, View chatPanel,
                          View chatContainer, View bannerPanel, ImageView foldIcon) {
        this.background = background;
        this.roomInfoLayout = roomInfoLayout;
        this.chatPanel = chatPanel;
        this.chatContainer = chatContainer;
        this.bannerPanel = bannerPanel;
        this.foldIcon = foldIcon;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void init() {
        if (foldIcon != null) {
            foldIcon.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    /** Shows the chat background saved last. */
    public void refresh() {
        if (background == null) {
            return;
        }
        String url = Prefs.getString(KEY_CHAT_BACKGROUND, null);
        if (url == null || url.length() == 0) {
            background.setImageDrawable(null);
        } else {
            Glide.with(background).load(url).into(background);
        }
    }

    public boolean isBgmView(View view) {
        return view != null && (view == foldIcon || view == chatContainer || view == bannerPanel);
    }

    /** A tap on the down arrow folds or unfolds the room info above the chat. */
    public boolean onBgmTouch(View view, MotionEvent event) {
        if (view == foldIcon && event.getAction() == MotionEvent.ACTION_UP) {
            folded = !folded;
            if (roomInfoLayout != null) {
                roomInfoLayout.setVisibility(folded ? View.GONE : View.VISIBLE);
            }
            if (chatPanel != null) {
                chatPanel.setPadding(0, folded ? 0 : offset, 0, 0);
            }
            foldIcon.setRotation(folded ? 180f : 0f);
            return true;
        }
        return false;
    }

    public void release() {
        if (background != null) {
            background.setImageDrawable(null);
        }
        background = null;
        roomInfoLayout = null;
        chatPanel = null;
        chatContainer = null;
        bannerPanel = null;
        foldIcon = null;
    }
}
