/*
 * Drives the live room's top media area: a two-image album flipper that rotates cover photos, an
 * auction panel that can replace it, and an embedded YouTube player kept in step with
 * LiveManager's playback time. Rotation runs on a HandlerThread that reposts albumTask every 8
 * seconds and hops to the UI thread to swap images. The photo list is loaded on short-lived
 * threads under listLock, and the next image is downloaded on a second HandlerThread so that a
 * later rotation finds it cached. initAlbumViews must run before rotation or YouTube events, and
 * release stops both handler threads and the timeout timer and drops the listeners. The YouTube
 * callbacks compare video time with LiveManager.getOffsetSeconds(), switch the score engine on or
 * off, and pass a "paused" flag from onStateChange to onCurrentTime to finish a delayed resume.
 */
package app.live;

import java.util.List;
import java.util.Set;

import app.bgmusic.GalnoTecCallback;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.DrawableCache;
import app.util.Logger;
import app.util.MessageHelper;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.youtube.YouTubePlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import app.dialog.ConfirmDialog;

import player.PlaybackListener;
import player.YouTubePlayer;

import app.gift2.AuctionItem;
import app.gift2.FriendInfo;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;

import app.api.EventBus;
import app.api.RecordApi;
import app.api.RoomApi;

import app.network.HttpClientUtil;

import app.chorus.download.NetworkInit;
import app.chorus.download.UserSession;

import app.obtafen.UploadLogger;

import model.AlbumPhoto;

import exception.DataException;
import exception.NetworkException;

import image.ImageLoader2;

/**
 * One instance serves as the touch listener for the album layout, the click listener for the
 * auction views, the YouTube listener on both LiveManager and the player view, and the EventBus
 * target for the two app lifecycle notifications.
 */
public class LiveAlbumPresenter implements View.OnTouchListener, View.OnClickListener, PlaybackListener, GalnoTecCallback {

    /**
     * Delay in milliseconds between rotation posts, passed to postDelayed after each rotation is
     * queued.
     */
    private final int albumIntervalMs = 8000;
    /**
     * The rotation chain reposts itself only while this and rotateEnabled are true. Once either is
     * false the chain ends, and only startAlbumThread starts it again.
     */
    public boolean autoRotate = true;
    private boolean rotateEnabled = true;
    /**
     * False until the first flip, so the first cover appears without a fade. Every later flip has
     * the alpha in and out animations set.
     */
    private boolean hasFlipped = false;
    /**
     * Cleared by release and checked at the start of albumTask and downloadNextSong, so queued
     * work that still runs does nothing.
     */
    private boolean threadRunning = true;
    /**
     * -1 means no list photo has been shown yet. nextIndex then returns 0, and rotateAlbumCover
     * shows a default background.
     */
    private int currentIndex = -1;
    /**
     * True while a download runs on the worker thread, so prefetchNext does not queue a second
     * one. It is read and written outside listLock.
     */
    private boolean switching = false;
    /**
     * Set after the first list cover is shown. With a one-photo list, every later rotation returns
     * before the prefetch and the flip, so the single cover stays on screen.
     */
    private boolean firstPlay = false;

    /**
     * Local fallback covers. Each rotation picks one at random when there is no usable photo path.
     */
    private final int[] defaultBackgrounds = {
            R.drawable.online_player_bg1, R.drawable.online_player_bg2,
            R.drawable.online_player_bg3, R.drawable.online_player_bg4,
            R.drawable.online_player_bg5};

    private Handler albumHandler = null;
    private Handler workHandler = null;
    /**
     * Guarded by listLock. Readers copy it into a snapshot under the lock and then work on the
     * copy without holding the lock.
     */
    private ArrayList<AlbumPhoto> songList = new ArrayList<>();

    private LiveMainActivity activity = null;
    /**
     * Created on the first buy tap and reused after that. Only its message is refreshed on later
     * taps.
     */
    private ConfirmDialog buyDialog = null;

    // album views
    private View albumLayout = null;
    private View auctionLayout = null;
    private MyViewFlipper albumFlipper = null;
    private ImageView albumImage1 = null;
    private ImageView albumImage2 = null;

    // youtube
    private YouTubePlayerView ytPlayerView = null;
    private ImageView ytNotSupportView = null;
    private TextView ytWaitingTripTxt = null;
    private ProgressBar ytLoadingView = null;
    /**
     * Timer started when a singer moves the app to the background. Returning to the foreground or
     * calling release cancels it.
     */
    private Timer songTimer = null;

    /**
     * Guards songList across the UI thread, the album thread, the worker thread and the loader
     * threads. A ReentrantLock is used because isNextCached holds it while calling nextIndex,
     * which locks it again.
     */
    private ReentrantLock listLock = new ReentrantLock();

    /**
     * The three API and transfer helpers below are created on first use and reused after that.
     */
    private RecordApi songRepo = null;
    private HttpClientUtil audioPlayer = null;
    private RoomApi liveReporter = null;

    /**
     * Changes only when a new time differs by at least one second from the stored one.
     */
    private double currentTimeSec = 0;

    public LiveAlbumPresenter(LiveMainActivity activity) {
        this.activity = activity;
    }

    // ==================== Album Rotation ====================

    private Runnable albumTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!threadRunning)
                    return;
                if (rotateEnabled && autoRotate && !activity.animating) {
                    // The rotation touches views, so it is moved to the UI thread. The next post
                    // is queued here whether or not that UI work has run yet.
                    activity.runOnUiThread(this::runRotate);
                    albumHandler.postDelayed(albumTask, albumIntervalMs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void runRotate() {
            rotateAlbumCover();
        }
    };

    /**
     * Runs on the UI thread. It advances to the next photo only when that photo's file is already
     * cached; otherwise it shows the current photo again or a default. It then starts the next
     * prefetch and flips. For example, with 3 photos, currentIndex 2 and the next file cached,
     * nextIndex gives 0, currentIndex becomes 3 and wraps to 0.
     */
    private void rotateAlbumCover() {
        // Math.random()*1000 gives 0 to 999, and the remainder by 5 picks one of the five default
        // backgrounds.
        int defaultIdx = (int) (Math.random() * 1000) % defaultBackgrounds.length;
        listLock.lock();
        // The copy lets the cover logic run without holding the lock while it decodes images.
        ArrayList<AlbumPhoto> snapshot = new ArrayList<>(songList);
        listLock.unlock();

        if (snapshot.size() > 0) {
            // isNextCached reads the live list, not this snapshot, so a reload between the two
            // reads can make them differ. The wrap check below keeps the index inside the
            // snapshot.
            if (isNextCached()) {
                currentIndex++;
                if (currentIndex >= snapshot.size()) {
                    currentIndex = 0;
                }
                showAlbumCover(
                        DataCache.instance.getAlbumPathByUrl(snapshot.get(currentIndex).getUrl(), false),
                        defaultIdx);
                // On later passes over a one-photo list, the return skips both prefetchNext and
                // showNext.
                if (firstPlay && snapshot.size() == 1) {
                    return;
                }
                firstPlay = true;
            } else {
                // The list can shrink when loadSongList replaces it, so a stale index is reset to
                // 0 before it is used.
                if (currentIndex >= snapshot.size()) {
                    currentIndex = 0;
                }
                if (currentIndex == -1) {
                    showAlbumCover(null, defaultIdx);
                } else {
                    showAlbumCover(
                            DataCache.instance.getAlbumPathByUrl(snapshot.get(currentIndex).getUrl(), false),
                            defaultIdx);
                }
            }
            // Queues the download of the photo after the current one, so a later rotation can
            // advance to it.
            prefetchNext();
        } else {
            showAlbumCover(null, defaultIdx);
        }
        if (hasFlipped) {
            albumFlipper.setInAnimation(activity, R.anim.anim_alpha_in);
            albumFlipper.setOutAnimation(activity, R.anim.anim_alpha_exit);
        }
        // showAlbumCover wrote into the child that is not currently displayed, so showNext reveals
        // the new image.
        albumFlipper.showNext();
        hasFlipped = true;
    }

    // ==================== Song List ====================

    public void clearSongList() {
        // Clears the list without taking listLock.
        if (songList != null) {
            songList.clear();
        }
    }

    /**
     * Stores the list as one string with "&" between the fields of a photo and "|" between photos.
     * For example, two photos give "1&u1&n1&k1|2&u2&n2&k2". The string is saved under the current
     * singer's userId, and an empty list saves an empty string.
     */
    private void saveSongList(ArrayList<AlbumPhoto> songs) {
        if (songs != null && songs.size() >= 0) {
            String data = "";
            for (int idx = 0; idx < songs.size(); idx++) {
                String photoName = songs.get(idx).getName();
                if (idx == 0) {
                    data += songs.get(idx).getId() + "&" + songs.get(idx).getUrl()
                            + "&" + photoName + "&" + songs.get(idx).getSortKey();
                } else {
                    data += "|" + songs.get(idx).getId() + "&" + songs.get(idx).getUrl()
                            + "&" + photoName + "&" + songs.get(idx).getSortKey();
                }
            }
            // Nothing is saved when there is no current singer.
            FriendInfo friend = LiveManager.getInstance().getCurrentSongInfo();
            if (friend != null) {
                NetworkInit.getInstance().save(friend.getUserId(), data);
            }
        }
    }

    private RecordApi getSongRepo() {
        if (songRepo == null) {
            songRepo = new RecordApi();
        }
        return songRepo;
    }

    /**
     * Starts a new thread on every call, so the network fetch stays off the caller's thread.
     */
    private void refreshSongListAsync() {
        new Thread(() -> loadSongList()).start();
    }

    /**
     * Replaces the list as a whole under the lock. If the fetch returns null, the list is left
     * empty. The prefetch then runs on this loader thread.
     */
    private void loadSongList() {
        ArrayList<AlbumPhoto> photos = fetchSongList();
        listLock.lock();
        songList.clear();
        if (photos != null) {
            songList.addAll(photos);
        }
        listLock.unlock();
        prefetchNext();
    }

    /**
     * Returns null when there is no current singer or when the request throws. The list is saved
     * only after a successful fetch.
     */
    private ArrayList<AlbumPhoto> fetchSongList() {
        FriendInfo friend = LiveManager.getInstance().getCurrentSongInfo();
        if (friend == null) {
            return null;
        }
        ArrayList<AlbumPhoto> result = null;
        try {
            result = getSongRepo().getRecordImages(friend.getUserId(), null);
            saveSongList(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // ==================== Prefetch Next ====================

    private Runnable loadTask = () -> downloadNextSong();

    /**
     * Can be called from the UI thread or a loader thread. It returns early when the list is
     * empty, when a download is already running, or when the next file already exists. Otherwise
     * it creates the worker thread if needed and queues loadTask.
     */
    private void prefetchNext() {
        listLock.lock();
        ArrayList<AlbumPhoto> snapshot = new ArrayList<>(songList);
        listLock.unlock();

        if (snapshot.size() <= 0) {
            return;
        }
        if (switching) {
            return;
        }
        // The index is computed from the live list, while the photo is taken from the snapshot.
        int nextIdx = nextIndex();
        AlbumPhoto nextPhoto = null;
        if (nextIdx < snapshot.size()) {
            nextPhoto = snapshot.get(nextIdx);
        }
        // The cache path comes from the photo URL. isNextCached and rotateAlbumCover read the same
        // path, so a file already there skips the download.
        File cached = new File(DataCache.instance.getAlbumPathByUrl(nextPhoto.getUrl(), false));
        if (cached.exists()) {
            return;
        }
        // 开始下载
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("mThread");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        workHandler.post(loadTask);
    }

    /**
     * Runs on the worker thread. The next index is computed again when the task runs, so it
     * downloads whatever photo is next at that moment. The finally block clears switching even
     * when the download throws.
     */
    private void downloadNextSong() {
        try {
            if (threadRunning) {
                switching = true;
                // release closes this downloader through close2.
                if (audioPlayer == null) {
                    audioPlayer = new HttpClientUtil();
                }
                int nextIdx = nextIndex();
                AlbumPhoto nextPhoto = null;

                listLock.lock();
                if (nextIdx < songList.size()) {
                    nextPhoto = songList.get(nextIdx);
                }
                listLock.unlock();

                if (nextPhoto != null) {
                    String destPath = DataCache.instance.getAlbumPathByUrl(nextPhoto.getUrl(), false);
                    // Writes into the same cache path that isNextCached checks, which lets the
                    // next rotation advance.
                    audioPlayer.downloadFile(destPath, nextPhoto.getUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            switching = false;
        }
    }

    /**
     * Returns the index after currentIndex and wraps to 0 at the end or when nothing has been
     * shown. With 3 photos: -1 gives 0, 0 gives 1, 1 gives 2 and 2 gives 0. With an empty list,
     * size minus one is -1, so the result is 0.
     */
    private int nextIndex() {
        listLock.lock();
        int idx = 0;
        if (currentIndex != -1 && currentIndex < songList.size() - 1) {
            idx = currentIndex + 1;
        }
        listLock.unlock();
        return idx;
    }

    /**
     * Holds listLock while it calls nextIndex and reads the list, which the reentrant lock
     * permits. The only test of "cached" is whether the file exists on disk.
     */
    private boolean isNextCached() {
        listLock.lock();
        int idx = nextIndex();
        AlbumPhoto nextPhoto = null;
        if (idx < songList.size()) {
            nextPhoto = songList.get(idx);
        }
        listLock.unlock();
        if (nextPhoto != null) {
            File mp3 = new File(DataCache.instance.getAlbumPathByUrl(nextPhoto.getUrl(), false));
            return mp3.exists();
        }
        return false;
    }

    // ==================== Album Cover Display ====================

    private void showAlbumCover(String imagePath, int defaultIdx) {
        if (imagePath == null || imagePath.trim().length() <= 0) {
            showDefaultCover(defaultIdx);
            return;
        }

        Drawable drawable = DrawableCache.getInstance().getDrawable(imagePath);
        if (drawable == null) {
            int screenW = ScreenAdapter.screenWidth;
            drawable = BitmapLoader.loadDrawableSized(imagePath, screenW, screenW);
            DrawableCache.getInstance().put(imagePath, drawable);
        }
        if (drawable != null) {
            showCoverDrawable(drawable);
        } else {
            showDefaultCover(defaultIdx);
        }
    }

    /**
     * Writes into whichever child is not currently displayed, so the following showNext brings it
     * on screen. Once release has cleared the image fields, it does nothing.
     */
    private void showDefaultCover(int defaultIdx) {
        if (albumImage1 != null && albumImage2 != null) {
            if (albumFlipper.getCurrentView() == albumImage1) {
                albumImage2.setImageResource(defaultBackgrounds[defaultIdx]);
            } else {
                albumImage1.setImageResource(defaultBackgrounds[defaultIdx]);
            }
        }
    }

    /**
     * Uses the same hidden-child rule as showDefaultCover. It does nothing after release.
     */
    private void showCoverDrawable(Drawable drawable) {
        if (albumImage1 != null && albumImage2 != null) {
            if (albumFlipper.getCurrentView() == albumImage1) {
                albumImage2.setImageDrawable(drawable);
            } else {
                albumImage1.setImageDrawable(drawable);
            }
        }
    }

    // ==================== Auction ====================

    public void bindAuctionInfo(AuctionItem auction) {
        ImageView headImg = activity.findViewById(R.id.auctionHeadView);
        TextView nameText = activity.findViewById(R.id.auctionNameView);
        ImageView levelImg = activity.findViewById(R.id.auctionLevView);
        TextView priceText = activity.findViewById(R.id.auctionPriceView);
        TextView masterText = activity.findViewById(R.id.auctionMasterView);

        headImg.setOnClickListener(this);
        activity.findViewById(R.id.btn_sale).setOnClickListener(this);

        String headUrl = auction.getHeadUrl();
        DataCache cache = DataCache.instance;
        // Loads the head image through its cached file path and shows the default user icon until
        // the image is available.
        ImageLoader2.loadImage(headImg, headUrl,
                cache.getImagePathByUrl(auction.getHeadUrl()), R.drawable.user_default_icon);

        nameText.setText(auction.getName());

        String levelKey = auction.getLevelKey();
        String levelIconPath = cache.getGiftIconPath(levelKey);
        // The level icon is read from a local gift icon file. When the file cannot be loaded, the
        // image is cleared so a previous level icon does not stay on screen.
        Drawable levelDrawable = BitmapLoader.loadDrawable(levelIconPath);
        if (levelDrawable != null) {
            levelImg.setImageDrawable(levelDrawable);
        } else {
            levelImg.setImageDrawable(null);
        }
        // Concatenating with an empty string turns the price into text.
        priceText.setText("" + auction.getPrice());
        masterText.setText(auction.getMasterName());
    }

    /**
     * A non-null auction hides the flipper and fills the auction panel. Null shows the flipper
     * again and reloads the photos in the background. Either way the rotation chain is restarted.
     */
    public void onAuctionChanged(AuctionItem auction) {
        if (auction != null) {
            showAuctionLayout(true);
            bindAuctionInfo(auction);
        } else {
            showAuctionLayout(false);
            refreshSongListAsync();
        }
        startAlbumThread();
    }

    private void showAuctionLayout(boolean show) {
        if (show) {
            if (auctionLayout != null) {
                auctionLayout.setVisibility(View.VISIBLE);
            }
            if (albumFlipper != null) {
                albumFlipper.setVisibility(View.GONE);
            }
        } else {
            if (albumFlipper != null) {
                albumFlipper.setVisibility(View.VISIBLE);
            }
            if (auctionLayout != null) {
                auctionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing unless a current singer with an auction item exists. The message is formatted
     * from the start price and the item name on each tap.
     */
    private void showBuyDialog() {
        FriendInfo friend = LiveManager.getInstance().getCurrentSongInfo();
        if (friend == null) {
            return;
        }
        if (friend.getAuctionItem() == null) {
            return;
        }
        if (buyDialog == null) {
            buyDialog = new ConfirmDialog(activity, this::onBuyChoice);
            buyDialog.setTitle(AppUtils.getStringRes(R.string.auction_live_buy));
            buyDialog.init();
        }
        String message = String.format(AppUtils.getStringRes(R.string.auction_live_buy_str),
                friend.getAuctionItem().getStartPrice(),
                friend.getAuctionItem().getName());
        buyDialog.setMessage(message);
        buyDialog.show();
    }

    /**
     * Only choice 1 submits. Any other value closes the dialog without a request.
     */
    private void onBuyChoice(int choice) {
        if (choice == 1) {
            submitRecordAsync();
        }
    }

    private void submitRecordAsync() {
        new Thread(() -> submitSongRecord()).start();
    }

    /**
     * Runs on a background thread. Network and data errors are logged and show the failure toast,
     * and the loading dialog is hidden either way.
     */
    private void submitSongRecord() {
        // A missing singer or auction item takes the failure path, so the loading state is
        // cleared.
        FriendInfo friend = LiveManager.getInstance().getCurrentSongInfo();
        if (friend == null || friend.getAuctionItem() == null) {
            activity.runOnUiThread(this::onAuctionFailed);
            return;
        }
        try {
            if (liveReporter == null) {
                liveReporter = new RoomApi();
            }
            // Room id, code and auction mode come from the activity's roomInfo.
            RoomInfo room = activity.roomInfo;
            String token = UserSession.getInstance().getToken();
            liveReporter.sendAuction(friend.getUserId(), token,
                    room.roomId, friend.getAuctionItem().getAuctionId(), friend.getAuctionItem().getName(),
                    friend.getAuctionItem().getStartPrice(), room.roomCode, room.auctionMode);
        } catch (NetworkException e) {
            e.printStackTrace();
            activity.runOnUiThread(this::onAuctionFailed);
            return;
        } catch (DataException e) {
            e.printStackTrace();
            activity.runOnUiThread(this::onAuctionFailed);
            return;
        }
        // On success the loading state is only hidden, with no toast.
        activity.runOnUiThread(this::hideLoadingDialog);
    }

    private void hideLoadingDialog() {
        activity.hideLoadingState();
    }

    private void onAuctionFailed() {
        activity.hideLoadingState();
        MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.auction_fail));
    }

    // ==================== Init / Reset ====================

    public void resetAlbumViews() {
        if (albumFlipper != null) {
            albumFlipper.setVisibility(View.VISIBLE);
        }
        if (auctionLayout != null) {
            auctionLayout.setVisibility(View.GONE);
        }
        if (albumImage1 != null) {
            albumImage1.setImageResource(R.drawable.online_player_bg1);
        }
        if (albumImage2 != null) {
            albumImage2.setImageResource(R.drawable.online_player_bg2);
        }
        if (albumFlipper != null) {
            albumFlipper.showNext();
            albumFlipper.postInvalidate();
        }
    }

    /**
     * Resets rotation and YouTube view state for a new session. The index goes back to -1 and the
     * first-flip flag is cleared. Unlike release, it leaves both handler threads and the EventBus
     * registrations in place.
     */
    public void reset() {
        rotateEnabled = true;
        hasFlipped = false;
        listLock.lock();
        songList.clear();
        listLock.unlock();
        currentIndex = -1;
        switching = false;
        firstPlay = false;
        if (ytPlayerView != null) {
            // Detaching first keeps stop() from sending more callbacks into this presenter.
            ytPlayerView.removeListener(this);
            ytPlayerView.setVisibility(View.GONE);
            ytPlayerView.stop();
        }
        if (ytNotSupportView != null) {
            ytNotSupportView.setVisibility(View.GONE);
        }
        if (ytWaitingTripTxt != null) {
            ytWaitingTripTxt.setVisibility(View.GONE);
        }
        if (ytLoadingView != null) {
            ytLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before any rotation or YouTube event, because those paths use these fields. The
     * album images, the player and the waiting layout are all sized to imageHeight.
     */
    public void initAlbumViews(int imageHeight) {
        albumLayout = activity.findViewById(R.id.albumLayout);
        albumFlipper = activity.findViewById(R.id.albumFlipper);
        albumImage1 = activity.findViewById(R.id.albumImage1);
        albumImage2 = activity.findViewById(R.id.albumImage2);
        auctionLayout = activity.findViewById(R.id.auctionLayout);
        View auctionRoot = activity.findViewById(R.id.auctionRootLayout);
        auctionRoot.getLayoutParams().height = imageHeight;
        albumImage1.getLayoutParams().height = imageHeight;
        albumImage2.getLayoutParams().height = imageHeight;
        albumLayout.setOnTouchListener(this);

        ytPlayerView = activity.findViewById(R.id.ytPlayerView);
        ytPlayerView.setVisibility(View.GONE);
        ytPlayerView.getLayoutParams().height = imageHeight;

        ytNotSupportView = activity.findViewById(R.id.ytNotSupportView);
        ytNotSupportView.setVisibility(View.GONE);
        ytNotSupportView.getLayoutParams().height = imageHeight;

        RelativeLayout ytTripLayout = activity.findViewById(R.id.ytWaitingTripTxtRoot);
        ytTripLayout.getLayoutParams().height = imageHeight;
        ytWaitingTripTxt = ytTripLayout.findViewById(R.id.ytWaitingTripTxt);
        ytWaitingTripTxt.setVisibility(View.GONE);
        ytLoadingView = ytTripLayout.findViewById(R.id.ytLoadingView);
        ytLoadingView.setVisibility(View.GONE);

        int statusBarHeight = DeviceInfo.getStatusBarHeight(activity);
        // Overrides the height set earlier. For example, imageHeight 900 with a 60 px status bar
        // gives the auction area 840.
        auctionRoot.getLayoutParams().height = imageHeight - statusBarHeight;
        // The player's mark is placed 30 units from one edge and the status bar height plus 60
        // from the other. With a 60 px status bar that is 120.
        ytPlayerView.addVideoMark(30f, statusBarHeight + 60);

        // Registers for the two app lifecycle notifications, whose names match the two public
        // methods near the end of this class.
        EventBus.getInstance().register(this, "UIApplicationWillEnterForegroundNotification",
                "UIApplicationWillEnterForegroundNotification");
        EventBus.getInstance().register(this, "UIApplicationDidEnterBackgroundNotification",
                "UIApplicationDidEnterBackgroundNotification");
        LiveManager.getInstance().setYoutubeListener(this);
    }

    /**
     * Needs initAlbumViews to have run, because ytLoadingView is used without a null check. The
     * running flag is cleared before the loopers quit, so a task that still runs returns at once.
     */
    public void release() {
        if (songTimer != null) {
            songTimer.cancel();
            songTimer = null;
        }
        ytLoadingView.setVisibility(View.GONE);
        LiveManager.getInstance().setYoutubeListener(null);
        threadRunning = false;
        if (audioPlayer != null) {
            audioPlayer.close2();
        }
        if (albumHandler != null && albumTask != null) {
            albumHandler.removeCallbacks(albumTask);
            albumHandler.removeCallbacksAndMessages(null);
            // quitSafely lets messages that are already due finish and drops later ones. The
            // handler is set to null so startAlbumThread creates a new thread.
            albumHandler.getLooper().quitSafely();
            albumHandler = null;
        }
        if (workHandler != null && loadTask != null) {
            workHandler.removeCallbacks(loadTask);
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quitSafely();
            workHandler = null;
        }
        listLock.lock();
        if (songList != null) {
            songList.clear();
        }
        listLock.unlock();
        if (liveReporter != null) {
            liveReporter.cancelRequests();
        }
        // With the images cleared, later cover updates do nothing.
        albumImage1 = null;
        albumImage2 = null;
        EventBus.getInstance().unregister("UIApplicationWillEnterForegroundNotification", this);
        EventBus.getInstance().unregister("UIApplicationDidEnterBackgroundNotification", this);
    }

    // ==================== Album Thread ====================

    public void startAlbumThread() {
        // threadRunning is set back to true so the task runs after a release. Any pending task is
        // removed first so only one rotation chain exists. The handler thread is created when
        // missing and reused.
        threadRunning = true;
        if (albumHandler == null) {
            HandlerThread thread = new HandlerThread("myThread");
            thread.start();
            albumHandler = new Handler(thread.getLooper());
        } else {
            albumHandler.removeCallbacks(albumTask);
        }
        // The first rotation runs right away, and albumTask then reposts itself every interval.
        albumHandler.post(albumTask);
        Logger.log("startAlbumThread >>>>>>>>>>>>>>>");
    }

    // ==================== YouTube Player ====================

    public boolean isAlbumView(View view) {
        // Lets the activity tell touches on the album area from touches on other views.
        return view == albumLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are handed to the activity without handling them here.
        return activity.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sale) {
            showBuyDialog();
        } else if (v.getId() == R.id.auctionHeadView) {
            if (activity.roomInfo != null) {
                FriendInfo friend = LiveManager.getInstance().getCurrentSongInfo();
                activity.reportSongState(activity.roomInfo.roomCode, friend);
            }
        }
    }

    @Override
    public void onLeadReady() {
        if (ytPlayerView != null && ytPlayerView.getVisibility() == View.VISIBLE) {
            ytWaitingTripTxt.setVisibility(View.GONE);
            ytPlayerView.play();
        }
    }

    @Override
    public boolean isLeadOn() {
        // Reports the player's readiness flag, or false before initAlbumViews.
        if (ytPlayerView != null) {
            return ytPlayerView.playerReady;
        }
        return false;
    }

    public void updateCurrentTime(double time) {
        // Differences under one second are ignored. For example, with 10.0 stored, 10.5 is dropped
        // and 11.2 is stored.
        if (Math.abs(time - currentTimeSec) < 1f) {
            return;
        }
        currentTimeSec = time;
    }

    public void setYoutubeSuppressed(boolean stopped) {
        // When stopped is true, the pause-like states in onStateChange no longer turn the score
        // engine off.
        if (ytPlayerView != null) {
            ytPlayerView.stopped = stopped;
        }
    }

    @Override
    public void onStateChange(int state) {
        LiveManager.getInstance().currentSongIndex = state;
        Logger.logTag("youtube", "Youtube onStateChange:", LiveManager.stateName(state));
        boolean isSinging = false;
        FriendInfo friend = LiveManager.getInstance().getCurrentSongInfo();
        if (friend != null && friend.getUserId().equals(UserSession.getInstance().getUserId())) {
            isSinging = true;
        }
        if (!isSinging) {
            SongInfo songInfo = LiveManager.getInstance().getCurrentSong2();
            if (songInfo != null && songInfo.isRoomMode()) {
                if (state == -1 || state == 5) {
                    ytPlayerView.play();
                }
                return;
            }
        }
        if (state == 1) {
            // The player reports time in milliseconds, so 12000 becomes 12.0 seconds.
            double videoTime = ytPlayerView.getCurrentTime() * 0.001f;
            double playerTime = LiveManager.getInstance().getOffsetSeconds();
            // diff is player time minus video time, and the threshold is 0.1 s. For example,
            // player 12.30 and video 12.00 give +0.30: the video is behind, so it is seeked to
            // 12.30 and marked paused, and onCurrentTime turns scoring back on once the video
            // reaches 12.30.
            double diff = playerTime - videoTime;
            Logger.logTag("youtube", "时间差:", diff, "(p-yt)", " yt:", videoTime, " p:", playerTime);
            if (isSinging) {
                if (Math.abs(diff) > 0.1f) {
                    // When the singer's video is ahead, it is pulled back to the player time and
                    // scoring resumes at once. When it is behind, it is seeked forward and marked
                    // paused, and scoring waits for onCurrentTime.
                    if (diff < 0) {
                        Logger.logTag("youtube", "同步视频时间到", videoTime, "播放");
                        ytPlayerView.seekToSeconds((float) playerTime);
                        LiveManager.getInstance().updateScoreEngineState(true);
                    } else {
                        // resume once the video catches up (see onCurrentTime)
                        ytPlayerView.paused = true;
                        ytPlayerView.seekToSeconds((float) playerTime);
                        Logger.logTag("youtube", "延迟恢复声音");
                    }
                } else {
                    LiveManager.getInstance().updateScoreEngineState(true);
                }
            } else if (Math.abs(diff) > 0.1f) {
                if (diff < 0) {
                    LiveManager.getInstance().seekTo((float) videoTime);
                    LiveManager.getInstance().updateScoreEngineState(true);
                    Logger.logTag("youtube", "同步视频时间到", videoTime, "播放");
                } else {
                    ytPlayerView.paused = true;
                    ytPlayerView.seekToSeconds((float) playerTime);
                    Logger.logTag("youtube", "延迟恢复声音");
                }
            } else {
                LiveManager.getInstance().updateScoreEngineState(true);
                Logger.logTag("youtube", "小于100毫秒，直接恢复播放器");
            }
            // After any sync outcome, the suppression flag is cleared so later pause-like states
            // can turn scoring off again.
            setYoutubeSuppressed(false);
        } else if (state == 2) {
            if (isSinging) {
                if (!ytPlayerView.stopped) {
                    LiveManager.getInstance().updateScoreEngineState(false);
                }
            } else if (!ytPlayerView.stopped) {
                LiveManager.getInstance().updateScoreEngineState(false);
            }
        } else if (state == 3) {
            if (isSinging) {
                if (!ytPlayerView.stopped) {
                    LiveManager.getInstance().updateScoreEngineState(false);
                }
            } else if (!ytPlayerView.stopped) {
                LiveManager.getInstance().updateScoreEngineState(false);
            }
        } else if (state == 0 && isSinging) {
            LiveManager.getInstance().stopSinging();
        }
    }

    @Override
    public void onCurrentTime(float seconds) {
        boolean isSing = false;
        FriendInfo friend = LiveManager.getInstance().getCurrentSongInfo();
        if (friend != null && friend.getUserId().equals(UserSession.getInstance().getUserId())) {
            isSing = true;
        }
        if (isSing) {
            if (ytPlayerView.paused) {
                // For example, a player offset of 12.30 with seconds at 12.25 gives 0.05 and stays
                // paused. At 12.31 it gives -0.01, which resumes scoring.
                double diff = LiveManager.getInstance().getOffsetSeconds() - seconds;
                if (diff <= 0) {
                    ytPlayerView.paused = false;
                    LiveManager.getInstance().updateScoreEngineState(true);
                    Logger.logTag("youtube", "延迟恢复生效，YouTube播放时间:", seconds);
                }
            }
            if (tickCount % 300 == 0) {
                double offset = LiveManager.getInstance().getOffsetSeconds();
                Logger.logTag("youtube", "onCurrentTime t:", offset - seconds,
                        " p:", offset, " sec:", seconds);
            }
            ++tickCount;
        } else {
            if (ytPlayerView.paused) {
                double diff = LiveManager.getInstance().getOffsetSeconds() - seconds;
                if (diff <= 0) {
                    ytPlayerView.paused = false;
                    LiveManager.getInstance().updateScoreEngineState(true);
                    Logger.logTag("youtube", "延迟恢复生效，YouTube播放时间:", seconds);
                }
            }
            if (tickCount % 300 == 0) {
                double offset = LiveManager.getInstance().getOffsetSeconds();
                Logger.logTag("youtube", "onCurrentTime t:", offset - seconds,
                        " p:", offset, " sec:", seconds);
            }
            ++tickCount;
        }
        LiveManager.getInstance().setDuration(seconds);
    }

    /**
     * Counts onCurrentTime calls for the periodic log. It is reset to 0 whenever a video load
     * starts in onSingChanged.
     */
    long tickCount = 0;

    @Override
    public void onError(int errorCode) {
        // The error callback is moved to the main thread because the handler changes views.
        HeroApplication.postToMainThread(() -> {
            onYoutubeLoadError(errorCode);
        });
    }

    /**
     * Hides and stops the player in every case. A non-singer gets the mic and scoring back, plus
     * the not-supported image, and nothing is uploaded. A singer's failure is logged with a fail
     * type, the song is stopped and a toast is shown.
     */
    private void onYoutubeLoadError(int errorCode) {
        ytLoadingView.setVisibility(View.GONE);
        ytPlayerView.setVisibility(View.GONE);
        ytPlayerView.stop();

        FriendInfo currentFriend = LiveManager.getInstance().getCurrentSongInfo();
        boolean isSinging = (currentFriend != null &&
                currentFriend.getUserId().equals(UserSession.getInstance().getUserId()));

        if (!isSinging) {
            LiveManager.getInstance().setMicActive(true);
            LiveManager.getInstance().updateScoreEngineState(true);
            ytNotSupportView.setVisibility(View.VISIBLE);
            return;
        }

        String errorMessage = "YouTube视频加载失败";
        int failType = 1;

        // Codes 2 and 5 give fail type 5. Codes 100, 101 and 150 give fail type 3 with a different
        // message. Every other code keeps fail type 1.
        switch (errorCode) {
            case 2:
            case 5:
                errorMessage = "YouTube视频加载失败";
                failType = 5;
                break;
            case 100:
                errorMessage = "YouTube视频不存在或已损坏";
                failType = 3;
                break;
            case 101:
            case 150:
                errorMessage = "YouTube视频不存在或已损坏";
                failType = 3;
                break;
            default:
                errorMessage = "YouTube视频加载失败";
                break;
        }

        SongInfo songInfo = LiveManager.getInstance().getCurrentSong2();
        // The upload is skipped when there is no current song, but singing is still stopped.
        if (songInfo != null) {
            UploadLogger.getInstance().uploadYoutubeFailAsync(
                    songInfo.videoIdStr,
                    songInfo.getSongId(),
                    LiveManager.getInstance().getRoomId(),
                    failType,
                    errorMessage);
        }

        LiveManager.getInstance().stopSinging();
        MessageHelper.showFailToast(errorMessage);
    }

    // ==================== YouTube Song Play ====================

    @Override
    public void onSingChanged(boolean isSinging) {
        Logger.logTag("youtube", "liveYoutubeEventOpenYoutube:", isSinging);
        RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
        SongInfo songInfo = LiveManager.getInstance().getCurrentSong2();
        if (ytPlayerView != null) {
            if (songInfo != null && songInfo.hasVideo()) {
                Logger.logTag("youtube", "liveYoutubeEventOpenYoutube,当前歌曲是YouTube的");
                if (roomInfo != null && songInfo.isRoomMode()) {
                    tickCount = 0;
                    ytLoadingView.setVisibility(View.VISIBLE);
                    ytNotSupportView.setVisibility(View.GONE);
                    double playbackTime = LiveManager.getInstance().getOffsetSeconds();
                    double songStartTime = LiveManager.getInstance().getStartSingTime();
                    // For example, an offset of 3.2 s and a sing start of 5.0 s start the video at
                    // 5.0 s, which is passed as 5000 ms.
                    if (playbackTime < songStartTime) {
                        playbackTime = songStartTime;
                    }
                    if (songInfo.liveStatus == 1) {
                        playbackTime = 0;
                    }
                    Logger.logTag("youtube", "从", playbackTime, "开始播放");
                    // Clears this flag on the player view before it is shown. The flag is left
                    // unchanged on the other load path.
                    ytPlayerView.propagateVisibility = false;
                    ytPlayerView.removeListener(this);
                    ytPlayerView.addListener(this);
                    ytPlayerView.setVisibility(View.VISIBLE);
                    // The start position is converted to whole milliseconds. Completion goes
                    // through onYoutubeLoaded, which unmutes the video and calls onLeadReady.
                    ytPlayerView.loadVideo(songInfo.videoIdStr,
                            (YouTubePlayer player) -> onYoutubeLoaded(player),
                            (int) Math.round(playbackTime * 1000));
                } else if (roomInfo != null && roomInfo.supportYoutube) {
                    Logger.logTag("youtube", "liveYoutubeEventOpenYoutube,支持YouTube");
                    tickCount = 0;
                    ytLoadingView.setVisibility(View.VISIBLE);
                    ytNotSupportView.setVisibility(View.GONE);
                    // Both branches turn scoring off. It comes back on through onStateChange once
                    // the video reports its state.
                    if (isSinging) {
                        LiveManager.getInstance().updateScoreEngineState(false);
                    } else {
                        LiveManager.getInstance().updateScoreEngineState(false);
                    }
                    double playbackTime = LiveManager.getInstance().getOffsetSeconds();
                    ytPlayerView.removeListener(this);
                    ytPlayerView.addListener(this);
                    ytPlayerView.setVisibility(View.VISIBLE);
                    // The start time and the singing flag are captured when the load begins and
                    // passed to runYoutubeSong on completion.
                    ytPlayerView.loadVideo(songInfo.videoIdStr,
                            (YouTubePlayer player) -> runYoutubeSong(songInfo, playbackTime, isSinging, player),
                            (int) Math.round(playbackTime * 1000));
                } else {
                    Logger.logTag("youtube", "liveYoutubeEventOpenYoutube,条件判断不支持YouTube");
                    if (isSinging) {
                        LiveManager.getInstance().updateScoreEngineState(true);
                    } else {
                        // When backUpsSong is 1, the mic is turned off and no not-supported image
                        // is shown. Any other value turns the mic on and shows the image.
                        if (songInfo.backUpsSong == 1) {
                            ytNotSupportView.setVisibility(View.GONE);
                            LiveManager.getInstance().setMicActive(false);
                            LiveManager.getInstance().updateScoreEngineState(true);
                        } else {
                            LiveManager.getInstance().setMicActive(true);
                            LiveManager.getInstance().updateScoreEngineState(true);
                            ytNotSupportView.setVisibility(View.VISIBLE);
                        }
                    }
                    ytPlayerView.setVisibility(View.GONE);
                    ytPlayerView.stop();
                }
            } else {
                Logger.logTag("youtube", "liveYoutubeEventOpenYoutube, 当前是非YouTube歌曲");
                if (isSinging) {
                    LiveManager.getInstance().updateScoreEngineState(true);
                } else {
                    LiveManager.getInstance().setMicActive(false);
                    LiveManager.getInstance().updateScoreEngineState(true);
                    ytNotSupportView.setVisibility(View.GONE);
                }
                ytPlayerView.setVisibility(View.GONE);
                ytPlayerView.stop();
            }
        } else {
            Logger.logTag("youtube", "liveYoutubeEventOpenYoutube ytPlayerView is null");
        }
    }

    /**
     * The load callback is moved to the main thread because playYoutubeSong changes views.
     */
    private void runYoutubeSong(SongInfo songInfo, double playbackTime, boolean isSinging, YouTubePlayer player) {
        HeroApplication.postToMainThread(() -> {
            playYoutubeSong(songInfo, playbackTime, isSinging);
        });
    }

    private void playYoutubeSong(SongInfo songInfo, double playbackTime, boolean isSinging) {
        ytLoadingView.setVisibility(View.GONE);
        // The duration in milliseconds is stored in seconds. For example, 215000 becomes 215.0.
        LiveManager.getInstance().pitch = (ytPlayerView.getDuration() * 0.001f);
        Logger.logTag("youtube", "songInfo.isBackUpsSong:", songInfo.backUpsSong);
        // A video with backUpsSong set to 1 plays muted. Every other video is unmuted.
        if (songInfo.backUpsSong == 1) {
            ytPlayerView.mute();
        } else {
            ytPlayerView.unMute();
        }
        Logger.logTag("youtube", "从", playbackTime, "开始播放");
        // Playback starts here only for a non-singer with autoplay enabled. A singer's video waits
        // until onLeadReady is called from elsewhere.
        if (AppUtils.autoPlayEnabled && !isSinging) {
            onLeadReady();
        }
    }

    /**
     * Cancels the background timeout first, so the song is not ended after the app comes back. The
     * resume logic applies only to video songs in host mode with the player visible.
     */
    public void UIApplicationWillEnterForegroundNotification() {
        Logger.logTag("youtube", "UIApplicationWillEnterForegroundNotification");
        if (songTimer != null) {
            songTimer.cancel();
            songTimer = null;
        }
        SongInfo songInfo = LiveManager.getInstance().getCurrentSong2();
        if (songInfo != null && songInfo.hasVideo()) {
            if (LiveManager.getInstance().isHostMode()) {
                if (ytPlayerView != null && ytPlayerView.getVisibility() == View.VISIBLE) {
                    FriendInfo friend = LiveManager.getInstance().getCurrentSongInfo();
                    boolean isSinging = (friend != null &&
                            friend.getUserId().equals(UserSession.getInstance().getUserId()));
                    if (isSinging) {
                        if (ytPlayerView.playerReady) {
                            onLeadReady();
                        } else {
                            Logger.logTag("youtube", "视频还未加载");
                        }
                    } else {
                        if (songInfo.isRoomMode()) {
                            // The last state from onStateChange is compared with 1, and play is
                            // issued for any other value.
                            int state = LiveManager.getInstance().currentSongIndex;
                            if (state != 1) {
                                ytPlayerView.play();
                            }
                        } else {
                            // Outside room mode a non-singer does not resume. The video is stopped
                            // and the stream player is reset.
                            ytPlayerView.stop();
                            LiveManager.getInstance().resetStreamPlayer();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only to video songs in host mode with the player visible. The singer is paused with
     * scoring off, and a timer ends the song after the room's timeout. A non-singer outside room
     * mode is stopped. A non-singer in room mode is left as is.
     */
    public void UIApplicationDidEnterBackgroundNotification() {
        Logger.logTag("youtube", "UIApplicationDidEnterBackgroundNotification");
        SongInfo currentSong = LiveManager.getInstance().getCurrentSong2();
        if (currentSong != null && currentSong.hasVideo()) {
            if (LiveManager.getInstance().isHostMode()) {
                if (ytPlayerView != null && ytPlayerView.getVisibility() == View.VISIBLE) {
                    boolean isSinging = false;
                    FriendInfo friend = LiveManager.getInstance().getCurrentSongInfo();
                    if (friend != null && friend.getUserId().equals(UserSession.getInstance().getUserId())) {
                        isSinging = true;
                    }
                    if (isSinging) {
                        LiveManager.getInstance().updateScoreEngineState(false);
                        ytPlayerView.pause();
                        Logger.logTag("youtube", "app进入后台时，播放器的时间:", LiveManager.getInstance().getOffsetSeconds());
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                Logger.logTag("youtube", "演唱任务超时");
                                // The timer thread moves the song refresh and the dialog onto the
                                // main thread.
                                HeroApplication.postToMainThread(() -> {
                                    LiveManager.getInstance().refreshSong();
                                    MessageHelper.showWarningDialog(ActivityStack.getInstance().getTopActivity(),
                                            "由于您长时间未进行演唱，系统自动结束了您的演唱");
                                });
                            }
                        };

                        // When there is no room info the delay stays 0, so the timeout fires right
                        // away. For example, 180 seconds becomes 180000 ms.
                        long delay = 0;
                        RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
                        if (roomInfo != null) {
                            delay = roomInfo.singTimeoutSec * 1000;
                        }
                        // Any earlier timer is cancelled so only one timeout is pending.
                        if (songTimer != null) {
                            songTimer.cancel();
                            songTimer = null;
                        }
                        songTimer = new Timer();
                        songTimer.schedule(task, delay);
                        Logger.logTag("youtube", "启动延迟", delay, "结束演唱");
                    } else if (!currentSong.isRoomMode()) {
                        LiveManager.getInstance().updateScoreEngineState(false);
                        ytPlayerView.stop();
                        Logger.logTag("youtube", "app进入后台时，播放器的时间:", LiveManager.getInstance().getOffsetSeconds());
                    }
                }
            }
        }
    }

    private void onYoutubeLoaded(YouTubePlayer player) {
        // Moves the room-mode load completion onto the main thread.
        HeroApplication.postToMainThread(() -> {
            onVideoPrepared();
        });
    }

    /**
     * Unlike playYoutubeSong, this path always unmutes and always calls onLeadReady, which plays
     * only if the player is still visible.
     */
    private void onVideoPrepared() {
        ytLoadingView.setVisibility(View.GONE);
        LiveManager.getInstance().pitch = (ytPlayerView.getDuration() * 0.001f);
        ytPlayerView.unMute();
        onLeadReady();
    }
}
