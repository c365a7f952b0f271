/*
 * Builds a small form in code with name and intro fields and a save button. In edit mode,
 * loadAlbum searches the user's album pages on a worker thread for albumId and fills the fields
 * with the match. In create mode albumId stays null. save checks the name and calls saveAlbum with
 * the same albumId on a worker thread; onSaved closes the screen on a "0" reply or shows the
 * error.
 */
package com.app.hero.ui.album.song;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.hero.ui.MyProductionFragment;
import com.app.hero.ui.context.SwipeBackActivity;

import app.api.AlbumDataModel;
import app.chorus.download.UserSession;
import app.util.MessageHelper;
import exception.NetworkException;
import model.AlbumPage;
import model.SongItem;

/**
 * Creates a song album, or with "isModifyAlbum" edits the album "albumId": its name and intro.
 * A saved album makes the works screen reload its albums.
 */
public class MakeAlbumActivity extends SwipeBackActivity {
    private final AlbumDataModel api = new AlbumDataModel();
    private EditText nameEdit;
    private EditText introEdit;
    /**
     * Null when creating; passed unchanged to saveAlbum.
     */
    private String albumId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean modify = getIntent().getBooleanExtra("isModifyAlbum", false);
        // Without isModifyAlbum any albumId extra is ignored.
        albumId = modify ? getIntent().getStringExtra("albumId") : null;
        userId = UserSession.getInstance().getUserId();
        setTitle(modify ? "修改专辑" : "创建专辑");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setHint("专辑名");
        introEdit = new EditText(this);
        introEdit.setHint("专辑简介");
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        root.addView(nameEdit);
        root.addView(introEdit);
        root.addView(save);
        setContentView(root);
        // Edit mode with a missing albumId extra behaves like create, since albumId is then null
        // and nothing is loaded.
        if (albumId != null) {
            loadAlbum();
        }
    }

    // The album's current name and intro come from the user's album list.
    private void loadAlbum() {
        new Thread(() -> {
            SongItem found = null;
            try {
                // Walks pages from 1 until the album is found, a page comes back null or without
                // items, or a page reports no more; if the id occurs twice on one page the later
                // item is used, because the inner loop does not stop at a match.
                for (int page = 1; found == null; page++) {
                    AlbumPage albumPage = api.getAlbumPage(userId, page);
                    if (albumPage == null || albumPage.getItems() == null) {
                        break;
                    }
                    for (SongItem album : albumPage.getItems()) {
                        if (albumId.equals(album.getAlbumId())) {
                            found = album;
                        }
                    }
                    if (!albumPage.hasMore()) {
                        break;
                    }
                }
            } catch (NetworkException e) {
                e.printStackTrace();
            }
            final SongItem album = found;
            runOnUiThread(() -> {
                // Nothing is filled if the album was not found or the screen has closed; when the
                // data does arrive it replaces any text typed meanwhile.
                if (album != null && !destroyed) {
                    nameEdit.setText(album.getName());
                    introEdit.setText(album.getIntro());
                }
            });
        }).start();
    }

    private void save() {
        // Both fields are trimmed; the intro may be empty, but the name may not.
        final String name = nameEdit.getText().toString().trim();
        final String intro = introEdit.getText().toString().trim();
        if (name.isEmpty()) {
            MessageHelper.showWarningToast("请输入专辑名");
            return;
        }
        // Dismissed in onSaved unless the screen has been destroyed by then.
        showProgress(null);
        new Thread(() -> {
            String result = null;
            try {
                result = api.saveAlbum(userId, albumId, name, intro);
            } catch (NetworkException e) {
                e.printStackTrace();
            }
            final String reply = result;
            runOnUiThread(() -> onSaved(reply));
        }).start();
    }

    private void onSaved(String reply) {
        if (destroyed) {
            return;
        }
        dismissProgress();
        // Only the reply "0" counts as saved; any other non-empty reply is shown as the error
        // text, and a null or empty one as a generic failure.
        if ("0".equals(reply)) {
            MyProductionFragment.needRefresh = true;
            finish();
        } else {
            MessageHelper.showFailToast(reply != null && reply.length() > 0 ? reply : "保存失败");
        }
    }
}
