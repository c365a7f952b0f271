/*
 * Runs a one-to-one private chat with a single recipient, opened from a live room. The user can
 * send text, camera or gallery pictures and hold-to-talk voice clips, and can scroll back through
 * stored history. onCreate reads the sender and recipient from the intent, builds the views,
 * installs the emoji panel and loads the first history page in the background. Each outgoing item
 * is first appended to the shared messages list by addLocalMessage under a fresh timestamp id;
 * text then goes straight to LiveManager, while pictures and voice are uploaded on a worker thread
 * that either sends the message or marks that id as failed. Incoming messages and send results
 * arrive through callbacks such as onLinkMicOpened and onLinkMicClosed, with the activity set as
 * LiveManager's callback in onResume. They are merged into the same list, which both the main
 * thread and worker threads read and change, and then the adapter is refreshed.
 */
package com.app.hero.ui.live;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DeviceInfo;
import util.Logger;
import app.util.Md5Util;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;
import util.VoiceController;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.MsgContentActivity;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.chat.view.EmojiEditText;
import com.app.hero.ui.page.live.audience.LivePrivateChatActivity2;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.gyf.immersionbar.ImmersionBar;

import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;
import app.async.WeakAsyncTask;
import chataction.ChatActionListener;
import chatadapter.MessageAdapter;
import app.gift2.ImageSpec;
import app.gift2.RoomInfo;
import app.gift2.ChatFileResult;
import display.DisplayUtils;
import displayutil.StatsLogger;
import emotionbind.EmotionHelper;
import emotionbind.EmotionSelectListener;
import emotionpanel.EmotionFactory;
import emotionpanel.EmotionFragment;
import emotiontext.TextUtil;
import imagepath.ImagePathResolver;
import app.note.image.KeyboardUtil;
import app.live.LiveManager;
import menu.MenuItem;
import exception.NetworkException;
import app.image.ImageItem;
import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;
import profile.ProfileStore;
import voice.EmotionInsertListener;
import app.chat.VoicePlayer;
import voice.VoiceRecordListener;
import voice.VoiceRecorder;
import app.filter.FilterWords;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

/**
 * The activity is its own listener for the input views, the press-to-speak button, list scrolling,
 * the emoji panel, the voice recorder, the image menu and the photo picker, so most behaviour
 * starts in the overridden callbacks below rather than in separate listener objects.
 */
public class LivePrivateChatActivity extends LivePrivateChatActivity2 implements View.OnKeyListener, MessageAdapter.OnImageClickListener, LinkMicrophoneCallback, View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, EmotionInsertListener, VoiceRecordListener, ItemSelectListener, PhotoImgsActivity.ImageSelectCallback, AbsListView.OnScrollListener, ChatActionListener {
    private LinearLayout emojiLayout;
    private ImageView emojiIcon;
    private EmojiEditText inputEditText;
    private Button sendButton;
    private ListView msgListView;
    private String chatMessageId;
    private Context context;
    private EmotionFragment emotionFragment;
    /**
     * Becomes true only inside the delayed runnable of showEmojiPanel, and only when the fragment
     * exists; hideEmojiPanel resets it. Back handling, onDestroy and the input touch path all
     * branch on it.
     */
    private boolean emojiPanelShown;
    private EmotionHelper emotionHelper;
    /**
     * A value of 0 makes onEmotionSelected insert emotion.code; any other value inserts
     * emotion.altCode.
     */
    private int emojiTab = 0;
    private InputMethodManager inputMethodManager;
    private Button pressSpeakButton;
    /**
     * Set to this activity in onCreate. onDestroy clears it only while it still points here, so a
     * newer instance's registration survives when an older instance is destroyed.
     */
    public static PhotoImgsActivity.ImageSelectCallback currentInstance;
    private ImageView voiceChatIcon;
    private Dialog voiceDialog;
    private LinearLayout voiceChatLayout;
    private LinearLayout voiceLinear;
    private RelativeLayout voiceLevel2, voiceLevel3, voiceLevel4, voiceLevel5, voiceLevel6;
    private View voiceDialogView;
    private MessageAdapter msgAdapter = null;
    /**
     * Non-null from the moment a too-short recording shows its warning until the 500 ms dismissal
     * runs; onTouch refuses to start a new press while it is set.
     */
    private Handler shortVoiceHandler;// 发送的语音太短，整个dialog
    private Handler sendHandler;
    /**
     * onCreate makes the activity its listener, and headsetReceiver feeds plug state into its
     * headsetController.
     */
    private VoicePlayer audioPlayer = new VoicePlayer();
    private VoiceRecorder voiceRecorder = new VoiceRecorder();
    private VoiceController voiceController = null;

    /**
     * Set on ACTION_DOWN on the speak button and cleared on release or by resetRecordState;
     * onLongClick starts recording only while it is true.
     */
    private boolean pressingSpeak = false;
    /**
     * Holds the md5 file name of the latest camera shot or voice recording. onActivityResult
     * rebuilds the camera image path from it, so it has to stay unchanged until the camera
     * returns.
     */
    private String pictureNameNotRename;

    private String recUserHeadUrl;//接收人头像Url
    private String loginName;
    private String recName;
    private String recUserId;
    private String loginUserId;
    private int loginLv;
    private int recUserLv;
    /**
     * True while the finger is dragged to or above cancelThresholdY during recording; release then
     * cancels instead of sending, and onVoiceLevel stops updating the meter.
     */
    private boolean isCancle = false;

    private ActionMenu imagePicker;

    /**
     * Null until the first history page or local message arrives. Worker threads (history paging,
     * upload status updates) and the main thread all use this one list.
     */
    private ArrayList<ImageSpec> messages = null;

    private TextView chatTipsView;

    /**
     * what code for the first history page, produced by loadHistoryMessage and handled by
     * handleMessage.
     */
    private final int MSG_LOAD_HISTORY = 1;

    /**
     * what code for an older page fetched while scrolling, with the page size carried in arg1.
     */
    private final int MSG_APPEND_HISTORY = 2;
    /**
     * Request code for the camera shot started from onItemSelected with action 22.
     */
    private static final int UPER_LOADPIC = 1111;
    /**
     * Request code for the gallery pick started from onItemSelected with action 23.
     */
    private final int REQUEST_SELECT_CAMERA = 3021;

    /**
     * The intent extras are read before initTopBar and initViews because the title uses recName
     * and showAudio decides which input icons appear. The history load then starts asynchronously,
     * so local messages added before it finishes end up after the loaded page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_private_chat_layout);
        context = this;
        currentInstance = this;
        // Routes the player's callbacks to this activity; the listener has to be in place before
        // any voice message can be played.
        audioPlayer.listener = this;

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
        // The sender id comes from the session, not from the intent, and it is stamped on every
        // local message as colorHex.
        loginUserId = UserSession.getInstance().getUserId();
        showAudio = getIntent().getBooleanExtra("showAudio", false);

        loginName = getIntent().getStringExtra("loginName");
        loginLv = getIntent().getIntExtra("loginLv", 0);
        recUserId = getIntent().getStringExtra("recUserId");
        recUserHeadUrl = getIntent().getStringExtra("recUserHeadUrl");
        recUserLv = getIntent().getIntExtra("recUserLv", 0);
        recName = getIntent().getStringExtra("recUserName");

        initTopBar();
        initViews();
        initHistoryLoader();
        initEmotionPanel();

    }

    /**
     * Opens the chat with the caller's name and level passed in directly. No roomId or roomTitle
     * extras are put, so the chat opens without room data.
     */
    public static void start(Activity activity, boolean showAudio, String loginName, int loginLv, String recUserId, String recUserHeadUrl, String recUserName, int recUserLv) {
        Intent intent = new Intent(activity, LivePrivateChatActivity.class);
        intent.putExtra("showAudio", showAudio);
        intent.putExtra("loginName", loginName);
        intent.putExtra("loginLv", loginLv);
        intent.putExtra("recUserId", recUserId);
        intent.putExtra("recUserHeadUrl", recUserHeadUrl);
        intent.putExtra("recUserName", recUserName);
        intent.putExtra("recUserLv", recUserLv);
        activity.startActivity(intent);
    }

    /**
     * The private chat opened from a live room: the signed-in user writes under the saved nickname,
     * and the room's id and title go along with the chat.
     */
    public static void launch(Activity from, boolean showAudio, String roomId, String roomTitle, String recUserId, String recUserName, String recUserHeadUrl, int recUserLv) {
        // No loginLv extra is put here, so onCreate's getIntExtra falls back to 0 for the sender
        // level.
        Intent intent = new Intent(from, LivePrivateChatActivity.class);
        intent.putExtra("showAudio", showAudio);
        intent.putExtra("loginName", ProfileStore.INSTANCE.getUserName());
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomTitle", roomTitle);
        intent.putExtra("recUserId", recUserId);
        intent.putExtra("recUserHeadUrl", recUserHeadUrl);
        intent.putExtra("recUserName", recUserName);
        intent.putExtra("recUserLv", recUserLv);
        from.startActivity(intent);
    }

    /**
     * Builds the recording dialog once; showVoiceDialog and dismissVoiceDialog reuse it, and
     * onVoiceLevel toggles the five level views found here.
     */
    private void initVoiceDialog() {// 初始化语音对话框
        voiceDialog = new Dialog(this, R.style.PlayerDialogStyle);
        voiceDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_voice_chat, null);//得到加载view
        voiceChatLayout = (LinearLayout) voiceDialogView.findViewById(R.id.voice_chat_linear);

        voiceLinear = (LinearLayout) voiceDialogView.findViewById(R.id.voice_linear);
        voiceLevel2 = (RelativeLayout) voiceDialogView.findViewById(R.id.voice_2);
        voiceLevel3 = (RelativeLayout) voiceDialogView.findViewById(R.id.voice_3);
        voiceLevel4 = (RelativeLayout) voiceDialogView.findViewById(R.id.voice_4);
        voiceLevel5 = (RelativeLayout) voiceDialogView.findViewById(R.id.voice_5);
        voiceLevel6 = (RelativeLayout) voiceDialogView.findViewById(R.id.voice_6);

        voiceDialog.setContentView(voiceDialogView);//设置布局
    }

    /**
     * WeakAsyncTask is created with this activity: it shows progress before the work, fetches page
     * 1 in the background, and then runs the post step with the activity passed back as act.
     */
    private void initHistoryLoader() {
        WeakAsyncTask.Companion.<LivePrivateChatActivity, Message>with(this).onPreExecute(act -> act.showProgress(null)).doInBackground(act -> act.loadHistoryMessage())
                .onPostExecute((act, msg) -> {
                    // The result is dropped if the activity is finishing or destroyed, so no views
                    // are touched after teardown.
                    if (act.isFinishing() || act.destroyed) return;
                    act.dismissProgress();
                    // Hands the MSG_LOAD_HISTORY message to handleMessage, which puts the fetched
                    // page in front of any local messages added meanwhile.
                    act.handleMessage(msg);
                })
                .execute();
    }

    /**
     * Assigned from the intent in onCreate before initViews runs. When it is false, both the photo
     * and voice buttons stay hidden, so only text and emotions can be sent.
     */
    private boolean showAudio = false;//是否需要展示语音

    private void initViews() {
        initVoiceDialog();
        ImageView ivGift = (ImageView) findViewById(R.id.ivGift);
        ivGift.setVisibility(View.GONE);


        emojiLayout = (LinearLayout) findViewById(R.id.emojiIv_layout);
        emojiLayout.setOnClickListener(this);

        ImageView ivPhoto = (ImageView) findViewById(R.id.photo_chat_iv);
        ivPhoto.setOnClickListener(this);
        msgListView = (ListView) findViewById(R.id.lvMsg);
        msgListView.setOnScrollListener(this);
        msgListView.setOnTouchListener(this);
        inputEditText = (EmojiEditText) findViewById(R.id.etInput);
        inputEditText.addTextChangedListener(this.inputWatcher);
        inputEditText.setOnClickListener(this);
        // etInput gets both listeners: onTouch reacts on ACTION_DOWN, and onClick repeats the
        // emoji-to-keyboard swap for taps that pass the click debounce.
        inputEditText.setOnTouchListener(this);

        pressSpeakButton = (Button) findViewById(R.id.press_speak_btn);
        pressSpeakButton.setOnTouchListener(this);
        pressSpeakButton.setOnLongClickListener(this);//长按语音录制

        sendButton = (Button) findViewById(R.id.send_msg_btn);
        sendButton.setOnClickListener(this);
        emojiIcon = (ImageView) findViewById(R.id.emojiIv);
        emojiIcon.setImageResource(R.drawable.emojiface);
        voiceChatIcon = (ImageView) findViewById(R.id.voice_chat_iv);
        voiceChatIcon.setOnClickListener(this);

        // Photo and voice inputs are shown or hidden together.
        if (showAudio == true) {
            ivPhoto.setVisibility(View.VISIBLE);
            voiceChatIcon.setVisibility(View.VISIBLE);
        } else {
            ivPhoto.setVisibility(View.GONE);
            voiceChatIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Only RESULT_OK results are handled; a cancelled camera or gallery leaves the chat unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("requestCode    " + requestCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == UPER_LOADPIC) {
                try {
                    // Rebuilds the same cache path that onItemSelected gave the camera, from
                    // pictureNameNotRename and recUserId.
                    String imagePath = AppUtils.getChatMessageCachePath(pictureNameNotRename, recUserId);
                    // Compresses the picture into the file it was read from. An exception here
                    // skips both the local message and the upload, and it is swallowed silently.
                    BitmapLoader.compressImage(imagePath, imagePath);
                    // Type 8 marks a picture and voiceTime 0 applies to pictures; this call also
                    // sets the chatMessageId that the upload below captures.
                    addLocalMessage("[图片]", imagePath, 8, 0);
                    uploadAndSendMedia(imagePath, 0, 8, 0);

                } catch (Exception e) {
                }
            } else if (requestCode == REQUEST_SELECT_CAMERA) {
                // The gallery result gets a local message first and is uploaded from its resolved
                // path.
                Uri uri = data.getData();
                // Turns the gallery content Uri into a file path before it is shown locally and
                // uploaded.
                String path = ImagePathResolver.getInstance().resolvePath(uri, false);
                addLocalMessage("[图片]", path, 8, 0);
                uploadAndSendMedia(path, 0, 8, 0);
            }
        }
    }

    private void initEmotionPanel() {
        if (emotionHelper == null) {
            emotionHelper = new EmotionHelper();
        }
        Bundle bundle = new Bundle();
        // Key type 0 is passed to the emotion fragment through its arguments bundle.
        bundle.putInt("bind_to_keyType", 0);
        emotionFragment = (EmotionFragment) EmotionFactory.create(EmotionFragment.class, bundle);
        emotionFragment.init(LivePrivateChatActivity.this, this, emotionHelper);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_emotionview_main, emotionFragment);
        // The panel fragment is put on the back stack when it is installed.
        ft.addToBackStack(null);
        ft.commit();

        // Connects panel actions (delete, switch back to keyboard, emotion picked) to
        // emotionListener.
        emotionHelper.addListener(emotionListener);
    }

    private void initTopBar() {
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        // The bar's height is the top-bar dimension plus the status bar; for example 144 px plus a
        // 72 px status bar gives 216 px.
        params.height = AppUtils.getDimenPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);
        // Top padding equal to the status bar height keeps the bar's content below the status bar
        // inside that taller box.
        topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(recName);
        View topLeftLayout = findViewById(R.id.topLeftLayout); //left
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
    }

    /**
     * recUserLv is always replaced. The title and tip text change only when the name differs, and
     * the adapter is refreshed only when the head URL differs and an adapter already exists; if
     * the name passed equals the current one, the tip text is not set by this call.
     */
    @Override
    protected void updateChatUser(boolean showTips, String recName, String recUserHeadUrl, int recUserLv) {
        if (chatTipsView == null) {
            chatTipsView = (TextView) findViewById(R.id.chat_tips);
        }
        // The tips view becomes visible or gone according to showTips.
        androidx.core.view.ViewKt.setVisible(chatTipsView, showTips);
        this.recUserLv = recUserLv;
        if (!Objects.equals(this.recName, recName)) {
            this.recName = recName;
            ((TextView) findViewById(R.id.titleTV)).setText(this.recName);
            chatTipsView.setText(getString(R.string.live_room_private_chat_tip3, this.recName));
        }
        if (!Objects.equals(this.recUserHeadUrl, recUserHeadUrl)) {
            this.recUserHeadUrl = recUserHeadUrl;
            if (msgAdapter != null) {
                msgAdapter.setUserInfo(recUserHeadUrl, recUserId);
                msgAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Taps that come too soon after the previous one are ignored before any view is checked.
        if (!AppUtils.isClickAllowed()) {
            return;
        }

        switch (v.getId()) {
            case R.id.etInput:
                // Each branch first checks canSpeak and returns without doing anything while the
                // live manager does not allow speaking.
                if (!LiveManager.getInstance().canSpeak()) return;
                // Pins the list height, hides the panel, then restores the weight and opens the
                // keyboard 70 ms later, so the list does not jump while the panel is replaced by
                // the keyboard.
                if (emotionFragment != null && emojiPanelShown == true) {
                    //隐藏表情
                    hideSoftKeyboard();
                    resetListWeight();
                    hideEmojiPanel();
                    restoreListWeight();
                    showSoftKeyboard();
                }
                break;
            case R.id.photo_chat_iv:
                if (!LiveManager.getInstance().canSpeak()) return;
                showMediaPicker();
                break;
            case R.id.send_msg_btn:
                if (!LiveManager.getInstance().canSpeak()) return;
                sendTextMessage();
                break;
            case R.id.emojiIv_layout:
                if (!LiveManager.getInstance().canSpeak()) return;
                // Toggle: an open panel gives way to the keyboard; an open keyboard is swapped for
                // the panel with the list pinned; otherwise the panel simply opens.
                if (emotionFragment != null && emojiPanelShown == true) {
                    //隐藏表情
                    resetListWeight();
                    hideEmojiPanel();
                    restoreListWeight();
                    showSoftKeyboard();
                } else {
                    // Here showEmojiPanel, restoreListWeight and scheduleLayoutRefresh each post a
                    // 70 ms runnable, and they run in that order: panel first, then list weight,
                    // then layout.
                    if (isKeyboardVisible()) {
                        resetListWeight();
                        hideSoftKeyboard();
                        showEmojiPanel();
                        restoreListWeight();
                        scheduleLayoutRefresh();
                    } else {
                        showEmojiPanel();
                    }
                }
                break;
            case R.id.voice_chat_iv:
                if (!LiveManager.getInstance().canSpeak()) return;
                // Switches between text entry and the press-to-speak button, swapping the icon and
                // hiding or showing the keyboard to match.
                if (inputEditText.getVisibility() == View.VISIBLE) {
                    voiceChatIcon.setImageResource(R.drawable.keyboard);
                    inputEditText.setVisibility(View.GONE);
                    pressSpeakButton.setVisibility(View.VISIBLE);
                    if (inputEditText != null) KeyboardUtil.hideKeyboard(inputEditText, this);//语音时也隐藏键盘
                } else {
                    voiceChatIcon.setImageResource(R.drawable.voice);
                    pressSpeakButton.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                    inputEditText.requestFocus();
                    if (inputEditText != null) KeyboardUtil.showKeyboard(inputEditText, this);//自动弹出键盘
                }
                break;
        }

    }

    TextWatcher inputWatcher = new TextWatcher() {

        private String text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            text = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private void sendTextMessage() {
        // Input that is empty or only whitespace is cleared, and nothing is sent.
        if (inputEditText.getText() == null || inputEditText.getText().toString().trim().length() <= 0) {//过滤空的回车
            clearInput();
            return;
        } else {
            String txt = inputEditText.getText().toString();
            txt = normalizeBlankLines(txt);

            String newTxt = inputEditText.getText().toString();
            // Emotion codes count as one character each: with a GBK length of 8, an emotion code
            // length of 6 and 1 emotion, 6 minus 1 is subtracted, giving 3.
            int charLen = AppUtils.getGbkLength(newTxt) - (TextUtil.getEmotionCodeLength(this, newTxt) - TextUtil.getEmotionCount(this, newTxt));
            // The check runs on the raw text, not the normalized text; 200 passes and 201 shows
            // the warning and keeps the input.
            if (charLen > 200) {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.msg_send_over_msg));
                return;
            }
            // normalizeBlankLines ends every kept line with a newline, so one trailing newline is
            // removed here.
            if (txt.endsWith("\n")) {
                txt = txt.substring(0, txt.length() - 1);//去掉最后一位的换行符
            }

            // filterEnabled decides whether the filtered text or a warning replaces the text;
            // filterRequired only decides whether reportFilterWords records anything.
            RoomInfo infoObj = LiveManager.getInstance().getRoomInfo2();

            boolean b = infoObj.filterEnabled;
            boolean isFilter = infoObj.filterRequired;
            if (b || isFilter) {
                // result[0] is the filtered text and result[1] is the numeric outcome, parsed
                // below.
                String result[] = FilterWords.get().filterSend(txt);
                String filterwords = result[0];
                int filterResult = Integer.parseInt(result[1]);
                // Reports on outcomes 1 and 3, or on any outcome when filtering is off, with
                // action 0; reportFilterWords then records only when filterRequired is set and the
                // outcome is above 0.
                if (filterResult == 1 || filterResult == 3 || !b)
                    reportFilterWords(isFilter, filterwords, 0, filterResult);

                // With filterEnabled off the original text is sent unchanged, even after a report;
                // for example filterRequired true with outcome 2 records action 0 and still sends
                // the raw text.
                if (!b) {
                    sendPrivateText(txt);// 点击发送
                } else {
                    // Outcomes 0 and 3 send the filtered text, outcome 1 only warns and keeps the
                    // input, and outcome 2 asks the user through a dialog.
                    if (filterResult == 0 || 3 == filterResult) {
                        sendPrivateText(filterwords);// 全部替换
                    } else if (1 == filterResult) {
                        String errorMsg = getString(R.string.live_filter_words_tips_1);
                        MessageHelper.showWarningToast(errorMsg);
                    } else if (2 == filterResult) {
                        // The chosen button index goes to handleFilterChoice, which receives the
                        // filtered text and the outcome captured here.
                        MessageHelper.showDialog(this, getString(R.string.dia_warm_prompt), getString(R.string.live_filter_words_tips_2), getString(R.string.revise), getString(R.string.send_directly), (MessageHelper.DialogCallback) choice -> handleFilterChoice(isFilter, filterwords, filterResult, choice));
                    }
                }
            } else {
                sendPrivateText(txt);
            }
        }

    }

    private void handleFilterChoice(boolean isFilter, String filterwords, int filterResult, int index) {
        // Index 1 only records action 2 and sends nothing, leaving the input for editing; index 3
        // sends the filtered text and records action 1. Other indexes do nothing.
        if (index == 1) {
            //修改
            reportFilterWords(isFilter, filterwords, 2, filterResult);
        } else if (index == 3) {
            //直接发送
            sendPrivateText(filterwords);// 全部替换
            reportFilterWords(isFilter, filterwords, 1, filterResult);
        }
    }

    // 上报过滤词结果
    private void reportFilterWords(boolean isFilter, String filterwords, int action, int filterResult) {
        // Records only for rooms where filtering is required and when the outcome is above 0;
        // action is 0 at send time, 1 for sending after the warning and 2 for choosing to revise.
        if (isFilter && filterResult > 0) {
            String userName = ProfileStore.INSTANCE.getUserName();
            FilterWords.get().recordLog(filterwords, action, userName, filterResult, recUserId);
        }
    }

    // 私聊文本发送
    private void sendPrivateText(String txt) {
        // The typed text is wrapped in the tip2 template with the sender and recipient names, and
        // this wrapped text is both stored and sent.
        txt = String.format(AppUtils.getStringRes(R.string.live_room_private_chat_tip2), loginName, recName, txt);
        // Type 4 is text. This call must come before the send because it creates the chatMessageId
        // that the send passes along.
        addLocalMessage(txt, null, 4, 0);
        // The local message id goes with the text, so a later result carrying the same borderColor
        // can be matched by mergeMessageStatus.
        LiveManager.getInstance().sendChatMessage(txt, recUserId, recName, chatMessageId, recUserLv);
        clearInput();
    }

    private void addLocalMessage(String content, String path, int msgType, int voiceTime) {
        // ImageSpec fields hold chat data here: colorHex is the sender id, textColor the recipient
        // id, borderColor the message id, fontSize the type, fontName the text, gradientEnd the
        // local file, strokeWidth the voice length, and marginLeft and marginTop the picture size.
        ImageSpec spec = new ImageSpec();
        spec.colorHex = loginUserId;
        spec.textColor = recUserId;
        // chatMessageId is replaced by every local message and is read right after by
        // sendPrivateText and uploadAndSendMedia, which keeps it for its upload, so it always names
        // the most recently added local message. It is a millisecond timestamp, so two messages
        // added in the same millisecond share an id.
        chatMessageId = String.valueOf(System.currentTimeMillis());
        spec.borderColor = chatMessageId;

        spec.fontSize = msgType;
        spec.fontName = content;
        spec.gradientEnd = path;//本地消息，Path保存url的本地文件路径
        spec.strokeWidth = voiceTime;

        // For local pictures, an EXIF rotation of 90, 180 or 270 swaps width and height; a 4000 by
        // 3000 file marked rotate 90 is stored as 3000 wide and 4000 high. Other types keep 0 by
        // 0.
        int w = 0, h = 0;
        if (msgType == 8 && path != null) {//本地图片
            Point size = BitmapLoader.getImageSize(path);
            boolean b = isImageRotated(path);
            w = !b ? size.x : size.y;
            h = !b ? size.y : size.x;
        }
        spec.marginLeft = w;
        spec.marginTop = h;
        // 1 marks a message created on this device; onLinkMicOpened accepts only messages with 0,
        // and onAvatarResolved uses 1 to keep the local file path.
        spec.marginRight = 1;//本地消息-->1   服务器消息-->0
        // Send status starts at 0; updateMessageStatus sets 2 when an upload fails, and
        // mergeMessageStatus copies in the status that comes back with the sent message.
        spec.gravity = 0;// 消息发送状态

        if (messages == null) messages = new ArrayList<>();
        messages.add(spec);
        // runOnUiThread runs at once when called on the main thread and otherwise posts, because
        // callers such as the recorder callbacks may run elsewhere.
        runOnUiThread(() -> refreshMessageList());
    }

    /**
     * For example "a\n\n\n\nb" splits into a, three empty strings and b, and becomes "a\n\n\nb\n":
     * the third empty line is dropped. Lines containing only spaces count as text. Trailing blank
     * lines disappear because split drops trailing empty strings. Null or empty input returns an
     * empty string.
     */
    private String normalizeBlankLines(String txt) {//连续的空白行最多保留两个
        StringBuffer sb = new StringBuffer();

        if (txt != null && txt.length() > 0) {
            String[] array = txt.split("\n");
            ArrayList<String> list = new ArrayList<>(array.length);
            Collections.addAll(list, array);
            int blankLen = 0;
            // blankLen counts empty lines in a row and is reset by every non-empty line, so each
            // run keeps at most two.
            for (String s : list) {
                if (s != null) {
                    if (s.length() > 0) {
                        sb.append(s).append("\n");
                        blankLen = 0;
                    } else {
                        if (blankLen < 2) {
                            blankLen++;
                            sb.append("\n");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }


    private void clearInput() {
        inputEditText.setText("");
        inputEditText.setHint(R.string.msg_hint_input);
    }


    @Override
    public void onBackPressed() {
        // While the emoji panel is open, back closes it and the activity stays.
        if (!emojiPanelShown) {
            super.onBackPressed();
        } else {
            hideEmojiPanel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer chat instance has replaced it.
        if (currentInstance == this) currentInstance = null;
        if (emotionFragment != null && emojiPanelShown) hideEmojiPanel();
        hideSoftKeyboard();
        if (msgAdapter != null) msgAdapter.release();
        if (voiceController != null) {
            voiceController.release();
            voiceController = null;
        }
        audioPlayer.stopPlayback();

        // Matches the registration made in onResume.
        unregisterReceiver(headsetReceiver);
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));

        Prefs.remove("isChatCreateImg");
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter sends on key release. Returning false lets the key event continue to other
        // handlers.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                sendTextMessage();
            }
        }
        return false;
    }

    /**
     * Back is consumed here and routed through handleBackPress: the first press closes an open
     * emoji panel, a later one finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackPress() {
        if (emojiPanelShown) {
            hideEmojiPanel();
        } else {
            finish();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Recording needs both the long press and the pressingSpeak flag that ACTION_DOWN set, and
        // it starts only when the recorder is idle.
        if (v.getId() == R.id.press_speak_btn && pressingSpeak) {
            if (voiceRecorder.isIdle()) {
                Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
                // The room owner gets a failure toast, and neither the dialog nor the recorder
                // starts.
                if (LiveManager.getInstance().isOwner()) {
                    MessageHelper.showFailToast("演唱过程中不能发送语音");
                } else {
                    showVoiceDialog();
                    // The file name is the md5 of the current date text, the recipient id and
                    // ".spx", stored in the recipient's cache folder; it replaces
                    // pictureNameNotRename.
                    pictureNameNotRename = Md5Util.stringMd5(new Date().toString() + recUserId + ".spx");
                    String path = AppUtils.getChatMessageCachePath(pictureNameNotRename, recUserId);
                    voiceRecorder.start(path, this);
                }
            }
        }
        return false;
    }

    private void showVoiceDialog() {// 显示录音dialog
        if (voiceDialog != null && !voiceDialog.isShowing()) {
            voiceDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveManager.getInstance().setLinkMicCallback(this);
        IntentFilter intentFilter = new IntentFilter();
        // Headset plug broadcasts are followed only while the activity has been resumed at least
        // once; the receiver is removed in onDestroy.
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetReceiver, intentFilter);

    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // state 0 means unplugged and 1 plugged; a missing extra gives -1, which changes
                // nothing.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        audioPlayer.headsetController.setHeadsetPlugged(false);
                        break;
                    case 1:
                        audioPlayer.headsetController.setHeadsetPlugged(true);
                        break;
                }
            }
        }
    };

    // 加载更多历史信息, 如果滚动条滚动到顶部
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter always learns the scroll state, even when paging is finished or already
        // running.
        if (msgAdapter != null) msgAdapter.setScrollState(scrollState);
        if (!hasMoreHistory) return;
        if (loadingHistory) return;
        // Paging starts when the first row is visible. loadingHistory stops another thread from
        // starting until this one clears it.
        if (view.getFirstVisiblePosition() == 0 && !loadingHistory) {
            loadingHistory = true;
            new Thread() {
                public void run() {
                    // Without existing messages nothing is fetched, and hasMoreHistory stays true.
                    if (messages != null && messages.size() > 0) {
                        ArrayList<ImageSpec> historyMsgs = LiveManager.getInstance().getLyricLines(loginUserId, recUserId, historyPage + 1);
                        if (historyMsgs != null && historyMsgs.size() > 0) {
                            Message msg = Message.obtain();
                            msg.what = MSG_APPEND_HISTORY;
                            // arg1 carries the page size so that handleMessage can tell a short
                            // last page.
                            msg.arg1 = historyMsgs.size();
                            msg.obj = historyMsgs;
                            historyHandler.sendMessage(msg);
                        } else {
                            // An empty or null page ends paging for the rest of this activity's
                            // life.
                            hasMoreHistory = false;
                        }
                    }
                    // Cleared as soon as the message is posted, before handleMessage has added the
                    // page or advanced historyPage.
                    loadingHistory = false;
                }
            }.start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onLinkMicOpened(final ImageSpec message) {
        if (messages == null) messages = new ArrayList<>();
        // Only server messages (marginRight 0) whose textColor equals recUserId are added; others
        // are ignored, but messages is still created.
        if (message != null && message.marginRight == 0 && message.textColor != null && recUserId != null && message.textColor.equals(recUserId)) {
            if (message.fontSize == 8 && message.marginRight == 0) {
                // A received picture's local file is named from the md5 of shadowColor plus
                // textColor under the signed-in user's cache folder, and the updated message is
                // dispatched back to LiveManager.
                String path = Md5Util.stringMd5(message.shadowColor + message.textColor);
                message.gradientEnd = AppUtils.getChatMessageCachePath(path, loginUserId);

                LiveManager.getInstance().dispatchChatMessage(message);
            }
            messages.add(message);
            runOnUiThread(() -> refreshMessageList());
        }
    }

    @Override
    public void onLinkMicClosed(ImageSpec message) {
        if (message != null) {
            // Copies the returned fields into the newest local message with the same id before the
            // message is dispatched; the list refreshes even when message is null.
            mergeMessageStatus(message);
            LiveManager.getInstance().dispatchChatMessage(message);
        }
        runOnUiThread(() -> refreshMessageList());
    }

    @Override
    public void onAvatarResolved(ImageSpec message, int posn) {
        if (message != null) {
            // The voice URL is this stored prefix followed by the message's shadowColor.
            String tmp = Prefs.getString("CHAT_REC_VICOE_HEADER_URL", "");//语音下载地址前缀
            String url = tmp + message.shadowColor;//下载地址
            String path;
            boolean flag = false;//标识不需要修改数据库
            // Local messages already carry their recorded file in gradientEnd, so no path or
            // stored data changes.
            if (message.marginRight == 1) {//本地消息
                path = message.gradientEnd;
            } else {// 网络接收消息
                // Received clips use a cache path derived from the URL; flag is set when that path
                // differs from the stored one, and only then is the message dispatched again.
                path = AppUtils.getChatMessageCachePath(url, UserSession.getInstance().getUserId());
                if (path != null && !path.equals(message.gradientEnd)) flag = true;
                // The list entry at posn and the given message both get the path and played set to
                // 1; an exception such as an out-of-range posn is swallowed.
                try {
                    if (messages != null) {
                        messages.get(posn).gradientEnd = path;
                        message.gradientEnd = path;
                    }
                    if (messages != null) {
                        messages.get(posn).played = 1;
                        message.played = 1;
                    }
                } catch (Exception e) {
                }
                if (flag) LiveManager.getInstance().dispatchChatMessage(message);
            }
            // The player gets the URL together with the file path chosen above.
            audioPlayer.updateAvatar(url, path);
            runOnUiThread(() -> refreshMessageList());
        }

    }

    @Override
    public void onMessageUpdated(String s, boolean flag) {
        // Only a true flag stores the text as the adapter's pending input and refreshes; false
        // does nothing.
        if (flag) {
            runOnUiThread(() -> {
                if (msgAdapter != null) {
                    msgAdapter.pendingInput = s;
                    msgAdapter.inputChanged = true;
                }
                refreshMessageList();
            });
        }
    }

    @Override
    public void onCountChanged(int i) {

    }

    public String getRecUserId() {
        // Falls back to "0" when no recipient id was passed in.
        if (recUserId != null) {
            return recUserId;
        }
        return "0";
    }

    private void showSoftKeyboard() {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEditText.requestFocus();
        inputMethodManager.showSoftInput(inputEditText, 0);//弹出键盘
    }

    private void hideSoftKeyboard() {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    private void showEmojiPanel() {
        // The work runs 70 ms later on the main looper; the flag and swipe-back lock change only
        // at that moment, and only when the fragment exists.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int emotionH = computeEmojiPanelHeight();
                emojiIcon.setImageResource(R.drawable.emojikeyboard);
                if (emotionFragment != null) {
                    emotionFragment.showPanel(emotionH);
                    StatsLogger.log(STAT_EMOJI_OPEN);
                    // Swipe-back is disabled while the panel is open and re-enabled by
                    // hideEmojiPanel.
                    setSwipeBackEnabled(false);
                    emojiPanelShown = true;
                }
            }
        }, 70);
    }

    /**
     * 表情面板操作回调
     */
    private EmotionSelectListener emotionListener = new EmotionSelectListener() {
        @Override
        public void onEmotionAction(int actionId) {
            // Action 0 sends a single ACTION_DOWN delete key event to the input, removing the
            // character before the cursor; any other action switches from the panel back to the
            // keyboard.
            if (actionId == 0) {
                inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                resetListWeight();
                hideSoftKeyboard();
                hideEmojiPanel();
                showSoftKeyboard();
                restoreListWeight();
                scheduleLayoutRefresh();
            }
        }

        @Override
        public void onEmotionSelected(int actionId, TextUtil emotion) {
            // Only action 3 inserts; the code is put at the cursor and the whole text is
            // re-rendered, for example "ab" with the cursor at 1 and code "[x]" becomes "a[x]b"
            // with the cursor at 4.
            if (actionId == 3) {

                String head = emojiTab == 0 ? emotion.code : emotion.altCode;
                int start = inputEditText.getSelectionStart();
                StringBuilder sb = new StringBuilder(inputEditText.getText().toString());
                sb.insert(start, head);

                inputEditText.setText(TextUtil.applyEmotions(context, inputEditText, sb.toString()));
                inputEditText.setSelection(start + head.length());
            }
        }
    };

    private static final String STAT_EMOJI_OPEN = "表情显示";

    private boolean isKeyboardVisible() {
        final int decorHeight = getWindow().getDecorView().getHeight();//根视图的高度
        final Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        final int visibleWindowBottom = r.bottom;//可见窗口的底部
        // With a 1920 px decor, the limit is 1280; a visible bottom of 1100 counts as keyboard
        // shown, and 1920 does not.
        return decorHeight * 2 / 3 > visibleWindowBottom;//可见区域不足2/3时认为键盘已弹出
    }

    private int computeEmojiPanelHeight() {
        int cellWidth = DisplayUtils.dpToPx(this, 10);
        int gridSize = 7;
        // Seven tiles fill the screen width minus 10 dp on each side; at 1080 px and density 3
        // that is (1080 - 60) / 7 = 145 px, with integer division.
        int perTile = (DisplayUtils.getScreenWidth(this) - cellWidth * 2) / gridSize;
        int rows = 3;
        // Three tile rows plus a fixed 110 dp; the example gives 435 + 330 = 765 px.
        return rows * perTile + DisplayUtils.dpToPx(this, 110);
    }

    private void hideEmojiPanel() {
        emojiIcon.setImageResource(R.drawable.emojiface);
        // The icon and flag are reset even when the panel was not open, but hidePanel is called
        // only for an open panel.
        if (emojiPanelShown && emotionFragment != null) {
            emotionFragment.hidePanel();
        }
        emojiPanelShown = false;
        setSwipeBackEnabled(true);
    }

    private void resetListWeight() {// 固定消息列表当前高度
        Logger.e("lvMsg.getLayoutParams() " + msgListView.getLayoutParams());
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) msgListView.getLayoutParams();
        // Pins the list at its current pixel height with weight 0, so showing or hiding the
        // keyboard or panel does not resize it until restoreListWeight puts the weight back.
        layoutParams.height = msgListView.getHeight();
        layoutParams.weight = 0f;
    }

    private void restoreListWeight() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) msgListView.getLayoutParams();
                // The params object is changed in place; the layout pass that follows, for example
                // the one requested by scheduleLayoutRefresh, applies it.
                layoutParams.weight = 1f;
            }
        }, 70);
    }

    private void scheduleLayoutRefresh() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout contentLayout = (LinearLayout) findViewById(R.id.chat_root_Layout);
                // Forces a new layout of the chat root so the changed list params and panel height
                // take effect.
                contentLayout.requestLayout();
            }
        }, 70);
    }

    private void scrollToLastMessage() {
        if (msgListView != null) {
            if (messages != null && messages.size() > 0) {
                // Selects the last existing row index.
                msgListView.setSelection(messages.size() - 1);
            }
        }
    }

    private Handler historyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            LivePrivateChatActivity.this.handleMessage(msg);
        }
    };

    private Message loadHistoryMessage() {
        Message msg = Message.obtain();
        LiveManager liveManager = LiveManager.getInstance();
        // Runs off the main thread and fetches page 1 of the history, which may be null.
        // handleMessage merges it into messages on the main thread.
        msg.obj = liveManager.getLyricLines(loginUserId, recUserId, 1);
        msg.what = MSG_LOAD_HISTORY;
        return msg;
    }


    private void hideVoiceLevels() {
        voiceLevel2.setVisibility(View.INVISIBLE);
        voiceLevel3.setVisibility(View.INVISIBLE);
        voiceLevel4.setVisibility(View.INVISIBLE);
        voiceLevel5.setVisibility(View.INVISIBLE);
        voiceLevel6.setVisibility(View.INVISIBLE);
    }


    private void dismissVoiceDialog() {
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.dismiss();
        }
    }

    /**
     * Ignores a null message and any what other than the two history codes.
     */
    private void handleMessage(Message msg) {
        if (msg == null) return;
        switch (msg.what) {
            case MSG_LOAD_HISTORY:
                ArrayList<ImageSpec> firstPage = (ArrayList<ImageSpec>) msg.obj;
                if (firstPage != null) {
                    // The fetched page goes first and the messages already in memory follow, so
                    // local items added during the load stay at the end; a null page leaves the
                    // list unchanged.
                    if (messages != null) firstPage.addAll(messages);
                    messages = firstPage;
                }
                if (messages != null) {
                    refreshMessageList();
                }
                break;
            case MSG_APPEND_HISTORY:
                // Page size that the background thread placed in arg1.
                int added = msg.arg1;
                ArrayList<ImageSpec> historyMessages = (ArrayList<ImageSpec>) msg.obj;
                if (historyMessages != null && historyMessages.size() > 0) {
                    if (messages == null) messages = new ArrayList<>();
                    // Older messages are inserted at index 0, ahead of everything shown.
                    messages.addAll(0, historyMessages);
                }
                if (msgAdapter == null) {
                    msgAdapter = new MessageAdapter(this, msgListView, messages, this);
                    msgAdapter.setUserInfo(recUserHeadUrl, recUserId);
                    msgListView.setAdapter(msgAdapter);
                } else {
                    msgAdapter.setMessages(messages);
                    msgAdapter.setUserInfo(recUserHeadUrl, recUserId);
                    // Called on the main thread here, so the runnable runs immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msgAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // The pages are taken as 25 messages long: 25 or more keeps paging on, while 18,
                // for example, turns it off.
                if (added < 25) {
                    hasMoreHistory = false;
                }
                // Moves to the page just loaded, so the next scroll asks for the following one.
                historyPage++;
                break;
        }
    }


    /**
     * Paging state: historyPage starts at 1 because the first load fetches page 1, and each scroll
     * asks for historyPage + 1.
     */
    private boolean loadingHistory = false;
    private boolean hasMoreHistory = true;
    private int historyPage = 1;

    private void refreshMessageList() {
        if (messages == null) messages = new ArrayList<>();
        if (msgAdapter == null) {
            msgAdapter = new MessageAdapter(this, msgListView, messages, this);
            msgAdapter.setUserInfo(recUserHeadUrl, recUserId);
            msgListView.setAdapter(msgAdapter);
        } else {
            msgAdapter.setMessages(messages);
            msgAdapter.setUserInfo(recUserHeadUrl, recUserId);
            msgAdapter.notifyDataSetChanged();
        }
        // Passes messages.size(), one past the last index, to setSelection after every refresh.
        msgListView.setSelection(messages.size());
    }

    /**
     * Compared with event.getY(), which is measured from the touched view's top, so dragging to
     * the button's top edge or above it (for example y = -20) enters cancel mode, while y = 15
     * does not.
     */
    private float cancelThresholdY = 0f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While this preference is true, touch handling is skipped entirely.
        boolean isShow = Prefs.getBoolean("isEmojiPreiewShow", false);
        if (isShow) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.lvMsg:
                    hideSoftKeyboard();
                    hideEmojiPanel();
                    break;
                case R.id.emojiIv_layout:
                    scrollToLastMessage();
                    break;
                case R.id.etInput:
                    scrollToLastMessage();
                    if (emotionFragment != null && emojiPanelShown == true) {
                        //隐藏表情
                        hideSoftKeyboard();
                        resetListWeight();
                        hideEmojiPanel();
                        restoreListWeight();
                        showSoftKeyboard();
                    }
                    break;
                case R.id.press_speak_btn:
                    if (audioPlayer != null) audioPlayer.stopPlayback();
                    // A new press is refused while the too-short warning is pending, the dialog is
                    // showing, a press is already active or the recorder is busy; only the
                    // button's look changes here, and recording itself starts in onLongClick.
                    if (shortVoiceHandler == null && sendHandler == null) {
                        if ((voiceDialog != null && !voiceDialog.isShowing() || voiceDialog == null) && !pressingSpeak) {
                            if (voiceRecorder.isIdle()) {
                                setSwipeBackEnabled(false);
                                pressingSpeak = true;
                                pressSpeakButton.setBackgroundResource(R.drawable.shape_loosen_cancle);
                                pressSpeakButton.setText("松开 结束");
                            }
                        }
                    }

                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Cancel mode is tracked only while a recording is running.
            if (pressingSpeak && !voiceRecorder.isIdle()) {
                if (event.getY() <= cancelThresholdY) {
                    if (!isCancle) {
                        isCancle = true;
                        voiceLinear.setVisibility(View.GONE);
                        voiceChatLayout.setBackgroundResource(R.drawable.loosen_cancle_send);
                        pressSpeakButton.setText("松开手指，取消发送");
                        showVoiceDialog();
                    }
                } else {
                    isCancle = false;
                    voiceLinear.setVisibility(View.VISIBLE);
                    voiceChatLayout.setBackgroundResource(R.drawable.send_voice_bg);
                    pressSpeakButton.setText("松开 结束");
                    showVoiceDialog();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.press_speak_btn && pressingSpeak) {
                // A recorder that is still idle means the long press never started recording, so
                // only the dialog is closed.
                if (voiceRecorder.isIdle()) {// 录音太短
                    if (voiceController != null) voiceController.stop();
                    dismissVoiceDialog();
                } else if (!isCancle) {
                    // A stop delivers its result later through onVoiceRecorded, which decides
                    // between sending and too short.
                    voiceRecorder.stop();
                } else {
                    // Dragging to cancel before release discards the recording instead of sending
                    // it.
                    voiceRecorder.cancel();
                    dismissVoiceDialog();
                }
                pressSpeakButton.setBackgroundResource(R.drawable.shape_press_speak);
                pressSpeakButton.setText("按住 说话");
                isCancle = false;
                pressingSpeak = false;
            } else if (pressingSpeak) {
                Logger.getInstance().log("不是正常的离开屏幕。。。。。");
                voiceRecorder.cancel();
                resetRecordState();
            }
            // Playback stopped on ACTION_DOWN on the speak button is resumed on every release, on
            // any view.
            if (audioPlayer != null) audioPlayer.resumePlayback();
        }
        // Returning false leaves the events to the views, so the button's long click and other
        // clicks still fire.
        return false;
    }

    @Override
    public void resetRecordState() {
        // Posts to the main thread because the recorder callbacks that call this may run on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissVoiceDialog();
                isCancle = false;
                pressingSpeak = false;
                pressSpeakButton.setBackgroundResource(R.drawable.shape_press_speak);
                pressSpeakButton.setText("按住 说话");
            }
        });
    }

    @Override
    public void onVoiceLevel(float volume) {
        // Thresholds apply to volume minus 10: 45 or below shows no bars, and volume 70 gives 60,
        // showing levels 2 to 4; above 75 shows all five.
        final float adjusted = volume - 10;
        // The meter is frozen while in cancel mode so the cancel look stays in place.
        if (!isCancle) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideVoiceLevels();
                    if (adjusted > 45 && adjusted <= 55) {
                        voiceLevel2.setVisibility(View.VISIBLE);
                        voiceLevel3.setVisibility(View.VISIBLE);
                    } else if (adjusted > 55 && adjusted <= 65) {
                        voiceLevel2.setVisibility(View.VISIBLE);
                        voiceLevel3.setVisibility(View.VISIBLE);
                        voiceLevel4.setVisibility(View.VISIBLE);
                    } else if (adjusted > 65 && adjusted <= 75) {
                        voiceLevel2.setVisibility(View.VISIBLE);
                        voiceLevel3.setVisibility(View.VISIBLE);
                        voiceLevel4.setVisibility(View.VISIBLE);
                        voiceLevel5.setVisibility(View.VISIBLE);
                    } else if (adjusted > 75) {
                        voiceLevel2.setVisibility(View.VISIBLE);
                        voiceLevel3.setVisibility(View.VISIBLE);
                        voiceLevel4.setVisibility(View.VISIBLE);
                        voiceLevel5.setVisibility(View.VISIBLE);
                        voiceLevel6.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onVoiceStopped(String path) {
        // Discards the recording and restores the press-to-speak UI.
        voiceRecorder.cancel();
        resetRecordState();
    }

    @Override
    public void onVoiceRecorded(final String path, final int length) {
        File voiceFile = new File(path);
        // A missing file or a length of -1 counts as a failed recording and sends nothing.
        if (!voiceFile.exists() || length == -1) {
            resetRecordState();
        } else if (length > 0) {
            addLocalMessage("[语音]", path, 7, length);
            uploadAndSendMedia(path, length, 7, 0);// 上传语音
            dismissVoiceDialog();
        } else {  //录音太短
            // Lengths of 0 and negatives other than -1 count as too short: the warning stays 500
            // ms, and shortVoiceHandler stays set until then, blocking new presses.
            voiceLinear.setVisibility(View.GONE);
            voiceChatLayout.setBackgroundResource(R.drawable.too_short);
            shortVoiceHandler = new Handler(Looper.getMainLooper());
            shortVoiceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissVoiceDialog();
                    shortVoiceHandler = null;
                }
            }, 500);
        }
        // Swipe-back, turned off when the press began, is turned back on in every branch.
        setSwipeBackEnabled(true);
    }



    private void uploadAndSendMedia(final String path, final int voiceTime, final int msgType, final int hasPic) {
        // Captures the id set by the addLocalMessage call made just before, so later local
        // messages cannot change which message this upload updates.
        final String msgId = chatMessageId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Voice (type 7) uploads as file type 1 and anything else as 0; hasPic is
                    // passed through and is 1 only for gallery images sent as originals.
                    int fileType = msgType == 7 ? 1 : 0;// 0-图片,1-语音
                    ChatFileResult result = LiveManager.getInstance().uploadChatFile(fileType, path, hasPic);

                    if (result != null) {
                        // Only code 0 counts as success. Any other code, a null result or a
                        // NetworkException marks this upload's local message as failed (status 2).
                        if (result.code == 0) {
                            String fileUrl = result.url;
                            String fileName = result.fileName;
                            //上传成功,发送消息
                            String newMsg = msgType == 7 ? "[语音]" : "[图片]";
                            // Like text, the sent body is the tip2 template holding the names and
                            // a voice or picture label, while the file URL and name travel as
                            // separate fields.
                            newMsg = String.format(AppUtils.getStringRes(R.string.live_room_private_chat_tip2), loginName, recName, newMsg);


                            LiveManager.getInstance().sendMessage(newMsg, recUserId, recName, recUserLv, fileUrl, fileName, path, voiceTime, msgType, msgId);
                        } else {
                            updateMessageStatus(msgId, 2);// 发送失败
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = result.message;
                                    // Falls back to a fixed toast text when the server gives no
                                    // message.
                                    if (msg == null || msg.trim().length() == 0) {
                                        msg = "语音上传失败";
                                    }
                                    MessageHelper.showFailToast(msg);
                                    refreshMessageList();
                                }
                            });
                        }
                    } else {
                        updateMessageStatus(msgId, 2);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessageList();
                            }
                        });
                    }

                } catch (NetworkException e) {
                    // Network failures mark the message failed and show a generic toast; other
                    // exceptions are not caught here.
                    e.printStackTrace();
                    updateMessageStatus(msgId, 2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageHelper.showFailToast("发送失败");
                            refreshMessageList();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 	更新最近发送消息的发送状态
     */
    private void updateMessageStatus(String msgId, int status) {
        try {
            if (messages != null && messages.size() > 0) {
                // Searches from the newest message, so the latest message carrying msgId is
                // updated and the search stops at the first match.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    String borderColor = messages.get(i).borderColor;
                    if (borderColor != null && borderColor.equals(msgId)) {
                        messages.get(i).gravity = status;
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 合并消息的发送结果
     */
    private void mergeMessageStatus(ImageSpec message) {
        try {
            if (messages != null && messages.size() > 0) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    String borderColor = messages.get(i).borderColor;
                    // The newest local message whose borderColor equals the returned one takes
                    // over its shadowColor, gradientStart and status; a null id on either side
                    // matches nothing.
                    if (borderColor != null && message.borderColor != null && borderColor.equals(message.borderColor)) {
                        messages.get(i).shadowColor = message.shadowColor;
                        messages.get(i).gradientStart = message.gradientStart;
                        messages.get(i).gravity = message.gravity;
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void showMediaPicker() {
        if (inputEditText != null) KeyboardUtil.hideKeyboard(inputEditText, this);
        if (imagePicker == null) {
            imagePicker = new ActionMenu(this, this);
        }
        final ArrayList<MenuItem> actions = new ArrayList<>();
        // Codes 22 and 23 are the ones onItemSelected checks for camera and gallery.
        actions.add(new MenuItem(22, "拍照"));
        actions.add(new MenuItem(23, "从相册选择"));
        imagePicker.setItems(actions);
        imagePicker.show();
    }

    // 点击图片  查看大图
    @Override
    public void onImageClick(ImageView v, int position) {//对话中点击图片时
        // Does nothing while previewing is turned off on LivePrivateChatPhotoActivity.
        if (!LivePrivateChatPhotoActivity.previewEnabled) {
            return;
        }
        ArrayList<ImageSpec> images = new ArrayList<ImageSpec>();
        int selected = 0;
        // Collects every picture (type 8) and turns the clicked position into an index among them:
        // types 4, 8, 7, 8 with position 3 give pictures at 1 and 3, and selected 1.
        if (MsgContentActivity.browseAllImages) {
            for (int i = 0; i < this.messages.size(); i++) {
                ImageSpec msg = this.messages.get(i);
                if (msg.fontSize == 8) {
                    if (i == position) selected = images.size();
                    images.add(msg);
                }
            }
        } else {
            // Only the clicked message is passed, and selected stays 0.
            images.add(this.messages.get(position));//只显示选中的图片
        }

        Intent intent = new Intent(this, LivePrivateChatPhotoActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", selected);
        // The thumbnail's screen position and size go along so the viewer can start from where the
        // picture was shown.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);
        intent.putExtra("width", v.getWidth());
        intent.putExtra("height", v.getHeight());
        startActivity(intent);
        // Turns off the default transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onTextInsertPosition(int position) {
        // Re-renders emotion codes in the whole text and puts the cursor at the given position.
        inputEditText.setText(TextUtil.applyEmotions(context, inputEditText, inputEditText.getText().toString()));
        inputEditText.setSelection(position);
    }

    @Override
    public void onUserSpaceOpen(String id) {
        UserSpaceInfoActivity.start(this, id);
    }

    @Override
    public void onImageSelected(ImageItem photo, boolean isOrigin) {
        //发送图片
        if (photo != null) {
            String imagePath = photo.path;
            // The chosen picture is copied into the signed-in user's cache folder under an md5
            // name, and that copy is what is shown and uploaded.
            String path = AppUtils.getChatMessageCachePath(Md5Util.stringMd5(new Date().toString() + recUserId), loginUserId);
            SecureFileUtils.copyFile(imagePath, path);
            addLocalMessage("[图片]", path, 8, 0);
            uploadAndSendMedia(path, 0, 8, isOrigin ? 1 : 0);
        }
    }

    public boolean isImageRotated(String filePath) {
        // An unreadable file leaves exif null and returns false.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
        }
        int degrees = 0;
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        }
        // Returns true for 90, 180 or 270; a missing or other orientation tag gives false.
        if (degrees == 90 || degrees == 180 || degrees == 270) {
            return true;
        }
        return false;
    }

    /**
     * 选择拍照或相册，并启动
     */
    @Override
    public void onItemSelected(int actionCode) {
        // The camera writes to a cache path named from the md5 of the date text and recipient id;
        // onActivityResult later rebuilds that path from pictureNameNotRename.
        if (actionCode == 22) {
            pictureNameNotRename = Md5Util.stringMd5(new Date().toString() + recUserId);
            AvatarPicker.takePhoto(this, AppUtils.getChatMessageCachePath(pictureNameNotRename, recUserId), UPER_LOADPIC);
        } else if (actionCode == 23) {
            // The gallery result comes back under REQUEST_SELECT_CAMERA and is resolved through
            // its Uri.
            AvatarPicker.pickFromGallery(this, REQUEST_SELECT_CAMERA);
        }
    }
}
