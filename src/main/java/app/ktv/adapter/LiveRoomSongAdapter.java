/*
 * Feeds a sticky-header list whose entries may be String messages or Song, LocalSong2, ChorusItem
 * or LocalSong objects, and picks a row layout and binder for each entry in getView by its runtime
 * class. One header, shared by every row, holds a tab strip built from tabList, with selectedTab
 * marking the current tab. A row tap goes from onItemClick to onSongSelected and prepareSing.
 * Those either start a download that leads to singing, or show a sing-type menu whose choice
 * passes through a feature dialog to addSongToRoom or startSingFromSong; both hand a SongInfo to
 * LiveManager. The selection is kept in the shared fields selectedItem, mItem and userMode, which
 * the later dialog callback reads, so a selection must come before those callbacks. Download state
 * is written onto the list objects here and shown by SongItemBinder on the next redraw.
 */
package app.ktv.adapter;

import app.util.MessageHelper;
import app.util.DialogManager;
import app.util.Logger;
import app.util.DataCache;
import app.util.AppUtils;

import app.ui.gift.SelectorAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ItemSelectListener;
import app.dialog.ActionMenu;

import com.app.hero.model.UrlJoiner;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.live.LiveRoomSaleStarActivity;

import callback.ActivityCallback;
import app.listener.SongLongClickListener;
import listener.SongListListener;
import app.listener.TabClickListener;

import java.util.ArrayList;
import java.util.List;

import model.KtvSongEntry;

import model.LocalSong;
import model.LocalSong2;
import menu.MenuItem;
import model.Song;

import chorus.ChorusItem;
import chorus.ChorusItem2;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.gift2.SongInfo;

import songmenu.SongMenuDialog;

import app.chorus.download.ChorusDownloader;
import app.chorus.download.DownloadManager;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongItemBinder;
import app.chorus.download.SongListManager;
import app.chorus.download.SongWrapper;
import app.chorus.download.UserSession;

import app.live.LiveManager;

import app.payment.BrowserLauncher;
import app.payment.SongPayListener;

import image.ImageLoader2;

import app.network.UrlConfig;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LiveRoomSongAdapter extends BaseAdapter implements SongListListener,
    ItemSelectListener, StickyListHeadersAdapter {

  private Activity activity = null;
  /**
   * Holder of the row most recently built or reused by getView. It is a field rather than a local,
   * so its value carries over from one getView call to the next.
   */
  private ListViewHolder viewHolder = null;
  /**
   * Entries of mixed types. getView and every per-index method branch on the runtime class of the
   * element, and the indexes passed in are expected to be within the list's bounds.
   */
  private List<?> dataList = null;
  private StickyListHeadersListView listView = null;
  private SongPayListener callback = null;
  private SongActionListener menuListener = null;
  /**
   * Passed to SongItemBinder. In addSongToRoom it makes a playable song open
   * LiveRoomSaleStarActivity instead of being queued through LiveManager.
   */
  private boolean liveRoomMode = false;
  /**
   * True when the last selected row was a ChorusItem. prepareSing and the add-song dialog read it
   * to choose the chorus path over the plain song path.
   */
  private boolean userMode = false;
  /**
   * Entry picked in the last non-chorus selection. prepareSing later reads its song type, and the
   * add-song dialog reads the entry itself.
   */
  private Object selectedItem = null;
  /**
   * Bound to the main looper. startDownload posts its DownloadManager calls through it.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private ActionMenu singTypeDialog = null;
  /**
   * Chorus entry picked in the last ChorusItem selection. The add-song dialog uses it when
   * userMode is set.
   */
  private ChorusItem mItem = null;
  private SongMenuDialog songMenu = null;
  private SongItemBinder songBinder = null;

  private ArrayList<KtvSongEntry> tabList = null;
  private TabClickListener tabClickListener = null;
  private ActivityCallback songActionListener = null;
  /**
   * Compared against each tab's parsed tabId in bindTabView. onItemLongClick acts only when it is
   * 0 or -1. It is public, so callers set it directly.
   */
  public int selectedTab = 5;
  private SongLongClickListener songLongClickListener = null;

  public LiveRoomSongAdapter(Activity activity, List<?> dataList, StickyListHeadersListView listView, SongPayListener callback, SongActionListener menuListener, boolean liveRoomMode) {
    this.activity = activity;
    this.listView = listView;
    this.dataList = dataList;
    this.liveRoomMode = liveRoomMode;
    this.callback = callback;
    this.menuListener = menuListener;
    // The binder receives this adapter as its listener, along with the list view and liveRoomMode.
    // The literal true is passed as given.
    songBinder = new SongItemBinder(listView, this, activity, true, liveRoomMode);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Reads the recycled row's holder first so the checks below can tell which layout convertView
    // was inflated from.
    if (convertView != null) {
      viewHolder = (ListViewHolder) convertView.getTag();
    }

    // String entries are message rows with their own layout, separate from song rows.
    if (dataList.get(position) instanceof String) {
      if (convertView != null) {
        viewHolder = (ListViewHolder) convertView.getTag();
      }
      // A recycled song row has no msgView, so it is inflated again as a message row rather than
      // reused.
      if (convertView == null || viewHolder == null || viewHolder.msgView == null) {
        viewHolder = new ListViewHolder();
        convertView = LayoutInflater.from(activity).inflate(
            R.layout.userspace_data_error_item, null);
        // 空数据时的提示tip
        viewHolder.loadInfoLayout = (LinearLayout) convertView.findViewById(R.id.load_info_layout);
        viewHolder.msgView = (TextView) convertView.findViewById(R.id.msgView);
        convertView.setTag(viewHolder);
      }

      String msg = (String) dataList.get(position);

      // A null or blank message hides the whole tip layout, which leaves an empty row.
      if (msg != null && !msg.trim().isEmpty()) {
        viewHolder.loadInfoLayout.setVisibility(View.VISIBLE);
        viewHolder.msgView.setText(msg);
      } else {
        viewHolder.loadInfoLayout.setVisibility(View.GONE);
      }

      return convertView;
    } else {
      // A message row has no titleView or lyricIcon, so one handed back for a song entry is
      // replaced by a newly inflated song_list_item.
      if (convertView == null
          || (viewHolder != null && viewHolder.titleView == null)
          || (viewHolder != null && viewHolder.lyricIcon == null)) {
        viewHolder = new ListViewHolder();
        convertView = LayoutInflater.from(activity).inflate(R.layout.song_list_item, null);
        viewHolder.coverView = (ImageView) convertView.findViewById(R.id.iconView);
        viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
        viewHolder.timeView = (TextView) convertView.findViewById(R.id.timeView);
        viewHolder.rightLayout = convertView.findViewById(R.id.rightLayout);
        viewHolder.downButton = (Button) convertView.findViewById(R.id.downBtn);
        viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
        viewHolder.vipTagView = (ImageView) convertView.findViewById(R.id.vipTagView);
        viewHolder.songTypeView = (ImageView) convertView.findViewById(R.id.songTypeView);
        viewHolder.lyricIcon = (ImageView) convertView.findViewById(R.id.iv_lrc);
        viewHolder.madAdLayout = (FrameLayout) convertView.findViewById(R.id.madAdLayout);
        viewHolder.mobAdLayout = (FrameLayout) convertView.findViewById(R.id.mobAdLayout);
        viewHolder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
        viewHolder.songLayout = (RelativeLayout) convertView.findViewById(R.id.songLayout);
        viewHolder.singerIconView = (ImageView) convertView.findViewById(R.id.search_singer_iv);
        viewHolder.singerView = convertView.findViewById(R.id.search_singer_view);
        convertView.setTag(viewHolder);
      }
      // 正式填入数据
      if (dataList.get(position) instanceof Song) {
        bindSongItem(viewHolder, position);
      } else if (dataList.get(position) instanceof LocalSong2) {
        bindRemoteSongItem(viewHolder, position);
      } else if (dataList.get(position) instanceof ChorusItem) {
        bindUserItem(viewHolder, position);
      } else if (dataList.get(position) instanceof LocalSong) {
        bindSimpleSongItem(viewHolder, position);
      }
      // 点击事件
      viewHolder.songLayout.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          return onItemLongClick(position, v);
        }
      });
    }

    return convertView;
  }

  @Override
  public void notifyDataSetChanged() {
    // Off the main thread, the refresh is posted to it through HeroApplication. It then runs
    // through notifyDataSetChangedOnUi, which calls the base method directly and so does not
    // re-enter this check.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.notifyDataSetChanged();
    } else {
      HeroApplication.postToMainThread(new Runnable() {
        @Override
        public void run() {
          notifyDataSetChangedOnUi();
        }
      });
    }
  }

  /**
   * Only on tab 0 or -1 is the press consumed and forwarded to songLongClickListener. On other
   * tabs it returns false so the view handles it normally. On those two tabs the press is consumed
   * even when no listener is set.
   */
  private boolean onItemLongClick(int position, View v) {
    if (selectedTab == 0 || selectedTab == -1) {
      if (this.songLongClickListener != null) {
        this.songLongClickListener.onSongLongClick(position);
      }
      return true;
    }
    return false;
  }

  /**
   * Builds a Song that carries only the chorus item's upload key and passes it to onArtistClick.
   * Nothing happens when no songActionListener is set.
   */
  private void onUserClicked(ChorusItem chorusItem, View v) {
    if (songActionListener != null) {
      Song song = new Song();
      song.uploadKey = chorusItem.getUploadKey();
      songActionListener.onArtistClick(song);
    }
  }

  /**
   * Converts the local entry to a Song before reporting the artist tap. The Song gets the entry's
   * key as uploadKey, its type and artist, and sing mode 1.
   */
  private void onSimpleSongClicked(LocalSong localSong, View v) {
    if (songActionListener != null) {
      Song song = new Song();
      song.uploadKey = localSong.localKey;
      song.setSongType(localSong.songType);
      song.setSingMode(1);
      song.setArtist(localSong.artist);
      songActionListener.onArtistClick(song);
    }
  }

  /**
   * Rows of song type 8 do not report artist taps.
   */
  private void onSongClicked(Song song, View v) {
    if (songActionListener != null && song.getSongType() != 8) {
      songActionListener.onArtistClick(song);
    }
  }

  /**
   * Same conversion as onSimpleSongClicked, applied to a LocalSong2 and its localKey.
   */
  private void onRemoteSongClicked(LocalSong2 song, View v) {
    if (songActionListener != null) {
      Song realSong = new Song();
      realSong.setSingMode(1);
      realSong.setArtist(song.artist);
      realSong.setSongType(song.songType);
      realSong.uploadKey = song.localKey;
      songActionListener.onArtistClick(realSong);
    }
  }

  @Override
  public long getHeaderId(int i) {
    return 0;
  }

  @Override
  public View getHeaderView(int i, View v, ViewGroup viewGroup) {
    TabHolder holder;
    if (v == null) {
      holder = new TabHolder();
      v = LayoutInflater.from(activity).inflate(R.layout.ktv_fragment_headview_layout, null);
      holder.tabView = (RecyclerView) v.findViewById(R.id.menuView);
      v.setTag(holder);
    } else {
      holder = (TabHolder) v.getTag();
    }
    bindTabView(holder);
    return v;
  }

  private class TabHolder {
    RecyclerView tabView;
  }

  /**
   * Holds the views of both row layouts. A message row fills only msgView and loadInfoLayout and a
   * song row fills the rest, which is how getView tells them apart through the null fields.
   */
  private class ListViewHolder {
    ImageView coverView;
    TextView titleView;
    TextView timeView;
    View rightLayout;
    Button downButton;
    RoundProgressBar progressBar;
    ImageView vipTagView;
    ImageView songTypeView;
    ImageView lyricIcon;
    RelativeLayout adLayout = null;
    RelativeLayout songLayout;
    FrameLayout madAdLayout;
    FrameLayout mobAdLayout;
    TextView msgView;
    LinearLayout loadInfoLayout;
    ImageView singerIconView;
    View singerView;
  }

  @Override
  public int getCount() {
    int size = 0;
    if (dataList != null) {
      size = dataList.size();
    }
    return size;
  }

  @Override
  public Object getItem(int position) {
    return dataList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Calls the base refresh directly and skips the thread check in the overridden
   * notifyDataSetChanged.
   */
  private void notifyDataSetChangedOnUi() {
    super.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(int position) {
    onSongSelected(position);
  }


  @Override
  public void onItemSelected(int pos) {
    switch (pos) {
      case 1://唱歌
      case 7:
        showAddSongDialog(0);
        break;
      case 2://我要合唱
        showAddSongDialog(1);
        break;
    }
  }

  /**
   * Shows the binder's ready state for every song type except 8. Then, only while a live room is
   * active, queues the song with sing type 0.
   */
  public void handleSingRequest(Song song) {
    if (song.getSongType() != 8) {
      songBinder.showSingReady(song);
    }
    if (LiveManager.isLiveRoomActive()) {
      addSongToRoom(song, 0);
    }
  }

  /**
   * Only calls songBinder.showCaching. No entry is taken out of dataList here.
   */
  public void removeSongFromList(Song song) {
    songBinder.showCaching(song);
  }

  @Override
  public void shareSong(int index) {
    new BrowserLauncher(activity, callback).openBrowser(1, ((Song) dataList.get(index)).getShareUrl(), 0);
  }

  /**
   * Returns with no change when DataCache reports storage unavailable. The DownloadManager call is
   * posted to the main thread while the entry's state is set to 1 at once, so the redraw at the
   * end can show state 1 before the download is queued.
   */
  @Override
  public void startDownload(final int index) {
    if (!DataCache.instance.checkStorageAvailable()) {
      return;
    }
    if (dataList.get(index) instanceof LocalSong2) {
      final LocalSong2 t = (LocalSong2) dataList.get(index);
      if (t == null) {
        MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
        return;
      }
      mainHandler.post(new Runnable() {

        @Override
        public void run() {
          DownloadManager.getInstance().addDownload(t.songId);
        }
      });
      t.downloadState = 1;
    } else if (dataList.get(index) instanceof Song) {
      final Song song = (Song) dataList.get(index);
      if (song == null) {
        MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
        return;
      }
      mainHandler.post(new Runnable() {

        @Override
        public void run() {
          DownloadManager.getInstance().startDownload(song);
        }
      });
      song.setDownloadState(1);
    }
    notifyDataSetChanged();
  }

  @Override
  public void startDownloadSong(final int index) {
    if (!DataCache.instance.checkStorageAvailable()) {
      return;
    }

    handleDownloadRequest(index, false);

  }

  @Override
  public void refreshDownloadState(int index) {
    if (dataList.get(index) instanceof LocalSong2) {
      LocalSong2 t = null;
      try {
        t = (LocalSong2) dataList.get(index);
      } catch (Exception e) {
      }
      if (DownloadManager.getInstance().isBusy(t.songId)) {
        return;
      }
      if (DownloadManager.getInstance().isCompleted(t.songId)) {
        t.downloadState = 3;
      } else {
        t.downloadState = 0;
      }
    } else if (dataList.get(index) instanceof Song) {
      Song song = (Song) dataList.get(index);
      if (DownloadManager.getInstance().isBusy(song.getSongId())) {
        return;
      }
      if (DownloadManager.getInstance().isCompleted(song.getSongId())) {
        song.setDownloadState(3);
      } else {
        song.setDownloadState(0);
      }
    } else if (dataList.get(index) instanceof LocalSong) {
      LocalSong t = (LocalSong) dataList.get(index);
      if (DownloadManager.getInstance().isBusy(t.songId)) {
        return;
      }
      if (DownloadManager.getInstance().isCompleted(t.songId)) {
        t.downloadState = 3;
      } else {
        t.downloadState = 0;
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public void cancelDownload(int index) {
    Object item = dataList.get(index);
    String songId = null;
    if (item instanceof LocalSong2) {
      songId = ((LocalSong2) item).songId;
    } else if (item instanceof Song) {
      songId = ((Song) item).getSongId();
    } else if (item instanceof LocalSong) {
      songId = ((LocalSong) item).songId;
    }
    DownloadManager.getInstance().cancelDownload(songId);
    refreshDownloadState(index);
  }

  /**
   * singAfter is passed to DownloadManager so a finished download can lead to singing. For
   * LocalSong2 and Song, when mobileBlocked is set and no live room is active, the entry gets
   * state 2 and nothing starts; otherwise it gets state 1 and a download starts. Example: a Song
   * while mobileBlocked is true outside a live room ends at state 2 after prepareDownload, with no
   * startDownload call.
   */
  private void handleDownloadRequest(int index, boolean singAfter) {
    if (dataList.get(index) instanceof LocalSong2) {
      LocalSong2 t = (LocalSong2) dataList.get(index);
      if (t == null) {
        MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
        return;
      }
      DownloadManager.getInstance().prepareDownload(t, singAfter);
      if (DownloadManager.getInstance().mobileBlocked && !LiveManager.isLiveRoomActive()) {
        t.downloadState = 2;
      } else {
        t.downloadState = 1;
        // For singing, the LocalSong2 is converted to a Song and started directly. A plain
        // download only queues its id.
        if (singAfter) {
          DownloadManager.getInstance().startDownload(t.toSong(), true);
        } else {
          DownloadManager.getInstance().addDownload(t.songId);
        }
      }
    } else if (dataList.get(index) instanceof Song) {
      Song song = (Song) dataList.get(index);
      if (song == null) {
        MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
        return;
      }
      // Song type 8 skips downloading. It is marked 3 and goes straight to handleSingRequest.
      if (song.getSongType() == 8) {
        song.setDownloadState(3);
        handleSingRequest(song);
      } else {
        DownloadManager.getInstance().prepareDownload(song.toLocalSong(), singAfter);
        if (DownloadManager.getInstance().mobileBlocked && !LiveManager.isLiveRoomActive()) {
          song.setDownloadState(2);
        } else {
          song.setDownloadState(1);
          DownloadManager.getInstance().startDownload(song, singAfter);
        }
      }

    } else if (dataList.get(index) instanceof LocalSong) {
      LocalSong t = (LocalSong) dataList.get(index);
      if (t == null) {
        MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
        return;
      }
      // LocalSong entries skip prepareDownload and the mobileBlocked check, and start at once with
      // state 1.
      t.downloadState = 1;
      DownloadManager.getInstance().startDownload(t.toSong(), singAfter);
    }
    notifyDataSetChanged();
  }

  /**
   * Sets userMode and either mItem or selectedItem before prepareSing reads them. A chorus entry
   * that ChorusDownloader reports as downloaded goes straight to prepareSing; otherwise its
   * download starts through the song menu and no dialog is shown.
   */
  private void onSongSelected(int index) {
    if (dataList.get(index) instanceof ChorusItem) {
      mItem = (ChorusItem) dataList.get(index);
      userMode = true;
      if (ChorusDownloader.getInstance().verifyDownloaded(mItem.getSongId())) {
        prepareSing(index);
      } else {
        getSongMenu().startChorusDownload(mItem.toChorusItem2());
      }
    } else {
      selectedItem = dataList.get(index);
      userMode = false;
      prepareSing(index);
    }

  }

  /**
   * Returns true only in a private room with track type 0 or 4. prepareSing uses the result to
   * decide whether the second menu item is offered.
   */
  private boolean isSingTypeAllowed(int trackType) {
    if (LiveManager.getInstance().isPrivateRoom()
        && (trackType == 0 || trackType == 4)) {
      return true;
    }
    return false;
  }

  private void prepareSing(int index) {
    // In chorus mode the menu is offered without the second item. Otherwise trackType stays -100
    // when selectedItem is null or of another type. While a live room is active, any type but 3
    // goes to a download request that leads to singing; type 3, or no active live room, goes to
    // the menu. Example: in a private room with no live room active, type 4 gives a two-item menu,
    // while type 2 gives one item and so skips the menu.
    if (userMode) {
      showSingTypeDialog(false);
    } else {
      int trackType = -100;
      if (selectedItem != null) {
        if (selectedItem instanceof LocalSong2) {
          LocalSong2 t = (LocalSong2) selectedItem;
          trackType = t.songType;
        } else if (selectedItem instanceof Song) {
          Song song = (Song) selectedItem;
          trackType = song.getSongType();
        } else if (selectedItem instanceof LocalSong) {
          LocalSong t = (LocalSong) selectedItem;
          trackType = t.songType;
        }
      }
      if (LiveManager.isLiveRoomActive() && trackType != 3) {
        handleDownloadRequest(index, true);
      } else {
        boolean hasChorus = isSingTypeAllowed(trackType);
        showSingTypeDialog(hasChorus);
      }
    }
  }

  /**
   * With one item, the ActionMenu is never shown and the add-song dialog opens with sing type 0.
   * With two items, a new ActionMenu is built every time because the field is cleared at the top,
   * and the choice comes back through onItemSelected.
   */
  private void showSingTypeDialog(boolean hasChorus) {
    singTypeDialog = null;
    ArrayList<MenuItem> list = new ArrayList<MenuItem>();
    list.add(new MenuItem(1, AppUtils.getStringRes(R.string.song_sing)));
    if (hasChorus) {
      list.add(new MenuItem(2, AppUtils.getStringRes(R.string.live_chorus)));
    }
    if (list.size() > 1) {
      if (singTypeDialog == null) {
        singTypeDialog = new ActionMenu(activity, LiveRoomSongAdapter.this);
      } else {
        singTypeDialog.setMenuItems(null);
      }
      singTypeDialog.setMenuItems(list);
      singTypeDialog.show();
    } else {
      showAddSongDialog(0);
    }
  }

  private void startSingFromSong(ChorusItem2 chorusItem, int singerType) {
    // Looks up the downloaded copy by song id. When LiveManager accepts it, a SongInfo is built
    // with the current user's nickname and header and queued with the given singer type. When it
    // is not accepted, the downloaded copy is removed and the list is redrawn.
    if (chorusItem != null) {
      ChorusItem downedItem = ChorusDownloader.getInstance().getDownloaded(chorusItem.songId);
      if (LiveManager.getInstance().canPlay(downedItem)) {
        SongInfo songInfo = new SongInfo(
                downedItem.getSongId(),
                downedItem.getSongName(),
                null,
                UserSession.getInstance().getUserNickname(UserSession.getInstance().getUserId()),
                UserSession.getInstance().getUserHeader(UserSession.getInstance().getUserId()),
                downedItem.getSongType(),
                downedItem.getSongFlag(),
                null,
                singerType,
                downedItem.getCoverUrl(),
                downedItem.getArtist(),
                downedItem.getUploadKey());
        LiveManager.getInstance().addSong(activity, songInfo);
      } else {
        ChorusDownloader.getInstance().removeDownloaded(downedItem.getSongId());
        notifyDataSetChanged();
      }
    }
  }

  /**
   * Converts the entry to a Song, and logs and ignores entries of any other type. For a
   * SongWrapper, canPlay is asked about the wrapped source. A playable song opens
   * LiveRoomSaleStarActivity in liveRoomMode and is otherwise queued through LiveManager. An
   * unplayable one has its task cancelled, its download state reset to 0 and its history entry
   * deleted.
   */
  private void addSongToRoom(Object o, int singerType) {
    Object realObj = o;

    Song mSong = null;
    if (o instanceof LocalSong2) {
      mSong = ((LocalSong2) o).toSong();
    } else if (o instanceof Song) {
      mSong = (Song) o;
    } else if (o instanceof LocalSong) {
      mSong = ((LocalSong) o).toSong();
    }

    if (mSong == null) {
      Logger.kLog("LiveRoomFragmentListAdapter addSongOfLiveRoom mSong == null");
      return;
    }
    if (o instanceof SongWrapper) {
      realObj = ((SongWrapper) o).getSource();
    }
    if (LiveManager.getInstance().canPlay(realObj)) {
      if (liveRoomMode) {
        LiveRoomSaleStarActivity.start(activity, mSong);
      } else {
        // An upload key is sent only for song type -1 with a non-blank key. All other songs send
        // an empty string.
        String uploadKey = "";
        if (mSong.getSongType() == -1) {
          if (mSong.uploadKey != null && !mSong.uploadKey.trim().isEmpty()) {
            uploadKey = mSong.uploadKey;
          }
        }
        SongInfo songInfo = new SongInfo(mSong.getSongId(), mSong.getTitle(),
            mSong.getSongPath(), UserSession.getInstance().getUserNickname(UserSession.getInstance().getUserId()),
            UserSession.getInstance().getUserHeader(UserSession.getInstance().getUserId()),
            mSong.getSongType(), mSong.getLyricType(), null, singerType, mSong.getImageUrl(),
            mSong.getArtist(), uploadKey);
        // Types 5 and 8 copy extra fields onto the SongInfo that its constructor does not take.
        if (mSong.getSongType() == 5) {
          songInfo.twSongIdStr = mSong.twSongIdStr;
          songInfo.videoIdStr = mSong.videoIdStr;
          songInfo.ytSongIdStr = mSong.ytSongIdStr;
          songInfo.backUpsSongPath = mSong.backUpsSongPath;
          songInfo.backUpsSongSize = mSong.backUpsSongSize;
          songInfo.backUpsSong = mSong.backUpsSong;
          songInfo.songTrackType = mSong.songTrackType;
        } else if (mSong.getSongType() == 8) {
          songInfo.questionWebZipUrl = mSong.questionWebZipUrl;
          songInfo.questionWebZipVersion = mSong.questionWebZipVersion;
          songInfo.recommend = mSong.getRecommend();
          // songTime is held as text on Song and parsed to a double here.
          songInfo.songTime = Double.parseDouble(mSong.getSongTime());
          // Type 8 entries are also tagged with the AIQA queue sing type.
          songInfo.queueSingType = SongInfo.QueueSingType.QueueSingType_AIQA.getValue();
          songInfo.showTime = mSong.showTime;
        }
        LiveManager.getInstance().addSong(activity, songInfo);
      }
    } else {
      DownloadManager.getInstance().cancelTask(mSong.getSongId());
      mSong.setDownloadState(0);
      SongListManager.getInstance().deleteSongHistory(mSong.getSongId());
      notifyDataSetChanged();
    }
  }

  private SongMenuDialog getSongMenu() {
    // Built on first use and reused after that, so menuListener is attached only once.
    if (songMenu == null) {
      songMenu = new SongMenuDialog(activity);
      songMenu.setListener(menuListener);
    }
    return songMenu;
  }

  /**
   * Both row buttons route to the same selection path as a row tap.
   */
  private void onDownloadClicked(int position, View v) {
    onItemClick(position);
  }

  private void onSingClicked(int position, View v) {
    onItemClick(position);
  }

  /**
   * Chorus rows always show the singer views and the chorus type icon and hide the lyric icon and
   * progress bar. The right button reads sing or download depending on whether ChorusDownloader
   * reports the song downloaded, and a tap on it goes to onSingClicked.
   */
  private void bindUserItem(ListViewHolder holder, final int position) {
    final ChorusItem chorusItem = (ChorusItem) dataList.get(position);
    holder.singerIconView.setVisibility(View.VISIBLE);
    holder.singerView.setVisibility(View.VISIBLE);
    holder.singerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onUserClicked(chorusItem, v);
      }
    });

    loadCover(holder.coverView, position);

    // Flag 6 gets the no-tone title colour. Flag -1 shows the uploader's name with the uploaded
    // suffix instead of the artist.
    if (chorusItem.getSongFlag() == 6) {
      holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_no_tone));
    } else {
      holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
      if (chorusItem.getSongFlag() == -1) {
        holder.timeView.setText(chorusItem.getUserName() + AppUtils.getStringRes(R.string.user_up_song));
        holder.singerIconView.setVisibility(View.VISIBLE);
      } else {
        holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
      }
    }

    holder.titleView.setText(chorusItem.getSongName());
    // Skipped for flag -1 so the uploader text set above is kept.
    if (chorusItem.getSongFlag() != -1) {
      holder.timeView.setText(chorusItem.getArtist());
    }

    holder.songTypeView.setVisibility(View.VISIBLE);
    holder.songTypeView.setImageResource(R.drawable.song_chorus);
    holder.lyricIcon.setVisibility(View.GONE);

    holder.vipTagView.setVisibility(View.INVISIBLE);

    holder.progressBar.setVisibility(View.GONE);
    holder.downButton.setVisibility(View.VISIBLE);
    if (ChorusDownloader.getInstance().verifyDownloaded(chorusItem.getSongId())) {
      holder.downButton.setBackgroundResource(R.drawable.song_sing_bg);
      holder.downButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
      holder.downButton.setText(R.string.song);
    } else {
      holder.downButton.setBackgroundResource(R.drawable.song_down_bg);
      holder.downButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
      holder.downButton.setText(R.string.download_str);
    }
    holder.rightLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSingClicked(position, v);
      }
    });
  }

  /**
   * Singer views are hidden for type 3. The subtitle is the artist plus the source for type 1 with
   * a source name, the artist plus the uploaded suffix for type -1, and otherwise the artist
   * alone.
   */
  private void bindSongItem(ListViewHolder holder, final int position) {
    final Song song = (Song) dataList.get(position);
    if (song != null && song.getSongType() != 3) {
      holder.singerIconView.setVisibility(View.VISIBLE);
      holder.singerView.setVisibility(View.VISIBLE);
      holder.singerView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onSongClicked(song, v);
        }
      });
    } else {
      holder.singerIconView.setVisibility(View.GONE);
      holder.singerView.setVisibility(View.GONE);
    }
    holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
    holder.titleView.setText(song.getTitle());
    if (song.getSongType() == 1 && (song.getSourceName() != null && !song.getSourceName().trim().isEmpty())) {
      holder.timeView.setText(song.getArtist() + AppUtils.getStringRes(R.string.coming_from)
              + song.getSourceName());
    } else {
      if (song.getSongType() == -1) {
        holder.timeView.setText(song.getArtist() + AppUtils.getStringRes(R.string.user_up_song));
        holder.singerIconView.setVisibility(View.VISIBLE);
      } else {
        holder.timeView.setText(song.getArtist());
      }
    }

    loadCover(holder.coverView, position);

    // Icons: type 1 shows the net mark, 2 the chorus mark, 5 the YouTube mark and 3 none. Any
    // other type shows only the lyric icon, and only when the lyric type is 6.
    if (song.getSongType() == 1) {
      holder.songTypeView.setVisibility(View.VISIBLE);
      holder.lyricIcon.setVisibility(View.GONE);
      holder.songTypeView.setImageResource(R.drawable.song_net);
    } else if (song.getSongType() == 2) {
      holder.songTypeView.setVisibility(View.VISIBLE);
      holder.lyricIcon.setVisibility(View.GONE);
      holder.songTypeView.setImageResource(R.drawable.song_chorus);
    } else if (song.getSongType() == 3) {
      holder.songTypeView.setVisibility(View.GONE);
      holder.lyricIcon.setVisibility(View.GONE);
    } else {
      if (song.getSongType() == 5) {
        holder.songTypeView.setVisibility(View.VISIBLE);
        holder.lyricIcon.setVisibility(View.GONE);
        holder.songTypeView.setImageResource(R.drawable.youtube_normal_mark);
      } else {
        holder.songTypeView.setVisibility(View.GONE);
        if (holder.lyricIcon != null) {
          if (song.getLyricType() == 6) {
            holder.lyricIcon.setVisibility(View.VISIBLE);
          } else {
            holder.lyricIcon.setVisibility(View.GONE);
          }
        }
      }
    }

    // The download button, progress bar and VIP tag are left to songBinder.bindLiveSong.
    songBinder.bindLiveSong(holder.rightLayout, holder.downButton, holder.progressBar,
        holder.vipTagView, song, position);
  }

  public void updateSongItem(Song song, int paramInt) {
    // Forwards the song and paramInt to songBinder.updateProgress.
    songBinder.updateProgress(song, paramInt);
  }

  /**
   * Follows bindSongItem's rules using the LocalSong2 fields, with comingFrom as the source and
   * lyricType for the lyric icon. The singer views are shown for every type, and the right side is
   * bound by songBinder.bindSong instead of bindLiveSong.
   */
  private void bindRemoteSongItem(ListViewHolder holder, final int position) {
    final LocalSong2 item = (LocalSong2) dataList.get(position);
    holder.singerIconView.setVisibility(View.VISIBLE);
    holder.singerView.setVisibility(View.VISIBLE);
    holder.singerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onRemoteSongClicked(item, v);
      }
    });
    holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
    holder.titleView.setText(item.title);
    if (item.songType == 1 && (item.comingFrom != null && item.comingFrom.trim().length() > 0)) {
      holder.timeView.setText(item.artist + AppUtils.getStringRes(R.string.coming_from) + item.comingFrom);
    } else {
      if (item.songType == -1) {
        holder.timeView.setText(item.artist + AppUtils.getStringRes(R.string.user_up_song));
        holder.singerIconView.setVisibility(View.VISIBLE);
      } else {
        holder.timeView.setText(item.artist);
      }
    }

    loadCover(holder.coverView, position);

    if (item.songType == 1) {
      holder.songTypeView.setVisibility(View.VISIBLE);
      holder.lyricIcon.setVisibility(View.GONE);
      holder.songTypeView.setImageResource(R.drawable.song_net);
    } else if (item.songType == 2) {
      holder.songTypeView.setVisibility(View.VISIBLE);
      holder.lyricIcon.setVisibility(View.GONE);
      holder.songTypeView.setImageResource(R.drawable.song_chorus);
    } else {
      if (item.songType == 5) {
        //要展示 mark
        holder.songTypeView.setVisibility(View.VISIBLE);
        holder.lyricIcon.setVisibility(View.GONE);
        holder.songTypeView.setImageResource(R.drawable.youtube_normal_mark);
      } else if (item.songType == 3) {
        holder.songTypeView.setVisibility(View.GONE);
        holder.lyricIcon.setVisibility(View.GONE);
      } else {
        holder.songTypeView.setVisibility(View.GONE);
        if (holder.lyricIcon != null) {
          if (item.lyricType == 6) {
            holder.lyricIcon.setVisibility(View.VISIBLE);
          } else {
            holder.lyricIcon.setVisibility(View.GONE);
          }
        }
      }
    }

    songBinder.bindSong(holder.rightLayout, holder.downButton, holder.progressBar,
        holder.vipTagView, item, position);
  }

  /**
   * Resets the lyric icon and VIP tag first and gives the button the sing style. The rightLayout
   * tap is routed to onItemClick, and then bindLiveSong receives the same views and a Song
   * converted from the entry.
   */
  private void bindSimpleSongItem(ListViewHolder holder, final int position) {
    final LocalSong localSong = (LocalSong) dataList.get(position);
    if (localSong != null && localSong.songType != 3) {
      holder.singerIconView.setVisibility(View.VISIBLE);
      holder.singerView.setVisibility(View.VISIBLE);
      holder.singerView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onSimpleSongClicked(localSong, v);
        }
      });
    } else {
      holder.singerIconView.setVisibility(View.GONE);
      holder.singerView.setVisibility(View.GONE);
    }
    holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
    holder.titleView.setText(localSong.title);

    if (localSong.songType == -1) {
      holder.timeView.setText(localSong.artist + AppUtils.getStringRes(R.string.user_up_song));
      holder.singerIconView.setVisibility(View.VISIBLE);
    } else {
      holder.timeView.setText(localSong.artist);
    }

    loadCover(holder.coverView, position);

    holder.lyricIcon.setVisibility(View.GONE);
    holder.vipTagView.setVisibility(View.INVISIBLE);
    if (localSong.songType == 1) {
      holder.songTypeView.setVisibility(View.VISIBLE);
      holder.songTypeView.setImageResource(R.drawable.song_net);
    } else if (localSong.songType == 2) {
      holder.songTypeView.setVisibility(View.VISIBLE);
      holder.songTypeView.setImageResource(R.drawable.song_chorus);
    } else {
      if (localSong.songType == 5 ) {
        //要展示 mark
        holder.songTypeView.setVisibility(View.VISIBLE);
        holder.lyricIcon.setVisibility(View.GONE);
        holder.songTypeView.setImageResource(R.drawable.youtube_normal_mark);
      } else if (localSong.songType == 3) {
        holder.songTypeView.setVisibility(View.GONE);
      } else {
        holder.songTypeView.setVisibility(View.GONE);
        if (holder.lyricIcon != null) {
          if (localSong.lyricType == 6) {
            holder.lyricIcon.setVisibility(View.VISIBLE);
          } else {
            holder.lyricIcon.setVisibility(View.GONE);
          }
        }
      }
    }

    holder.downButton.setBackgroundResource(R.drawable.song_sing_bg);
    holder.downButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
    holder.downButton.setText(R.string.song);
    holder.rightLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onDownloadClicked(position, v);
      }
    });
    songBinder.bindLiveSong(holder.rightLayout, holder.downButton, holder.progressBar,
        holder.vipTagView, localSong.toSong(), position);
  }

  /**
   * Picks a network URL and a cache key for each entry type and lets ImageLoader2 show the image
   * with a default icon. Unknown types load nothing, so a recycled row keeps its old cover.
   */
  private void loadCover(ImageView view, int position) {
    String url = "";
    String key = "";
    int defaultRes = R.drawable.song_default_icon;
    // Song, LocalSong2 and LocalSong covers join iconUrl with the stored path, while chorus covers
    // use their URL as given along with the user default icon. Keys come from the song's cache
    // path, the LocalSong2 song id, the encoded full URL, or DataCache's image path for the URL.
    if (dataList.get(position) instanceof Song) {
      Song song = (Song) getItem(position);
      key = song.getCachePath();
      key = DataCache.instance.getPrefixPath(key);
      url = song.getImageUrl();
      url = UrlJoiner.INSTANCE.join(UrlConfig.getInstance().iconUrl, url);
    } else if (dataList.get(position) instanceof ChorusItem) {
      ChorusItem item = (ChorusItem) getItem(position);
      url = item.getCoverUrl();
      key = DataCache.instance.getImagePathByUrl(url);
      defaultRes = R.drawable.user_default_icon;
    } else if (dataList.get(position) instanceof LocalSong2) {
      LocalSong2 song = (LocalSong2) dataList.get(position);
      key = song.songId;
      key = DataCache.instance.getPrefixPath(key);
      url = song.coverUrl;
      url = UrlJoiner.INSTANCE.join(UrlConfig.getInstance().iconUrl, url);
    } else if (dataList.get(position) instanceof LocalSong) {
      LocalSong localSong = (LocalSong) dataList.get(position);
      url = localSong.coverUrl;
      url = UrlJoiner.INSTANCE.join(UrlConfig.getInstance().iconUrl, url);
      key = DataCache.instance.encodeUrlName(url);
      key = DataCache.instance.getPrefixPath(key);
    } else {
      return;
    }
    ImageLoader2.display.load(view, url, key, defaultRes);
  }

  private void showAddSongDialog(final int singType) {
    // The branch is chosen when the dialog button is pressed, not when the dialog opens, so
    // userMode, mItem and selectedItem must still describe the same selection at that time.
    DialogManager.showFeatureDialog(DialogManager.Feature.KLive_AddSong, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (userMode) {
          startSingFromSong(mItem.toChorusItem2(), singType);
        } else {
          addSongToRoom(selectedItem, singType);
        }
      }
    });
  }

  /**
   * With no tabs the header stays empty. Otherwise a fresh SelectorAdapter marks selectedTab and
   * sends tab taps to notifyTabChanged. The strip then scrolls to the first tab whose numeric
   * tabId equals selectedTab. Example: with selectedTab 5 and tab ids 1, 5 and 9, it scrolls to
   * index 1.
   */
  private void bindTabView(TabHolder holder) {
    if (tabList != null && tabList.size() > 0) {
      SelectorAdapter adapter = new SelectorAdapter(activity);
      adapter.setSelectedValue(selectedTab);
      adapter.setItems(tabList);
      adapter.setListener(new SelectorAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int index) {
          notifyTabChanged(index);
        }
      });
      holder.tabView.setAdapter(adapter);
      for (int i = 0; i < tabList.size(); i++) {
        String tabString = tabList.get(i).tabId;
        if (tabString != null && Integer.parseInt(tabString) == selectedTab) {
          holder.tabView.scrollToPosition(i);
          break;
        }
      }
    }

  }

  private void notifyTabChanged(int index) {
    // Reports the tapped index, not its tabId. selectedTab is not changed here, so the header
    // keeps its old mark until selectedTab is set and the header is bound again.
    if (tabClickListener != null) {
      tabClickListener.onTabClick(index);
    }
  }

  public void setDataList(List<?> dataList) {
    // Does not redraw. notifyDataSetChanged must be called for the list to show the new entries.
    this.dataList = dataList;
  }

  public List<?> getDataList() {
    return dataList;
  }

  /** A song's download finished: its row in the list shows it downloaded (state 3). */
  public void markSongFinished(Song song) {
    if (song == null || dataList == null) {
      return;
    }
    // Marks the given object and every other Song in the list that has the same song id, since the
    // same song can be held as separate objects. TextUtils.equals counts two null ids as equal.
    song.setDownloadState(3);
    for (Object item : dataList) {
      if (item instanceof Song && item != song
          && TextUtils.equals(((Song) item).getSongId(), song.getSongId())) {
        ((Song) item).setDownloadState(3);
      }
    }
    notifyDataSetChanged();
  }

  public void setTabList(ArrayList<KtvSongEntry> tabList) {
    // Takes effect the next time the header is bound.
    this.tabList = tabList;
  }

  public void setSongActionListener(ActivityCallback songActionListener) {
    this.songActionListener = songActionListener;
  }

  public void setLongClickListener(SongLongClickListener songLongClickListener) {
    this.songLongClickListener = songLongClickListener;
  }

  public void setTabClickListener(TabClickListener tabClickListener) {
    this.tabClickListener = tabClickListener;
  }
}
