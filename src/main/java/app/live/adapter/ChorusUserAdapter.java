/*
 * Shows a RecyclerView list of UserInfo rows, with row controls chosen by the mode passed to the
 * constructor. Binding fills a row from its UserInfo. When the head url is missing, it copies
 * details from LiveManager.findUser or, failing that, asks LiveManager for them under a key built
 * from userId and marks the item pending. Replies arrive through the EventBus subscription made in
 * the constructor: updateUserInfo keeps those carrying that key and rebinds the row still showing
 * that user, found through holderByUserId. Row clicks go to the ChorusActionListener, and
 * unregisterEvents drops the subscription.
 */
package app.live.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.EventBus;
import app.gift2.UserInfo;
import image.ImageLoader2;
import app.live.LiveLevelManager;
import app.live.LiveManager;
import app.util.AppUtils;
import app.util.DataCache;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.app.hero.ui.live.kt.UserInfoTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ChorusUserAdapter extends RecyclerView.Adapter {
    /**
     * Builds the key for both the info request in bindItem and the filter in updateUserInfo;
     * changing it while a request is out makes its reply be ignored.
     */
    public long userId = 0;
    /**
     * Row layout mode: 1 shows the sing-together toggle and the delete icon, 2 only the delete
     * icon, and any other value the waiting icon with no delete. Read when each holder is created
     * and at every bind.
     */
    private int mode = 2;
    /**
     * User ids whose sing-together icon is drawn checked in mode 1; null shows every row
     * unchecked.
     */
    private ArrayList<String> selectedUserIds = null;
    private ArrayList<UserInfo> userList = null;
    /**
     * Grayscale filter for offline users' avatars, created on the first bind and reused
     * afterwards.
     */
    private ColorMatrixColorFilter grayFilter = null;
    private RecyclerView recyclerView = null;
    private ChorusActionListener actionListener = null;
    /**
     * Last holder bound for each user id. Holders are recycled, so an entry can point to a holder
     * now showing someone else; refreshUserInfo checks for that before rebinding.
     */
    private final HashMap<String, ChorusViewHolder> holderByUserId = new HashMap<>();

    /**
     * Receives row actions as user id strings; the adapter skips the call when no listener was
     * given.
     */
    public interface ChorusActionListener {
        void onUserHeadClick(String userId);
        void onSingTogetherClick(String userId);
        void onDeleteClick(String userId);
    }

    /**
     * Keeps both lists by reference, so later changes to them show at the next bind. The
     * subscription routes the named event to updateUserInfo on the main thread until
     * unregisterEvents removes it.
     */
    public ChorusUserAdapter(ArrayList<UserInfo> list, ArrayList<String> selectedUserIds, RecyclerView rv, ChorusActionListener listener, int chorusViewMode) {
        this.userList = list;
        this.selectedUserIds = selectedUserIds;
        this.recyclerView = rv;
        this.actionListener = listener;
        this.mode = chorusViewMode;
        EventBus.getDefault().subscribeOnMainThread(this, "updateUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
    }

    private void onUserHeadClick(UserInfo info, View view) {
        if (this.actionListener != null) {
            this.actionListener.onUserHeadClick(info.getUserId());
        }
    }

    private void onDeleteClick(UserInfo info, View view) {
        if (this.actionListener != null) {
            this.actionListener.onDeleteClick(info.getUserId());
        }
    }

    /**
     * Rebinds only when a holder was recorded for this user and still holds an item with the same
     * user id, using the position saved at its last bind. Otherwise the reply is dropped, and the
     * row picks up the details when it is next bound.
     */
    private void refreshUserInfo(UserInfo info) {
        ChorusViewHolder holder = this.holderByUserId.get(info.getUserId());
        if (holder == null) {
            return;
        }
        UserInfo bound = holder.song;
        if (bound == null || !bound.getUserId().equals(info.getUserId())) {
            return;
        }
        bindItem(holder.position, holder);
    }

    /**
     * A level id of zero or less is replaced by LiveManager.getUserScore on the avatar url and
     * written back to the item, so later binds reuse it. The level icon loads from the avatar url
     * with the folder given by getDirName, and the head image loads from the head url with
     * user_default_icon as placeholder.
     */
    private void bindAvatars(int position, ImageView levelIv, ImageView avatarIv, final UserInfo songItem) {
        int level = songItem.getLevelId();
        if (level <= 0) {
            level = LiveManager.getInstance().getUserScore(songItem.getAvatarUrl());
            songItem.setLevelId(level);
        }
        LiveLevelManager.sizeLevelIcon(levelIv, level);
        DataCache cache = DataCache.instance;
        String levelIconFolder = cache.getDirName(songItem.getAvatarUrl());
        loadImage(levelIv, songItem.getAvatarUrl(), position, levelIconFolder);
        String avatarPath = cache.getImagePathByUrl(songItem.getHeadUrl());
        loadHeadImage(avatarIv, songItem.getHeadUrl(), position, avatarPath);
    }

    private void bindItem(int position, ChorusViewHolder holder) {
        // Guards against a position past the end of a list swapped in through updateLists.
        if (position >= this.userList.size()) {
            return;
        }
        final UserInfo songItem = this.userList.get(position);
        // The whole row reports a head click with this item's user id.
        holder.rootLayout.setOnClickListener(v -> onUserHeadClick(songItem, v));
        if (this.grayFilter == null) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.0f);
            this.grayFilter = new ColorMatrixColorFilter(matrix);
        }
        if (songItem != null) {
            // A null or empty head url means details are missing. If LiveManager's user list has
            // this user, the name, images, role, car, level and honor fields are copied in. If
            // not, and the url is null, the details are requested once; the empty string set
            // afterwards stops later binds from requesting again while the reply is pending.
            if (songItem.getHeadUrl() == null || songItem.getHeadUrl().length() <= 0) {
                UserInfo userInList = LiveManager.getInstance().findUser(songItem.getUserId(), null);
                if (userInList != null) {
                    songItem.setNickName(userInList.getNickName());
                    songItem.setHeadUrl(userInList.getHeadUrl());
                    songItem.setRoleName(userInList.getRoleName());
                    songItem.setAvatarUrl(userInList.getAvatarUrl());
                    songItem.setCarId(userInList.getCarId());
                    songItem.setCarImageUrl(userInList.getCarImageUrl());
                    songItem.setLevelName(userInList.getLevelName());
                    songItem.honorTitle = userInList.honorTitle;
                    songItem.honorIcon = userInList.honorIcon;
                } else if (songItem.getHeadUrl() == null) {
                    // Request the missing user info; an empty head url marks it as pending
                    long userId = Long.parseLong(songItem.getUserId());
                    // The user id must parse as a long, or parseLong throws NumberFormatException.
                    // The request is tagged with chorusListKey(this.userId), which updateUserInfo
                    // looks for in each reply.
                    LiveManager.getInstance().sendSongName(userId, KtvUserInfoQueue.Companion.chorusListKey(this.userId), false);
                    songItem.setHeadUrl("");
                }
            }
            // Recorded so refreshUserInfo can find and rebind this row when the user's details
            // arrive.
            holder.song = songItem;
            holder.position = position;
            this.holderByUserId.put(songItem.getUserId(), holder);
            if (songItem.isOnline()) {
                holder.headImage.setColorFilter(null);
                holder.headImage.setVisibility(View.VISIBLE);
                holder.onlineText.setVisibility(View.GONE);
                // -16777216 is 0xFF000000, opaque black, for online names; the -6710887 below is
                // 0xFF999999, a gray, for offline names.
                holder.nameText.setTextColor(-16777216);
            } else {
                holder.headImage.setColorFilter(this.grayFilter);
                holder.onlineText.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(-6710887);
            }
            holder.nameText.setText(songItem.getNickName());
            // While details are pending (empty or null head url), the name is replaced by a
            // loading text.
            if (songItem.getHeadUrl() == null || songItem.getHeadUrl().length() <= 0) {
                holder.nameText.setText("用户信息加载中...");
            }
            // A signature that is blank after trimming shows the no_sign string.
            if (songItem.getSignature() == null || songItem.getSignature().trim().length() <= 0) {
                holder.signatureText.setText(AppUtils.getStringRes(R.string.no_sign));
            } else {
                holder.signatureText.setText(songItem.getSignature());
            }
            if (songItem.isOnline()) {
                holder.onlineText.setVisibility(View.GONE);
            } else {
                holder.onlineText.setVisibility(View.VISIBLE);
            }
            // The car url falls back to the car info's url only when getCarImageUrl is null; an
            // empty string hides the car image without trying the fallback.
            String url = songItem.getCarImageUrl();
            if (url == null && songItem.getCarInfo() != null) {
                url = songItem.getCarInfo().getUrl();
            }
            if (url == null || url.length() <= 0) {
                holder.carImage.setVisibility(View.GONE);
            } else {
                holder.carImage.setVisibility(View.VISIBLE);
                loadCarImage(position, holder.carImage, url);
            }
            bindAvatars(position, holder.levelImage, holder.headImage, songItem);
            // In mode 1 the icon shows checked when selectedUserIds holds this user, and a click
            // reports the user id. The selected list is not changed here, so the check mark moves
            // only after updateLists and a rebind.
            if (this.mode == 1) {
                if (this.selectedUserIds != null && this.selectedUserIds.contains(songItem.getUserId())) {
                    holder.singTogetherIcon.setImageResource(R.drawable.sing_together_checked);
                } else {
                    holder.singTogetherIcon.setImageResource(R.drawable.sing_together_unchecked);
                }
                holder.singTogetherIcon.setClickable(true);
                holder.singTogetherIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ChorusUserAdapter.this.actionListener != null) {
                            ChorusUserAdapter.this.actionListener.onSingTogetherClick(songItem.getUserId());
                        }
                    }
                });
            } else {
                holder.singTogetherIcon.setClickable(false);
            }
            // Delete is reported only in modes 1 and 2; other modes hide the delete icon when the
            // holder is created.
            if (this.mode == 1 || this.mode == 2) {
                holder.deleteIcon.setOnClickListener(v -> onDeleteClick(songItem, v));
            }
        }
    }

    /**
     * Makes the view visible and displays the url, passing the car image path from DataCache.
     */
    private void loadCarImage(int position, ImageView imageView, String url) {
        imageView.setVisibility(View.VISIBLE);
        String carPath = DataCache.instance.getCarImagePath(url);
        ImageLoader2.imageDisplay.display(imageView, url, carPath);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(position, (ChorusViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the parent's context.
        return new ChorusViewHolder(LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.live_select_sing_together, parent, false));
    }

    /**
     * Swaps both list references without notifying the adapter; rows change only after a notify
     * call or a rebind.
     */
    public void updateLists(ArrayList<UserInfo> list, ArrayList<String> selectedIds) {
        this.userList = list;
        this.selectedUserIds = selectedIds;
    }

    /**
     * Handler for the subscribed event, called with the event object. Objects that are not
     * UserInfoTask are ignored, as are tasks whose extra lacks this adapter's chorus key and tasks
     * without user info. The remaining info is rebound through the main thread.
     */
    public void updateUserInfo(Object o) {
        if (!(o instanceof UserInfoTask)) {
            return;
        }
        UserInfoTask task = (UserInfoTask) o;
        if (!task.getExtra().contains(KtvUserInfoQueue.Companion.chorusListKey(this.userId))) {
            return;
        }
        final UserInfo info = task.getUserInfo();
        if (info == null) {
            return;
        }
        HeroApplication.postToMainThread(() -> refreshUserInfo(info));
    }

    private void loadHeadImage(ImageView imageView, String url, int tag, String path) {
        ImageLoader2.imageDisplay.displayWithPlaceholder(imageView, url, path, R.drawable.user_default_icon);
    }

    private void loadImage(ImageView imageView, String url, int tag, String path) {
        ImageLoader2.imageDisplay.display(imageView, url, path);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.userList != null) {
            return this.userList.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the row index rather than the user shown.
        return (long) position;
    }

    public void unregisterEvents() {
        // Ends the subscription made in the constructor, using the same event name.
        EventBus.getDefault().unsubscribe("LIVEKTVUPDATEUSERINFONOCATION", this);
    }

    /**
     * Holds the row views plus the item and position from its last bind, which refreshUserInfo
     * reads.
     */
    private class ChorusViewHolder extends RecyclerView.ViewHolder {
        UserInfo song;
        int position;
        View rootLayout;
        ImageView headImage = null;
        ImageView singTogetherIcon;
        ImageView deleteIcon;
        ImageView levelImage;
        TextView nameText = null;
        TextView onlineText;
        TextView signatureText;
        ImageView carImage = null;

        public ChorusViewHolder(View view) {
            super(view);
            this.position = 0;
            this.rootLayout = view.findViewById(R.id.root_layout);
            this.headImage = (ImageView) view.findViewById(R.id.ivUserHead);
            this.carImage = (ImageView) view.findViewById(R.id.iv_carImage);
            this.nameText = (TextView) view.findViewById(R.id.tvUserName);
            this.onlineText = (TextView) view.findViewById(R.id.tvOnline);
            this.levelImage = (ImageView) view.findViewById(R.id.ivLv);
            this.signatureText = (TextView) view.findViewById(R.id.tvSignature);
            this.signatureText.setVisibility(View.VISIBLE);
            this.singTogetherIcon = (ImageView) view.findViewById(R.id.ivSingTogether);
            this.deleteIcon = (ImageView) view.findViewById(R.id.ivDelete);
            // Icon visibility is fixed here from mode, once per holder; binding only changes the
            // icon image and listeners.
            if (ChorusUserAdapter.this.mode == 1) {
                this.singTogetherIcon.setVisibility(View.VISIBLE);
                this.deleteIcon.setVisibility(View.VISIBLE);
            } else if (ChorusUserAdapter.this.mode == 2) {
                this.singTogetherIcon.setVisibility(View.GONE);
                this.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                this.singTogetherIcon.setVisibility(View.VISIBLE);
                this.singTogetherIcon.setImageResource(R.drawable.android_icon_chorus_wait);
                this.deleteIcon.setVisibility(View.GONE);
            }
        }
    }
}
