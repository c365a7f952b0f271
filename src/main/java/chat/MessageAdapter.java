/*
 * Backs a chat ListView: getView reuses or inflates a row, resets the per-row widgets and hands
 * the message to bindMyMessage or bindOtherMessage, depending on whether the sender is the
 * logged-in user. Each bind method switches on the message type (text, gift, voice, picture or
 * sticker, shared song, friend request, file) and wires click, long-click and touch listeners that
 * report to a MessageActionListener. Friend-request rows (type 7) run a small state machine:
 * submitRequest queries, accepts or rejects in a WeakAsyncTask background stage, rewrites the
 * message's extras and store entry, then calls notifyDataSetChanged so the row rebinds. One
 * adapter-wide refreshTimer drives the countdown of a pending request, and release stops it
 * together with each holder's timer.
 */
package chat;

import app.chorus.download.UserSession;
import app.chat.ChatMsgStore;
import app.chat.VoicePlayer;
import app.network.UrlConfig;
import app.api.EventBus;
import image.ImageLoader2;
import model.ChatMessage;
import player.MusicPlayer;
import app.relation2.RelationManager;
import song.RandomSong;
import app.async.WeakAsyncTask;
import text.TextUtil;
import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.BitmapLoader;
import util.CachePaths;
import app.util.Clock;
import app.util.ImageLoader;
import util.Logger;
import app.util.Md5Util;
import app.util.MessageHelper;
import util.PathConfig;
import app.util.Prefs;
import app.util.SeekRange;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyCircleImageView;
import com.app.hero.ui.webview.WebViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {


	/**
	 * Callbacks raised by the row listeners; the adapter checks for a null listener before every
	 * call, so rows stay inert until one is given to the constructor or setListener.
	 */
	public interface MessageActionListener{
		public void onAvatarLongClick(ChatMessage msg);
		public void onRetryClick(int msgId);
		public void onAvatarClick(int msgId, ImageView picture);
		public void onImageClick(String userId);
		public void onSongPlay(String songId, boolean isPause);
		public void onSongClick(RandomSong song);
		public void onVoiceClick(ChatMessage msg);
		public void onFileClick(ChatMessage msg);
		public void onMessageLongClick(ChatMessage msg);
	}
	
	/**
	 * Caller-owned list read by position; setData swaps the reference without notifying the list
	 * view, and a null list gives a count of zero.
	 */
	private ArrayList<ChatMessage> messages = null;

	/**
	 * Used to inflate rows and show progress dialogs, and by the countdown tasks to post their
	 * updates onto the UI thread.
	 */
	Activity activity = null;

	/**
	 * One countdown timer shared by the whole adapter: a bind only starts a countdown while this
	 * is null, so at most one pending request counts down at a time; release cancels it.
	 */
	Timer refreshTimer = null;

	private Map<String,Timer> timerMap = new LinkedHashMap<String, Timer>();

	private String myUserId = null;

	private MessageActionListener listener = null;

	private ListView listView = null;

	private ImageLoader imageLoader = new ImageLoader();

	private String myAvatarUrl = null;

	public String label = null;

	/**
	 * Passed with every cache-path lookup for pictures and voice clips, so the cache names depend
	 * on it.
	 */
	public String defaultRotation = "0";
	
	/**
	 * Optional; when set, getView asks it whether a row's voice clip is playing and syncs the
	 * speaker animation with the answer.
	 */
	public VoicePlayer voicePlayer = null;
	
	private final int type = 2;
	
	/**
	 * Sticker bubble size in scaled pixels taken from preferences; both stay 0 if the width
	 * setting fails to parse, and only the height stays 0 if the height setting fails.
	 */
	private int emoticonWidth = 0;
	private int emoticonHeight = 0;

	public MessageAdapter(ArrayList<ChatMessage> msgs, Activity activity,
                          ListView listView, MessageActionListener listener) {
		this.messages = msgs;
		this.activity = activity;
		this.listView = listView;
		this.listener = listener;
		// The own user id and avatar URL are read once here, so later account changes are not seen
		// by an existing adapter.
		myUserId = UserSession.getInstance().getUserId();
		myAvatarUrl = UserSession.getInstance().getAvatarUrl(myUserId);
		
		try{
			// A missing preference falls back to "120" before screen scaling.
			int emoticonsWidth = Integer.parseInt(Prefs.getString("emoticonsWidth", "120"));
			emoticonWidth = ScreenAdapter.scaleInt(emoticonsWidth);
			
			int emoticonsHeight = Integer.parseInt(Prefs.getString("emoticonsHeight", "120"));
			emoticonHeight = ScreenAdapter.scaleInt(emoticonsHeight);
		}catch(Exception e){
			// 配置无效时保留已算出的尺寸
		}
		

	}

	/**
	 * Caches one row's widgets so recycled rows skip findViewById, and keeps the message currently
	 * bound, which stopTimer reads when the adapter is released.
	 */
	class ViewHolder {
		private CountDownTimer countDownTimer = null;

		//时间
		TextView superTime;
		//显示昵称
		TextView otherNickName;

		RelativeLayout otherRoot;
		RelativeLayout meRoot;
		
		
		MyCircleImageView otherHead;
		MyCircleImageView meHead;
		
		// 消息状态
		TextView meStatus;

		TextView otherNote;
		TextView meNote;

		
		// 消息发送失败
		ImageView meFail;
		
		// 礼物控件
		ImageView otherGift;
		ImageView meGift;

		// 消息显示布局
		LinearLayout myMsgLayout;
		LinearLayout otherMsgContainer;
		
		// 文件
		RelativeLayout meFile;
		RelativeLayout otherFile;
		//礼物项
		LinearLayout myGiftLayout;
		LinearLayout otherGiftLayout;

		// 图片
		ImageView mePicture;
		ImageView otherPicture;

		// 语音相关
		ImageView meVoice;
		ImageView otherVoice;
		RelativeLayout meVoiceLayout;
		RelativeLayout otherVoiceLayout;
		TextView otherVoiceTime;
		TextView meVoiceTime;

		//未读消息
		TextView otherVoiceUnread;

		TextView sysMsgInfo;

		LinearLayout meMsgLayout;
		LinearLayout meSongLayout;;
		LinearLayout otherMsgLayout;;
		LinearLayout	otherSongLayout;

		ImageView meUserIcon ,otherUserIcon;
		ImageView meSongPlay ,otherSongPlay;

		TextView meSongName ,otherSongName;
		TextView meUserName ,otherUserName;

		LinearLayout leftOtherRoot;

		LinearLayout miyouLayout;

		LinearLayout rightMiyouLayout;
		
		/**
		 * Assigned by getView before binding so stopTimer restores the alert text of the message
		 * now on this row.
		 */
		ChatMessage message;
		
		/**
		 * Must run once per inflated row; besides finding the widgets it subscribes the holder to
		 * the stopDisTimer event that release posts.
		 */
		public void bindViews(View view) {
			superTime = (TextView) view.findViewById(R.id.tvSuperTime);
			otherNickName = (TextView) view.findViewById(R.id.other_user_nike_name_tv);
			// root
			otherRoot = (RelativeLayout) view.findViewById(R.id.rlOther);
			meRoot = (RelativeLayout) view.findViewById(R.id.rlMe);

			// head
			otherHead = (MyCircleImageView) view.findViewById(R.id.ivHeadOther);
			meHead = (MyCircleImageView) view.findViewById(R.id.ivHeadMe);

			// status
			meStatus = (TextView) view.findViewById(R.id.tvStatusMe);

			// 消息内容控件
			otherNote = (TextView) view.findViewById(R.id.tvNoteOther);
			meNote = (TextView) view.findViewById(R.id.tvNoteMe);

			// 消息发送失败
			meFail = (ImageView) view.findViewById(R.id.ivFailMe);
			
			// 礼物
			meGift  =  (ImageView) view.findViewById(R.id.ivGiftMe);
			otherGift  =  (ImageView) view.findViewById(R.id.ivGiftOther);

			myMsgLayout =  (LinearLayout) view.findViewById(R.id.llMyMsg);
			otherMsgContainer =  (LinearLayout) view.findViewById(R.id.llOtherMsg);
			meFile = (RelativeLayout) view.findViewById(R.id.me_file);
			otherFile = (RelativeLayout) view.findViewById(R.id.other_file);
			// 图片
			mePicture = (ImageView) view.findViewById(R.id.ivPictureMe);
			otherPicture = (ImageView) view.findViewById(R.id.ivPictureOther);

			// 语音
			meVoice = (ImageView) view.findViewById(R.id.ivVoiceMe);
			otherVoice = (ImageView) view.findViewById(R.id.ivVoiceOther);
			meVoiceLayout = (RelativeLayout)view.findViewById(R.id.rel_voice_me);
			otherVoiceLayout = (RelativeLayout)view.findViewById(R.id.rel_voice_other);
			// 语音时间
			meVoiceTime = (TextView) view.findViewById(R.id.me_voice_time_tv);
			otherVoiceTime = (TextView) view.findViewById(R.id.other_voice_time_tv);
			//礼物项
			myGiftLayout =  (LinearLayout) view.findViewById(R.id.llMyGift);
			otherGiftLayout =  (LinearLayout) view.findViewById(R.id.llOtherGift);
			//是否已读语音消息
			otherVoiceUnread = (TextView) view.findViewById(R.id.other_voice_tv_no_read);

			//系统消息提示
			sysMsgInfo = (TextView) view.findViewById(R.id.tv_sys_msg_info);
			//消息与歌曲分享布局
			meMsgLayout = (LinearLayout) view.findViewById(R.id.me_msg_display_layout);
			meSongLayout = (LinearLayout) view.findViewById(R.id.me_song_share_display_layout);
			otherSongLayout =  (LinearLayout) view.findViewById(R.id.other_song_share_display_layout);
			otherMsgLayout =  (LinearLayout) view.findViewById(R.id.other_msg_display_layout);
			//歌曲分享头像
			meUserIcon = (ImageView) view.findViewById(R.id.me_user_icom_iv);
			otherUserIcon = (ImageView) view.findViewById(R.id.other_user_icon_iv);
			//歌曲播放按钮
			meSongPlay = (ImageView) view.findViewById(R.id.me_song_play_iv);
			otherSongPlay = (ImageView) view.findViewById(R.id.other_song_play_iv);

			//歌曲的歌名和用户名
			meUserName = (TextView) view.findViewById(R.id.me_user_name_tv);
			otherUserName = (TextView) view.findViewById(R.id.other_user_name_tv);

			meSongName = (TextView) view.findViewById(R.id.me_song_name_tv);
			otherSongName = (TextView) view.findViewById(R.id.other_song_name_tv);

			leftOtherRoot = (LinearLayout)view.findViewById(R.id.leftOtherRootLinearLayout);

			miyouLayout = (LinearLayout)view.findViewById(R.id.miyouRelativeLayout);

			rightMiyouLayout = (LinearLayout)view.findViewById(R.id.rightMiyouRelativeLayout);

            // 收到 "stopDisTimer" 事件时调用 stopTimer
            EventBus.getInstance().register(this,"stopTimer", "stopDisTimer");
		}
		
		
		/**
		 * On hides every chat widget and shows only the system text; off makes them all visible,
		 * which is why the bind methods then hide whatever their message type does not use. It has
		 * to run before binding, since it would override the bind's visibility choices.
		 */
		public void setSystemMode(boolean isOn) {
			superTime.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherRoot.setVisibility(isOn ? View.GONE : View.VISIBLE);
			meRoot.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherHead.setVisibility(isOn ? View.GONE : View.VISIBLE);
			meHead.setVisibility(isOn ? View.GONE : View.VISIBLE);
			meStatus.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherNote.setVisibility(isOn ? View.GONE : View.VISIBLE);
			meNote.setVisibility(isOn ? View.GONE : View.VISIBLE);
			meFail.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherGift.setVisibility(isOn ? View.GONE : View.VISIBLE);
			meGift.setVisibility(isOn ? View.GONE : View.VISIBLE);
			myMsgLayout.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherMsgContainer.setVisibility(isOn ? View.GONE : View.VISIBLE);
			myGiftLayout.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherGiftLayout.setVisibility(isOn ? View.GONE : View.VISIBLE);
			mePicture.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherPicture.setVisibility(isOn ? View.GONE : View.VISIBLE);
			meVoice.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherVoice.setVisibility(isOn ? View.GONE : View.VISIBLE);
			meVoiceLayout.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherVoiceLayout.setVisibility(isOn ? View.GONE : View.VISIBLE);
			meVoiceTime.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherVoiceTime.setVisibility(isOn ? View.GONE : View.VISIBLE);
			otherVoiceUnread.setVisibility(isOn ? View.GONE : View.VISIBLE);

			miyouLayout.setVisibility(isOn ? View.GONE : View.VISIBLE);
			rightMiyouLayout.setVisibility(isOn ? View.GONE : View.VISIBLE);
			
			sysMsgInfo.setVisibility(isOn ? View.VISIBLE :View.GONE);
		}

		/**
		 * Cancels this row's CountDownTimer if one is set, then puts the plain alert text back on
		 * the right-hand request title, dropping any countdown suffix the timer tasks wrote.
		 */
		public void stopTimer() {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}

			if(rightMiyouLayout  != null)
			{
				TextView reqTitleTV = (TextView) rightMiyouLayout.findViewById(R.id.rightReqTitleTxt);
				if(reqTitleTV != null)
					reqTitleTV.setText(message.alertText);
			}
		}

		}

	/**
	 * Called from submitRequest's background stage. The invited user's id is the message body
	 * unless the extras carry an id. A handleInvite result with what == 0 counts as success: the
	 * extras get that id and status "1", the store entry is updated and the result is returned;
	 * any other result returns null, which makes onPostExecute show the failure toast. If an
	 * exception is thrown after handleInvite has answered, that answer is returned anyway.
	 */
	private Message acceptRequest(ChatMessage chatMessage , int friendId) {

		RelationManager relationMgr = new RelationManager();

		Message message = null;
		Message result = null;

		try {
			String userId = chatMessage.getBody();

			HashMap<Object, Object> tempOneMap = chatMessage.getExtras();
			if (tempOneMap != null && !tempOneMap.isEmpty()) {

				if (tempOneMap.containsKey("id")) {

					userId = tempOneMap.get("id").toString();
				}

			}

			// An empty id means there is nothing to answer, so null comes back without a network
			// call.
			if (userId != null && userId.length() > 0) {

				// The third argument is the infoType that submitRequest parsed from the message
				// content.
				result = relationMgr.handleInvite(userId,
						1, friendId);

				if (result.what == 0) {

					tempOneMap.put("id", userId);
					tempOneMap.put("status", "1");

					chatMessage.setExtras(tempOneMap);

					ChatMsgStore.getInstance().updateMessage(
							chatMessage.getBody(),
							chatMessage.getId(), 2);

					message = result;
				}

			}
		}  catch (Exception e) {
			e.printStackTrace();
			message = result;
		}
		return message;
	}


	/**
	 * Same flow as acceptRequest, but sends decision 2 to handleInvite and records status "2" on
	 * success.
	 */
	private Message rejectRequest(ChatMessage chatMessage , int friendId) {

		RelationManager relationMgr = new RelationManager();

		Message message = null;
		Message result = null;

		try {
			String userId = chatMessage.getBody();

			HashMap<Object, Object> tempOneMap = chatMessage.getExtras();
			if (tempOneMap != null && !tempOneMap.isEmpty()) {

				if (tempOneMap.containsKey("id")) {

					userId = tempOneMap.get("id").toString();
				}

			}

			if (userId != null && userId.length() > 0) {

				result = relationMgr.handleInvite(userId,
						2, friendId);

				Logger.log("MsgContentAdapter", "message    "+result.obj);
				
				if (result.what == 0) {

					tempOneMap.put("id", userId);
					tempOneMap.put("status", "2");

					chatMessage.setExtras(tempOneMap);

					ChatMsgStore.getInstance().updateMessage(
							chatMessage.getBody(),
							chatMessage.getId(), 2);

					message = result;
				}

			}
		}  catch (Exception e) {
			e.printStackTrace();
			message = result;
		}
		return message;
	}

	/**
	 * Queries the current state of a request from submitRequest's background stage. The id starts
	 * as the body, is replaced by the extras' id, then that id is split as "<id>|<type>" or, when
	 * it parses as JSON with a non-empty id, taken from the JSON; the pair or JSON also supplies
	 * infoType. A non-null notice rebuilds the extras and returns a Message whose obj is that map;
	 * a null notice or any exception returns null.
	 */
	private Message fetchMessageInfo(ChatMessage chatMessage) {
		RelationManager relationManger = new RelationManager();



		try {
			String id = chatMessage.getBody();

			HashMap<Object, Object> infoMap = chatMessage.getExtras();

			int infoType = 0;
			// No null check here: absent extras throw, and the catch ends in a null result.
			if (!infoMap.isEmpty()) {

				if (infoMap.containsKey("id")) {

					id = infoMap.get("id").toString();
				}

				if(infoMap.containsKey("infoType"))
					infoType = AppUtilsKt.toInt(infoMap.get("infoType"));

			}

			// For "<id>|<type>" extractNumber is applied to each half; a JSON object with a
			// non-empty "id" then overrides both values.
			String[] idWithTypes = id.split("\\|");
			JSONObject jsonObj = AppUtilsKt.toJsonObject(id);
			if(idWithTypes.length >= 2)
			{
				infoType = Integer.parseInt(AppUtilsKt.extractNumber(idWithTypes[1]));
				id = AppUtilsKt.extractNumber(idWithTypes[0]);
			}

			if(jsonObj.length() > 0 && AppUtilsKt.optString(jsonObj, "id").length() > 0)
			{
				id = AppUtilsKt.optString(jsonObj, "id");
				infoType = AppUtilsKt.optInt(jsonObj, "infoType");
			}
			
			Logger.log("MsgContentAdapter", "messageInfo.infoType    "+infoType);

			if (AppUtilsKt.isNotEmptyValue(id)) {

				Map<String, String> valueMap = relationManger
						.getInvitationNotice(id, infoType);

				// A null notice falls through to the final null, so submitRequest clears
				// infoLoaded and the next bind queries again.
				if (valueMap != null) {

					Message message = new Message();
					
					// Stored as postTime in milliseconds; the bind methods divide it by 1000 and
					// subtract it from the current second to work out how much of lastTime has
					// passed.
					long currTime = System.currentTimeMillis();

					String alertMsg = "";
					if(valueMap.containsKey("tipOne"))
					alertMsg = valueMap.get("tipOne");

				

					// A missing or null tipOne becomes an empty alert.
					if (alertMsg != null) {
						if (alertMsg.length() == 0)
							alertMsg = "";
					} else {

						alertMsg = "";
					}


					// status, type and surplusTime must be integer strings when present; anything
					// else throws and the method returns null.
					int msgRequestStatus = 0;

					if(valueMap.containsKey("status"))
						msgRequestStatus = Integer.parseInt(valueMap.get("status"));

					int messageType = 0;

					if(valueMap.containsKey("type"))
						messageType = Integer.parseInt(valueMap.get("type"));

					int lastRemainingTime = 0;

					if(valueMap.containsKey("surplusTime"))
						lastRemainingTime = Integer.parseInt(valueMap.get("surplusTime"));


					// The old extras are dropped and replaced by normalised keys, the same keys
					// (alert, status, infoType, lastTime, postTime) that the bind methods read
					// from JSON content.
					infoMap.clear();

					Logger.log("MsgContentAdapter","resMap      "+valueMap);

					infoMap.put("id", id);

					infoMap.put("alert", alertMsg);

					infoMap.put("type", String.format("%d", messageType));

					infoMap.put("lastTime", String.format("%d", lastRemainingTime));

					infoMap.put("status", String.format("%d", msgRequestStatus));

					infoMap.put("postTime", String.format("%d", currTime));

					infoMap.put("infoType", String.format("%d", infoType));

					chatMessage.setExtras(infoMap);

					message.obj = infoMap;

					// Persisted with code 2, the same code used after accept and reject.
					ChatMsgStore.getInstance().updateMessage(
							chatMessage.getBody(),
							chatMessage.getId(), 2);

					return message;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}

		return null;
	}

	// requestMode: 1 查询请求信息，2 拒绝，3 同意
	final void submitRequest(ChatMessage chatMessage, int requestMode) {
		// Parses the id and infoType from the content like fetchMessageInfo does; an empty id
		// drops the request without any UI change.
		String idWithType = chatMessage.getContent();
		String[] idWithTypes = idWithType.split("\\|");
		JSONObject jsonObj = AppUtilsKt.toJsonObject(idWithType);
		String conversationId = idWithType;
		int infoType = 0;

		if(idWithTypes.length >= 2)
		{
			infoType = Integer.parseInt(AppUtilsKt.extractNumber(idWithTypes[1]));
			conversationId = AppUtilsKt.extractNumber(idWithTypes[0]);

		}

		// Any non-empty JSON content overrides the pair, even one without an id key.
		if(jsonObj.length() > 0)
		{
			conversationId = AppUtilsKt.optString(jsonObj, "id");
			infoType = AppUtilsKt.optInt(jsonObj, "infoType");

		}

		if(AppUtilsKt.isEmptyValue(conversationId))
			return;

		// Copied into a final local for the lambdas; accept and reject pass it as the third
		// handleInvite argument.
		final int requestInfoType = infoType;

		WeakAsyncTask.Companion.<MessageAdapter, Message>with(this)
				.onPreExecute((MessageAdapter adp) -> {
					// Only accept and reject show a blocking progress dialog; a status query
					// relies on the row's own spinner.
					if (requestMode == 2 || requestMode == 3) {

						MessageHelper.showProgress(this.activity, null);
					}
				}).background((MessageAdapter adp) -> {
					Message msg = null;
					if (requestMode == 1) {
						msg = fetchMessageInfo(chatMessage);
					} else if (requestMode == 2) {

						msg = rejectRequest(chatMessage, requestInfoType);
					} else if (requestMode == 3) {

						msg = acceptRequest(chatMessage, requestInfoType);
					}
					return msg;
				}).onPostExecute((MessageAdapter adp, Message msg) -> {
					// infoLoaded is set before the result check and cleared again on a failed
					// query, so it stays true only after success and a failed query is retried by
					// the next bind.
					if (requestMode == 1) {
						chatMessage.infoLoaded = true;
					}

					// Dismissed for exactly the modes that showed it in onPreExecute.
					if (requestMode == 2 || requestMode == 3) {
						MessageHelper.dismissProgress();
					}

					Logger.log("MsgContentAdapter","message    " + msg + "    mode    " + requestMode);

					// Success rebinds the visible rows so they pick up the new extras and status.
					if (msg != null) {
						notifyDataSetChanged();
					} else {

						if (requestMode == 1) {
							chatMessage.infoLoaded = false;

						} else if (requestMode == 2) {

							MessageHelper.showFailToast("拒绝邀请失败");

						} else if (requestMode == 3) {
							MessageHelper.showFailToast("同意邀请失败");
						}
					}

				}).execute();

	}

	/**
	 * Fills the left-hand (received) side of a row. Each type branch shows its own widgets, and
	 * the tail wires avatar, picture, voice and long-click listeners for every type.
	 */
	private void bindOtherMessage(ChatMessage cm, final ViewHolder holder, int msgPosition) {

		float width;
		float height;
		holder.otherRoot.setVisibility(View.VISIBLE);
		holder.meRoot.setVisibility(View.GONE);
		holder.otherMsgLayout.setVisibility(View.VISIBLE);
		holder.otherSongLayout.setVisibility(View.GONE);
		// Cleared first because a recycled row may still carry the file-tap listener set for type
		// 9.
		holder.otherMsgContainer.setOnClickListener(null);

		// Chat type 3 shows the sender's nickname; ItemLongClickListener also uses type 3 to route
		// avatar long-presses.
		if(cm.getChatType() == 3)
		{
			holder.otherNickName.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.otherNickName.setVisibility(View.GONE);
		}
		holder.otherNickName.setText(cm.getNickName());
		if (cm.getMsgType() == 1) {
			// 文本
			holder.otherGift.setVisibility(View.GONE);
			holder.otherVoiceLayout.setVisibility(View.GONE);
			holder.otherPicture.setVisibility(View.GONE);
			holder.otherGiftLayout.setVisibility(View.VISIBLE);
			holder.otherNote.setVisibility(View.VISIBLE);
			holder.otherVoiceTime.setText("");

			// A null or blank body leaves the text view as the recycled row had it.
			if (cm.getBody() != null && cm.getBody().trim().length() > 0) {


				String otherString = cm.getContent();
				// 链接以 ≤显示文字|参数≥ 的形式嵌在内容中
				Pattern pattern = Pattern.compile("≤[^≤≥]+≥");

				Matcher matcher = pattern.matcher(otherString);


				// Only the first ≤…≥ segment becomes a link. Example: content "see ≤Help|42≥ now"
				// becomes "see Help now", the span covers "Help" as located by indexRange, and a
				// tap sends the raw segment "≤Help|42≥" to WebViewController. Without a "|", the
				// whole text between the brackets is shown.
				if (matcher.find()) {

					final String webUrl = matcher.group();
					otherString = webUrl.replace("≤", "").replace("≥", "");

					String[] webStringArray = otherString.split("\\|");

					if(webStringArray.length >= 2)
						otherString = webStringArray[0];

					// String.replace swaps every occurrence of that same segment, not just the
					// first.
					String temp = cm.getContent().replace(webUrl, otherString);
					SpannableString spannableString = new SpannableString(temp);


					ClickableSpan clickableSpan = new ClickableSpan()
					{
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);

							ds.setUnderlineText(false);
							// Link colour is RGB 11, 139, 255 at full opacity, without underline.
							ds.setColor(AppUtilsKt.colorOf(11, 139, 255, 1.0f));

						}

						@Override
						public void onClick(View widget)
						{

							WebViewController.dispatchWebMessage(webUrl, null);
						}
					};

					// A zero-length range leaves the text without a clickable span.
					SeekRange linkRidge = AppUtilsKt.indexRange(temp, otherString);

					if (linkRidge.getLength() > 0)
						spannableString.setSpan(clickableSpan, linkRidge.getStart()
								, linkRidge.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					// LinkMovementMethod is what lets the ClickableSpan receive taps.
					holder.otherNote.setMovementMethod(LinkMovementMethod.getInstance());
					holder.otherNote.setText(spannableString);
				} else {

					// No link: the content is formatted by TextUtil.format and shown as is.
					holder.otherNote.setText(TextUtil.format(activity,holder.meNote, cm.getContent()));
				}
			}

		} else  
		if (cm.getMsgType() == 2) {
			// 礼物
			holder.otherVoiceLayout.setVisibility(View.GONE);
			holder.otherPicture.setVisibility(View.GONE);
			holder.otherGiftLayout.setVisibility(View.VISIBLE);
			holder.otherGift.setVisibility(View.VISIBLE);
			holder.otherNote.setVisibility(View.VISIBLE);
			holder.otherVoiceTime.setText("");

			// A bare name is expanded to giftImageUrl + "/" + name, while http addresses are used
			// unchanged; the cache path is derived from the final address.
			String imgeUrl =  cm.getBody();

			if (!UrlConfig.isHttpUrl(imgeUrl))
			{
				imgeUrl = UrlConfig.getInstance().giftImageUrl + "/" + imgeUrl;
			}

			String cachePath = CachePaths.Image.giftPath(imgeUrl);
			ImageLoader2.display(holder.otherGift, imgeUrl, cachePath, R.drawable.user_default_icon);

			// 礼物的具体文字
			holder.otherNote.setText(TextUtil.format(activity,holder.otherNote, cm.getGiftText()));

		} else if(cm.getMsgType() == 3)
		{
			// 语音
			holder.otherGift.setVisibility(View.GONE);
			holder.otherPicture.setVisibility(View.GONE);
			holder.otherNote.setVisibility(View.GONE);
			holder.otherGiftLayout.setVisibility(View.VISIBLE);
			holder.otherVoiceLayout.setVisibility(View.VISIBLE);
			holder.otherVoice.setImageResource(R.drawable.anim_voice_other);

			HashMap<Object, Object> voiceInfo = cm.getExtras();
			// Durations come from the extras as strings, parsed as floats and truncated, so "2.5"
			// counts as 2; a missing min or sec key throws.
			String min = voiceInfo.get("min").toString();

			String second = voiceInfo.get("sec").toString();
			int min_int = (int) Float.valueOf(min).floatValue();
			int sec_int = (int) Float.valueOf(second).floatValue();

			// Example: a 30-second clip adds 30/60 × the 200-unit maximum = 100, so the bubble is
			// 55 + 100 scaled units wide; anything 60 seconds or longer is capped at 55 + 200.
			float baseVoiceLayoutWidth = ScreenAdapter.scaleInt(55);
			float minVoiceWidth = baseVoiceLayoutWidth;
			float maxVoiceWidth = ScreenAdapter.scaleInt(200);
			// 按时长占一分钟的比例加宽，最多加 maxVoiceWidth
			float voiceWidth = ((min_int * 60 + sec_int) / 60f) * maxVoiceWidth;
			if(voiceWidth > maxVoiceWidth)
				voiceWidth = maxVoiceWidth;

			ViewGroup.LayoutParams spe = holder.otherVoiceLayout.getLayoutParams();
			spe.width = (int) (minVoiceWidth + voiceWidth);
			holder.otherVoiceLayout.setLayoutParams(spe);
			// Under a minute shows seconds only, e.g. 45''; 65 seconds shows 1'5''.
			if (min_int == 0) {
				holder.otherVoiceTime.setText(sec_int + "''");
			} else {
				holder.otherVoiceTime.setText(min_int + "'" + sec_int + "''");
			}
			

			// chatState 1 marks the clip as unheard; getView hides the badge before binding, so
			// only flagged rows show it.
			if(voiceInfo.containsKey("chatState") && Integer.parseInt(voiceInfo.get("chatState").toString()) == 1){
				holder.otherVoiceUnread.setVisibility(View.VISIBLE);
			}
		} else if (cm.getMsgType() == 4 || cm.getMsgType() == 6) {
			// 图片
			holder.otherGiftLayout.setVisibility(View.GONE);
			holder.otherPicture.setVisibility(View.VISIBLE);
			holder.otherVoiceTime.setText("");


			HashMap<Object, Object> imgInfo = cm.getExtras();
			float imgWidth = Integer.parseInt((String) imgInfo.get("width"));
			float imgHeight = Integer.parseInt((String) imgInfo.get("height"));
			float[] sizes = cm.scaleSize(new float[] { imgWidth, imgHeight });
			width = sizes[0];
			height = sizes[1];
			ViewGroup.LayoutParams lp = holder.otherPicture.getLayoutParams();
			lp.height = (int) height;
			lp.width = (int) width;
			holder.otherPicture.setLayoutParams(lp);

			// 网络图片
			String picUrl = (String) imgInfo.get("url");

			// A relative path is appended to picChatUrl with no separator added.
			if(!UrlConfig.isHttpUrl(picUrl))
				picUrl = UrlConfig.getInstance().picChatUrl + picUrl;
			
			// The cache file name is the MD5 of the full address.
			if (imageLoader != null) {
				imageLoader.loadImage(
						msgPosition,
						R.drawable.app_chat_msg_no_img_bg,
						AppUtils.getChatMessageCachePath(
								Md5Util.stringMd5(picUrl), defaultRotation), picUrl,
								holder.otherPicture, true,false);
			}

		}
		else if(cm.getMsgType() == 5){//分享的歌曲的消息
			// Shared song: the message layout is swapped for the song card. recordingId must be
			// stored as an Integer on this side; another type makes the cast throw.
			holder.otherPicture.setVisibility(View.GONE);
			holder.otherMsgLayout.setVisibility(View.GONE);
			holder.otherSongLayout.setVisibility(View.VISIBLE);

			holder.otherVoiceTime.setText("");
			HashMap<Object, Object> songInfo = cm.getExtras();


			Integer recordingId = (Integer) songInfo.get("recordingId");
			String userNameSt = (String) songInfo.get("userName");
			String songNameSt = (String) songInfo.get("songName");
			String iconUrl = (String) songInfo.get("songIconUrl");

			holder.otherSongName.setText(songNameSt);
			holder.otherUserName.setText(userNameSt);
			if(!UrlConfig.isHttpUrl(iconUrl))
				iconUrl = UrlConfig.getInstance().picChatUrl+iconUrl;
			loadAvatar(msgPosition , holder.otherUserIcon , iconUrl , false);

			// Shows pause or play depending on whether MusicPlayer is on this recording.
			updateSongPlayIcon(holder.otherSongPlay,  recordingId + "");


			// Song handed to the listener has no URL and type 1; the play button reports it
			// through onSongClick, while tapping the card calls onSongPlay with its id and false.
			final RandomSong song  = new RandomSong();

			song.setId(recordingId + "");
			song.setUrl(null);
			song.setType(1);
			song.setName(songNameSt);
			song.setIconUrl(iconUrl);



			holder.otherSongPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onSongClick(song);

				}
			});

			holder.otherSongLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onSongPlay(song.getId() , false);

				}
			});

		}else if(cm.getMsgType() == 7){
			// 蜜友请求
			String contentString =  cm.getContent();
			// Content holds either "<id>|<type>" or a JSON object; only the JSON form carries
			// alert, status and infoType for display, and a non-empty alert is copied into
			// cm.alertText, which also feeds the countdown label.
			String[] idWithTypes = contentString.split("\\|");
			JSONObject objectParseInfo = AppUtilsKt.toJsonObject(contentString);

			int infoType = 0;
			int reqReslut = 0;

			if(idWithTypes.length >= 2) {
				infoType = Integer.parseInt(AppUtilsKt.extractNumber(idWithTypes[1]));
				AppUtilsKt.extractNumber(idWithTypes[0]);
			}

			// JSON status and infoType override the infoType taken from the pair.
			if(objectParseInfo.length() > 0) {
				contentString = AppUtilsKt.optString(objectParseInfo, "alert");

				if(AppUtilsKt.isNotEmptyValue(contentString))
				{
					cm.alertText =  contentString;
				}

				reqReslut = AppUtilsKt.optInt(objectParseInfo, "status");
				infoType =  AppUtilsKt.optInt(objectParseInfo, "infoType");
			}

			// The request card replaces the usual left-hand row; getView restores leftOtherRoot
			// before the next message is bound to this view.
			holder.miyouLayout.setVisibility(View.VISIBLE);
			holder.leftOtherRoot.setVisibility(View.GONE);
			// The option buttons and result text start hidden and are turned on below depending on
			// the state.
			View reqOptionLL = holder.miyouLayout.findViewById(R.id.reqOptionLayout);
			reqOptionLL.setVisibility(View.GONE);
			final TextView reqResult = (TextView)  holder.miyouLayout.findViewById(R.id.reqResultTxt);
			reqResult.setVisibility(View.GONE);


			TextView reqTitleTV = (TextView) holder.miyouLayout.findViewById(R.id.reqTitleTxt);
			final ProgressBar reqProgress = (ProgressBar) holder.miyouLayout.findViewById(R.id.reqProgress);
			// A row is treated as known once info has loaded or JSON content carries a non-zero
			// status; otherwise, or while there is still no alert text, the spinner shows and a
			// status query (mode 1) starts. While infoLoaded stays false, each bind can start
			// another query.
			if(cm.infoLoaded || reqReslut != 0)
			{
				if(cm.alertText != null && cm.alertText.length() != 0)
				{
					// Countdown only for the sender's own pending request (status 0) with JSON
					// content. Example: lastTime 600 with postTime 100 seconds ago leaves
					// countdown 500, shown as 00:08:20.
					if(AppUtilsKt.isEqualValue(cm.getSenderId() , AppUtilsKt.currentSessionToken()) && reqReslut == 0
							&& objectParseInfo.length() > 0)
					{
						long lastTime = AppUtilsKt.optLong(objectParseInfo, "lastTime");
						long postTime = AppUtilsKt.optLong(objectParseInfo, "postTime");
						postTime =  postTime / 1000;
						long currTime = System.currentTimeMillis() / 1000;
						long leftTime = currTime - postTime;

						cm.countdown =  lastTime - leftTime;

						Logger.log("MsgContentAdapter", "lastTime    "+lastTime +"    postTime    "+postTime +"     currTime   "+currTime);


						// If refreshTimer already exists, this row only gets its plain title. The
						// task runs at once and then every 1000 ms, and decrements before each
						// redraw.
						if(refreshTimer == null)
						{

							reqTitleTV.setText(AppUtilsKt.concatToString(cm.alertText," (倒计时", formatDuration(cm.countdown), ")"));
							refreshTimer = new Timer();
							CountdownTask refreshTask = new CountdownTask(MessageAdapter.this, cm, reqTitleTV);
							refreshTimer.schedule(refreshTask, 0, 1000);
						}

					}


					// The result label shows when JSON is present and the request is settled or
					// was sent by this user; otherwise the receiver gets accept and reject
					// buttons, which call submitRequest with modes 3 and 2.
					if(objectParseInfo.length() != 0 && (reqReslut != 0 ||
							AppUtilsKt.isEqualValue(cm.getSenderId(), AppUtilsKt.currentSessionToken())))
					{
						// A negative status skips the label, leaving the spinner and result text
						// as they were.
						if(reqReslut >= 0)
						{
							reqProgress.setVisibility(View.GONE);
							reqResult.setVisibility(View.VISIBLE);
							String resultText = null;

							boolean isMe = AppUtilsKt.isEqualValue(cm.getSenderId(),AppUtilsKt.currentSessionToken());

							Logger.log("MsgContentAdapter", "infoType     "+infoType+"     status   "+reqReslut+"    isSelf   "+ isMe);

							// infoType 1 has a fourth status (4); for other infoTypes status 2
							// reads differently for sender and receiver, and any unlisted status
							// shows a waiting text to the sender and an expired text to the
							// receiver.
							if(infoType == 1)
							{
								switch (reqReslut)
								{
									case 1 :
										resultText = "已同意";
										break;
									case 2 :
										resultText = "已拒绝";
										break;
									case 3:
										resultText = "已过期";
										break;
									case 4:
										resultText = "已取消";
										break;
									default:
										if(isMe)
											resultText = "等待对方同意";
										else
											resultText = "";
										break;

								}
							}
							else {
								switch (reqReslut)
								{
									case 1 :
										resultText = "已同意关系建立";
										break;
									case 2 :
										if(isMe)
											resultText = "对方已拒绝";
										else
											resultText = "已拒绝";
										break;
									case 3:
										resultText = "已过期";
										break;
									default:
										if(isMe)
											resultText = "等待对方同意";
										else
											resultText = "已过期";
										break;

								}
							}

							reqResult.setText(resultText);
						}

					}else {

						// Receiver of a pending request: the spinner gives way to the two option
						// buttons.
						reqProgress.setVisibility(View.GONE);
						reqOptionLL.setVisibility(View.VISIBLE);
						View rejectView = reqOptionLL.findViewById(R.id.reqRejectBtn);
						View agreeView = reqOptionLL.findViewById(R.id.reqAcceptBtn);

						// The listeners capture cm, so a tap acts on the message that was bound
						// when the row was last drawn.
						rejectView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitRequest(cm, 2);
							}
						});


						agreeView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								submitRequest(cm, 3);
							}
						});
					}
				}
				else {
					reqProgress.setVisibility(View.VISIBLE);
					submitRequest(cm, 1);
				}
			}
			else {
				reqProgress.setVisibility(View.VISIBLE);
				submitRequest(cm, 1);
			}


			// Default title once info has loaded but no alert arrived; infoType 1 and the other
			// types get different texts.
			if(AppUtilsKt.isEmptyValue(cm.alertText)&& cm.infoLoaded)
			{
				if(infoType == 1)
					cm.alertText = "我修改了对你的蜜友称呼";
				else
					cm.alertText = "我申请成为你的蜜友";
			}

			// Set last, so it replaces any countdown text set above until the countdown task's
			// first tick redraws it.
			reqTitleTV.setText(cm.alertText);

		}
		else if (cm.getMsgType() == 9)
		{
			// 文件
			holder.otherPicture.setVisibility(View.GONE);
			holder.otherVoiceLayout.setVisibility(View.GONE);
			holder.otherGift.setVisibility(View.GONE);
			holder.otherNote.setVisibility(View.GONE);
			holder.otherVoiceTime.setText("");
			holder.otherFile.setVisibility(View.VISIBLE);
			HashMap<Object, Object> fileInfo = cm.getExtras();
			Object fileName = fileInfo.get("a");// 文件名字
			String FileName = null;
			if (fileName != null) {
				FileName = fileName.toString();
			}
			if (FileName == null || FileName.isEmpty()) {
				FileName = "文件";
			}else{
				String ext = "mp3";
				Object extObj = fileInfo.get("c");// 文件后缀，比如mp3  jpg
				if (extObj != null) {
					String extStr = extObj.toString();
					if (extStr == null || extStr.isEmpty()) {
						extStr = ext;
					}
					ext = extStr;
				}
				FileName = FileName +"."+ ext;
			}
			TextView fileNameTextView =(TextView)holder.otherFile.findViewById(R.id.other_file_name_tv);
			fileNameTextView.setText(FileName);

			// 文件大小（字节）
			Object fileSize = fileInfo.get("d");
			float atof = 0;
			if (fileSize !=null) {
				try {
					atof = Float.parseFloat(fileSize.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Size in bytes from key d scales in steps of 1024: 1536 gives 1.50KB, 3145728 gives
			// 3.00MB; below 1024 shows whole bytes, and a zero, missing or unparsable size shows
			// 0MB.
			String size = null;
			if (atof >= 1073741824) {
				float sizeF = atof / 1073741824;
				size = String.format("%.2fGB", sizeF);
			} else if (atof >= 1048576) {
				float sizeF = atof / 1048576;
				size = String.format("%.2fMB", sizeF);
			} else if (atof >= 1024) {
				float sizeF = atof / 1024;
				size = String.format("%.2fKB", sizeF);
			} else if (atof > 0) {
				size = String.format("%.0f字节", atof);
			} else {
				size = "0MB";
			}
			TextView fileSubTextView =(TextView)holder.otherFile.findViewById(R.id.other_file_sub_tv);
			fileSubTextView.setText(size);
			// Only received files get a container tap (mode 4, onFileClick); the listener is
			// cleared at the top of this method for every other type.
			holder.otherMsgContainer.setOnClickListener(new ItemClickListener(cm, null, 4,cm.getSenderId(), null));
		}
		
		
		// Avatar tap reports the sender id through onImageClick.
		holder.otherHead.setOnClickListener(new ItemClickListener(cm, null, 0, cm.getSenderId(), null));
		
		// Long-pressing this avatar in chat type 3 triggers onAvatarLongClick.
		holder.otherHead.setOnLongClickListener(new ItemLongClickListener(holder.otherHead , cm));
		
		// Stickers (type 6) get no picture tap; other types report a picture tap through
		// onAvatarClick with the row id.
		if(cm.getMsgType() != 6)
		{
			holder.otherPicture.setOnClickListener(new ItemClickListener(cm, holder.otherPicture, 2, null, null));
		}
		else {
			holder.otherPicture.setOnClickListener(null);
		}

		// Set for every message type, so the voice view's drawable is cast to AnimationDrawable
		// even when the voice layout is hidden.
		ItemClickListener otherVoiceLayoutL = new ItemClickListener(cm, null, 3, null, (AnimationDrawable) holder.otherVoice.getDrawable());
		otherVoiceLayoutL.unreadView = holder.otherVoiceUnread;
		holder.otherVoiceLayout.setOnClickListener(otherVoiceLayoutL);
		// Avatar address is headUrl + "/" + the message's head path.
		String headUrl = UrlConfig.getInstance().headUrl + "/" + cm.getHeadPath();

		loadAvatar(msgPosition, holder.otherHead, headUrl, false);

		holder.otherMsgContainer.setOnLongClickListener(new ItemLongClickListener(cm));
		holder.otherPicture.setOnLongClickListener(new ItemLongClickListener(cm));

		holder.otherVoiceLayout.setOnLongClickListener(new ItemLongClickListener(cm));
		// Press feedback swaps the bubble border while the voice layout is touched.
		holder.otherVoiceLayout.setOnTouchListener(new TouchBackgroundListener(holder.otherGiftLayout , false));

	}

	// 秒数格式化为 时:分:秒
	final String formatDuration(long totalTime) {
		// Example: 3725 gives 3725/3600 = 1, 3725 % 3600 / 60 = 2 and 3725 % 60 = 5, so 01:02:05;
		// hours are not wrapped at 24, and Locale.US keeps ASCII digits on any device locale.
		return String.format(Locale.US, "%02d:%02d:%02d", totalTime / 3600, totalTime % 3600 / 60, totalTime % 60);
	}

	/**
	 * Compares the recording id with MusicPlayer's current song id, then with its current
	 * RandomSong's id; on a match play state 2 shows the pause icon and any other state the play
	 * icon. A null recordingId never matches.
	 */
	private void updateSongPlayIcon(ImageView  playIv , String recordingId)
	{
		String playingSongId = MusicPlayer.getInstance().getCurrentSongId();

		if(recordingId != null && recordingId.equals(playingSongId))
		{
			if(MusicPlayer.getInstance().getPlayState() == 2)				
					playIv.setBackgroundResource(R.drawable.song_pause);
			
			else 				
					playIv.setBackgroundResource(R.drawable.song_play);
				
		}
		else {
				RandomSong playRandomSong = MusicPlayer.getInstance().getCurrentSong();
				if(playRandomSong != null && recordingId != null && recordingId.equals(playRandomSong.getId() ))
				{
					if(MusicPlayer.getInstance().getPlayState() == 2)				
							playIv.setBackgroundResource(R.drawable.song_pause);
				
					else 				
							playIv.setBackgroundResource(R.drawable.song_play);
						
				}
				else
				{
					playIv.setBackgroundResource(R.drawable.song_play);
				}
		}
		
	}

	
	/**
	 * Counterpart of bindOtherMessage for messages sent by the logged-in user. Type 6 draws a
	 * sticker from local storage, own pictures load by their stored path, and the tail adds the
	 * status and resend widgets.
	 */
	private void bindMyMessage(ChatMessage cm, final ViewHolder holder, int msgPostion) {
		float width;
		float height;
		holder.otherRoot.setVisibility(View.GONE);
		holder.meRoot.setVisibility(View.VISIBLE);
		holder.meMsgLayout.setVisibility(View.VISIBLE);
		holder.meSongLayout.setVisibility(View.GONE);
		holder.myMsgLayout.setVisibility(View.VISIBLE);
		
		if (cm.getMsgType() == 1) {
			// 文本
			holder.meGift.setVisibility(View.GONE);
			holder.mePicture.setVisibility(View.GONE);
			holder.meVoiceLayout.setVisibility(View.GONE);
			holder.myGiftLayout.setVisibility(View.VISIBLE);
			holder.meNote.setVisibility(View.VISIBLE);
			holder.meVoiceTime.setText("");

			// Same ≤…≥ link handling as for received text.
			if (cm.getBody() != null && !cm.getBody().trim().isEmpty()) {

				String otherString = cm.getContent();

				// 链接以 ≤显示文字|参数≥ 的形式嵌在内容中
				Pattern pattern = Pattern.compile("≤[^≤≥]+≥");
				Matcher matcher = pattern.matcher(otherString);


				if (matcher.find()) {

					final String webUrl = matcher.group();
					otherString = webUrl.replace("≤", "").replace("≥", "");
					String[] webStringArray = otherString.split("\\|");

					if(webStringArray.length >= 2)
						otherString = webStringArray[0];
					String temp = cm.getContent().replace(webUrl, otherString);
					SpannableString spannableString = new SpannableString(temp);

					ClickableSpan clickableSpan = new ClickableSpan()
					{
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);

							ds.setUnderlineText(false);
							ds.setColor(AppUtilsKt.colorOf(11, 139, 255, 1.0f));

						}

						@Override
						public void onClick(View widget)
						{

							WebViewController.dispatchWebMessage(webUrl, null);
						}
					};

					SeekRange linkRidge = AppUtilsKt.indexRange(temp, otherString);

					if (linkRidge.getLength() > 0)
						spannableString.setSpan(clickableSpan, linkRidge.getStart()
								, linkRidge.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					holder.meNote.setMovementMethod(LinkMovementMethod.getInstance());
					holder.meNote.setText(spannableString);
				} else {

					holder.meNote.setText(TextUtil.format(activity,holder.meNote, cm.getContent()));
				}
			}

		} else
		if (cm.getMsgType() == 2) {
			// 礼物
			holder.mePicture.setVisibility(View.GONE);
			holder.meVoiceLayout.setVisibility(View.GONE);
			holder.myGiftLayout.setVisibility(View.VISIBLE);
			holder.meGift.setVisibility(View.VISIBLE);
			holder.meNote.setVisibility(View.VISIBLE);
			holder.meVoiceTime.setText("");


			String imgeUrl =  cm.getBody();

			if (!UrlConfig.isHttpUrl(imgeUrl))
			{
				imgeUrl = UrlConfig.getInstance().giftImageUrl + "/" + imgeUrl;
			}
			String cachePath = CachePaths.Image.giftPath(imgeUrl);
			ImageLoader2.display(holder.meGift, imgeUrl, cachePath, R.drawable.user_default_icon);


			// 礼物的具体文字
			holder.meNote.setText(TextUtil.format(activity,holder.meNote, cm.getGiftText()));
		} else if(cm.getMsgType() == 3)
		{
			// 语音
			holder.mePicture.setVisibility(View.GONE);
			holder.meGift.setVisibility(View.GONE);
			holder.meNote.setVisibility(View.GONE);
			holder.myGiftLayout.setVisibility(View.VISIBLE);
			holder.meVoiceLayout.setVisibility(View.VISIBLE);
			holder.meVoice.setImageResource(R.drawable.anim_voice_me);

			HashMap<Object, Object> voiceInfo = cm.getExtras();
			String min = voiceInfo.get("min").toString();

			String second = voiceInfo.get("sec").toString();
			// Parsed with Integer.valueOf, so a duration such as "2.5" throws on this side; the
			// label prints the raw strings, e.g. min "1" and sec "05" give 1'05''.
			int min_int = Integer.valueOf(min);
			int sec_int = Integer.valueOf(second);

			float baseVoiceLayoutWidth = ScreenAdapter.scaleInt(55);
			float minVoiceWidth = baseVoiceLayoutWidth;
			float maxVoiceWidth = ScreenAdapter.scaleInt(200);

			// 按时长占一分钟的比例加宽，最多加 maxVoiceWidth
			float voiceWidth = ((min_int * 60 + sec_int) / 60f) * maxVoiceWidth;
			if(voiceWidth > maxVoiceWidth)
				voiceWidth = maxVoiceWidth;

			ViewGroup.LayoutParams spe = holder.meVoiceLayout.getLayoutParams();
			spe.width = (int) (minVoiceWidth + voiceWidth);
			holder.meVoiceLayout.setLayoutParams(spe);
			if (min_int == 0) {
				holder.meVoiceTime.setText(second + "''");
			} else {
				holder.meVoiceTime.setText(min + "'" + second + "''");
			}
			
		} else if (cm.getMsgType() == 4 || cm.getMsgType() == 6) {
			holder.myGiftLayout.setVisibility(View.GONE);
			holder.mePicture.setVisibility(View.VISIBLE);
			
			holder.meVoiceTime.setText("");
			// A body "pack,sticker" such as "3,17" loads <sticker root>/3/17.png at emoticonWidth
			// × emoticonHeight; a body that does not split into exactly two parts leaves both ids
			// empty. If decoding returns null, the view keeps whatever bitmap it had.
			if(cm.getMsgType() == 6)
			{
				// 表情：内容为 "表情包编号,表情编号"
				String faceString = cm.getBody();
				String stickerId = "";
				String scNumber = "";
				if(faceString != null){
					String[] splits = faceString.split(",");
					if(splits != null && splits.length == 2){
						scNumber = splits[0];
						stickerId = splits[1];

					}
				}

				String style = PathConfig.Sticker.Companion.getRootPath();
				String path = style + "/" + scNumber + "/" + stickerId + ".png";

				ViewGroup.LayoutParams lp = holder.mePicture.getLayoutParams();
				lp.height = emoticonHeight;
				lp.width = emoticonWidth;
				holder.mePicture.setLayoutParams(lp);
				Bitmap  bitmap = BitmapLoader.decodeBitmap(path,emoticonWidth,emoticonHeight);
				if(bitmap != null){
					holder.mePicture.setImageBitmap(bitmap);					
				}
			}
			else {
				// 图片
				HashMap<Object, Object> imgInfo = cm.getExtras();
				String imageUrl = (String) imgInfo.get("url");
				float imgWidth = Integer.parseInt((String) imgInfo.get("width"));
				float imgHeight = Integer.parseInt((String) imgInfo.get("height"));

				// 根据尺寸设置视图大小
				float[] sizes = cm.scaleSize(new float[] { imgWidth, imgHeight });
				width = sizes[0];
				height = sizes[1];

				ViewGroup.LayoutParams lp = holder.mePicture.getLayoutParams();
				lp.height = (int) height;
				lp.width = (int) width;
				holder.mePicture.setLayoutParams(lp);

				// Own pictures pass the stored url as the cache key and null as the remote
				// address, unlike received ones, which hash the full address.
				if (imageLoader != null) {
					imageLoader.loadImage(
							msgPostion,
							R.drawable.app_chat_msg_no_img_bg,
							AppUtils.getChatMessageCachePath(imageUrl, defaultRotation), null,
							holder.mePicture, true,true);
				}
			}
		}
		else if(cm.getMsgType() == 5){//个人分享的歌曲的消息
			holder.meMsgLayout.setVisibility(View.GONE);
			holder.mePicture.setVisibility(View.GONE);
			holder.meSongLayout.setVisibility(View.VISIBLE);

			holder.meVoiceTime.setText("");
			HashMap<Object, Object> songInfo = cm.getExtras();


			// On this side recordingId must be a String; the received side casts the same key to
			// Integer.
			String recordingId = (String) songInfo.get("recordingId");
			String userNameSt = (String) songInfo.get("userName");
			String songNameSt = (String) songInfo.get("songName");
			String iconUrl = (String) songInfo.get("songIconUrl");

			holder.meSongName.setText(songNameSt);
			holder.meUserName.setText(userNameSt);
			if(!UrlConfig.isHttpUrl(iconUrl))
				iconUrl = UrlConfig.getInstance().picChatUrl + iconUrl;
			
			loadAvatar(msgPostion, holder.meUserIcon, iconUrl, false);

			updateSongPlayIcon(holder.meSongPlay,  recordingId);
			
			final RandomSong song = new RandomSong();
			song.setId(recordingId);
			song.setUrl(null);
			song.setType(1);
			song.setName(songNameSt);
			song.setIconUrl(iconUrl);

			
			holder.meSongPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onSongClick(song);

				}
			});

			holder.meSongLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onSongPlay(song.getId() , false);

				}
			});
		}else if(cm.getMsgType() == 7){
			// 蜜友请求
			String contentString =  cm.getContent();
			String[] idWithTypes = contentString.split("\\|");
			JSONObject objectParseInfo = AppUtilsKt.toJsonObject(contentString);

			int infoType = 0;
			int reqReslut = 0;

			if(idWithTypes.length >= 2) {
				infoType = Integer.parseInt(AppUtilsKt.extractNumber(idWithTypes[1]));
				AppUtilsKt.extractNumber(idWithTypes[0]);
			}

			if(objectParseInfo.length() > 0) {
				contentString = AppUtilsKt.optString(objectParseInfo, "alert");

				if(AppUtilsKt.isNotEmptyValue(contentString))
				{
					cm.alertText =  contentString;
				}

				reqReslut = AppUtilsKt.optInt(objectParseInfo, "status");
				infoType =  AppUtilsKt.optInt(objectParseInfo, "infoType");
			}

			holder.myMsgLayout.setVisibility(View.GONE);
			holder.rightMiyouLayout.setVisibility(View.VISIBLE);
			final TextView reqResult = (TextView) holder.rightMiyouLayout.findViewById(R.id.rightReqResultTxt);
			reqResult.setVisibility(View.GONE);
			TextView reqTitleTV = (TextView) holder.rightMiyouLayout.findViewById(R.id.rightReqTitleTxt);
			final ProgressBar reqProgress = (ProgressBar) holder.rightMiyouLayout.findViewById(R.id.rightReqProgress);
			View reqOptionLL = holder.miyouLayout.findViewById(R.id.reqOptionLayout);
			reqOptionLL.setVisibility(View.GONE);

			// Same state rules as the received request card.
			if(cm.infoLoaded || reqReslut != 0)
			{
				if(cm.alertText != null && cm.alertText.length() != 0)
				{
					if(AppUtilsKt.isEqualValue(cm.getSenderId() , AppUtilsKt.currentSessionToken()) && reqReslut == 0
							&& objectParseInfo.length() > 0)
					{
						// Same countdown arithmetic as the received branch, but driven by
						// RequestCountdownTask, which re-queries the request once the count drops
						// below zero.
						long lastTime = AppUtilsKt.optLong(objectParseInfo, "lastTime");
						long postTime = AppUtilsKt.optLong(objectParseInfo, "postTime") / 1000;
						long leftSeconds = cm.countdown = lastTime - (System.currentTimeMillis() / 1000 - postTime);

						if(refreshTimer == null)
						{
							reqTitleTV.setText(AppUtilsKt.concatToString(cm.alertText," (倒计时", formatDuration(leftSeconds), ")"));
							refreshTimer = new Timer();
							RequestCountdownTask refreshTask = new RequestCountdownTask(MessageAdapter.this, cm, reqTitleTV, reqProgress);
							refreshTimer.schedule(refreshTask, 0, 1000);
						}
					}

					if(objectParseInfo.length() != 0 && (reqReslut != 0 ||
							AppUtilsKt.isEqualValue(cm.getSenderId(), AppUtilsKt.currentSessionToken())))
					{
						if(reqReslut >= 0)
						{
							reqProgress.setVisibility(View.GONE);
							reqResult.setVisibility(View.VISIBLE);
							String resultText = null;

							boolean isMe = AppUtilsKt.isEqualValue(cm.getSenderId(),AppUtilsKt.currentSessionToken());

							if(infoType == 1)
							{
								switch (reqReslut)
								{
									case 1 :
										resultText = "已同意";
										break;
									case 2 :
										resultText = "已拒绝";
										break;
									case 3:
										resultText = "已过期";
										break;
									case 4:
										resultText = "已取消";
										break;
									default:
										if(isMe)
											resultText = "等待对方同意";
										else
											resultText = "";
										break;
								}
							}
							else {
								switch (reqReslut)
								{
									case 1 :
										resultText = "已同意关系建立";
										break;
									case 2 :
										if(isMe)
											resultText = "对方已拒绝";
										else
											resultText = "已拒绝";
										break;
									case 3:
										resultText = "已过期";
										break;
									default:
										if(isMe)
											resultText = "等待对方同意";
										else
											resultText = "已过期";
										break;
								}
							}

							reqResult.setText(resultText);
						}

					}else {

						reqProgress.setVisibility(View.GONE);
						reqOptionLL.setVisibility(View.VISIBLE);
						View rejectView = reqOptionLL.findViewById(R.id.reqRejectBtn);
						View agreeView = reqOptionLL.findViewById(R.id.reqAcceptBtn);

						rejectView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitRequest(cm, 2);
							}
						});


						agreeView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								submitRequest(cm, 3);
							}
						});
					}
				}
				else {
					reqProgress.setVisibility(View.VISIBLE);
					submitRequest(cm, 1);
				}
			}
			else {
				reqProgress.setVisibility(View.VISIBLE);
				submitRequest(cm, 1);
			}


			if(AppUtilsKt.isEmptyValue(cm.alertText)&& cm.infoLoaded)
			{
				if(infoType == 1)
					cm.alertText = "我修改了对你的蜜友称呼";
				else
					cm.alertText = "我申请成为你的蜜友";
			}

			reqTitleTV.setText(cm.alertText);

		}else if (cm.getMsgType() == 9)
		{
			// 文件
			holder.mePicture.setVisibility(View.GONE);
			holder.meVoiceLayout.setVisibility(View.GONE);
			holder.meGift.setVisibility(View.GONE);
			holder.meNote.setVisibility(View.GONE);
			holder.meVoiceTime.setText("");
			holder.meFile.setVisibility(View.VISIBLE);
			HashMap<Object, Object> fileInfo = cm.getExtras();
			Object fileName = fileInfo.get("a");// 文件名字
			String FileName = null;
			if (fileName != null) {
				FileName = fileName.toString();
			}
			if (FileName == null || FileName.isEmpty()) {
				FileName = "文件";
			}else{
				String ext = "mp3";
				Object extObj = fileInfo.get("c");// 文件后缀，比如mp3  jpg
				if (extObj != null) {
					String extStr = extObj.toString();
					if (extStr == null || extStr.isEmpty()) {
						extStr = ext;
					}
					ext = extStr;
				}
				FileName = FileName +"."+ ext;
			}
			TextView fileNameTextView =(TextView)holder.meFile.findViewById(R.id.me_file_name_tv);
			fileNameTextView.setText(FileName);

			// 文件大小（字节）
			Object fileSize = fileInfo.get("d");
			float atof = 0;
			if (fileSize !=null) {
				try {
					atof = Float.parseFloat(fileSize.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String size = null;
			if (atof >= 1073741824) {
				float sizeF = atof / 1073741824;
				size = String.format("%.2fGB", sizeF);
			} else if (atof >= 1048576) {
				float sizeF = atof / 1048576;
				size = String.format("%.2fMB", sizeF);
			} else if (atof >= 1024) {
				float sizeF = atof / 1024;
				size = String.format("%.2fKB", sizeF);
			} else if (atof > 0) {
				size = String.format("%.0f字节", atof);
			} else {
				size = "0MB";
			}
			TextView fileSubTextView =(TextView)holder.meFile.findViewById(R.id.me_file_sub_tv);
			fileSubTextView.setText(size);
		}

		// INVISIBLE rather than GONE keeps the status slot's space when hidden.
		if (cm.isShowStatus()) {
			holder.meStatus.setVisibility(View.VISIBLE);
		} else {
			holder.meStatus.setVisibility(View.INVISIBLE);
		}
		// Failed sends show the retry icon; tapping it calls onRetryClick with the row id.
		if (cm.isSendFailed()) {
			holder.meFail.setVisibility(View.VISIBLE);
		} else {
			holder.meFail.setVisibility(View.GONE);
		}
		// Own avatar tap reports myUserId.
		holder.meHead.setOnClickListener(new ItemClickListener(cm, null, 0, myUserId, null));
		
		if(cm.getMsgType() != 6)
		{
			holder.mePicture.setOnClickListener(new ItemClickListener(cm, holder.mePicture, 2, null, null));
		}
		else {
			holder.mePicture.setOnClickListener(null);
		}

		// No unread view is set for own voice clips.
		holder.meVoiceLayout.setOnClickListener(new ItemClickListener(cm, null, 3, null, (AnimationDrawable) holder.meVoice.getDrawable()));
		holder.meFail.setOnClickListener(new ItemClickListener(cm, null, 1, null, null));
		// Own avatar comes from the local file first, else from myAvatarUrl.
		loadAvatar(msgPostion, holder.meHead, null, true);

		holder.myMsgLayout.setOnLongClickListener(new ItemLongClickListener(cm));
		holder.mePicture.setOnLongClickListener(new ItemLongClickListener(cm));
		holder.meVoiceLayout.setOnLongClickListener(new ItemLongClickListener(cm));
		holder.meVoiceLayout.setOnTouchListener(new TouchBackgroundListener(holder.myGiftLayout , true));
	}

	/**
	 * For the user's own avatar the file at the configured path wins; if it cannot be loaded,
	 * myAvatarUrl is fetched. Other avatars load from url with a cache path derived from it, and a
	 * null view does nothing.
	 */
	private void loadAvatar(int position, ImageView avatarView, String url, boolean myAvatar) {
		if (avatarView == null) {
			return;
		}
		if (myAvatar) {
			Drawable avatarDrawable = BitmapLoader.loadDrawable(PathConfig.Companion.getMyAvatarPath());
			if (avatarDrawable != null) {
				avatarView.setImageDrawable(avatarDrawable);
			} else {
				String cachePath = CachePaths.Image.avatarPath(myAvatarUrl);
				ImageLoader2.display(avatarView, myAvatarUrl, cachePath, R.drawable.user_default_icon);
			}
		} else {
			String cachePath = CachePaths.Image.avatarPath(url);
			ImageLoader2.display(avatarView, url, cachePath, R.drawable.user_default_icon);
		}
	}

	/**
	 * Switches the bubble border to its pressed variant on ACTION_DOWN and back on UP or CANCEL,
	 * blue for own messages and white for received. Returns false so the view's own click and
	 * long-click handling still get the events.
	 */
	private class TouchBackgroundListener implements View.OnTouchListener {
		private LinearLayout layout = null;
		private boolean isMe = false;
		public TouchBackgroundListener(LinearLayout layout, boolean isMe) {
			this.layout = layout;
			this.isMe = isMe;

		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (layout != null) {
					if(isMe){
						layout.setBackgroundResource(R.drawable.chat_border_blued);
					}else{
						layout.setBackgroundResource(R.drawable.chat_border_whited);
					}
				}

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				if (layout != null) {
					if(isMe){
						layout.setBackgroundResource(R.drawable.chat_border_blue);
					}else{
						layout.setBackgroundResource(R.drawable.chat_border_white);
					}
				}

			}

			return false;
		}
	}

	/**
	 * One click class for several widgets, chosen by mode; nothing happens while no listener is
	 * set.
	 */
	private class ItemClickListener implements View.OnClickListener  {

		private ChatMessage message;
		private ImageView imageView;
		private AnimationDrawable animation;
		private String userId;

		/**
		 * Set only for received voice rows so a tap can hide the unheard badge.
		 */
		public TextView unreadView = null;

		public ItemClickListener(ChatMessage message, ImageView imageView, int mode, String userId,
								 AnimationDrawable animation) {
			this.message = message;
			this.imageView = imageView;
			this.mode = mode;
			this.userId = userId;
			this.animation = animation;
		}

		// 0 头像，1 重发，2 图片，3 语音，4 文件
		private int mode = 0;

		@Override
		public void onClick(View v) {
			if (listener == null) {
				return;
			}
			if (mode == 0) {
				try {
					listener.onImageClick(userId);
				}catch (Exception e){
					// 忽略头像点击时的异常
				}
			} else if (mode == 1) {

				// rowId is narrowed to int, so values past Integer.MAX_VALUE wrap.
				listener.onRetryClick((int) message.rowId);

			} else if (mode == 2) {
				listener.onAvatarClick((int) message.rowId, imageView);
			} else if (mode == 3) {
				if(unreadView != null){
					unreadView.setVisibility(View.GONE);
				}
				if(animation !=null){
					animation.start();
				}
				listener.onVoiceClick(message);

			} else if (mode == 4) {
				listener.onFileClick(message);
				
			}

		}
	}

	/**
	 * Long-pressing the received avatar (ivHeadOther) in chat type 3 calls onAvatarLongClick and
	 * consumes the event; any other long press calls onMessageLongClick and returns false, so it
	 * is not reported as consumed.
	 */
	private class ItemLongClickListener implements View.OnLongClickListener {

		private  ChatMessage message;
		private View view = null;

		public ItemLongClickListener(ChatMessage message) {
			this.message = message;
		}
		
		public ItemLongClickListener(View view, ChatMessage message) {
			this.message = message;
			this.view = view;
		}

		@Override
		public boolean onLongClick(View v) {
			if (v != null && v.getId() == R.id.ivHeadOther
					&& message.getChatType() == 3) {
				if (listener != null) {
					listener.onAvatarLongClick(message);
				}
				return true;
			}
			if (listener != null) {
				listener.onMessageLongClick(message);
			}
			return false;
		}
	}

	/**
	 * Call when the list goes away: frees picture loading, cancels the shared countdown timer,
	 * then posts stopDisTimer so each registered holder runs stopTimer. The post comes before
	 * unregister so holders still receive it.
	 */
	public void release() {
		if (imageLoader != null) {
			imageLoader.release();
		}

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

        EventBus.getInstance().post("stopDisTimer", null);
        EventBus.getInstance().unregister("stopDisTimer");
	}



	public int getCount() {

		if (this.messages != null) {
			return messages.size();
		} else {
			return 0;
		}
	}


	/**
	 * Reuses convertView only when its tag is a holder with bound views; otherwise a fresh row is
	 * inflated and bound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// The superTime check catches a tag that is a holder whose views were never bound.
		if (convertView == null || holder == null || holder.superTime == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.msg_super_note_list_item, null);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		}

		// Assigned before binding so stopTimer works on the message now shown.
		ChatMessage message = messages.get(position);
		holder.message = message;

		if (message != null) {

			// 类型 0 为系统消息
			if (message.getMsgType() == 0) {
				holder.setSystemMode(true);
			} else {
				holder.setSystemMode(false);
			}

			// Resets widgets that only some types turn on, so a recycled row does not keep the
			// file card, unheard badge or request layouts of its previous message.
			holder.meFile.setVisibility(View.GONE);
			holder.otherFile.setVisibility(View.GONE);
			holder.otherVoiceUnread.setVisibility(View.GONE);

			holder.miyouLayout.setVisibility(View.GONE);
			holder.leftOtherRoot.setVisibility(View.VISIBLE);
			holder.rightMiyouLayout.setVisibility(View.GONE);

			String cUserId = this.myUserId;

			// A null own id makes every message count as received.
			boolean isMine = (cUserId != null && cUserId.equals(message.getSenderId()));

			String MsgTime = message.getTime();
			// The time header is hidden when Clock.isWithinMinutes(previous time, this time, 2) is
			// true or the time is "0"; the first row always shows it unless its time is "0".
			if ((position > 0 && Clock.isWithinMinutes(messages.get(position - 1).getTime(), MsgTime, 2))
					|| "0".equals(MsgTime)) {
				holder.superTime.setVisibility(View.GONE);
			} else {
				holder.superTime.setVisibility(View.VISIBLE);
				holder.superTime.setText(Clock.formatChatTime(MsgTime,
						Clock.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()), true));
			}
			Logger.log("");
			if (message.getMsgType() != 0) {
				if (isMine) {
					bindMyMessage(message, holder, position);
				} else {
					bindOtherMessage(message, holder, position);
				}

				// The clip path is rebuilt the way it is cached (own clips by their url, received
				// ones by the MD5 of voiceUrl + url) so the animation follows the player, not the
				// recycled row.
				if(message.getMsgType() == 3)
				{
					HashMap<Object, Object> voiceInfo = message.getExtras();
					// 自己的语音按原地址缓存，对方的按完整地址的 MD5 缓存
					String path = AppUtils.getChatMessageCachePath(isMine ? (String) voiceInfo.get("url")
							: Md5Util.stringMd5(UrlConfig.getInstance().voiceUrl + (String) voiceInfo.get("url")), defaultRotation);
					AnimationDrawable animFrame;
					if (isMine) {
						animFrame = (AnimationDrawable) holder.meVoice.getDrawable();
					} else {
						animFrame = (AnimationDrawable) holder.otherVoice.getDrawable();
					}
					// Playing starts the animation; otherwise a running one stops and resets to
					// frame 0. A null voicePlayer counts as not playing.
					if (voicePlayer != null && voicePlayer.isPlaying(path)) {
						animFrame.start();
					} else if (animFrame.isRunning()) {
						animFrame.stop();
						animFrame.selectDrawable(0);
					}
				}
			} else {
				// System messages show only their body text.
				holder.sysMsgInfo.setText(message.getBody());

			}
		}
		// The last row gets 100 px of bottom padding; others are reset to zero because rows are
		// recycled.
		if (position == getCount() - 1) {
			convertView.setPadding(0, 0, 0, 100);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}

	private void notifyDataSetChangedOnUi() {
		super.notifyDataSetChanged();
	}

	/**
	 * Off the main thread the call is posted through HeroApplication.postToMainThread instead of
	 * running at once.
	 */
	@Override
	public void notifyDataSetChanged() {
		if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(this::notifyDataSetChangedOnUi);
		}
	}

	/**
	 * Only swaps the list; callers have to call notifyDataSetChanged themselves.
	 */
	public void setData(ArrayList<ChatMessage> msgs) {
		this.messages = msgs;
	}

	public Object getItem(int position) {
		return this.messages.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public void setListener(MessageActionListener listener) {
		this.listener = listener;
	}
}
