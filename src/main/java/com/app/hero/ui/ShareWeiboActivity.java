package com.app.hero.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.FamilyApi;
import app.api.ServerApi;
import app.chorus.download.UserSession;
import app.util.AppUtils;
import app.util.MessageHelper;
import model.ApiResult;

import com.app.hero.ui.context.BaseActivity;

/**
 * Where a work, room, album or link is posted inside the app: the user edits the text and posts
 * it to the talent square, or, for a family share (familyShareOrReply 1), to the family square.
 * shareType and shareMode are set by ShareManager just before it opens this screen.
 */
public class ShareWeiboActivity extends BaseActivity {
    /** What is shared: 1 a recording, 2 a K-song contest entry, 6 a star song, 7 the family square,
     * 100/102 an online work, 103 a live room, 104 an album. */
    public static int shareType = 0;
    /** How: 6 inside the app, 7 to the K-song contest. */
    public static int shareMode = 0;
    /** Set once a share went through; the screen that opened this one clears it when it shows the result. */
    public static boolean shareCompleted = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(describe());
        root.addView(title);
        input = new EditText(this);
        input.setText(initialText());
        root.addView(input);
        Button post = new Button(this);
        post.setText("发布");
        post.setOnClickListener(v -> post());
        root.addView(post);
        setContentView(root);
    }

    private String describe() {
        String songName = getIntent().getStringExtra("songName");
        String albumName = getIntent().getStringExtra("albumName");
        if (songName != null) {
            String singer = getIntent().getStringExtra("singerName");
            return "《" + songName + "》" + (singer != null ? " - " + singer : "");
        }
        return albumName != null ? "专辑《" + albumName + "》" : "";
    }

    private String initialText() {
        String text = getIntent().getStringExtra("shareContent");
        if (text == null) {
            text = getIntent().getStringExtra("liveShareContent");
        }
        return text != null ? text : "";
    }

    private void post() {
        final String content = input.getText().toString().trim();
        final String userId = UserSession.getInstance().getUserId();
        final String shareId = getIntent().getStringExtra("share_id") != null
                ? getIntent().getStringExtra("share_id") : getIntent().getStringExtra("albumId");
        final boolean family = getIntent().getIntExtra("familyShareOrReply", 0) == 1;
        if (userId == null || shareId == null) {
            MessageHelper.showFailToast("分享失败");
            return;
        }
        new Thread(() -> {
            String error = null;
            try {
                if (family) {
                    // ShareManager keeps the user's family id here when it loads the user's page.
                    ApiResult result = new FamilyApi().shareSongToFamily(userId, shareId,
                            AppUtils.currentClipboardText, content);
                    if (result == null || result.code != 0) {
                        error = result != null && result.message != null ? result.message : "分享失败";
                    }
                } else {
                    String result = ServerApi.getInstance().addShare(userId, shareId, content);
                    if (!"0".equals(result)) {
                        error = result != null && result.length() > 0 ? result : "分享失败";
                    }
                }
            } catch (Exception e) {
                error = "分享失败";
            }
            final String message = error;
            mainHandler.post(() -> {
                if (message != null) {
                    MessageHelper.showFailToast(message);
                } else {
                    MessageHelper.showSuccessToast("分享成功");
                    shareCompleted = true;
                    finish();
                }
            });
        }).start();
    }
}
