package com.app.hero.ui.live;

import app.util.TuningItem;
import app.util.Logger;

import android.app.Dialog;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.listener.TabListener;
import app.listener.ClickListener;
import app.listener.RoomEventListener;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;

import app.live.adapter.SongEventListener;
import app.live.adapter.ProtocolResponse;
import app.live.adapter.LiveRepository;
import app.live.adapter.ResourceTextHelper;
import java.util.ArrayList;

import app.carshop.dialog.DialogCallback;
import app.carshop.dialog.RequestListener;
import app.carshop.dialog.MoreMenuDialog;

import app.reward.OnlineRewardPanel;

import app.gift2.FriendInfo;
import app.gift2.UserInfo;

import app.chat.Flow;
import app.chat.VoicePlayer;
import app.chat.VoiceRecorder;
import app.chat.ChatListener;

import app.live.LiveManager;
import app.live.LiveAlbumPresenter;
import app.live.gift.GiftCountView;
import app.live.gift2.GiftPanelHost;
import app.ui.gift.GiftListener;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.speedtest.SpeedTestListener;
import app.refresh.RefreshListener;
import app.share.ShareListener;
import app.chorus.download.UserSession;

public class LiveMainActivity extends SwipeBackActivity
		implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener, ClickListener, GiftListener, RefreshListener, RequestListener, ItemSelectListener, LoadingDialog.LoadingCallback, DialogCallback, View.OnKeyListener, AttentionController.AttentionListener, TabListener, PhotoImgsActivity.PhotoCallback, View.OnLongClickListener, ChatListener, Flow, ResourceTextHelper.Callback, LiveRepository.Callback, View.OnFocusChangeListener, SpeedTestListener, SongEventListener, LinkMicController.LinkMicrophoneListener, ShareListener, SvgaIconListener, OnlineRewardPanel.PanelHost, GiftPanelHost {

    private boolean isGiftSending;
    private RelativeLayout centerCard;
    private ArrayList<GiftCountView> floatItems;
    private TextView countText2;
    private boolean hasPendingLayout;
    private boolean hasLoadedRoom = false;
    private EditText inputEdit;
    private LinearLayout bottomBar;
    private boolean isHeartbeatOn;
    private boolean isBannerShown;
    private Handler mainHandler;
    private Handler delayHandler;
    private View micHintView;
    private String currentUserId;
    private String anchorId;
    private int giftLayerIndex;
    private View collectedView;
    public LiveAlbumPresenter musicPlayer;
    private RelativeLayout micPanel;
    public ProtocolResponse chatAdapterType3;
    private Button addSongButton;
    private MoreMenuDialog giftModel;
    private VoiceRecorder giftManager;
    private VoicePlayer avatarUploader;
    private TextView titleText;
    private static boolean cachedFlag;
    private RelativeLayout mulLyricLayout;
    private OnlinePlayerLrcView lrcView;
    private LinearLayout chatContainer;
    private RelativeLayout topLayout;
    private LinearLayout rightBar;
    private RelativeLayout topCard;
    private RelativeLayout bottomCard;
    private RelativeLayout giftLayout;
    private RelativeLayout lyricLayout;
    private Dialog loadingDialog4;
    private TuningItem loaderTask;
    private float progressRatio;
    private Runnable pendingRunnable;
    private FriendInfo currentSong;


	private final int entryMode;
	public static PhotoImgsActivity.PhotoCallback photoListener;

	private void onSpeakTouch(View view, MotionEvent motionEvent) {

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (view.getId() == R.id.press_speak_btn) {
				// Muting and pausing happen before the guards below, so they apply even when the
				// press is rejected; ACTION_UP always unmutes and resumes.
				LiveManager.getInstance().setRecordMuted(true);
				if (this.avatarUploader != null) {
					this.avatarUploader.pause();
				}
				// A press is ignored while either handler exists, while the loading dialog shows,
				// while a press is already active, or when the recorder reports not recording.
				if (this.mainHandler != null || this.delayHandler != null) {
					return;
				}
				if (this.loadingDialog4 != null && this.loadingDialog4.isShowing()) {
					return;
				}
				if (isGiftSending) {
					return;
				}
				if (!giftManager.isRecording()) {
					return;
				}
				setVoiceMode(false);
				// Set only after every guard passes; MOVE and UP act on the press only while this
				// is true.
				isGiftSending=true;
				addSongButton.setBackgroundResource(R.drawable.shape_loosen_cancle);
				addSongButton.setText("松开 结束");
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging above the threshold switches to "release to cancel".
			if (!isGiftSending) {
			} else if (giftManager.isRecording()) {
			} else if (motionEvent.getY() > progressRatio) {
				// Runs on every move event while Y exceeds progressRatio, so showPendingDialog is
				// called again each time; the other branch acts only on the first move into the
				// cancel zone.
				isBannerShown = false;
				rightBar.setVisibility(View.VISIBLE);
				bottomBar.setBackgroundResource(R.drawable.send_voice_bg);
				addSongButton.setText("松开 结束");
				showPendingDialog();
			} else {
				if (isBannerShown) {
				} else {
					isBannerShown = true;
					rightBar.setVisibility(View.GONE);
					bottomBar.setBackgroundResource(R.drawable.loosen_cancle_send);
					addSongButton.setText("松开手指，取消发送");
					showPendingDialog();
				}
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			LiveManager.getInstance().setRecordMuted(false);
			isHeartbeatOn=false;
			if ((view.getId() == R.id.press_speak_btn)&&isGiftSending) {
				if (giftManager.isRecording()) {
					TuningItem tuning=loaderTask;
					if (tuning != null) {
						tuning.stop();
					}
					dismissLoadingDialog();
				}else {
					// With isBannerShown true, the finger was lifted in the cancel zone, so
					// recording is stopped instead of started.
					if (!isBannerShown) {
						giftManager.startRecording();
					}else {
						giftManager.stopRecording();
						dismissLoadingDialog();
					}
				}

				addSongButton.setBackgroundResource(R.drawable.shape_press_speak);
				addSongButton.setText("按住 说话");

				// Clear both flags so the next ACTION_DOWN starts from the normal state.
				isBannerShown=false;
				isGiftSending=false;

			}else if (isGiftSending) {
				// Lifted on a different view while a press is active: stop recording and leave
				// cleanup to onSpeakReleased, without resetting the button here.
				Logger.getInstance().debugLog("不是正常的离开屏幕。。。。。");
				giftManager.stopRecording();
				onSpeakReleased();
			}

			if (avatarUploader != null) {
                avatarUploader.resume();
            }
		}
	}

	private void mentionUser(String userName) {
		String str = inputEdit.getText().toString();
		String content=str;
		if (giftModel != null && giftModel.isShowing()) {
			giftModel.dismiss();
		}
		// Append only when this mention is absent, so repeated selections do not duplicate it; the
		// trailing space separates it from the next typed text.
		if (content!=null&&!content.contains("@" + userName)) {
			inputEdit.setText(content + "@" + userName + " ");
		}
		inputEdit.requestFocus();
		// Put the cursor after the appended mention.
		inputEdit.setSelection(inputEdit.getText().toString().length());
		showChatInput();
		switchTab(1);
		showEmojiPanel();
		postOcUpdate(true);
	}

	private void handleSongAction(int action) {
		// Only action 1 is handled; other values do nothing.
		if (action == 1) {
			if (LiveManager.getInstance().isSubAdmin()) {
				// currentSong must be non-null on this path.
				joinRoomAt(currentSong.getId(), currentUserId);
			} else {
				// Progress is shown only while singing, but stopSinging runs in either case.
				if (LiveManager.getInstance().isPresentSinging()) {
					showProgress(null);
				}
				LiveManager.getInstance().stopSinging();
			}
		}
	}

	private void updateAttentionIcon(boolean attended, boolean visible) {
		ImageView img = (ImageView) findViewById(R.id.iv_attent);
		// The current layout may not contain this view; then nothing changes.
		if (img == null) {
			return;
		}
		// The first flag controls visibility and click handling and the second only the
		// background, so the two are independent.
		if (attended) {
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(this);
		} else {
			img.setVisibility(View.GONE);
		}
		if (visible) {
			img.setBackgroundResource(R.drawable.live_room_already_attent_bg);
		} else {
			img.setBackgroundResource(R.drawable.live_room_attent_bg);
		}
	}

	private void hideTabs() {
		giftLayout.setVisibility(View.INVISIBLE);
		lyricLayout.setVisibility(View.INVISIBLE);
		topCard.setVisibility(View.INVISIBLE);
		bottomCard.setVisibility(View.INVISIBLE);
		centerCard.setVisibility(View.INVISIBLE);
	}

	private void handleUserLeave(UserInfo userInfo, boolean isSingingLoop) {
		String selfId = UserSession.current().getUserId();
		// selfId must be non-null. Privilege is revoked in both branches; only the own user
		// outside a singing loop also has the mute state reset.
		if (selfId.equals(userInfo.getUserId())) {
			LiveManager.getInstance().setSingPrivilege(false, userInfo.getUserId());
			if (!isSingingLoop) {
				LiveManager.getInstance().setMuteState(false);
			}
		} else {
			LiveManager.getInstance().setSingPrivilege(false, userInfo.getUserId());
		}
	}

	private void resetRoomViews() {
		resetSongInfo();
		if (countText2 != null) {
			countText2.setVisibility(View.GONE);
		}
		View collectedView = this.collectedView;
		if (collectedView != null) {
			collectedView.setVisibility(View.GONE);
		}
		// The mic hint reappears only if the room has not loaded yet.
		if (micHintView != null&&!hasLoadedRoom) {
			micHintView.setVisibility(View.VISIBLE);
		}
		LiveManager.getInstance().clearUsers();
		if (chatAdapterType3 != null) {
			// Nulled after closing so a later reset does not close it again.
			chatAdapterType3.close();
			chatAdapterType3 = null;
		}
		refreshHonorCount();

		// musicPlayer is used without a null check and must be set before any reset.
		musicPlayer.resetAlbumViews();

		View lrcView = this.lrcView;
		if (lrcView != null) {
			lrcView.setVisibility(View.GONE);
		}
		RelativeLayout mulLyricLayout = this.mulLyricLayout;
		if (mulLyricLayout != null) {
			mulLyricLayout.setVisibility(View.GONE);
			// micPanel is hidden in either branch without a null check, so it must exist whenever
			// either layout does.
			micPanel.setVisibility(View.GONE);
		}
		RelativeLayout topLayout = this.topLayout;
		if (topLayout != null) {
			topLayout.setVisibility(View.GONE);
			micPanel.setVisibility(View.GONE);
		}
		refreshCurrentSong();
	}

	private void markLoaded() {
		hasPendingLayout = true;
		updateAttentionIcon(true, true);
	}

	private void trimFloatItems() {
		Logger.getInstance().debugLog("当前有"+floatItems.size()+"个窗口");
		// Assign row margins from the last slot backwards to the visible items, newest first.
		int index = GiftCountView.rowTopMargins.length - 1;
		for (int i = floatItems.size() - 1; i >= 0; i--) {
			GiftCountView giftCountView = floatItems.get(i);
			// Once the slots run out, older items keep their current margin. Example: three
			// margins and four showing items A to D, D newest: D gets slot 2, C slot 1, B slot 0,
			// A is left as it is.
			if (index < 0) {
				return;
			}
			int i2 = GiftCountView.rowTopMargins[index];
			// Hidden items do not use up a slot.
			if (giftCountView.isShowing()) {
				giftCountView.setTopMargin(i2);
				index--;
			}
		}
	}

}
