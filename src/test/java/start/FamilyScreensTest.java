/*
 * Runs family and album jobs as a user does them on screen, against the stub server: search,
 * creating a family with diamonds, renaming, agreeing to a join request, comments on statuses and
 * shares, and the album grid, drag, upload, preview, zoom and likes. open initialises the
 * application before building the activity and settles its replies; other test classes reuse it,
 * and openSetup builds on it. find selects an input by type and hint; click presses every view
 * showing a text. layOut, touch and pinch feed a laid-out window with synthetic touch events and
 * idle the main looper after each event, so handlers posted by gestures run before the next step.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.FamilyApi;
import app.chorus.download.UserSession;

/**
 * Family jobs tried from their screens as a user does them: typing a family search, commenting
 * on a family share, and liking and commenting on an album photo, against stubs/server.
 */
@RunWith(AppTestRunner.class)
public class FamilyScreensTest {

    /** Opens the screen with the intent's extras and waits for its replies. */
    static Activity open(Class<? extends Activity> type, Intent extras) throws Exception {
        ((com.app.hero.ui.context.HeroApplication) RuntimeEnvironment.getApplication()).initApp();
        // The application's setup and its replies finish before the activity exists, so the
        // screen's first requests see that setup.
        StartApp.settle();
        // The caller's extras are copied onto an explicit intent for the type, so callers pass
        // only extras, never a component.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StartApp.settle();
        return activity;
    }

    /** The family's setup page, as the family page's info row opens it. */
    static Activity openSetup(String familyId) throws Exception {
        Activity page = open(com.app.hero.ui.family.FamilyInfoActivity.class, new Intent().putExtra("familyId", familyId));
        // The info row starts the setup activity. Robolectric only records the start, so the
        // activity is built from the recorded intent's class name.
        page.findViewById(R.id.infoLayout).performClick();
        Intent setup = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        Activity top = Robolectric.buildActivity(Class.forName(setup.getComponent().getClassName()).asSubclass(Activity.class), setup).setup().get();
        StartApp.settle();
        return top;
    }

    @Test
    public void aTypedWordFindsItsFamilyOrNone() throws Exception {
        Activity top = open(com.app.hero.ui.family.FamilySearchActivity.class, new Intent());
        EditText query = top.findViewById(R.id.queryEdit);

        // The search runs on the keyboard's search action, not on a button, so the query is sent
        // through onEditorAction.
        query.setText("合唱");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        assertTrue(StartApp.describe(top), StartApp.describe(top).contains("\"晨光合唱团\""));
        // A word matching no family must show the empty-result view, and the earlier hit must be
        // gone.
        query.setText("爵士");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        String screen = StartApp.describe(top);
        assertTrue(screen, screen.contains("@id/noSongTextView"));
        assertTrue(screen, !screen.contains("\"晨光合唱团\""));
    }

    @Test
    public void creatingAFamilyAsksForDiamondsThatAnEmptyBalanceLacks() throws Exception {
        server.Users.User user = server.Users.create();
        user.nickname = "Spruce";
        UserSession.getInstance().setActiveUser(user.id);
        Activity top = open(com.app.hero.ui.family.FamilyAllActivity.class, new Intent());

        // The create row first asks for confirmation. A fresh account then gets a second dialog
        // that offers creation for 1000 diamonds, which is also confirmed.
        top.findViewById(R.id.createFamilyInfoLayout).performClick();
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), top.getString(R.string.dia_ok_str));
        StartApp.settle();
        android.app.Dialog diamonds = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String text = PeopleJobsTest.texts(diamonds.getWindow().getDecorView());
        assertTrue(text, text.contains("你的级别无法创建家族,你可以使用1000颗钻石进行创建!"));
        click(diamonds.getWindow().getDecorView(), top.getString(R.string.dia_ok_str));
        StartApp.settle();
        text = PeopleJobsTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // With an empty balance the lack-of-gold dialog appears, no activity is started, and the
        // list gains no family named after the user.
        assertTrue(text, text.contains(top.getString(R.string.exch_gold_lack3)));
        assertEquals(null, org.robolectric.Shadows.shadowOf(top).getNextStartedActivity());
        assertTrue(!StartApp.describe(top).contains("Spruce的家族"));

        // with the diamonds it takes, the family is made, its page opens, and its room row enters the family's room
        server.PayService.setBalance(user.id, 1000, 0);
        top.findViewById(R.id.createFamilyInfoLayout).performClick();
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), top.getString(R.string.dia_ok_str));
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), top.getString(R.string.dia_ok_str));
        StartApp.settle();
        Activity page = LiveRoomSettingsTest.next(top);
        String number = ((android.widget.TextView) page.findViewById(R.id.family_detail_id)).getText().toString();
        page.findViewById(R.id.roomLayout).performClick();
        Intent live = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(com.app.hero.ui.page.live.LiveActivity.class.getName(), live.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.page.live.LiveActivity> room =
                Robolectric.buildActivity(com.app.hero.ui.page.live.LiveActivity.class, live).setup();
        StartApp.settle();
        assertEquals("Spruce的家族", ((android.widget.TextView) room.get().findViewById(R.id.roomName)).getText().toString());
        // The page shows its number as "房间号 " plus the room id, so the room it enters must be the
        // family's room.
        assertEquals(number, "房间号 " + ((android.widget.TextView) room.get().findViewById(R.id.roomId)).getText());
        room.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void aStatusShowsItsCommentsAndTakesANewOne() throws Exception {
        UserSession.getInstance().setActiveUser("100002");
        // Status 61004 of type 1 is seeded with one comment by Birch, so the counter starts at
        // "Comment(1)".
        Activity top = open(com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity.class,
                new Intent().putExtra("statuses_id", "61004").putExtra("statuses_type", 1));
        String screen = StartApp.describe(top);
        assertTrue(screen, screen.contains("@id/nameTv \"Birch\""));
        assertTrue(screen, screen.contains("@id/commentBangTv \"Comment(1)\""));

        // The bottom-right button reveals the comment input, which is then found as the shown
        // EditText whose hint is "评论".
        top.findViewById(R.id.bottomRightLayout).performClick();
        EditText input = find(top.getWindow().getDecorView(), EditText.class, "评论");
        input.setText("听完想学这首");
        click(top.getWindow().getDecorView(), "发送");
        StartApp.settle();
        // Index 1: the seeded comment stays at index 0 and the new one follows it.
        assertEquals("听完想学这首", app.api.ServerApi.getInstance().getCommentReplyList("61004", 1, 20).getComments().get(1).getContent());
    }

    /** The first shown view of the type under root whose hint is the text (any, for null). */
    private static <T extends android.widget.TextView> T find(android.view.View root, Class<T> type, String hint) {
        // Only shown views count, so a hidden input with the same hint is skipped. The hint is
        // compared through String.valueOf, so a view without a hint compares as "null" instead of
        // throwing.
        if (type.isInstance(root) && root.isShown()
                && (hint == null || hint.equals(String.valueOf(((android.widget.TextView) root).getHint())))) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theOwnerRenamesTheFamilyButNotToATakenName() throws Exception {
        server.Users.User owner = server.Users.create();
        owner.nickname = "Cedarling";
        UserSession.getInstance().setActiveUser(owner.id);
        FamilyApi api = new FamilyApi();
        String familyId = FamilyJobsTest.createFamily(owner.id);
        Activity top = openSetup(familyId);
        // With a null hint, the first shown EditText is taken, which is the name field.
        EditText name = find(top.getWindow().getDecorView(), EditText.class, null);

        // "枫林歌会" is a seeded family's name, so the save is refused: the page stays open and the
        // server keeps the old name.
        name.setText("枫林歌会");
        click(top.getWindow().getDecorView(), "保存");
        StartApp.settle();
        assertTrue(!top.isFinishing());
        assertEquals("Cedarling的家族", api.getFamilyInfo(familyId, owner.id).getName());
        name.setText("松风小调");
        click(top.getWindow().getDecorView(), "保存");
        StartApp.settle();
        assertTrue(top.isFinishing());
        assertEquals("松风小调", api.getFamilyInfo(familyId, owner.id).getName());
    }

    /** Clicks the view under root that shows the text. */
    private static void click(android.view.View root, String text) {
        // No early return: every view in the tree that shows the text is clicked, so two such
        // views would both fire.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                click(group.getChildAt(i), text);
            }
        }
    }

    @Test
    public void theOwnerAgreesToAJoinRequestFromItsMessage() throws Exception {
        server.Users.User applicant = server.Users.create();
        applicant.nickname = "Linden";
        FamilyApi api = new FamilyApi();
        // The applicant asks to join 20001, which puts a request message in that family's feed as
        // the owner sees it.
        api.joinFamily("20001", applicant.id);
        UserSession.getInstance().setActiveUser("100001");
        app.hero.model.MediaResult request = null;
        for (app.hero.model.MediaResult message : api.getShareFeed("100001", "20001", 1, 20, "0")) {
            // The request is the message whose getPageSize() is 6 and whose getWifiUrl() holds the
            // applicant's id; if several match, the last one wins.
            if (message.getPageSize() == 6 && applicant.id.equals(message.getWifiUrl())) {
                request = message;
            }
        }
        Activity top = open(com.app.hero.ui.family.FamilyStatusContentActivity.class, new Intent()
                .putExtra("statuses", request).putExtra("familyId", "20001").putExtra("statuses_type", true));

        top.findViewById(R.id.agreeBtn).performClick();
        StartApp.settle();
        // After the owner agrees, the applicant's role is 3, a plain member.
        assertEquals(3, api.getFamilyInfo("20001", applicant.id).getRole());
        // Handling the same request a second time returns code 2 instead of applying it again.
        assertEquals(2, api.handleRequest("20001", "100001", applicant.id, 1).getCode());
    }

    @Test
    public void aMemberCommentsOnAFamilyShare() throws Exception {
        UserSession.getInstance().setActiveUser("100003");
        // Share 31002 of family 20001 is opened by id; the poster and text shown come from the
        // stub server.
        Activity top = open(com.app.hero.ui.family.FamilyStatusContentActivity.class,
                new Intent().putExtra("statuses_id", "31002").putExtra("familyId", "20001"));
        String screen = StartApp.describe(top);
        assertTrue(screen, screen.contains("\"小溪\""));
        assertTrue(screen, screen.contains("\"第一次尝试这首老歌\""));

        ((EditText) top.findViewById(R.id.editTextView)).setText("唱得很有味道");
        top.findViewById(R.id.sendImage).performClick();
        StartApp.settle();
        // The new comment is first in the share's comment list, and the screen's counter moves to
        // one.
        assertEquals("唱得很有味道", new FamilyApi().getCommentList("31002", 1, 20).get(0).getLabel());
        assertTrue(StartApp.describe(top).contains("@id/commentBangTv \"Comment(1)\""));
    }

    @Test
    public void anAlbumShowsTheUsersPhotos() throws Exception {
        UserSession.getInstance().setActiveUser("100002");
        // 100002 views 100001's album, which is seeded with two photos.
        Activity top = open(com.app.hero.ui.album.AlbumHomeActivity.class, new Intent().putExtra("user_id", "100001"));

        androidx.recyclerview.widget.RecyclerView grid = top.findViewById(R.id.recyclerGridView);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void aPhotoDraggedInTheOwnAlbumKeepsItsNewPlaceOnTheServer() throws Exception {
        server.Users.User user = server.Users.create();
        // An 8x8 PNG in the temp directory is uploaded twice, so the album holds two photos, and
        // the id at index 0 is kept for the final check.
        java.io.File picture = new java.io.File(System.getProperty("java.io.tmpdir"), "s6-drag.png");
        java.nio.file.Files.write(picture.toPath(), server.Media.png(8, 8, 0x33aa66));
        album.AlbumService albums = new album.AlbumService();
        albums.uploadPhoto(user.id, picture.getPath());
        albums.uploadPhoto(user.id, picture.getPath());
        String first = albums.getAlbums(user.id).get(0).getId();
        UserSession.getInstance().setActiveUser(user.id);
        Activity top = open(com.app.hero.ui.album.AlbumHomeActivity.class, new Intent().putExtra("user_id", user.id));
        android.view.View window = top.getWindow().getDecorView();
        // Without an explicit layout, the grid's children have no positions for the touch
        // coordinates below.
        layOut(window);
        androidx.recyclerview.widget.RecyclerView grid = top.findViewById(R.id.recyclerGridView);

        // a long press on the first photo lifts it, a drag lays it past the second, Save keeps it
        android.view.View from = grid.getChildAt(0);
        android.view.View to = grid.getChildAt(1);
        // All events of the drag share one down time, as one gesture's events do.
        long down = android.os.SystemClock.uptimeMillis();
        float y = from.getTop() + from.getHeight() / 2f;
        touch(grid, down, android.view.MotionEvent.ACTION_DOWN, from.getLeft() + from.getWidth() / 2f, y);
        // One second of looper time with the finger held down passes the long-press timeout, which
        // lifts the photo.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Ten moves from the first cell's centre toward the second cell's right edge, each a tenth
        // of the distance from the first cell's left to the second's right. With a left of 0 and a
        // right of 720, each step is 72 px, ending at 900. The layout is redone before each move.
        for (int step = 1; step <= 10; step++) {
            layOut(window);
            touch(grid, down, android.view.MotionEvent.ACTION_MOVE,
                    from.getLeft() + from.getWidth() / 2f + step * (to.getRight() - from.getLeft()) / 10f, y);
        }
        touch(grid, down, android.view.MotionEvent.ACTION_UP, to.getRight(), y);
        layOut(window);
        long tap = android.os.SystemClock.uptimeMillis();
        // A separate tap at x 10 follows the drag as its own gesture with a new down time.
        touch(grid, tap, android.view.MotionEvent.ACTION_DOWN, 10, y);
        touch(grid, tap, android.view.MotionEvent.ACTION_UP, 10, y);
        top.findViewById(R.id.topRightLayout).performClick();
        StartApp.settle();
        assertTrue(PeopleJobsTest.toast(), PeopleJobsTest.toast().contains(top.getString(R.string.edit_succ)));
        // After saving, the photo that was first is second on the server, so the order was stored,
        // not only shown.
        assertEquals(first, albums.getAlbums(user.id).get(1).getId());
    }

    @Test
    public void aPickedPhotoRemovedInItsPreviewLeavesTheUploadList() throws Exception {
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two pictures with different colours give two files with different contents.
            java.io.File picture = new java.io.File(System.getProperty("java.io.tmpdir"), "s6-pick" + i + ".png");
            java.nio.file.Files.write(picture.toPath(), server.Media.png(8, 8, 0x3366cc + i));
            paths.add(picture.getPath());
        }
        UserSession.getInstance().setActiveUser("100002");
        Activity upload = open(com.app.hero.ui.album.AlbumUploadActivity.class, new Intent().putStringArrayListExtra("PHOTO_PATH_LIST", paths));
        android.widget.GridView grid = upload.findViewById(R.id.gridView);
        // Three cells for two paths: the grid shows one cell more than the pictures.
        assertEquals(3, grid.getAdapter().getCount());

        // Cell 1 is the second picked path. Its click opens the preview screen, which is then
        // built from the recorded intent.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(upload).getNextStartedActivity();
        assertEquals(com.app.hero.ui.album.AlbumShareEditActivity.class.getName(), next.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(com.app.hero.ui.album.AlbumShareEditActivity.class, next).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        preview.findViewById(R.id.ivDelPic).performClick();
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), preview.getString(R.string.del_pic));
        // Back finishes the preview with its result. Robolectric does not deliver results by
        // itself, so receiveResult hands the preview's code and intent to the upload screen.
        preview.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        org.robolectric.Shadows.shadowOf(upload).receiveResult(next, org.robolectric.Shadows.shadowOf(preview).getResultCode(),
                org.robolectric.Shadows.shadowOf(preview).getResultIntent());
        StartApp.settle();
        assertEquals(2, grid.getAdapter().getCount());
        // One picture fewer, and the first path is still at index 0.
        assertEquals(paths.get(0), grid.getAdapter().getItem(0));
    }

    @Test
    public void aPreviewedPhotoIsPinchedToZoom() throws Exception {
        java.io.File picture = new java.io.File(System.getProperty("java.io.tmpdir"), "s6-zoom.png");
        java.nio.file.Files.write(picture.toPath(), server.Media.png(8, 8, 0x336699));
        Activity preview = open(com.app.hero.ui.album.AlbumShareEditActivity.class,
                new Intent().putStringArrayListExtra("album_list", new java.util.ArrayList<>(java.util.List.of(picture.getPath()))));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        androidx.viewpager.widget.ViewPager pager = preview.findViewById(R.id.vpAlbum);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // The pinch centre is the pager's middle in window coordinates, because the events go to
        // the activity's window.
        float x = at[0] + pager.getWidth() / 2f, y = at[1] + pager.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        // One finger goes down 90 px above the centre. The second finger comes down 90 px below
        // with pointer index 1. Moves then widen each offset by 15 px up to 180, so the fingers
        // spread from 180 to 360 px apart.
        pinch(preview, down, android.view.MotionEvent.ACTION_DOWN, x, y, 90, 1);
        for (int span = 90; span <= 180; span += 15) {
            pinch(preview, down, span == 90 ? android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : android.view.MotionEvent.ACTION_MOVE, x, y, span, 2);
        }
        // The pager adapter's scale above 1 means the pinch zoomed in.
        assertTrue(((gallery.AlbumPagerAdapter) pager.getAdapter()).getScale() > 1f);
    }

    /** Fingers on x, each span pixels above and below y. */
    private static void pinch(Activity activity, long down, int action, float x, float y, float span, int fingers) {
        // Pointer ids run from 0 to fingers - 1. Finger 0 sits span above y, and every other
        // finger span below. After the event, 16 ms of looper time, about one frame, is run.
        android.view.MotionEvent.PointerProperties[] ids = new android.view.MotionEvent.PointerProperties[fingers];
        android.view.MotionEvent.PointerCoords[] spots = new android.view.MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new android.view.MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            spots[i] = new android.view.MotionEvent.PointerCoords();
            spots[i].x = x;
            spots[i].y = i == 0 ? y - span : y + span;
        }
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, fingers, ids, spots,
                0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
    }

    @Test
    public void aSignedInUserUploadsAPhotoAndCommentsOnAPicture() throws Exception {
        server.Users.User user = server.Users.create();
        // The account is given a login and password on the stub server and signs in through the
        // login screen, so the upload runs as a signed-in session.
        user.account = "poplarine";
        user.password = "poplar123";
        Activity login = StartApp.launch("com.app.hero.ui.account.AccountMailOrIDLoginActivity", "");
        ((EditText) login.findViewById(R.id.account_et)).setText("poplarine");
        ((EditText) login.findViewById(R.id.pwd_et_x)).setText("poplar123");
        login.findViewById(R.id.login_btn).performClick();
        StartApp.settle();
        java.io.File picture = new java.io.File(System.getProperty("java.io.tmpdir"), "s6-upload.png");
        java.nio.file.Files.write(picture.toPath(), server.Media.png(8, 8, 0x996633));

        Activity upload = open(com.app.hero.ui.album.AlbumUploadActivity.class,
                new Intent().putStringArrayListExtra("PHOTO_PATH_LIST", new java.util.ArrayList<>(java.util.List.of(picture.getPath()))));
        upload.findViewById(R.id.upload_layout).performClick();
        StartApp.settle();
        // The upload finishes off the main thread, so the test polls the server until one photo is
        // listed; a failed read counts as not yet.
        LiveRoomsTest.await(() -> {
            try {
                return new album.AlbumService().getAlbums(user.id).size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, new album.AlbumService().getAlbums(user.id).size());
        Activity comment = open(com.app.hero.ui.album.AlbumPictureCommentActivity.class, new Intent().putExtra("photo_id", "51004"));
        ((EditText) comment.findViewById(R.id.comment_edit)).setText("构图很好");
        comment.findViewById(R.id.send_layout).performClick();
        StartApp.settle();
        // The new comment is the last one on photo 51004, and it carries the signed-in user's id.
        java.util.List<model.AlbumComment> comments = new api.AlbumManager().getComments("51004", 1);
        assertEquals("构图很好", comments.get(comments.size() - 1).getContent());
        assertEquals(user.id, comments.get(comments.size() - 1).getUserId());
    }

    /** Lays the window out as a frame on a 1080x1920 screen does. */
    private static void layOut(android.view.View window) {
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
    }

    private static void touch(android.view.View view, long down, int action, float x, float y) {
        // Each event is recycled after dispatch, and the main looper is idled, so handlers the
        // gesture posts run before the next event.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aPhotoIsLikedAndCommentedOnFromItsDetail() throws Exception {
        UserSession.getInstance().setActiveUser("100002");
        Activity top = open(com.app.hero.ui.album.AlbumThumbCommentDetailActivity.class,
                new Intent().putExtra("albumId", "51003"));
        // Photo 51003 starts unliked by 100002. One like and one comment must set both counters to
        // 1, and the comment must reach the server.
        assertTrue(StartApp.describe(top).contains("@id/zan_tv \"赞\""));

        top.findViewById(R.id.zan_layout).performClick();
        StartApp.settle();
        top.findViewById(R.id.comment_layout).performClick();
        ((EditText) top.findViewById(R.id.comment_edit)).setText("湖面好安静");
        top.findViewById(R.id.send_msg_btn).performClick();
        StartApp.settle();
        String screen = StartApp.describe(top);
        assertTrue(screen, screen.contains("@id/zan_count_tv \"1 likes\""));
        assertTrue(screen, screen.contains("@id/comment_count_tv \"1 comments\""));
        assertEquals("湖面好安静", new api.AlbumManager().getComments("51003", 1).get(0).getContent());
    }
}
