package com.app.hero.ui.onlineplayer;

import action.PreExecuteAction;
import adapter.CommentAdapter;
import album.AlbumPhoto;
import app.api.RecordApi;
import app.async.WeakAsyncTask;
import billing.GoogleBillingHelper;
import chorus.ChorusInfo;
import comment.Comment;
import data.AlbumStore;
import app.chorus.download.BarrageApi;
import app.chorus.download.DownloadManager;
import app.chorus.download.UserSession;
import dialog.ChoiceDialog;
import app.dialog.LoadingDialog;
import dialog.TipPopup;
import event.PlayerEventListener;
import app.download3.SongExporter;
import link.LinkListener;
import app.login.ActivityNavigator;
import menu.SelectionDialog;
import model.BarrageItem;
import model.BarrageListResult;
import model.MenuItem;
import model.Song;
import app.payment.SongPayListener;
import play.PlayInfo;
import player.MusicPlayer;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import util.ResourceTextHelper;
import util.TimeFormatter;
import util.UrlHelper;
import work.AlbumRecord;
import work.RelatedWork;
import work.SongWork;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.SongRankActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.player.kt.PriviNixDownloadActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewCallback;

import java.util.ArrayList;

public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, GoogleBillingHelper,
	SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
	SongPayListener, PlayerEventListener, WebViewCallback, LinkListener, View.OnTouchListener,
	PlayerController.PlayerListener, Animation.AnimationListener, ChoiceDialog.ChoiceListener,
	SelectionDialog.SelectionListener, EditLayoutView.EditListener, LoadingDialog.DismissListener {

	private PlayerController playerController;
	private final int configuredSize;
	private final int configuredLimit;
	private final String soloCommentCountFormat;
	private final String commentCountFormat;
	private final String chorusCountFormat;
	private final int[] defaultCovers;
	private boolean hasFlipped;
	private boolean isSeekBarDragging;
	private boolean favorited;
	private boolean canPriviNix;
	private boolean flagTen;
	private boolean canChorus;
	private String infoText;
	private String userId;
	private int pendingNavType;
	private int pageCount;
	private int duration;
	private String songId;
	private String singerName;
	private String partnerName;
	private String lyricsUrl;
	private ArrayList<Comment> commentList;
	private ArrayList<ChorusInfo> chorusItems;
	private SongWork currentSong;
	private CommentAdapter listAdapter;
	private TextView privinixButtonText;
	private ImageView singleLoopButton;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private SeekBar seekBar;
	private LinearLayout action_layout;
	private LinearLayout bottomLayout;
	private MyViewFlipper viewFlipper;
	private ArrayList<AlbumPhoto> albumPhotos;
	private TextView commentTabText;
	private TextView chorusTabText;
	private ImageView commentButton;
	private ImageView downloadButton;
	private View soloHeaderView;
	private ImageView commentTabIndicator;
	private ImageView chorusTabIndicator;
	private View tabSeparator;
	private int coverIndex;
	private boolean coverLooped;
	private boolean panelsVisible;
	private boolean supported;
	private ArrayList<RelatedWork> relatedWorks;
	private ArrayList<BarrageItem> barrageList;
	private BarrageApi barrageApi;
	private TipPopup tipPopup;
	private RecordApi recordApi;
	private Handler panelHandler;
	private SongExporter commentRequest;
	Handler uiHandler;
	private final int configuredCode;

	private void openLoginPage() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("start_activity_state", true);
		ActivityNavigator activityNavigator = new ActivityNavigator(this);
		activityNavigator.setExtras(bundle);
		// Request code 101 identifies the login result when it comes back.
		activityNavigator.startForResult(true, 101);
	}

	private void setTabType(int type) {
		// Selecting the tab already shown does nothing. pageCount 1 is the comment tab; any other
		// value is the chorus tab. A list already loaded is redrawn through message 7; a missing
		// one is fetched again.
		if (type == pageCount) {
			return;
		}
		pageCount = type;
		updateSongInfoViews();
		if (pageCount == 1) {
			if (commentList != null) {
				uiHandler.sendEmptyMessage(7);
			} else {
				reloadSecondary();
			}
		} else if (chorusItems != null) {
			uiHandler.sendEmptyMessage(7);
		} else {
			reloadPrimary();
		}
	}
	
	private void startPermissionCheck() {
		WeakAsyncTask.Builder<OnlinePlayerActivity, PlayInfo, Message> task = 
				WeakAsyncTask.Companion.runAsync(this);
		OnlinePlayerActivity activity = this;
		
		// The pre-execute step runs first, fetchSongData runs off the UI thread, and onSongLoaded
		// receives its result.
		task.withPreExecute((PreExecuteAction<OnlinePlayerActivity>) activity1 -> runSongLoad(task, activity1))
            .withAsyncExec(activity2 -> activity.fetchSongData(activity2))
            .withCallback((activity2, playInfo) -> activity.onSongLoaded(activity2, playInfo))
        .start();
	}
	
	private void downloadSong(String url) {
		showProgressWithMessage(null, "开始下载...");
        // The exporter is assigned before the worker thread starts, because startDownloadTask
        // reads commentRequest.
        commentRequest = new SongExporter(new SongExporter.ExportListener() {
                @Override
                public void onProgress(final int percent) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress outside 0 to 100 is shown as a generic "downloading"
                                // message instead of a percentage.
                                if ((percent >= 0) && (percent <= 100)) {
                                    updateProgressMessage("下载中..." + percent + "%");
                                } else {
                                    updateProgressMessage("正在下载中...");
                                }
                            }
                        });
                }

                @Override
                public void onComplete(final String path) {
                    runOnUiThread(() -> insertIntoMediaStore(path));
                }
                
                private void insertIntoMediaStore(String path) {
                	dismissProgress();
                    showErrorDialog(null);
                    
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.TITLE, ResourceTextHelper.getStringRes(R.string.app_name));    //资源名称 
                    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");   //资源类型 
                    values.put(MediaStore.Audio.Media.DATA, path);     //资源路径 
                    // MediaStore stores DATE_ADDED in seconds, so the milliseconds are divided by
                    // 1000; for example, 1234567890123 ms becomes 1234567890.
                    values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    
                    Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        					values); 
                    // Asks the media scanner to index the inserted row so the exported file shows
                    // up in other apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            });
        new Thread(() -> startDownloadTask(url)).start();
	}
	
	private String fetchPlayUrl(OnlinePlayerActivity activity) {
		String result;
		try {
			result = getUrlApi().exportRecord(songId,
					UserSession.getInstance().getToken());
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
    
	/**
	 * On the comment tab, a null list and an empty list both show "no comment". On the chorus tab,
	 * a null list means the fetch failed and gets its own message. A null adapter is treated like
	 * an empty list.
	 */
	private void refreshComments() {
		if(pageCount == 1) {
			if(commentList == null) {
				downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
				showEmptyMessage(ResourceTextHelper.getStringRes(R.string.no_comment));
			} else {
				if(commentList.size() <= 0 || listAdapter == null) {
					downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
					showEmptyMessage(ResourceTextHelper.getStringRes(R.string.no_comment));
				} else {
					updateToUpDownIcon();
					listAdapter.setComments(commentList);
					listAdapter.setUserId(userId);
					listAdapter.setOwnFlag(isCurrentSong());
					listAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if(chorusItems == null)  {
				showEmptyMessage(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
			} else {
				if (chorusItems.size() <= 0 || listAdapter == null) {
					showEmptyMessage(ResourceTextHelper.getStringRes(R.string.online_no_other_chorus));
				} else {
					listAdapter.setChorusItems(chorusItems);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Does nothing when no work is loaded; otherwise the local count and the supported flag change
	 * together.
	 */
	private void decrementSupportCount() {
		if (currentSong != null) {
			currentSong.setSupportCount(currentSong.getSupportCount() - 1);
			supported = false;
		}
	}

	private void loadBarrages(SongWork songWork) {
		if (barrageApi == null) {
			barrageApi = new BarrageApi();
		}
		clearTempList();
		String recordId = songWork.getRecordId();
		BarrageListResult result = null;
		try {
			result = barrageApi.getBarrages(recordId, userId, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// barrageList is replaced only on a result with code 0. On a thrown or failed request, the
		// earlier list is kept.
		if (result != null && result.code == 0) {
			barrageList = result.items;
		}
	}

	/**
	 * Called from background results: it does nothing once the activity is finishing or destroyed,
	 * and otherwise closes the progress dialog before any UI work.
	 */
	private static void startDownloadIfAlive(OnlinePlayerActivity activity, String url) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissProgress();
			activity.downloadSong(url);
		}
	}

	private void showNextCover(ArrayList<AlbumPhoto> list) {
		// Picks a fallback cover from 0 to length-1; for example, with 4 defaults a draw of 637
		// gives 637 % 4 = 1. defaultCovers must not be empty.
		int index = (int) (Math.random() * 1000.0) % defaultCovers.length;
		if (list != null && list.size() > 0) {
			if (isPlaylistItemCached()) {
				if (++coverIndex >= list.size()) {
					coverIndex = 0;
				}
				try {
					loadCoverImage(UrlHelper.Images.getImageUrl(list.get(coverIndex).getUrl(), false), index);
				} catch (Exception e) {
					// a cover that cannot be loaded is skipped
				}
				// With a single cached photo, later calls stop here. That photo is not reloaded,
				// prefetched or flipped again.
				if (coverLooped && list.size() == 1) {
					return;
				}
				coverLooped = true;
			} else {
				int current = coverIndex;
				// A coverIndex of -1 means no photo has been chosen yet, so the default cover is
				// shown.
				if (current == -1) {
					loadCoverImage(null, index);
				} else {
					loadCoverImage(UrlHelper.Images.getImageUrl(list.get(current).getUrl(), false), index);
				}
			}
			prefetchSongFile(list);
		} else {
			loadCoverImage(null, index);
		}
		// The exit fade is set only after the first flip, so the first cover appears without
		// fading a blank page out.
		if (hasFlipped) {
			viewFlipper.setOutAnimation(this, R.anim.anim_alpha_exit);
		}
		viewFlipper.showNext();
		viewFlipper.postInvalidate();
		hasFlipped = true;
	}

	private void seekToProgress(int progress) {
		double progressValue = progress;
		double total = duration;
		// Progress is a percentage of duration in milliseconds; for example, 25 of 200000 ms seeks
		// to 50000. Both the player and the controller are moved so that they stay in step.
		int position = (int) (progressValue * 1.0 * total / 100.0);
		MusicPlayer.getInstance().seekTo(position);
		playerController.seekTo(position);
	}

	/**
	 * Both outcomes write one album row per key, deleting first and then inserting. Photos are
	 * joined as "id&url&name&own" and separated by "|", so two photos give
	 * "1&a.jpg&nameA&true|2&b.jpg&nameB&false". An empty list writes a row with an empty photo
	 * string.
	 */
	private void saveAlbum(ArrayList<AlbumPhoto> list, String description) {
		if (list != null && list.size() >= 0) {
			String photos = "";
			String name = "";
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isOwn() && list.get(i).getWorkId() != null) {
					String partner = partnerName;
					// For an own photo in a duet, the name depends on which work id the photo
					// matches: the song id gives the singer and the owner id gives the partner. A
					// photo matching neither keeps the name left from the previous photo.
					if (partner != null && partner.trim().length() > 0 && currentSong != null) {
						if (list.get(i).getWorkId().equals(songId)) {
							name = singerName;
						} else if (list.get(i).getWorkId().equals(currentSong.getOwnerId())) {
							name = partnerName;
						}
					} else {
						name = singerName;
					}
				} else {
					name = list.get(i).getUserName();
				}
				if (i == 0) {
					photos = photos + list.get(i).getId() + "&" + list.get(i).getUrl() + "&" + name + "&" + list.get(i).isOwn();
				} else {
					photos = photos + "|" + list.get(i).getId() + "&" + list.get(i).getUrl() + "&" + name + "&" + list.get(i).isOwn();
				}
			}
			// A row is stored under flag 1 and the numeric song id when either of the first two
			// photos is the user's own. Otherwise it is stored under flag 0 and the singer name,
			// with the partner name appended when there is one.
			if (list.size() != 0 && (list.get(0).isOwn() || list.size() > 1 && list.get(1).isOwn())) {
				AlbumStore.getInstance().delete(ResourceTextHelper.toNumericId(songId), 1);
				AlbumStore.getInstance().insert(new AlbumRecord(ResourceTextHelper.toNumericId(songId), photos, description, 1));
			} else {
				String partner = partnerName;
				if (partner != null && partner.trim().length() > 0) {
					AlbumStore.getInstance().delete(ResourceTextHelper.toNumericId(songId), 0);
					AlbumStore.getInstance().insert(new AlbumRecord(singerName + partnerName, photos, description, 0));
				} else {
					AlbumStore.getInstance().delete(ResourceTextHelper.toNumericId(songId), 0);
					AlbumStore.getInstance().insert(new AlbumRecord(singerName, photos, description, 0));
				}
			}
		}
	}
	
	private ChorusInfo buildSongItem(String songKey, String imgUrl, String playTime, int seekTime) {
		ChorusInfo songItem = new ChorusInfo();
		songItem.setSongKey(songKey);
		songItem.setAlternateName(imgUrl);
		songItem.setOwnerId(playTime);
		songItem.setSeekTime(seekTime);
		return songItem;
	}

	private void onShareClicked() {
		// Sharing waits until the work's song URL has arrived.
		if (currentSong != null && currentSong.getSongUrl() != null) {
			shareSong2();
			return;
		}
		MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_loading));
	}

	// gives the first barrage still waiting for its id the id returned by the server
	private void updatePendingBarrageId(String barrageId) {
		ArrayList<BarrageItem> list = barrageList;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < barrageList.size(); i++) {
				// An id of "-1" marks a barrage not yet confirmed. Only the first such barrage
				// takes the id, so replies are matched in the order the barrages were sent.
				if ("-1".equals(barrageList.get(i).id)) {
					barrageList.get(i).id = barrageId;
					return;
				}
			}
		}
	}
	
	/**
	 * Requires currentSong to be loaded.
	 */
	private void openPriviNixDownload() {
		Song song = new Song();
		song.setSongUrl(currentSong.getSongUrl());
		song.setSongName(currentSong.getSongName());
		song.setArtistName(currentSong.getArtistName());
		PriviNixDownloadActivity.LAUNCHER.start(3, song, this);
	}

	private void togglePanels() {
		// Pending panel messages 111 and 222 are dropped first, so a delayed one cannot undo this
		// toggle.
		panelHandler.removeMessages(111);
		panelHandler.removeMessages(222);
		if (panelsVisible) {
			slideOutControls();
		} else {
			showPanels();
		}
	}

	private void refreshLayoutIfFavorited() {
		if (favorited) {
			refreshLayoutState();
		}
	}

	/**
	 * Always returns seven empty entries.
	 */
	private ArrayList<String> createEmptyTexts() {
		ArrayList<String> list = new ArrayList<>();
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		return list;
	}

	private static void postMessageIfAlive(OnlinePlayerActivity activity, Message message) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissProgress();
			activity.postToUiThread(message);
		}
	}

	private void toggleSingleLoop() {
		if (tipPopup == null) {
			tipPopup = new TipPopup(this);
		}
		// A stored value of 1 means single-song loop is on; any other value is treated as off and
		// switched on.
		if (Prefs.getInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0) == 1) {
			Prefs.putInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
			singleLoopButton.setImageResource(R.drawable.online_player_single_off);
			tipPopup.setText("关闭单曲循环");
		} else {
			Prefs.putInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 1);
			singleLoopButton.setImageResource(R.drawable.online_player_single_on);
			tipPopup.setText("开启单曲循环");
		}
		tipPopup.showAt(singleLoopButton);
	}

	private void updateSongInfoViews() {
		if (currentSong != null) {
			// Type 1 is a solo work. It hides the chorus tab and indicators and shows only the
			// comment count.
			if (currentSong.getType() == 1) {
				chorusTabText.setVisibility(View.GONE);
				soloHeaderView.setVisibility(View.VISIBLE);
				commentTabText.setText(soloCommentCountFormat.replace("num", "" + currentSong.getCommentCount()));
				tabSeparator.setVisibility(View.GONE);
				chorusTabIndicator.setVisibility(View.GONE);
				commentTabIndicator.setVisibility(View.GONE);
			} else {
				chorusTabText.setVisibility(View.VISIBLE);
				soloHeaderView.setVisibility(View.GONE);
				if (pageCount == 1) {
					// Each format holds the placeholder "num", which is replaced by the count.
					// Exactly one " | " is added, so the pair reads "comments | chorus".
					commentTabText.setText(commentCountFormat.replace("num", "" + currentSong.getCommentCount()) + " | ");
					chorusTabText.setText(chorusCountFormat.replace("num", "" + currentSong.getChorusCount()));
					// -13421773 is 0xFF333333, the dark color of the active tab, and -6710887 is
					// 0xFF999999, the light color of the inactive tab.
					commentTabText.setTextColor(-13421773);
					chorusTabText.setTextColor(-6710887);
					tabSeparator.setVisibility(View.VISIBLE);
					chorusTabIndicator.setVisibility(View.GONE);
					commentTabIndicator.setVisibility(View.VISIBLE);
				} else {
					commentTabText.setText(commentCountFormat.replace("num", "" + currentSong.getCommentCount()));
					chorusTabText.setText(" | " + chorusCountFormat.replace("num", "" + currentSong.getChorusCount()));
					commentTabText.setTextColor(-6710887);
					chorusTabText.setTextColor(-13421773);
					tabSeparator.setVisibility(View.VISIBLE);
					chorusTabIndicator.setVisibility(View.VISIBLE);
					commentTabIndicator.setVisibility(View.GONE);
				}
			}
		}
	}

	private RecordApi getUrlApi() {
		if (recordApi == null) {
			recordApi = new RecordApi();
		}
		return recordApi;
	}

	private void startDownloadTask(String url) {
		try {
			commentRequest.export(url, songId);
		} catch (Exception e) {
			// The export runs on a worker thread, so failures are handed to the UI thread before
			// the dialog is touched.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					showErrorDialog(e.getMessage());
				}
			});
		}
	}

	private void onTabSwitched(int type) {
		if (type == 0) {
			downloadSong(type);
		} else {
			showSendPetsDialog(type);
		}
	}

	private void updateCurrentTime() {
		if (isSeekBarDragging) {
			Logger.e("updateCurrTime  isSeekBar  " + isSeekBarDragging);
			// While the thumb is being dragged, the time shown follows the thumb, not the player.
			// For example, 30 of max 100 on 200000 ms shows 60000 ms, which is 60 s.
			int position = duration * seekBar.getProgress() / seekBar.getMax();
			currentTimeText.setText(TimeFormatter.formatSeconds(position / 1000));
			currentTimeText.postInvalidate();
		} else {
			updateProgressBar();
		}
	}

	/**
	 * The numeric ids are the values the selection handler receives. A favorited work hides most
	 * entries, while "report" is always added last.
	 */
	private ArrayList<MenuItem> buildMenuItems() {
        ArrayList<MenuItem> menuList = new ArrayList<>();

        if (currentSong != null) {
            menuList.add(new MenuItem(1,
                    "查看" + currentSong.getUserName() + "的空间"));
        }

        if (!favorited) {
            if (canChorus) {
                menuList.add(new MenuItem(2, "查看更多合唱人"));
            }

            menuList.add(new MenuItem(3, "点赞/收藏"));
            menuList.add(new MenuItem(4, "分享"));
            if (canPriviNix) {
                menuList.add(new MenuItem(5, "查看排行"));
            }

            if (isCurrentSong()) {
                menuList.add(new MenuItem(10, "导出歌曲",
                        R.drawable.menus_vip_icon, 43, 15));
            }

            menuList.add(new MenuItem(9, "二维码"));
            if(flagTen || canChorus) {
                menuList.add(new MenuItem(6, "唱这首歌"));
            }
        }

        // Barrage settings are offered only when the signed-in user id equals the work's song key.
        if ((userId != null) && (currentSong != null) &&
                userId.equals(currentSong.getSongKey())) {
            menuList.add(new MenuItem(7, "弹幕设置"));
        }

        menuList.add(new MenuItem(8, "举报"));

        return menuList;
    }

	private void onCommentClicked() {
		if (currentSong == null) {
			MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_complete_no_comment));
			return;
		}
		pendingNavType = 2;
		String token = UserSession.getInstance().getToken();
		if (token != null && token.length() > 0) {
			openCommentEditor();
		} else {
			showLoginRequired();
		}
	}

	private void updateProgressBar() {
		int position = MusicPlayer.getInstance().getCurrentPosition();
		int total = MusicPlayer.getInstance().getDuration();
		currentTimeText.setText(TimeFormatter.formatSeconds(position / 1000));
		totalTimeText.setText(TimeFormatter.formatSeconds(total / 1000));
		// For example, 45000 ms played of 180000 ms sets progress to 25.
		int progress = duration != 0 ? (int) (position * 1.0F / total * 100.0F) : 0;
		seekBar.setProgress(progress);
	}

	/**
	 * Wraps to 0 when no photo is chosen (-1) or the last photo is current. albumPhotos must be
	 * non-null.
	 */
	private int nextCoverIndex() {
		int current = coverIndex;
		return current != -1 && current < albumPhotos.size() - 1 ? coverIndex + 1 : 0;
	}
	
	private void openSongRank() {
        if (currentSong != null) {
            // Skips opening when the rank page is already on top, so it is not stacked twice. A
            // song missing from the download list is built from the current work.
            if (ActivityStack.getInstance().getTopActivity().getClass() != SongRankActivity.class) {
                Song songItem = DownloadManager.getInstance()
                                                   .getSongById(lyricsUrl);

                if (songItem == null) {
                    songItem = new Song();
                    songItem.setSongUrl(lyricsUrl);
                    songItem.setSongName(currentSong.getSongName());
                    songItem.setArtistName(currentSong.getArtistName());
                    songItem.setCoverUrl(currentSong.getCoverUrl());
                }

                SongRankActivity.launch(this, lyricsUrl, songItem, currentSong.getSongName());
            }
        }
    }

	/**
	 * Favorited state disables the five action buttons by removing their listeners and dims them
	 * to half alpha. The other state restores both.
	 */
	private void refreshLayoutState() {
		if (favorited) {
			findViewById(R.id.support_layout).setOnClickListener(null);
			findViewById(R.id.share_layout).setOnClickListener(null);
			findViewById(R.id.rank_layout).setOnClickListener(null);
			findViewById(R.id.list_layout).setOnClickListener(null);
			findViewById(R.id.privinix_layout).setOnClickListener(null);
			findViewById(R.id.support_layout).setAlpha(0.5F);
			findViewById(R.id.share_layout).setAlpha(0.5F);
			findViewById(R.id.list_layout).setAlpha(0.5F);
			findViewById(R.id.rank_layout).setAlpha(0.5F);
			findViewById(R.id.privinix_layout).setAlpha(0.5F);
			commentButton.setBackgroundResource(R.drawable.want_to_comment_no);
			downloadButton.setVisibility(View.GONE);
		} else {
			findViewById(R.id.support_layout).setOnClickListener(this);
			findViewById(R.id.share_layout).setOnClickListener(this);
			findViewById(R.id.rank_layout).setOnClickListener(this);
			findViewById(R.id.list_layout).setOnClickListener(this);
			findViewById(R.id.privinix_layout).setOnClickListener(this);
			findViewById(R.id.support_layout).setAlpha(1.0F);
			findViewById(R.id.share_layout).setAlpha(1.0F);
			findViewById(R.id.list_layout).setAlpha(1.0F);
			findViewById(R.id.rank_layout).setAlpha(1.0F);
			findViewById(R.id.privinix_layout).setAlpha(1.0F);
			commentButton.setBackgroundResource(R.drawable.want_to_comment);
			downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
			downloadButton.setVisibility(View.VISIBLE);
		}
		if (isChorusType()) {
			privinixButtonText.setText("一起唱");
		} else {
			privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.priviNixBtn_str));
		}
	}
	
	/**
	 * Returns a numeric id string and never a URL. It returns "0" when no work is loaded. Type 2
	 * always uses the song id; type 1 prefers the owner id.
	 */
	private String getCoverUrl(int type) {
        if (currentSong == null) {
            return "0";
        }

        if (currentSong.getType() == 2) {
            return ResourceTextHelper.toNumericId(songId);
        } else if (type == 1) {
            if (currentSong.getOwnerId() != null) {
                return ResourceTextHelper.toNumericId(currentSong.getOwnerId());
            } else {
                return ResourceTextHelper.toNumericId(songId);
            }
        } else {
            return ResourceTextHelper.toNumericId(songId);
        }
    }

	private void openUserSpace(String spaceUserId) {
		if (spaceUserId != null && spaceUserId.trim().length() > 0) {
			UserSpaceInfoActivity.start(this, spaceUserId);
			return;
		}
		MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_loading_succ));
	}

	private void incrementSupportCount() {
		if (currentSong != null) {
			currentSong.setSupportCount(currentSong.getSupportCount() + 1);
			supported = true;
		}
	}

	/**
	 * Unlike getCoverUrl, this requires currentSong to be non-null.
	 */
	private String getTargetSongKey(int type) {
		if (currentSong.getType() == 2) {
			return currentSong.getSongKey();
		}
		if (type == 1) {
			if (currentSong.getPartnerSongKey() != null) {
				return currentSong.getPartnerSongKey();
			}
			return currentSong.getSongKey();
		}
		return currentSong.getSongKey();
	}

	private static void postResultIfAlive(OnlinePlayerActivity activity, Message message) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissProgress();
			activity.postToUiThread(message);
		}
	}
}
