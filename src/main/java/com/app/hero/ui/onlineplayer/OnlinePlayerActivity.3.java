package com.app.hero.ui.onlineplayer;

import app.util.BitmapLoader;
import util.CacheKeys;
import app.util.Clock;
import app.util.DrawableCache;
import util.Logger;
import app.util.MessageHelper;
import util.ResourceTextHelper;
import app.util.StorageUtil;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.payment.SongPayListener;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.webview.WebViewCallback;
import com.app.hero.ui.webview.WebViewController;

import link.LinkListener;

import playerui.PlayerCallback;
import java.util.ArrayList;
import java.util.List;
import dialog.ActionDialog;
import dialog.MenuDialog;
import barrage.BarrageItem;
import account.LikeHistory;
import app.chorus.download.UserSession;
import adapter.CommentListAdapter;
import album.AlbumPhoto;
import app.api.RecordApi;
import app.async.WeakAsyncTask;
import app.callback.TaskCallback;
import chorus.ChorusInfo;
import comment.Comment;
import exception.DataException;
import exception.NetworkException;
import app.login.ActivityNavigator;
import lyric.LyricListener;
import panel.BottomPanel;
import playback.PlaybackState;

import song.LyricsInfo;
import song.PetLyric;
import song.PetTrack;
import song.PlayInfo;
import song.PlayTimer;
import song.SongDetail;

public class OnlinePlayerActivity extends SwipeBackActivity implements
		View.OnClickListener, PlayerCallback, SeekBar.OnSeekBarChangeListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		SongPayListener, LyricListener, WebViewCallback, LinkListener,
		View.OnTouchListener, PlayerMenu.OnMenuListener, Animation.AnimationListener,
		ActionDialog.Callback, BottomPanel.Listener, EditLayoutView.OnEditListener,
		MenuDialog.Callback {
		private final int maxPlayIndex;

		private boolean flagOne;

		private boolean flagTwo;

		private boolean commentsEnd;

		private boolean chorusEnd;

		private boolean isLoading;

		private boolean flagSix;

		private boolean flagEight;

		private boolean favorited;

		private boolean flagTen;

		private boolean canPriviNix;

		private boolean canChorus;

		private int currentIndex;

		private String pendingSongId;

		private boolean flagThirteen;

		private int pendingAction;

		private int playMode;

		// Incremented per load; background results are dropped when it changed meanwhile
		private int pageCount;

		private int currentPosition;

		private int durationMs;

		private int commentPageIndex;

		private int bufferedSeconds;

		private int songState;

		private int chorusType;

		private String songId;

		private String songName;

		private String artistName2;

		private String albumName2;

		private String artistName;

		private String albumName;

		private String shareUrl;

		private String playUrl;

		private ArrayList<Comment> commentList;

		private ArrayList<ChorusInfo> chorusItems;

		private PlayInfo currentSong;

		private SongDetail cachedSongInfo;

		private LyricsInfo lyricsInfo;

		private LyricsInfo lyricsTransInfo;

		private CommentListAdapter listAdapter;

		private WebView webView;

		private boolean isWebLoaded;

		private WebViewController webController;

		private TextView favCountView;

		private TextView labelTwo;

		private TextView currTimeView;

		private SeekBar progressBar;

		private LinearLayout bottomBar;

		private Button attentButton;

		private int attentState;

		private LinearLayout actionLayout;

		private MyViewFlipper viewFlipper;

		private ArrayList<AlbumPhoto> playList;

		private int lastPosition;

		private boolean downloading;

		private boolean hasPlayedCycle;

		private ImageView skipButton;

		private PlayTimer playTimer;

		private long lastTimeOne;

		private TranslateAnimation hideControlAnimation;

		private boolean hasChorusList;

		private ArrayList<PetTrack> baseFunctions;

		private ArrayList<PetLyric> cachedTimePoints;

		private ArrayList<PetTrack> functionItems;

		private ArrayList<BarrageItem> barrageList;

		Handler uiHandler;

		private final int loginRequestCode;

		private Handler delayHandler;

		private Runnable delayRunnable;

		/**
		 * Requires a loaded song and a non-empty user id. Without a user id it shows the login
		 * prompt instead of loading.
		 */
		private void loadInitialData()
		{
				if(currentSong==null)
				{
						MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(com.app.hero.ui.R.string.song_no_loading_succ));
						return;
				}
				String userId=UserSession.getInstance().getUserId();
				if(userId!=null&&userId.length()>0)
						loadOrFetchData();
				else
						showLoginRequired();
		}

		/**
		 * arg1 of 1 means a comment page; any other value means a chorus page. A message whose obj
		 * is not the expected page type returns before any end flag or page counter changes.
		 */
		private void handleListMessage(Message message)
		{
				if(message==null) return;
				if(message.arg1==1)
				{
						RecordApi.CommentPage commentPage=null;
						if(message.obj instanceof RecordApi.CommentPage)
						{
								commentPage=(RecordApi.CommentPage)message.obj;
								if(currentSong!=null)
										currentSong.setCommentNum(commentPage.commentCount);
								updateSongInfoViews();
						}
						if(commentPage==null) return;
						List<Comment> newComments=commentPage.comments;
						commentsEnd=commentPage.hasMore?false:true;
						if(!newComments.isEmpty())
						{
								if(commentList==null)
										commentList=new ArrayList<>();
								commentList.addAll(newComments);
						}
						// Counts comment pages received. It starts at 1 in resetState, for the
						// first page fetched by fetchComments. An empty page still advances it.
						commentPageIndex++;
				}
				else
				{
						RecordApi.ChorusPage chorusPage=null;
						if(message.obj instanceof RecordApi.ChorusPage)
								chorusPage=(RecordApi.ChorusPage)message.obj;
						if(chorusPage==null) return;
						List<ChorusInfo> newChorusList=chorusPage.chorusList;
						chorusEnd=chorusPage.hasMore?false:true;
						if(!newChorusList.isEmpty())
						{
								if(chorusItems==null)
										chorusItems=new ArrayList<>();
								chorusItems.addAll(newChorusList);
						}
						// This is the chorus page counter, and fetchMoreRelated requests page
						// bufferedSeconds+1. After resetState it is 1, so the first extra load
						// asks for page 2. When that page arrives it becomes 2, and the next load
						// asks for page 3.
						bufferedSeconds++;
				}
		}

		/**
		 * Precondition: currentSong is non-null. Type 2 always uses the main title. Position 1
		 * prefers the alternate title and falls back to the main one when it is null.
		 */
		private String getSongTitle(int position)
		{
				if(currentSong.getSongType()==2)
						 return currentSong.getTitle();
				if (position == 1) {
						if (currentSong.getAltTitle()!= null )
								return currentSong.getAltTitle();
						else
								return currentSong.getTitle();
				}
				return currentSong.getTitle();
		}

		private void saveChorusData()
		{
				try
				{
						ArrayList<Object> chorusList=getUrlApi().getChorusList(StorageUtil.instance.getAccountId());
						if(chorusList!=null&&chorusList.size()>0)
								hasChorusList=true;
				}
				catch(NetworkException networkException)
				{
						networkException.printStackTrace();
				}
		}

		/**
		 * Adds offset to the pet score, then sets the level from the first entry in list order
		 * whose threshold is above the new score, minus one. With thresholds 100, 200 and 300 at
		 * levels 1, 2 and 3, a score of 150 first falls below 200 and gives level 1. A score at or
		 * past every threshold leaves the level unchanged.
		 */
		private void seekByOffset(int offset)
		{
				if(currentSong!=null)
				{
						currentSong.setPetScore(currentSong.getPetScore()+offset);
						if(cachedTimePoints!=null&&cachedTimePoints.size()>0)
								for(int i=0;i<cachedTimePoints.size();i++)
									if(currentSong.getPetScore()<cachedTimePoints.get(i).getThreshold())
									{ currentSong.setPetLevel(cachedTimePoints.get(i).getLevel()-1) ; break;}
				}
		}

		/**
		 * Same rules as getSongTitle, applied to the artist.
		 */
		private String getSongArtist(int position)
		{
				if(currentSong.getSongType()==2)
						return currentSong.getArtist();
				if (position == 1) {
						if (currentSong.getAltArtist()!= null )
								return currentSong.getAltArtist();
						else
								return currentSong.getArtist();
				}
				return currentSong.getArtist();
		}

		/**
		 * message.what selects the outcome of a user action. For 1, 3, 5, 6, 12 and 13, a
		 * non-blank String in obj replaces the default toast text.
		 */
		private void handleActionMessage(Message message)
		{
				switch(message.what)
				{
						case 1:
								String errorMsg=null;
								if(message.obj!=null&&message.obj instanceof String)
										errorMsg=(String)message.obj;
								MessageHelper.showWarningToast(errorMsg==null||errorMsg.trim().length()==0? "网络连接失败，请检查您的网络":errorMsg);
								break;
						case 2:
								LikeHistory.getInstance().add(songId);
								increaseFavCount();
								MessageHelper.showCustomToast("点赞成功",com.app.hero.ui.R.drawable.song_add_one);
								break;
						case 3:
								String msg3=null;
								if(message.obj!=null&&message.obj instanceof String)
										msg3=(String)message.obj;
								MessageHelper.showFailToast(msg3==null||msg3.trim().length()==0?"很遗憾,评赞失败!":msg3);
								break;
						case 4:
								markFavorited();
								MessageHelper.showCustomToast(getResources().getString(com.app.hero.ui.R.string.favorite_succ),com.app.hero.ui.R.drawable.song_succ);
								break;
						case 5:
								String msg5=null;
								if(message.obj!=null&&message.obj instanceof String)
										msg5=(String)message.obj;
								MessageHelper.showCustomToast(msg5==null||msg5.trim().length()==0?"很遗憾,收藏失败!":msg5,com.app.hero.ui.R.drawable.song_fail);
								break;
						case 6:
								String msg6=null;
								if(message.obj!=null&&message.obj instanceof String)
										msg6=(String)message.obj;
								MessageHelper.showWarningToast(msg6==null||msg6.trim().length()==0?"您已经收藏了，不能重复哦!":msg6);
								break;
						case 7:
								increaseShareCount();
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.share_succ));
								break;
						case 8:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.share_fail));
								break;
						case 9:
								// currentIndex must still point at the comment being deleted. The
								// bounds check skips the removal when the list has shrunk since
								// then.
								if(commentList!=null&&commentList.size()>0)
								{
										if(currentIndex<commentList.size())
										{
												commentList.remove(currentIndex);
												listAdapter.setData(commentList);
												listAdapter.notifyDataSetChanged();
												if(commentList==null||commentList.size()==0)
														showEmptyMessage(ResourceTextHelper.getStringRes(com.app.hero.ui.R.string.no_comment));
										}
								}
								else
										showEmptyMessage(ResourceTextHelper.getStringRes(com.app.hero.ui.R.string.no_comment));
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.del_succ));
								break;
						case 10:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.del_comment_fail));
								break;
						case 11:
								// arg1 carries the score offset to apply.
								seekByOffset(message.arg1);
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.send_pet_succ));
								break;
						case 12:
								String errMsg12=null;
								if(message.obj!=null&&message.obj instanceof String)
										errMsg12=(String)message.obj;
								MessageHelper.showFailToast(errMsg12==null||errMsg12.trim().length()==0?"投票失败":errMsg12);
								break;
						case 13:
								String errMsg13=null;
								if(message.obj!=null&&message.obj instanceof String)
										errMsg13=(String)message.obj;
								MessageHelper.showFailToast(errMsg13==null||errMsg13.trim().length()==0?"钻石不足":errMsg13);
								break;
						case 14:
								refreshFunctionPanel();
								break;
						case 15:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.get_pet_info_fail));
								refreshFunctionPanel();
								break;
						case 16:
								playNext();
								MessageHelper.showSuccessToast("取消收藏");
								break;
						case 17:
								MessageHelper.showFailToast("取消收藏失败");
								break;
						case 18:
								// Skips the navigation when the login dialog is already on top, so
								// repeated messages do not stack login screens.
								if(ActivityStack.getInstance().getTopActivity().getClass()!=LoginShowDialogActivity.class)
								{
										Logger.e("NewLoginStateCheck  In");
										ActivityNavigator navigator=new ActivityNavigator(this);
										navigator.putExtra("start_activity_state",Boolean.TRUE);
										navigator.start(true,10000);
								}
								break;
						default:break;
				}
		}

		/**
		 * Both fields are nulled, so a second call does nothing until a new task is scheduled.
		 */
		private void cancelDelayedTask()
		{
				if(delayHandler!=null&&delayRunnable!=null)
				{
						delayHandler.removeCallbacks(delayRunnable);
						delayHandler=null;delayRunnable=null;
				}
		}

		private void updateCountViews()
		{
				// While favorited, the displayed counts are left alone. A favor count of 0 keeps
				// whatever text the view already shows.
				if(favorited) return;
				if(currentSong!=null)
				{
						if(currentSong.getFavorNum()!=0)
								favCountView.setText(""+currentSong.getFavorNum());
						labelTwo.setText(""+currentSong.getShareNum());
				}
		}

		/**
		 * Pet data is used from the cache only when it holds exactly two entries: the function
		 * list first, then the time points. If either field is already set, both the cache read
		 * and the network load are skipped.
		 */
		private void loadOrFetchData()
		{
				if(baseFunctions==null&&cachedTimePoints==null)
				{
						String cacheKey=CacheKeys.Pet.dataKey(StorageUtil.instance.getAccountId());
						ArrayList<Object> cached=getUrlApi().getCachedPetData(cacheKey);
						if(cached!=null&&cached.size()==2)
						{
								baseFunctions=(ArrayList)cached.get(0);
								cachedTimePoints=(ArrayList)cached.get(1);
						}
				}
				if(baseFunctions==null&&cachedTimePoints==null)
				{
						// The task is tied to this activity through WeakAsyncTask, and the result
						// is posted only if the activity is still alive.
						WeakAsyncTask.Builder builder=WeakAsyncTask.Companion.runAsync(this);
						OnlinePlayerActivity activity=this;
						builder.onPreExecute((TaskCallback<OnlinePlayerActivity>)
								activity1->beforeSongDataLoad(builder, activity1)).doInBackground(
								activity2->activity.loadSongDataInBackground(activity2)).onPostExecute(
								(activity1, message)->postMessageIfAlive(activity1, message)).execute();
				}
		else {
				startCacheCheck();
				refreshFunctionPanel();
		}
		}

		/**
		 * Loads the first chorus page (page 1, size 10) and posts 7 on success, 101 on a null
		 * page, 8 on a network error and 9 on a data error. All are dropped if pageCount changed
		 * meanwhile.
		 */
		private void fetchRelatedSongs()
		{
				int currentCount=pageCount;
				try
				{
						String userId=UserSession.getInstance().getUserId();
						if(destroyed) return;
						// Anonymous users are sent as "0".
						userId=userId==null||userId.trim().length()<=0?"0":userId;
						RecordApi.ChorusPage chorusPage=null;
						if(currentSong!=null)
						{
								// For song type 2 the song id and related id are passed in swapped
								// order compared with other types.
								if(currentSong.getSongType()==2)
										chorusPage=getUrlApi().getChorusPage(songId,currentSong.getRelatedId(),userId,1,10);
								else
										chorusPage=getUrlApi().getChorusPage(currentSong.getRelatedId(),songId,userId,1,10);
								if(chorusPage!=null)
										chorusItems=chorusPage.chorusList;
						}
						if(pageCount==currentCount)
						{
								if(chorusPage==null)
										uiHandler.sendEmptyMessage(101);
								else
								{
										Message successMsg=uiHandler.obtainMessage();
										successMsg.obj=chorusPage;
										successMsg.what=7;
										uiHandler.sendMessage(successMsg);
								}
						}
				}
				catch(NetworkException networkException)
				{
						networkException.printStackTrace();
						if(pageCount==currentCount)
								uiHandler.sendEmptyMessage(8);
				}
				catch(DataException dataException)
				{
						if(pageCount==currentCount)
								uiHandler.sendEmptyMessage(9);
				}
		}

		private void clearTempList()
		{
				if(barrageList!=null)
						barrageList.clear();
		}

		private void increaseShareCount()
		{
				if(currentSong!=null)
				{
						currentSong.setShareNum(currentSong.getShareNum()+1);
						labelTwo.setText(""+currentSong.getShareNum());
				}
		}

		private void startCacheCheck()
		{
				// A new thread is started on every call until a non-empty chorus list has been
				// seen. After that the flag stays true and the call does nothing.
				if(hasChorusList) return;new Thread(()->saveChorusData()).start();
		}

		/**
		 * Loads the first comment page (page 1, size 10) with the same result codes and the same
		 * staleness check as fetchRelatedSongs.
		 */
		private void fetchComments()
		{
				int currentCount=pageCount;
				try
				{
						RecordApi.CommentPage commentPage=getUrlApi().getCommentPage(ResourceTextHelper.parseId(songId),"0",
								chorusType,1,10);
						if(commentPage!=null)
								commentList=commentPage.comments;
						if(pageCount==currentCount)
						{
								if(commentPage==null)
										uiHandler.sendEmptyMessage(101);
								else
								{
										Message successMsg=uiHandler.obtainMessage();
										successMsg.obj=commentPage;
										successMsg.what=7;
										uiHandler.sendMessage(successMsg);
								}
						}
				}
				catch(NetworkException networkException)
				{
						networkException.printStackTrace();
						if(pageCount==currentCount)
								uiHandler.sendEmptyMessage(8);
				}
				catch(DataException dataException)
				{
						if(pageCount==currentCount)
								uiHandler.sendEmptyMessage(9);
				}
		}

		private void resetProgress()
		{
				currentPosition=0;currTimeView.setText(Clock.formatTime(0));
				progressBar.setProgress(0);
		}

		private void updatePanelVisibility()
		{
				if(actionLayout!=null)
				{
						if(playMode==1)
								actionLayout.setVisibility(View.VISIBLE);
						else actionLayout.setVisibility(View.GONE);
				}

		}

		/**
		 * Returns the threshold of the first entry whose level is index+1, or the last entry's
		 * threshold if no earlier entry matches. Index 0 looks for level 1. Returns 0 when no time
		 * points are cached.
		 */
		private int getTimePointForIndex(int index)
		{
				int timePoint=0;
				if(cachedTimePoints!=null&&cachedTimePoints.size()>0)
						for(int i=0;i<cachedTimePoints.size();i++)
						{
								if(cachedTimePoints.get(i).getLevel()==index+1||i==cachedTimePoints.size()-1)
								{
										timePoint=cachedTimePoints.get(i).getThreshold();
										break;
								}
						}
				return timePoint;
		}

		/**
		 * Posts 2 on success and 3 on failure, but only when targetSongId matches the current
		 * songId. Calls made for another song stay silent.
		 */
		private void fetchSongInfo(String targetSongId)
		{
				try
				{
						String userId=UserSession.getInstance().getUserId();
						if(userId==null||userId.trim().length()<=0)
								userId="0";
						currentSong=getUrlApi().getSongInfo(songId,userId);
						songState=currentSong.getState();
						applySongInfo(currentSong);
						if(currentSong!=null)
						{
								loadDanmakuSources(currentSong.getPrimaryUrl(),currentSong.getSecondaryUrl());
								loadChorusList(currentSong);
						}
						saveSongInfo(currentSong);
						if(targetSongId!=null&&songId.equals(targetSongId))
								uiHandler.sendEmptyMessage(2);
				}
				catch(Exception exception)
				{
						if(targetSongId!=null&&songId.equals(targetSongId))
								uiHandler.sendEmptyMessage(3);
				}
		}

		/**
		 * Puts all per-song state back to its starting values. Page counters restart at 1,
		 * matching the first-page loads. playList must already be non-null here.
		 */
		private void resetState()
		{
				flagOne=true;flagTwo=true;flagSix=false;favorited=false;
				flagTen=false;canPriviNix=false;canChorus=false;
				flagThirteen=false;pendingAction=0;playMode=1;
				currentPosition=0;durationMs=0;songName=null;artistName2=null;albumName2=null;artistName=null;albumName=null;
				shareUrl=null;playUrl=null;currentSong=null;cachedSongInfo=null;
				lyricsInfo=null;lyricsTransInfo=null;
				PlaybackState.playing=false;
				commentsEnd=false;chorusEnd=false;pendingSongId=null;
				pageCount=1;commentPageIndex=1;
				bufferedSeconds=1;commentList=null;
				chorusItems=null;
				playList.clear();
				lastPosition=-1;

				downloading=false;hasPlayedCycle=false;
				if(webView!=null)
				{
						webView.setVisibility(View.GONE);webController=null;
				}
				ViewFlipper flipper=viewFlipper;
				if(flipper!=null)
						flipper.setVisibility(View.VISIBLE);
				isWebLoaded=false;lastTimeOne=0L;
				if(playTimer!=null)
						playTimer.reset();
				if(skipButton!=null)
						skipButton.setVisibility(View.GONE);
				if(attentButton!=null)
				{
						attentButton.setOnClickListener(null);
						// -1 is neither the followed value (1) nor the unfollowed value (0) set by
						// handleAttentMessage.
						attentState=-1;
						updateFollowButton(-1);
				}
		}

		private void increaseFavCount()
		{
				if(currentSong!=null)
				{
						currentSong.setFavorNum(currentSong.getFavorNum()+1);
						favCountView.setText(""+currentSong.getFavorNum());
				}
		}

		/**
		 * message.what 10 and 12 both end in the followed state and 17 in the unfollowed state.
		 * The other codes only show a toast.
		 */
		private void handleAttentMessage(Message message)
		{
				if(message==null) return;
				switch(message.what)
				{
						case 10:
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.home_attent_succ));
								attentState=1;updateFollowButton(1);
								break;
						case 11:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.attent_fail));
								break;
						case 12:
								MessageHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.already_attent));
								attentState=1;updateFollowButton(1);
								break;
						case 13:
								MessageHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.attent_limit));
								break;
						case 14:
								MessageHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.you_no_operation));
								break;
						case 15:
								MessageHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.net_error));
								break;
						case 16:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.cancel_attent_fail));
								break;
						case 17:
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.cancel_attent_succ));
								attentState=0;updateFollowButton(0);
								break;
						case 113:
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.space_setting_succ));
								break;
						case 114:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.home_group_fail));
								break;
						default:break;
				}
		}

		/**
		 * Fetches the next chorus page off the UI thread. Results go through uiHandler: 10 on
		 * success, with arg1 holding the load generation, 12 on a null page or data error, and 11
		 * on a network error. A result is posted only if pageCount has not changed since the call
		 * began.
		 */
		private void fetchMoreRelated()
		{
				int currentCount=pageCount;
				try
				{
						String userId=UserSession.getInstance().getUserId();
						userId=userId==null||userId.trim().length()<=0?"0":userId;
						RecordApi.ChorusPage chorusPage=null;
						if(currentSong!=null)
						{
								if(currentSong.getSongType()==2)
										chorusPage=getUrlApi().getChorusPage(songId,currentSong.getRelatedId(),userId,bufferedSeconds+1,10);
								else
										chorusPage=getUrlApi().getChorusPage(currentSong.getRelatedId(),songId,userId,bufferedSeconds+1,10);
						}
						if(currentCount==pageCount)
						{
								if(chorusPage==null)
										uiHandler.sendEmptyMessage(12);
								else
								{
										Message message=Message.obtain();
										message.what=10;
										message.arg1=currentCount;
										message.obj=chorusPage;
										uiHandler.sendMessage(message);
								}
						}
				}
				catch(NetworkException networkException)
				{
						networkException.printStackTrace();
						if(currentCount==pageCount)
								uiHandler.sendEmptyMessage(11);
				}
				catch(DataException dataException)
				{
						if(currentCount==pageCount)
								uiHandler.sendEmptyMessage(12);
				}
				finally
				{
						// Cleared on every exit, failures included, so a later scroll can request
						// the next page again.
						isLoading=false;
				}
		}

		/**
		 * With no URL the position's icon is shown. Otherwise the drawable is decoded as a square
		 * the width of the screen and cached by URL for reuse.
		 */
		private void loadCoverImage(String imageUrl,int position)
		{
				if(imageUrl==null||imageUrl.trim().length()<=0)
				{
						setCoverIcon(position);
				}
				else
				{
						Drawable drawable=DrawableCache.getInstance().get(imageUrl);
						if(drawable==null)
						{
								int width=ScreenAdapter.screenWidth;
								drawable=BitmapLoader.loadDrawable(imageUrl,width,width);
								DrawableCache.getInstance().put(imageUrl,drawable);
						}
						if(drawable!=null)
								setCoverDrawable(drawable);
						else
								setCoverIcon(position);
				}
		}

}
