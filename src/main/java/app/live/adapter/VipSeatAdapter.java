/*
 * Feeds a RecyclerView of VIP seats whose list holds user ids (Long) or resolved UserInfo objects.
 * updateCarList replaces the list, but keeps the newest one in pendingList while scrolling,
 * dragging or within a second of the last update. flushPending applies that held list later
 * through the main-thread handler. Rows are bound when attached: a Long is looked up through
 * LiveManager, and an unknown id gets a placeholder plus a request tagged with carListKey.
 * updateUserInfo takes the replies from the event bus and rebinds the holder mapped to that user
 * id. release unregisters the observer and sets mode to -1, after which no change is notified.
 */
package app.live.adapter;

import app.util.DataCache;
import app.util.Logger;
import app.util.TextLayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.EventBus;
import app.chorus.download.SvgaLoader;
import app.gift2.UserInfo;
import app.listener.ClickListener;
import app.live.LiveLevelManager;
import app.live.LiveManager;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.app.hero.ui.live.kt.UserInfoTask;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class VipSeatAdapter extends RecyclerView.Adapter {
    private RecyclerView recyclerView;
    public int mode = 0;// -1 once released
    /**
     * Set by onScrollStateChanged while the RecyclerView is dragged. Together with dragging and
     * throttleReady, it decides whether updateCarList holds a list back.
     */
    private boolean scrollPaused = false;
    /**
     * False when the previous updateCarList came within 1000 ms. It is set back to true once a
     * delayed flush is scheduled or a list is applied.
     */
    private boolean throttleReady = true;
    private boolean dragging = false;
    /**
     * Mixes Long user ids and UserInfo objects; bindViewHolder replaces ids with UserInfo as rows
     * are bound.
     */
    private ArrayList<Object> seatList = null;
    private ArrayList<Object> pendingList = null;
    /**
     * 0 means no list has been applied yet: loadInitialSeats seeds only then, and release resets
     * it.
     */
    private long lastUpdateTime;
    private Context context = null;
    private ClickListener seatListener = null;
    /**
     * Maps a user id to the last holder bound for it. Holders are recycled to other users, so
     * refreshUserInfo checks the holder's current user before rebinding.
     */
    private final HashMap<String, SeatViewHolder> viewHolderByUserId = new HashMap<>();
    private Handler handler;

    public VipSeatAdapter(Context context, RecyclerView recyclerView, ClickListener listener) {
        lastUpdateTime = 0;
        // Only runnables are posted. The callback returns false, so any message falls through to
        // the Handler's default handling.
        handler = new Handler(Looper.getMainLooper(), VipSeatAdapter::handleMessage);
        this.context = context;
        this.recyclerView = recyclerView;
        this.seatListener = listener;
        seatList = new ArrayList<Object>();
        pendingList = new ArrayList<Object>();
        // Registered once per adapter; release removes it.
        EventBus.getInstance().addObserver(this, "updateUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
    }

    private static boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.live_room_vip_seat_item_layout,
                viewGroup, false);
        return new SeatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    // Seats are bound when attached rather than in onBindViewHolder.
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The adapter position is read at attach time, so the bind uses the row's current index.
        int position = holder.getAdapterPosition();
        SeatViewHolder viewHolder = (SeatViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    /**
     * Logs the new state; updateCarList reads the flag to decide whether to hold a list back.
     */
    public void setDragging(boolean isDragging) {
        this.dragging = isDragging;
        Logger.getInstance().debugLog("设置拖动状态:" + isDragging);
    }

    /**
     * A null list starts loadInitialSeats on a new thread instead of clearing the seats.
     */
    public void updateCarList(ArrayList<Long> list) {
        Logger.kLog("CarAdapter reloadCarList");
        if (list == null) {
            final VipSeatAdapter adapter = this;
            new Thread(() -> {
                adapter.loadInitialSeats();
            }).start();
            return;
        }
        // 防止短时间内频繁刷新变更
        throttleReady = System.currentTimeMillis() - lastUpdateTime > 1000;
        lastUpdateTime = System.currentTimeMillis();
        handler.removeCallbacks(flushRunnable);
        // While scrolling or dragging with the throttle open, the list is only stored.
        // onScrollStateChanged posts the flush when the drag ends.
        if (scrollPaused || dragging || !throttleReady) {
            pendingList.clear();
            pendingList.addAll(list);
            if (!throttleReady) {
                throttleReady = true;
                handler.postDelayed(flushRunnable, 1000);
            }
            return;
        }
        // The ids are copied into seatList, so later changes to the caller's list do not affect
        // the seats.
        pendingList.clear();
        seatList.clear();
        seatList.addAll(list);
        if (mode != -1) {
            notifyDataSetChanged();
        }
        throttleReady = true;
    }

    @Override
    public int getItemCount() {
        Logger.log("dataList  count    " + (seatList == null ? 0 : seatList.size()));
        if (seatList == null) return 0;
        return seatList.size();
    }

    private void bindViewHolder(SeatViewHolder holder, final int pos) {
        // A UserInfo without an avatar is looked up again and replaced if LiveManager returns an
        // entry. The list is updated in place so later binds reuse the result.
        Object obj = seatList.get(pos);
        UserInfo userInfo = null;
        if (obj instanceof UserInfo) {
            userInfo = (UserInfo) obj;
            if (userInfo.getAvatar() == null || userInfo.getAvatar().length() <= 0) {
                UserInfo info = LiveManager.getInstance().findUser(userInfo.getUserId(), null);
                if (info != null) {
                    userInfo = info;
                    seatList.set(pos, userInfo);
                }
            }
        } else if (obj instanceof Long) {
            long userId = (Long) obj;
            userInfo = LiveManager.getInstance().findUser("" + userId, null);
            if (userInfo != null) {
                seatList.set(pos, userInfo);
            } else {
                // Unknown user: show a placeholder and request the details.
                userInfo = new UserInfo();
                userInfo.setUserId("" + userId);
                userInfo.setAvatar(null);
                seatList.set(pos, userInfo);
                // The request carries carListKey, which updateUserInfo requires in the task extra
                // before refreshing a seat. The id string is parsed back to a long for
                // sendSongName.
                String songName = KtvUserInfoQueue.Companion.carListKey();
                LiveManager.getInstance().sendSongName(Long.parseLong(userInfo.getUserId()), songName, false);
            }
        }
        holder.position = pos;
        holder.userInfo = userInfo;

        // A later bind of the same user overwrites this entry with the newest holder.
        viewHolderByUserId.put(userInfo.getUserId(), holder);

        // An empty avatar marks an unresolved user, so the name shows the loading text until
        // refreshUserInfo rebinds the row.
        if (userInfo.getAvatar() != null && userInfo.getAvatar().length() > 0) {
            holder.nameView.setText(userInfo.getNickName());
        } else {
            holder.nameView.setText("用户信息加载中...");
        }

        bindSeatViews(pos, holder.levelView, holder.avatar, holder.frameView, userInfo);

        // The car icon comes from carIcon, falling back to the car object's icon. With neither,
        // the view is cleared so a recycled seat drops the old car.
        String carIcon = userInfo.getCarIcon();
        if (carIcon == null && userInfo.getCar() != null) {
            carIcon = userInfo.getCar().getIcon();
        }
        if (carIcon != null && carIcon.length() > 0) {
            loadSeatCarImage(pos, holder.carView, carIcon);
        } else {
            holder.carView.setImageDrawable(null);
        }

        // Both listeners capture pos from this bind: the car image reports onIndexSelected and the
        // avatar reports onPageSelected.
        holder.carView.setOnClickListener(view -> VipSeatAdapter.this.onSeatAvatarClick(pos, view));
        holder.avatar.setOnClickListener(view1 -> VipSeatAdapter.this.onSeatClick(pos, view1));
    }

    private void bindSeatViews(final int position, ImageView levelView, ImageView avatar,
                               SVGAImageView frameImageView, UserInfo userInfo) {
        // A level of zero or less is derived from the icon for sizing only and is not stored back;
        // the level icon's local path comes from getDirName.
        int level = userInfo.getLevel();
        if (level <= 0) {
            level = LiveManager.getInstance().getUserScore(userInfo.getLevelIcon());
        }
        LiveLevelManager.sizeLevelIcon(levelView, level);
        DataCache dataCache = DataCache.instance;
        String levelName = dataCache.getDirName(userInfo.getLevelIcon());
        loadImage(levelView, userInfo.getLevelIcon(), position, levelName);
        String path = dataCache.getImagePathByUrl(userInfo.getAvatar());
        loadSeatAvatar(avatar, userInfo.getAvatar(), position, path);

        // Frames with user_type 1 load as an SVGA animation; others load as still images. A blank
        // frame clears the view for recycled seats.
        if (TextLayout.isNotBlank(userInfo.getHeadFrame())) {
            String fname = dataCache.getImagePathByUrl(userInfo.getHeadFrame());
            if (userInfo.user_type == 1) {
                SvgaLoader.Companion companion = SvgaLoader.Companion;
                companion.loadSvga(userInfo.getHeadFrame(), fname, frameImageView);
            } else {
                loadImage(frameImageView, userInfo.getHeadFrame(), position, fname);
            }
        } else {
            frameImageView.setImageDrawable(null);
        }
    }

    private void loadSeatCarImage(int position, ImageView carView, String icon) {
        String cname = DataCache.instance.getCarImagePath(icon);
        ImageLoader2.display.displayImage(carView, icon, cname);
    }

    private class SeatViewHolder extends RecyclerView.ViewHolder {
        int position = 0;
        ImageView levelView;
        ImageView avatar;
        SVGAImageView frameView;
        ImageView carView;
        TextView nameView;
        UserInfo userInfo;

        public SeatViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.ivHead);
            frameView = view.findViewById(R.id.iv_headFrame);
            nameView = view.findViewById(R.id.tvUserName);
            levelView = view.findViewById(R.id.ivLv);
            carView = view.findViewById(R.id.iv_car);
        }
    }

    private void onSeatClick(int position, View v) {
        if (seatListener != null) {
            seatListener.onPageSelected(position);
        }
    }

    private void onSeatAvatarClick(int position, View v) {
        if (seatListener != null) {
            seatListener.onIndexSelected(position);
        }
    }

    private void refreshUserInfo(UserInfo userInfo) {
        SeatViewHolder holder = viewHolderByUserId.get(userInfo.getUserId());
        // The holder may now show another user, so it is rebound only if it still holds this user,
        // at its last bound position.
        if (holder != null && holder.userInfo != null && holder.userInfo.getUserId().equals(userInfo.getUserId())) {
            bindViewHolder(holder, holder.position);
        }
    }

    public void release() {
        EventBus.getInstance().removeObserver("LIVEKTVUPDATEUSERINFONOCATION", this);
        // Any delayed flush is cancelled, and mode -1 suppresses later change notifications.
        mode = -1;
        lastUpdateTime = 0;
        handler.removeCallbacks(flushRunnable);
    }

    /**
     * Returns the live list, not a copy; its entries may be Long or UserInfo.
     */
    public ArrayList<Object> getSeatList() {
        return seatList;
    }

    public void onScrollStateChanged(int scrollState) {
        // Dragging cancels any scheduled flush. Any other state clears scrollPaused and applies a
        // held list after 50 ms.
        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            scrollPaused = true;
            handler.removeCallbacks(flushRunnable);
        } else {
            scrollPaused = false;
            handler.removeCallbacks(flushRunnable);
            if (pendingList.size() > 0) {
                handler.postDelayed(flushRunnable, 50);
            }
        }
    }

    // Invoked by name through the "updateUserInfo:" selector registered in the constructor.
    public void updateUserInfo(Object obj) {
        // Only tasks whose extra contains carListKey, the tag on bindViewHolder's request, are
        // handled; the rebind is posted to the main thread.
        if (!(obj instanceof UserInfoTask)) return;
        UserInfoTask task = (UserInfoTask) obj;
        if (!task.getExtra().contains(KtvUserInfoQueue.Companion.carListKey())) return;
        UserInfo info = task.getUserInfo();
        if (info == null) return;
        HeroApplication.postToMainThread(() -> VipSeatAdapter.this.refreshUserInfo(info));
    }

    private void loadSeatAvatar(final ImageView avatar, String url, final int position, String path) {
        ImageLoader2.display.displayAvatar(avatar, url, path, R.drawable.user_default_icon);
    }

    private void loadImage(final ImageView imageView, String url, final int position, String path) {
        ImageLoader2.display.displayImage(imageView, url, path);
    }

    private void loadInitialSeats() {
        // Seeds only while no list has been applied. The list is applied on the main thread because
        // this runs on a worker thread.
        if (lastUpdateTime == 0) {
            ArrayList<Long> list = LiveManager.getInstance().getRecvSongIds();
            handler.post(() -> {
                // Checked again on the main thread because updateCarList may have applied a list
                // while getRecvSongIds was running.
                if (lastUpdateTime == 0) {
                    seatList.clear();
                    seatList.addAll(list);
                    refreshRecycler();
                }
            });
        }
    }

    private void refreshRecycler() {
        if (mode != -1) {
            notifyDataSetChanged();
        }
    }

    private Runnable flushRunnable = this::flushPending;

    // Applies the list that was held back while scrolling, dragging or throttled.
    private void flushPending() {
        // Returns after release, so a flush already posted cannot change seatList.
        if (mode == -1) return;
        seatList.clear();
        seatList.addAll(pendingList);
        pendingList.clear();
        if (mode != -1) {
            notifyDataSetChanged();
        }
        throttleReady = true;
    }
}
