/*
 * Feeds a ListView of users, each row showing avatar, level icon, nickname and one line of car
 * icons with counts. getView reuses rows through a ViewHolder and bindView fills them. Users with
 * a blank level icon are queued on a LoadQueue, tagged with their row position. Each holder
 * listens on the event bus under liveUserInfoKey. When details for its user arrive, it writes them
 * into that UserInfo and reloads the images on the main thread. The owner forwards scroll states,
 * which pause the queue or limit it to visible rows, and calls release at the end.
 */
package app.live.adapter;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.LoadQueue;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.EventBus;
import app.chorus.download.CarListListener;
import app.gift2.UserInfo;
import app.gift2.ViewState;
import app.live.LiveLevelManager;
import app.live.LiveManager;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.RoundAngleImageView;

import java.util.ArrayList;

public class SearchCarAdapter extends BaseAdapter {
    private ArrayList<UserInfo> dataList;
    private LoadQueue liveInfoManager;
    private Context context;
    private ListView listView;
    private int viewType;
    private CarListListener listener;
    private ArrayList<UserInfo> filteredList = null;

    public SearchCarAdapter(ArrayList<UserInfo> dataList, ListView listView, Context context,
                            int viewType, CarListListener listener) {
        this.dataList = dataList;
        this.listView = listView;
        this.context = context;
        this.viewType = viewType;
        this.listener = listener;
        this.liveInfoManager = new LoadQueue();
    }

    @Override
    public int getCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws if dataList is null; getCount is then 0, so the ListView asks for no positions.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // The holder registers itself on the event bus in its constructor, so one observer is
        // added for each inflated row, not for each bind.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.search_car_list_item_layout, null);
            holder.avatar = view.findViewById(R.id.iv_head);
            holder.levelView = view.findViewById(R.id.iv_level);
            holder.nameView = view.findViewById(R.id.tv_userName);
            holder.carLayout = view.findViewById(R.id.carLayout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindView(holder, position);
        return view;
    }

    private class ViewHolder {
        RoundAngleImageView avatar;
        ImageView levelView;
        TextView nameView;
        LinearLayout carLayout;

        /**
         * The same object that sits in dataList, so refreshInfo edits the adapter's data in place,
         * and the change survives view recycling.
         */
        UserInfo userInfo;

        public ViewHolder() {
            EventBus.getInstance().addObserver(this, "refreshInfo:", "liveUserInfoKey");
        }

        // Invoked by name through the "refreshInfo:" selector registered in the constructor.
        public void refreshInfo(final Object obj) {
            if (obj == null) return;
            final ViewState state = (ViewState) obj;
            if (userInfo == null
                    || state.getState() == null || !state.getState().getUserId().equals(userInfo.getUserId())) {
                return;
            }

            // A blank icon is set to "-1" so bindView's blank check stops queuing this user. The
            // image reload is posted to the main thread.
            if (state.getState().getLevelIcon() == null || state.getState().getLevelIcon().trim().length() <= 0) {
                state.getState().setLevelIcon("-1");
            }
            userInfo.setNickName(state.getState().getNickName());
            userInfo.setLevelIcon(state.getState().getLevelIcon());
            userInfo.setAvatar(state.getState().getAvatar());
            userInfo.setHeadFrame(state.getState().getHeadFrame());
            userInfo.user_type = state.getState().user_type;

            HeroApplication.postToMainThread(() -> refreshViews(state));
        }

        private void refreshViews(final ViewState state) {
            // Reloads the level icon and avatar only; the name and cars stay as last bound.
            loadUserImages(state.getCount(), levelView, avatar, userInfo);
        }
    }

    private void bindView(ViewHolder holder, final int position) {
        final UserInfo userInfo = dataList.get(position);
        if (userInfo == null) return;
        holder.userInfo = userInfo;

        // Users without level info are queued so their details get loaded.
        if (liveInfoManager != null && (userInfo.getLevelIcon() == null || userInfo.getLevelIcon().trim().length() <= 0)) {
            ViewState info = new ViewState();
            info.setCount(position);
            info.setState(userInfo);
            liveInfoManager.enqueue(info);
        }

        loadUserImages(position, holder.levelView, holder.avatar, userInfo);

        holder.nameView.setText(userInfo.getNickName());

        // Replaced on every bind so it reports the row's current position to onHeadClick.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeadClick(position);
                }
            }
        });

        fillCarLayout(holder.carLayout, userInfo);
    }

    private void fillCarLayout(LinearLayout carLayout, UserInfo userInfo) {
        // Cleared first because a recycled row still holds the previous user's car views.
        carLayout.removeAllViews();
        int screenWidth = ScreenAdapter.screenWidth;
        // Number of car icons that fit beside the avatar on one row.
        int itemMaxNum = (screenWidth - 2 * AppUtils.getDimenPixels(R.dimen.dimens_size_13) -
                AppUtils.getDimenPixels(R.dimen.search_car_head_width) -
                AppUtils.getDimenPixels(R.dimen.dimens_size_10) -
                AppUtils.getDimenPixels(R.dimen.search_car_head_width) / 2) /
                (AppUtils.getDimenPixels(R.dimen.search_car_head_width) +
                        AppUtils.getDimenPixels(R.dimen.dimens_size_7));
        // Example: width 1080, dimens_size_13 40, head width 120, dimens_size_10 30 and
        // dimens_size_7 20 give (1080 - 80 - 120 - 30 - 60) / (120 + 20) = 790 / 140 = 5 icons.
        // Integer division drops the remainder, and a result of zero or less shows no cars.
        if (userInfo.getCars() == null) return;
        // Both branches add the first min(size, itemMaxNum) cars in list order: with 7 cars and
        // room for 5, the first 5 are shown.
        if (userInfo.getCars().size() <= itemMaxNum) {
            for (int i = 0; i < userInfo.getCars().size(); i++) {
                View carView = createCarView(userInfo.getCars().get(i).getIcon(), userInfo.getCars().get(i).getCount());
                carLayout.addView(carView);
            }
        } else {
            for (int i = 0; i < itemMaxNum; i++) {
                View carView = createCarView(userInfo.getCars().get(i).getIcon(), userInfo.getCars().get(i).getCount());
                carLayout.addView(carView);
            }
        }
    }

    private View createCarView(String carIcon, int carCount) {
        View carView = LayoutInflater.from(context).inflate(R.layout.search_car_car_view_item_layout, null);
        TextView carCountTV = carView.findViewById(R.id.carCountView);
        // A count of 1 hides the badge with INVISIBLE, which keeps its space in the layout. Other
        // counts show the number as text.
        if (carCount == 1) {
            carCountTV.setVisibility(View.INVISIBLE);
        } else {
            carCountTV.setVisibility(View.VISIBLE);
            carCountTV.setText(carCount + "");
        }
        ImageView carImageView = carView.findViewById(R.id.carView);
        String cname = DataCache.instance.getCarImagePath(carIcon);
        ImageLoader2.loadImage(carImageView, carIcon, cname);
        return carView;
    }

    private void loadUserImages(int position, ImageView levelView, ImageView avatar, UserInfo userInfo) {
        // A level of zero or less is derived from the icon for sizing only and is not stored back.
        // The level icon's local path comes from getDirName, the avatar's from getImagePathByUrl.
        int level = userInfo.getLevel();
        if (level <= 0) {
            level = LiveManager.getInstance().getUserScore(userInfo.getLevelIcon());
        }
        LiveLevelManager.sizeLevelIcon(levelView, level);
        DataCache dataCache = DataCache.instance;
        String levelName = dataCache.getDirName(userInfo.getLevelIcon());
        ImageLoader2.loadImage(levelView, userInfo.getLevelIcon(), levelName);
        String avatarName = dataCache.getImagePathByUrl(userInfo.getAvatar());
        ImageLoader2.loadAvatar(avatar, userInfo.getAvatar(), avatarName, R.drawable.user_default_icon);
    }

    /**
     * Stops the queue and removes every observer under liveUserInfoKey, including holders of any
     * other adapter that uses the same key.
     */
    public void release() {
        if (liveInfoManager != null) {
            liveInfoManager.stop();
        }
        EventBus.getInstance().removeAllObservers("liveUserInfoKey");
    }

    /**
     * Takes AbsListView scroll states. Flinging and touch scrolling pause the queue; idle limits
     * it to the visible rows and resumes it.
     */
    public void onScrollStateChanged(int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (liveInfoManager != null) {
                    liveInfoManager.pause();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                // Clamps end to the last valid index, for example 9 when there are 10 items and
                // the last visible position is 12.
                if (end >= getCount()) end = getCount() - 1;
                if (liveInfoManager != null) {
                    liveInfoManager.setLoadLimit(start, end);
                    liveInfoManager.resume();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (liveInfoManager != null) {
                    liveInfoManager.pause();
                }
                break;
            default:
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main thread the notify runs directly; from any other thread it is posted to the
        // main thread. The private helper calls the superclass so the thread is not checked twice.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::notifyDataSetChangedOnMain);
        }
    }

    private void notifyDataSetChangedOnMain() {
        super.notifyDataSetChanged();
    }

    public void setFilteredList(ArrayList<UserInfo> filteredList) {
        this.filteredList = filteredList;
    }
}
