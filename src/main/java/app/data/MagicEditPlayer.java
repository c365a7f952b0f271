/*
 * Plays back a recorded song and runs an edit mode in which a stretch starting 3 seconds before
 * the current position is replayed and re-recorded. Normal playback goes through one KPlayer fed
 * by wavPath/mp3Path; edit mode uses either a KRecPlayer (isRecMode) or a second KPlayer driven
 * together with the CloudSongSession singleton. A background Handler thread runs progressRunnable,
 * which polls the active player, smooths the position and pushes it to the PlayUISurfaceView, the
 * LrcViewManager and the PlayerCallback; for sourceType 0, time-indexed segment tables also drive
 * tone, decibel, pitch and line-score display. Volume, reverb, key and offset values live in
 * static AppUtils fields that the dialogs and callbacks write and every player reads when opened.
 * The usual order is the constructor, the path setters and setPlayController, then startPlayer,
 * with startMagicEdit/stopMagicEdit around each edit and releaseAll last, since player callbacks
 * use the PlayerCallback without a null check.
 */
package app.data;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.Logger;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util.StorageUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.app.hero.ui.LrcViewManager;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.player.PlayUISurfaceView;
import com.welrafen.kplayer.KPlayer;
import com.welrafen.kplayer.KPlayerObs;
import com.welrafen.krecplayer.KRecPlayer;
import com.welrafen.krecplayer.KRecRlayerObs;
import com.welrafen.vocalpitch.NoteInfo;
import com.welrafen.vocalpitch.VocalPitch;

import java.io.IOException;
import java.util.ArrayList;

import model.AwardData;
import app.score.DecibelPoint;
import app.score.ScoreEntry;
import app.score.TimeEntry;

import app.carshop.dialog.RecordCallback;

import app.chorus.download.TextLoader;

import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;

import audio.VocalVolumeController;

import privinix.recordhelp.RecordHelper;
import privinix.recordhelp.RecordVolumeDialog;
import privinix.recordhelp.TimeListener;

import app.exception.SongException;

/**
 * 播放器公共类
 */
public class MagicEditPlayer implements KPlayerObs,ByteCodec,PitchBufferListener,KRecRlayerObs {
	/**
	 * 魔力编辑模式生成文件
	 */
	public static final String magicEditPieceKey = StorageUtil.Paths.Companion.getPath("magic_edit_piece");
	/**
	 * 魔力编辑生成的新文件
	 */
	public static final String magicPieceEditedKey = StorageUtil.Paths.Companion.getPath("magic_piece_edited");
	/**
	 * 耳返魔力编辑的文件
	 */
	public static final String reBackMagicEditPieceKey = StorageUtil.Paths.Companion.getPath("er_back_magic_edit_piece");
	/**
	 * 是不是加载到一半
	 */
	public static boolean isLoadingBreak = false;
	/**音符时间*/
	private long[] pitchTimes;
	/**音符音高*/
	private long[] pitchValues;
	/**音符文字*/
	private String[] lyricTexts;
	/**是否插着耳机*/
	private boolean isHeadSetMode;
	/**
	 * Only read by parseNoteFile, which hands it to the view before showing lyrics; set through
	 * setContext.
	 */
	private Context context;
	private final boolean alwaysPlaying=true;
	/**进度改变监听器*/
	public LrcViewManager progressListener= null;
	private long lastPosition=10;
	/** 是否开始播放 */
	private boolean isStarted = false;
	/** 是否暂停播放 */
	private boolean isPaused = false;
	/** 是否释放 */
	private boolean isReleased = false;
	/**
	 * Paths of the four segment files read by loadSongData: accompanyPath feeds pitchSegments,
	 * recPath feeds volumeSegments, lyricPath feeds toneSegments and notePath feeds
	 * decibelSegments.
	 */
	private String accompanyPath = null;
	private String recPath=null;
	private String lyricPath=null;
	private String notePath = null;
	/**录音的wav路径*/
	private String wavPath = null;
	/**录音的mp3路径*/
	private String mp3Path = null;
	/**mp3副本路径*/
	private String mp3CopyPath = null;
	/**音符信息的链表*/
	private ArrayList<NoteInfo> noteInfos= null;
	/**
	 * Time-ordered segment tables; each lookup scans from the start and stops at the first entry
	 * later than the asked time, so entries must be in ascending time order.
	 */
	private ScoreEntry[] pitchSegments=null;
	private ScoreEntry[] volumeSegments=null;
	private TimeEntry[] toneSegments=null;
	private DecibelPoint[] decibelSegments=null;
	/**
	 * Counts bound every lookup loop; while they stay zero, the lookups return 0 (or -1 for
	 * getSegmentAt).
	 */
	private int pitchSegmentCount=0;
	private int volumeSegmentCount=0;
	private int toneSegmentCount=0;
	private int decibelSegmentCount=0;
	/**最后一个分段*/
	private int lastSegmentIndex=-1;
	/**歌词数据*/
	private LrcParser noteParser=null;
	private PlayUISurfaceView playUISurfaceView=null;
	/**播放状态监听器*/
	private PlayerCallback playStateListener=null;
	/**进度线程是否运行*/
	private boolean isThreadRunning=false;
	/**暂停进度时线程是否在运行*/
	private boolean isViewReturned = false;
	/**进度处理线程的handler*/
	private Handler progressHandler = null;
	/**播放器出错*/
	private boolean isPlayerError = false;
	
	/**
	 * Source kind; only 0 loads segment tables, runs VocalPitch and shows scoring, and loadLyrics
	 * picks its parser by this value.
	 */
	private int sourceType = 0;
	/**录音回放播放器*/
	private KPlayer accompPlayer=null;
	/**强制重新打开*/
	private boolean forceReload = false;
	
	/**
	 * Value 5 enables the RecordHelper panel and the record length display; stopPlayer releases
	 * players unconditionally for 5, 4 and 2.
	 */
	private int playMode = 5;

	/**
	 * 编辑界面，当前调整值 
	 */
	private  int adjustValue = AppUtils.cachedCount;
	/**是否是魔法编辑*/
	private boolean isMagicEditing = false;
	/**是否是魔法编辑过的录音*/
	private boolean isMagicEditedRec = false;
	/**魔法编辑的开始时间*/
	private long startTime = 0;
	/**
	 * Created in startMagicEdit only for sourceType 0, initialised with the note list when an edit
	 * player opens, and released when the edit ends.
	 */
	private VocalPitch vocalPitch = null;
	/**
	 * Second KPlayer used only in non-rec edit mode, opened on mp3CopyPath rather than on the
	 * recording paths.
	 */
	private KPlayer accompPlayerMagic=null;
	/**KRecPlayer，魔力编辑录音播放器*/
	private KRecPlayer recPlayer = null;
	
	/**
	 * Holds the CloudSongSession singleton while a non-rec edit runs; it records the new piece and
	 * is told to pause, resume and skip alongside accompPlayerMagic.
	 */
	private CloudSongSession magicEditHelper = null;
	/**歌曲持续时间*/
	private long totalDuration = 0;

	/**
	 * Passed to the RecordHelper and flipped by the adjust dialog's monitor switch, which also
	 * stores it as a preference.
	 */
	private boolean isEarphoneOn = false;
	private Activity activity = null;
	/**
	 * Exists only when playMode is 5; showEditPanel falls back to it when isRecPlayerReady is
	 * false.
	 */
	private RecordHelper editHelper = null;
	/**
	 * Receives skip progress: directly from skipTo, once per rec-mode skip from
	 * onKRecPlayerStatusChanged, and through the session's timeListener in non-rec edits.
	 */
	public TimeListener editCallback = null;
	/**是否使用KRecPlayer进行魔力编辑*/
	private boolean isRecMode = false;
	/**魔法编辑返回时刷新播放器状态*/
	private int reloadState = 0;
	/**预设播放*/
	private int pendingPlayState = 0;
	/**预设播放位置*/
	private int pendingSeekPosition = 0;
	
	/**
	 * Set by startMagicEdit and used as the ear-return switch for recPlayer.
	 */
	private boolean isSupportMagicEdit = false;
	
	/**
	 * A rec-mode skip stores its time here with isSkipping set; the next KRecPlayer status 2
	 * reports it through editCallback and clears both.
	 */
	private int skipAccompanyPosition = 0;
	
	private boolean isSkipping = false;
	
	/**
	 * True when the constructor's extraMode is 5; it makes startPlayer pause at once, lets
	 * getLyricStartTime return the parsed lyric start and stops onOpened from posting its
	 * start-time display.
	 */
	private boolean isSupportCustomSeek = false;
	
	private PlayUIListener playUIListener = null;
	
	/**
	 * Built lazily by showAdjustDialog and released when an edit stops or a special mode is
	 * confirmed, so the next show rebuilds it.
	 */
	private RecordVolumeDialog adjustDialog = null;

    /**
     * Smoothing state shared by both branches of progressRunnable; startMagicEdit and
     * stopMagicEdit reset smoothedPosition and positionOffset so a new mode does not inherit the
     * old extrapolation.
     */
    private long smoothedPosition = 0; // 保存上次平滑后的位移
    private int positionOffset = 0;
    private int lastRawPosition = 0;

	/**
	 * Chooses the adjust dialog over the RecordHelper panel in showEditPanel; set when an edit
	 * player opens with the vocal effect ready or when a KRecPlayer is created, and cleared on
	 * stopMagicEdit.
	 */
	private boolean isRecPlayerReady = false;

	public MagicEditPlayer(PlayUISurfaceView playUISurfaceView,int playMode,int sourceSung,boolean hasBottom,boolean hasAd,int extraMode,int extraValue,boolean isHeadSet,Activity activity)throws SongException{
		// Configures and shows the view first, then builds the edit helper and the progress
		// thread, and finally shows state 1, the same state pausePlayback sets.
		this.isPlayerError=false;
		this.forceReload=false;
		this.playMode=playMode;
		this.sourceType=sourceSung;
		this.activity = activity;
		this.isEarphoneOn = isHeadSet;
		this.playUISurfaceView=playUISurfaceView;
		// Only extraMode 5 turns on custom seek behaviour.
		this.isSupportCustomSeek = (extraMode == 5) ? true : false; 
		playUISurfaceView.configure(playMode, sourceSung, hasBottom, hasAd, extraMode, extraValue, "");
		setViewVisible(playMode);
		initEditHelper();
		initHandler();
		setPlayState(1);
	}
	/**清除音符数据*/
	private void clearNoteData(){
		pitchTimes = null;
		pitchValues = null;
	}
	/**获得音符信息，没有则新建*/
	private ArrayList<NoteInfo> getNoteInfos(){
		// Built once and cached; later calls return the same list even if the note arrays change.
		if(noteInfos!=null)
			return noteInfos;
		noteInfos = new ArrayList<NoteInfo>();
		// Pairs each time with its pitch, narrowing the pitch to a byte; parseNoteFile allocates
		// both arrays with the same length, so the shared index stays in range.
		if(pitchTimes!=null && pitchValues!=null){
			if(pitchTimes.length>0 && pitchValues.length>0){
				for(int i=0; i < pitchTimes.length; i++){
					noteInfos.add(new NoteInfo(pitchTimes[i], (byte)pitchValues[i]));
				}
				return noteInfos;
			}
		}
		// With no note data, a single note at time 0 with value 0 is returned so VocalPitch always
		// gets a non-empty list.
		noteInfos.add(new NoteInfo(0, (byte)0));
		return noteInfos;
	}


	/**获得时间点上的分贝*/
	private int getDecibelAt(int time){
		// Step lookup: returns the decibel of the last segment starting at or before time, or 0
		// before the first one. With segment times 0, 1000 and 2000, time 1500 matches the range
		// [1000, 2000) and takes the second entry, while time 2500 reaches the last entry and
		// takes it.
		int val=0;	
		for(int i=0;i<decibelSegmentCount;i++){
			if(time<decibelSegments[i].getTime()){
				break;
			}
			if (i == decibelSegmentCount - 1){
				val = decibelSegments[i].getDecibel();
				break;
			}else if(time>=decibelSegments[i].getTime()&& time<decibelSegments[i+1].getTime()){
				val = decibelSegments[i].getDecibel();
				break;
			}
		}
		return val;
	}

	/**获得时间点上的曲调*/
	private short getToneAt(int time){
		// Same step lookup as getDecibelAt, over the tone table.
		short val=0;	
		for(int i=0;i<toneSegmentCount;i++){
			if(time<toneSegments[i].getTime()){
				break;
			}
			if (i == toneSegmentCount - 1){
				val = toneSegments[toneSegmentCount - 1].getTone();
				break;
			}else if(time>=toneSegments[i].getTime()&& time<toneSegments[i+1].getTime()){
				val = toneSegments[i].getTone();
				break;
			}
		}
		return val;
	}

	/**获得系统音量比例*/
	private float getSystemVolume(){
		// Current music-stream volume as a fraction of its maximum, for example 7 of 15 gives
		// about 0.47; openRecPlayer hands it to the KRecPlayer.
		AudioManager audioManager = (AudioManager)HeroApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f / maxVolume;
	}

	/**获得时间点上的音高*/
	private int getPitchAt(int time){
		// Same step lookup as getDecibelAt, over the pitch table.
		int val=0;	
		for(int i=0;i<pitchSegmentCount;i++){
			if(time<pitchSegments[i].getTime()){
				break;
			}
			if (i == pitchSegmentCount - 1){
				val = pitchSegments[i].getValue();
				break;
			}else if(time>=pitchSegments[i].getTime()&& time<pitchSegments[i+1].getTime()){
				val = pitchSegments[i].getValue();
				break;
			}
		}
		return val;
	}
	/**获取新进入的分段，没有变化返回-1*/
	private int getSegmentAt(int time){
		// Reports a segment only when the position enters a new one: the segment's value is
		// returned the first time its index differs from lastSegmentIndex, and -1 on every later
		// call inside the same segment. setSongDataPaths resets lastSegmentIndex so a new take
		// reports its first segment again.
		int val=-1;
		for(int i=0;i<volumeSegmentCount;i++){
			if(time<volumeSegments[i].getTime()){
				break;
			}
			if (i == volumeSegmentCount - 1){
				if(lastSegmentIndex != (volumeSegmentCount-1)){
					lastSegmentIndex = i;
					val = volumeSegments[i].getValue();
				}
				break;
			}else if(time>=volumeSegments[i].getTime()&& time<volumeSegments[i+1].getTime()){
				if (lastSegmentIndex != i) {
					lastSegmentIndex = i;
					val = volumeSegments[i].getValue();
				}
				break;
			}
		}
		return val;
	}
	
	private void openMagicPlayer() throws IllegalArgumentException,
			IllegalStateException, IOException {
		// The edit starts 3 seconds before the main player's position and is clamped at 0:
		// position 10000 opens at 7000, position 2000 opens at 0.
		long tempStartTime = 0;
		if (accompPlayer != null) {
			// 从当前位置前3秒开始编辑
			tempStartTime = accompPlayer.getCurPos() - 3000;
		}
		accompPlayerMagic.openFrom(mp3CopyPath,(tempStartTime>0?tempStartTime:0));
		accompPlayerMagic.setAccompanyVolume(AppUtils.dampingRatio);
		accompPlayerMagic.setVolume(AppUtils.boostRatio);
		accompPlayerMagic.setReverbGain(AppUtils.minAlpha);
		accompPlayerMagic.setKey(AppUtils.notifyVibrateSetting);
		// The start time is read back from the player rather than taken from the requested value,
		// and the view marks the edit from it.
		startTime = accompPlayerMagic.getStartTime();
		playUISurfaceView.setMagicEditStartTime(startTime);
		Logger.getInstance().debugLog("init magicPlayer acc:"
				+ AppUtils.dampingRatio + ",rec:" + AppUtils.boostRatio
				+ ",magic:" + AppUtils.minAlpha + ",isHeadSet:"
				+ AppUtils.isLayoutBound + ",tempStartTime:" + tempStartTime
				+ " , 最大人声:" + AppUtils.zoomMax);

		// Notes are measured from the edit's start time; vocalPitch must already exist here for
		// sourceType 0, which startMagicEdit arranges.
		if (sourceType == 0) {
			vocalPitch.init(getNoteInfos(), startTime);
		}
		if (VocalVolumeController.Companion.getInstance().isEffectReady()) {
			isRecPlayerReady = true;
		}
	}
	
    private void openRecPlayer() {
       // Created and registered as listener once; later calls reuse it and only reopen.
       if (recPlayer == null) {
            recPlayer = new KRecPlayer();
            recPlayer.setListener(this);
    		isRecPlayerReady = true;
    		recPlayer.setOnErBack(isSupportMagicEdit);
    		Logger.kLog("初始化耳返魔力编辑 smSupport"+isSupportMagicEdit);
        }
        // The previous ear-return piece is deleted before a new open writes it again.
        DataCache.instance.deleteFile(reBackMagicEditPieceKey);
        float sTime = 0;
        // KRecPlayer takes seconds: position 10000 becomes 7000 ms and then 7.0 s; a result at or
        // below 0 is left in milliseconds but replaced by 0 in the open call.
        if(accompPlayer != null) {
        	sTime = accompPlayer.getCurPos() - 3000;
        	if(sTime > 0) {
        		sTime = sTime * 1.0f / 1000;
        	}
        }
        
        recPlayer.setSysVolume(getSystemVolume());
        Logger.getInstance().debugLog("mp3Path "+mp3CopyPath+" \r\n wavPath" + wavPath);
        recPlayer.open(mp3CopyPath, reBackMagicEditPieceKey,magicEditPieceKey,sTime > 0 ? sTime : 0);
        recPlayer.setAccompVolume(AppUtils.dampingRatio);
        recPlayer.setRecordVolume(AppUtils.boostRatio);
        recPlayer.setReverbGain(AppUtils.minAlpha);
        recPlayer.setKey(AppUtils.notifyVibrateSetting);
        
        // KRecPlayer reports seconds, so the start time is scaled back to milliseconds for the
        // view and VocalPitch.
        startTime = (long) (recPlayer.getPostion() * 1000);
        playUISurfaceView.setMagicEditStartTime(startTime);
        if(sourceType == 0) {
        	if(vocalPitch != null) {
        		vocalPitch.init(getNoteInfos(), startTime);
        	}
        }
    	Logger.getInstance().debugLog("magicEditStartTime "+ startTime);
    }
	
	private void initEditHelper(){
		if(this.playMode == 5){
			if(editHelper == null) {
				editHelper = new RecordHelper(activity);
			}
			editHelper.setListener(this);			
			editHelper.setEarphoneOn(isEarphoneOn);			
		}
	}
	
	private void openPlayer() throws Exception{
		// Reuses an existing KPlayer; only the open call and the volume settings are repeated.
		isPlayerError = false;
		if(accompPlayer== null){
			accompPlayer= new KPlayer(this);
		}
		adjustValue = AppUtils.cachedCount;
		Logger.kLog("ytb--->>> initPlayer--tempCurrAdjust:"+adjustValue);
		// A user offset that differs from AppUtils.pageOffset opens with a shift of 20 ms per
		// step, for example 3 steps give 60 ms.
		if(adjustValue != AppUtils.pageOffset){
			accompPlayer.openReverb(wavPath, mp3Path,adjustValue *20L);
		}
		else{
			// Every remaining branch makes the same choice: openReverb with zero offset when
			// mp3Path is set, a plain open of wavPath otherwise; forceReload is cleared only on
			// the branch where AppUtils.isLayoutBound is false.
			if (AppUtils.isLayoutBound) {
				if (mp3Path != null) {
					accompPlayer.openReverb(wavPath, mp3Path, 0);
				} else {
					accompPlayer.open(wavPath);
				}
			} else {
				if (forceReload) {
					if (mp3Path != null) {
						accompPlayer.openReverb(wavPath, mp3Path, 0);
					} else {
						accompPlayer.open(wavPath);
					}
				} else {
					if (wavPath.contains("_mp3")) {
						if (mp3Path != null) {
							accompPlayer.openReverb(wavPath, mp3Path,0);
						} else {
							accompPlayer.open(wavPath);
						}
					} else {
						if (mp3Path != null) {
							accompPlayer.openReverb(wavPath, mp3Path,0);
						} else {
							accompPlayer.open(wavPath);
						}
					}
				}
				forceReload = false;
			}
		}
		accompPlayer.setAccompanyVolume(AppUtils.dampingRatio);
		float boostRatio = AppUtils.boostRatio;
		// With the vocal effect ready, the recording volume sent to this player is multiplied by
		// 2.05, so 0.5 becomes 1.025; onRecVolChange applies the same factor, while the edit
		// players get the unscaled value.
		if (VocalVolumeController.Companion.getInstance().isEffectReady()) {
			float volume = boostRatio;
			boostRatio = volume * 2.05f;
		}
		accompPlayer.setVolume(boostRatio);
		accompPlayer.setReverbGain(AppUtils.minAlpha);
		accompPlayer.setKey(AppUtils.notifyVibrateSetting);
		Logger.getInstance().debugLog("*******************init kplayer acc:"+AppUtils.dampingRatio+",rec:"+AppUtils.boostRatio+",magic:"+AppUtils.minAlpha+",isHeadSet:"+AppUtils.isLayoutBound+" , 最大人声:"+AppUtils.zoomMax);
	}
	
	private void initHandler() {
		// progressRunnable and resumeRunnable run on this looper, not on the UI thread; releaseAll
		// quits it.
		HandlerThread localHandlerThread = new HandlerThread("myThread");
		localHandlerThread.start();
		this.progressHandler = new Handler(localHandlerThread.getLooper());
	}

	/**显示参数页面*/
	private void showAdjustDialog() {
		if (adjustDialog == null) {
			// The dialog's changes go only to recPlayer and the shared AppUtils fields; the main
			// player is not touched here.
			adjustDialog = new RecordVolumeDialog((PlayActivity) activity, new RecordCallback() {

				@Override
				public void onValueChanged(int value, int type) {
					// With no KRecPlayer the change is dropped before it reaches the shared
					// fields.
					if (recPlayer == null)
						return;

					if (type == 1) {
						// Slider values are percentages: 75 becomes 0.75.
						float happyVolume = (float) (value * 1.0 / 100);
						recPlayer.setAccompVolume(happyVolume);
						AppUtils.dampingRatio = happyVolume;
					} else if (type == 2) {
						float humanVolume = (float) (value * 1.0 / 100);
						recPlayer.setRecordVolume(humanVolume);
						VocalVolumeController.Companion controller = VocalVolumeController.Companion;
						if (controller.getInstance().isEffectReady()) {
							controller.setVolume(humanVolume);
						}
						AppUtils.boostRatio = humanVolume;
					} else if (type == 3) {
						float secretVolume = (float) (value * 1.0 / 100);
						recPlayer.setReverbGain(secretVolume);
						AppUtils.minAlpha = secretVolume;
					} else if (type == 4) {
						// The key slider is centred on 5: slider 7 gives key +2, slider 3 gives
						// key -2.
						int key = value - 5;
						recPlayer.setKey(key);
						AppUtils.notifyVibrateSetting = key;
					}
					playUISurfaceView.setRightBtnState(2);
					playUISurfaceView.setControlsHidden(true);
					if (!isThreadRunning && playUISurfaceView != null) {
						playUISurfaceView.showTime();
					}
				}

				@Override
				public void onMonitorChanged(int state) {
					// State 1 turns monitoring on; the choice is saved as 1 or 0 and pushed to the
					// vocal effect and to recPlayer's ear-return.
					if (state == 1) {
						MagicEditPlayer.this.isEarphoneOn = true;
						Prefs.putInt("KURO_OK_ERPHONE_SET1", 1);
					} else {
						MagicEditPlayer.this.isEarphoneOn = false;
						Prefs.putInt("KURO_OK_ERPHONE_SET1", 0);
					}

					VocalVolumeController.Companion controller = VocalVolumeController.Companion;
					if (controller.getInstance().isEffectReady()) {
						controller.getInstance().setEnabled(state == 1);
						if (state == 1) {
							controller.setVolume(AppUtils.boostRatio);
						}
					}

					if (recPlayer != null) {
						recPlayer.setOnErBack(MagicEditPlayer.this.isEarphoneOn);
						Logger.kLog("   \u52a8\u6001\u6539\u53d8dialog==                  isHandSet"+MagicEditPlayer.this.isEarphoneOn);
					}
				}

				@Override
				public void onSpecialModeRequested(final int mode) {
					if (playUIListener != null) {
						playUIListener.onDialogShown();
					}
					// Switching the special mode needs a restart: confirming (which == 1) drops
					// the dialog, switches the vocal controller and asks playUIListener to restart
					// singing, while any other answer only refreshes the dialog.
					ConfirmDialog cd = new ConfirmDialog(activity, new DialogClickListener() {

						@Override
						public void onClick(int which) {
							if (which == 1) {
								if (MagicEditPlayer.this.adjustDialog != null) {
									MagicEditPlayer.this.adjustDialog.release();
									MagicEditPlayer.this.adjustDialog = null;
								}
								if (mode == 1) {
									VocalVolumeController.Companion.getInstance().enable();
								} else {
									VocalVolumeController.Companion.getInstance().disable();
								}
								if (playUIListener != null) {
									playUIListener.onRestartSing();
								}
							} else {
								if (MagicEditPlayer.this.adjustDialog != null) {
									MagicEditPlayer.this.adjustDialog.refreshHuaweiUi();
								}
								if (playUIListener != null) {
									playUIListener.onDialogCancelled();
								}
							}
						}
					});
					cd.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_warm_prompt));
					// Only modes 1 and 0 set a message; other values leave it unset.
					if (mode == 1) {
						cd.setMessage("开启华为专享模式，将重新开始演唱");
					} else if (mode == 0) {
						cd.setMessage("关闭华为专享模式，将会重新开始演唱");
					}
					cd.setButtons("确定", "取消");
					cd.setCancelable(false);
					cd.show();
				}

				@Override
				public void onSettingsSaved() {
				}
			});
		}
		
		adjustDialog.setHeadsetConnected(isHeadSetMode);
		
		// The sliders start from recPlayer's live settings when one exists, else from the shared
		// AppUtils fields.
		if(recPlayer != null) {
			float accVolume = recPlayer.getAccompVolume();
			float humVolume = recPlayer.getRecordVolume();
			float otherVolume = recPlayer.getReverbGain();
			int voice = recPlayer.getKey();
			Logger.getInstance().debugLog("adjustDialog 伴奏：" + accVolume + "，人声：" + humVolume + "，美音：" + otherVolume + "，音调：" + voice+",人声移动"+AppUtils.cachedCount);
			adjustDialog.setVolumes(accVolume, humVolume, otherVolume, voice);
		} else {
			adjustDialog.setVolumes(AppUtils.dampingRatio, AppUtils.boostRatio, AppUtils.minAlpha, AppUtils.notifyVibrateSetting);
		}
		
		adjustDialog.show();
	}
	
	private void startProgressThread() {
		// progressRunnable re-posts itself while isThreadRunning is true, so this one post starts
		// a continuous loop.
		if(progressHandler == null || progressRunnable == null) {
			return;
		}
		isThreadRunning = true;
		progressHandler.post(progressRunnable);
		if(playUISurfaceView != null) {
			playUISurfaceView.setIsThreadRunning(isThreadRunning);
		}
	}
	
	private void stopProgressThread() {
		// The flag is cleared before removing callbacks so a pass already running does not post
		// itself again.
		isThreadRunning = false;
		if(progressHandler != null 
				&& progressRunnable != null) {
			progressHandler.removeCallbacks(progressRunnable);
		}
		if(playUISurfaceView != null) {
			playUISurfaceView.setIsThreadRunning(isThreadRunning);
		}
	}
	
	private void prepareMagicPlayer(){
		// Returns early only on an empty path; a null path still goes on to the open attempt.
		if(mp3CopyPath != null
				&& mp3CopyPath.length() <= 0) {
			return;
		}
		try {			
			openMagicPlayer();
			
		} catch (Exception e) {
			e.printStackTrace();	
			// If opening fails and the copy lacks a .mp3 suffix, the file is renamed with that
			// suffix and opened once more; a second failure is only logged.
			try {
				if(mp3CopyPath != null) {
					if(!mp3CopyPath.endsWith(".mp3")) {
						DataCache.instance.moveFile(mp3CopyPath, mp3CopyPath + ".mp3");
						mp3CopyPath += ".mp3";
						openMagicPlayer();
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}
	private void prepareRecPlayer(){
		// Same rule as prepareMagicPlayer, retrying after adding a .wav suffix.
		if(wavPath != null
				&& wavPath.length() <= 0) {
			return;
		}
		try {
			openPlayer();
		} catch (Exception e) {
			e.printStackTrace();	
			try {
				if(wavPath != null) {
					if(!wavPath.endsWith(".wav")) {
						DataCache.instance.moveFile(wavPath, wavPath + ".wav");
						wavPath += ".wav";
						openPlayer();
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}
	
	private void loadSongData() {
		// Segment tables apply only to sourceType 0.
		if(sourceType != 0) {
			return;
		}
		pitchSegments = SecureFileUtils.readREntries(accompanyPath, false);
		volumeSegments = SecureFileUtils.readREntries(recPath, true);
		toneSegments = SecureFileUtils.readVEntries(lyricPath);
		decibelSegments = SecureFileUtils.readUEntries(notePath);
		
		if (pitchSegments != null) {
			pitchSegmentCount = pitchSegments.length;
			if (null != playUISurfaceView) {
                // The last pitch segment's value sets the view's pitch range.
                if (pitchSegments.length > 0) {
                    int range = pitchSegments[pitchSegments.length - 1].getValue();
                    playUISurfaceView.setPitchRange(range);
                }
            }
		}
		if (volumeSegments != null) {
			volumeSegmentCount = volumeSegments.length;
		}
		if (toneSegments != null) {
			toneSegmentCount = toneSegments.length;
		}
		if (decibelSegments != null) {
			decibelSegmentCount = decibelSegments.length;
		}
	}
	/**
	 * 解析歌曲笔记文件，生成pitchTimes，pitchValues，noteParser，lyricTexts
	 */
	private void parseNoteFile(String notePath) throws Exception {
		// The parameter shadows the notePath field; loadLyrics passes its lyricPath here.
		if(notePath != null
				&& notePath.length() <= 0) {
			return;
		}
		// Tries GB2312, then GB18030, then UTF-8, stopping at the first that yields non-empty
		// text; if all are empty nothing is shown.
		String data = DataCache.instance.readLrcText(notePath, "GB2312");
		if(data== null||data.isEmpty()){
			data = DataCache.instance.readLrcText(notePath, "GB18030");
		}
		if(data== null||data.isEmpty()){
			data = DataCache.instance.readLrcText(notePath, "UTF-8");
		}
		if(data== null||data.isEmpty()){
			return;
		}
		noteParser = new LrcParser();
		noteParser.parse(data,0);
		
		LyricLine[] setenceList = noteParser.getLines();
		
		// Per-line pitches, times and words are flattened into parallel arrays: lines with 3 and 2
		// pitches give arrays of 5, with the second line copied from offset 3. The copies assume
		// each line's times and words are no longer than its pitches.
		int totalNumber = 0;
		if(setenceList != null) {
			for(int i = 0; i < setenceList.length; i++) {
				if(setenceList[i].pitches != null) {
					totalNumber += setenceList[i].pitches.length;
				}
			}
		}
		pitchTimes = new long[totalNumber];
		pitchValues = new long[totalNumber];
		lyricTexts = new String[totalNumber];
		if(setenceList != null) {

			int startPos = 0;
			for(int i = 0; i < setenceList.length; i++) {
				if(setenceList[i].pitches != null) {
					System.arraycopy(setenceList[i].pitches, 0, pitchValues, startPos, setenceList[i].pitches.length);
					System.arraycopy(setenceList[i].times, 0, pitchTimes, startPos, setenceList[i].times.length);
					System.arraycopy(setenceList[i].words, 0, lyricTexts, startPos, setenceList[i].words.length);
					startPos += setenceList[i].pitches.length;
				}
			}
		}
		// Both arrays were allocated just above, so the lyrics are always shown once the text
		// parsed.
		if(pitchTimes != null && pitchValues != null){
			if(context != null && playUISurfaceView != null) {
                playUISurfaceView.setContext(context);
            }
			playUISurfaceView.showLyrics(noteParser, null,
					pitchTimes, pitchValues, lyricTexts, false);
		}
		if(progressListener!=null)
			progressListener.postShowLrc(noteParser, null);
	}
	
	/**
	 * 更新控件显示（分贝，曲调，分段，音高）
	 **/
	private void updateMagicDisplay(int postion){
		// Drives scoring display from the segment tables during normal playback; progressRunnable
		// calls it with the smoothed position.
		if(!isStarted){
			return;
		}
		if (sourceType == 0) {
			short[] tone = new short[1];
			tone[0] = getToneAt(postion);
			int decibel = getDecibelAt(postion);
			int curVolumeSegmentIndex = getSegmentAt(postion);
			int pitch = getPitchAt(postion);
			// A segment value is reported only when getSegmentAt sees a new segment, so each line
			// score fires once.
			if(curVolumeSegmentIndex >= 0 ) {
				playStateListener.onLineScore(curVolumeSegmentIndex);
				playUISurfaceView.setSegmentIndex(curVolumeSegmentIndex);
			}
			playUISurfaceView.setRecordTone(tone[0]);
			playUISurfaceView.setDecibel(decibel);
			playUISurfaceView.setPitch(pitch);
		}
	}
	
	/**
	 * 播放
	 * */
    public void play() {
    	 
		// pendingPlayState 1 means seek asked for playback before any player existed; the playing
		// state is then left for onOpened, which seeks and pauses.
		if (pendingPlayState == 0) {
			isPaused = false;
			setPlayState(2);
	        this.playUISurfaceView.setIsPlaying(true);
    	} 
		
		// While editing, only the edit player resumes, and the session is told the position so it
		// can resume recording there.
		if (this.isMagicEditing) {
			if(this.isRecMode) {
				if(recPlayer != null) {
					recPlayer.play();
				}
			}else {
				if(accompPlayerMagic != null) {
					accompPlayerMagic.play();
				}
				if (this.magicEditHelper != null && accompPlayerMagic != null) {
					long curPos = accompPlayerMagic.getCurPos();
					magicEditHelper.resumeAt((int) curPos);
				}
			}
		} else {
			// After an edit, the main player is destroyed and reopened on the recording;
			// reloadState 1 makes onOpened seek to the pending position or to the edit start.
			if (isMagicEditedRec) {
				isMagicEditedRec = false;
				if (accompPlayer != null) {
					accompPlayer.setListener(null);
					accompPlayer.close();
					accompPlayer.release();
					accompPlayer = null;
				}
				Logger.getInstance().debugLog("reStartPlayer tryMagicEditedRec 销毁播放器");
				try {
					reloadState = 1;
					openPlayer();
				} catch (Exception ex) {
					onOpenPlayerFailed(ex);
					return;
				}
				if (playUISurfaceView != null)
					playUISurfaceView.seekTo((int) startTime);
				
				Logger.getInstance().debugLog(
						"wavPath1: " + wavPath + " mp3Path1: " + mp3Path);
			} else {
				// The first play opens the player; later plays resume the existing one.
				if (accompPlayer == null) {
					try {
						openPlayer();
					} catch (Exception ex) {
						onOpenPlayerFailed(ex);
						return;
					}
				} else {
					accompPlayer.play();
				}
			}
		}
		// Polling starts even on the paths above that only resumed a player.
		startProgressThread();
	}
    
    public void dismissEditHelper() {
    	if(editHelper != null) {
    		editHelper.hide();
    	}    	
    }
    
    /**
    * 显示进度
    * */
    public void showProgress(int timeLen) {
		if(playUISurfaceView != null) {
			playUISurfaceView.seekTo(timeLen);
		}
		
		if(progressListener != null)
			progressListener.postUpdateMulLrc(timeLen);
    }
    
    /**
	 * 回到开头
	 * */
    public void seekToStart() {
    	if(accompPlayer != null) {
    		accompPlayer.seek(0);
    		if(playUISurfaceView != null) {
    			playUISurfaceView.seekTo(0);
    			playUISurfaceView.setPlayingTime(0);
    			playUISurfaceView.setProgressTime(0);
    		}
    		if(progressListener != null)
    			progressListener.postUpdateMulLrc(0);
    	}
    }
	
	public void seek(final int pos) {
		// After an edit the target is kept so the reload in onOpened lands there.
		if(accompPlayer != null) {
			if(isMagicEditedRec) {
				pendingSeekPosition = pos;
			}
			long oldPos = getPlayerPosition();
			accompPlayer.seek(pos);
			// A backward seek updates the view after 500 ms; a forward seek updates it at once.
			if(pos < oldPos) {
				playUISurfaceView.postDelayed(() -> seekView(pos), 500);
			} else {				
				playUISurfaceView.seekTo(pos);
			}
		} else {
			// With no player yet, the first seek opens one through play and marks the request
			// pending; further seeks before it opens only move the target.
			if(pendingPlayState == 0) {
				pendingPlayState = 1;
				pendingSeekPosition = pos;
				play();
			} else {				
				pendingSeekPosition = pos;
			}
		}
	}

	public void setButtonPlayState(int playStateTemp)
			throws SongException {
		forceReload = false;
		playUISurfaceView.setButtonPlayState(playStateTemp);
		playUISurfaceView.showTime();
	}
	
	public void clear() {
		// Releases every player, the session, the parser and the note arrays, and deletes the mp3
		// copy, but keeps the handler thread; only releaseAll ends that.
		Logger.getInstance().debugLog("******************recordPlayer clear");
		stopProgressThread();
		
		pitchTimes = null;
		pitchValues = null;
		if (noteParser != null) {
			noteParser.release();
			noteParser = null;
		}
		if(accompPlayer != null) {
			// Detaching the listener first keeps the teardown of this player from calling back
			// into this object.
			accompPlayer.setListener(null);
			accompPlayer.close();
			accompPlayer.release();
			accompPlayer = null;
		}
		if(this.magicEditHelper != null){
			magicEditHelper.release();
			magicEditHelper = null;
		}
		if(accompPlayerMagic != null) {
			accompPlayerMagic.setListener(null);
			accompPlayerMagic.close();
			accompPlayerMagic.release();
			accompPlayerMagic = null;
		}
		
		if(recPlayer != null) {
			recPlayer.setListener(null);
			recPlayer.close();
			recPlayer.release();
			recPlayer = null;
		}
		
		if(vocalPitch != null) {
			vocalPitch.release();
			vocalPitch = null;
		}
		
		if(mp3CopyPath != null) {
			DataCache.instance.deleteFile(mp3CopyPath);
		}
		Logger.getInstance().debugLog("clear 销毁播放器");
		AppUtils.runGc();
		
	}
	
	public void setHeadSetMode(boolean isHandSet) {		
        this.isHeadSetMode = isHandSet;
        // Ear-return ends up on only when a headset is in and the edit supports it: headset in
        // with support gives true, headset out or no support gives false.
        if(adjustDialog != null) {
        	adjustDialog.setHeadsetConnected(isHeadSetMode);
        }
        
        if(this.recPlayer != null){
        	
        	if((!isHandSet)&& isSupportMagicEdit){
        		
        		this.recPlayer.setOnErBack(false);
        	}else{
        		
        		recPlayer.setOnErBack(isSupportMagicEdit); 
        	}
        	
        }
    }

	public void updateMagicEditView() {
		if(playUISurfaceView != null) {
			playUISurfaceView.updateMagicEditView();
		}
    }

	public void setPlaying(boolean playing) {
		isPaused = !playing;
		if(playUISurfaceView != null) {
			playUISurfaceView.setIsPlaying(playing);
		}
	}
	
	public void setSupportMagicEdit(boolean isSupport_s) {
		if(playUISurfaceView != null) {
			playUISurfaceView.setIsSupportMagicEdit(isSupport_s);
		}
	}
	
	public void restoreControls() {
		playUISurfaceView.restoreControls();
		if (!isThreadRunning && playUISurfaceView != null) {
			playUISurfaceView.showTime();
		}
	}
	
	public boolean isMagicEditing() {
		return isMagicEditing;
	}
	
	public long getMagicPosition() {
		// The KPlayer edit player wins when both exist; KRecPlayer seconds are scaled to
		// milliseconds.
		if(accompPlayerMagic != null) {
			return accompPlayerMagic.getCurPos();
		} 
		
		if(recPlayer != null) {
			return (long)(recPlayer.getPostion() * 1000);
		}
		return 0;
	}
	
	public void setMagicEditState(int state) {
		// Only state 1 clears isMagicEditing; every other value sets it and tells the edit helper.
		if(state == 1) {
			isMagicEditing = false;		
		}else {
			isMagicEditing = true;	
			if(editHelper != null) {
				editHelper.setMagicEditing(true);
			}
		}
		playUISurfaceView.setMagicEditState(state);
	}
	
	public long getPlayerPosition() {
		if(accompPlayer != null) {
			return accompPlayer.getCurPos();
		}
		return 0;
	}
	
	public void updateEditHelperValues() {
		if(editHelper != null) {
			editHelper.setValues(AppUtils.dampingRatio, AppUtils.boostRatio, 
					AppUtils.minAlpha, AppUtils.notifyVibrateSetting, 
					AppUtils.cachedCount);				
		}
	}
	
	public long getDuration() {
		if(accompPlayer != null) {
			return accompPlayer.getDuration();
		}
		return 0;
	}
	
	public void setPlayState(int state) {
		// While editing, state 2 is shown as state 3.
		if(isMagicEditing) {
			if(state == 2) {
				state = 3;
			}
		}
		if(playUISurfaceView != null) {
			playUISurfaceView.setPlayState(state);
		}
	}
	
	public long getLyricStartTime() {
		if(isSupportCustomSeek){
			if(noteParser != null) {
				return noteParser.getStartTime();
			}
		}
		return 0;
	}
	
	public long getStartTime(boolean addTime) {
		// With a user offset, the start moves back 20 ms per step and is clamped at 0: start 5000
		// with 10 steps gives 4800, start 100 with 10 steps gives 0.
		long time = startTime;
        if (addTime && adjustValue != AppUtils.pageOffset) {
        	time = time - (adjustValue * 20);
        }
        if(time < 0) {
        	return 0;
        } else {
            return time;
        }
	}
	
	public void setAward(AwardData awardGot) {
		if(playMode == 5 && awardGot != null) {
			playUISurfaceView.setRecTimelen(awardGot.recTimeLen);
		}
	}
	
	/**
	 * 设置分段数据文件路径
	 */
	public void setSongDataPaths(String accompanyPath, String recPath, String lyricPath, String notePath) {
		// 每次重新演唱，重置分段索引
		this.lastSegmentIndex = -1;
		this.accompanyPath = accompanyPath;
		this.recPath = recPath;
		this.lyricPath = lyricPath;
		this.notePath = notePath;
	}
	
	
	public void setRecordPaths(String wavPath,String mp3Path){
		this.wavPath=wavPath;
		this.mp3Path=mp3Path;
		// This form clears the mp3 copy, so an edit started afterwards has no copy to open.
		this.mp3CopyPath=null;
		Logger.getInstance().debugLog("设置  mp3Path "+mp3Path +" \r\n"  + "mp3CopyPath " +mp3CopyPath+" \r\n wavPath" + wavPath);
	}
	public void setRecordPaths(String wavPath,String mp3Path,String mp3Copy){
		this.wavPath=wavPath;
		this.mp3Path=mp3Path;
		this.mp3CopyPath=mp3Copy;
		Logger.getInstance().debugLog("设置  mp3Path "+mp3Path +" \r\n"  + "mp3CopyPath " +mp3CopyPath+" \r\n wavPath" + wavPath);
	}

	/**
	 * 显示调音面板
	 **/
	public void showEditPanel() {
		// The adjust dialog is used once an edit player is ready; otherwise the RecordHelper panel
		// shows the current shared values.
		if (isRecPlayerReady) {
			showAdjustDialog();
		} else if (editHelper != null) {		
			updateEditHelperValues();
			editHelper.show();		
		}
	}
	
	/**显示手势*/
	public void showEditHint() throws SongException{
		playUISurfaceView.showSlideHint();
	}
	/**加载歌词*/
	public void loadLyrics(String lyricPath,
                   int canRollLyric, String lyricData2) {
		// canRollLyric 3 reads the lyric text through TextLoader from lyricData2; any other value
		// reads the file at lyricPath. In both, sourceType 3 shows plain text, 2 and 5 parse and
		// also feed progressListener, 1 parses without feeding it, and anything else shows
		// nothing, except that 0 and 6 go to parseNoteFile on the file branch.
		if (canRollLyric == 3) {
			if (sourceType == 3) {
				playUISurfaceView.showLyrics(null, TextLoader.getInstance()
								.readText(lyricData2), null, null,
						null, false);

				if (progressListener != null)
					progressListener.postShowLrc(null,
							TextLoader.getInstance().readText(lyricData2));
			} else if (sourceType == 2 || sourceType == 5) {
				noteParser = new LrcParser();
				// A parse failure here is only logged; the parser, possibly empty, is still shown.
				try {
					noteParser.parse(TextLoader.getInstance()
									.readText(lyricData2),sourceType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				playUISurfaceView.showLyrics(noteParser,
						null, null, null, null, false);
				
				if(progressListener!=null)
	        		progressListener.postShowLrc(noteParser, null);
			} else if (sourceType == 1) {
				noteParser = new LrcParser();
				try {
					noteParser.parse(TextLoader.getInstance()
									.readText(lyricData2),sourceType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				playUISurfaceView.showLyrics(noteParser,
						null, null, null, null, false);
			} else {
				playUISurfaceView.showLyrics(null, null, null, null, null, false);
			}

		} else {
			try {
				if (sourceType == 0 || sourceType == 6) {
					parseNoteFile(lyricPath);
				} else if (sourceType == 3) {
					playUISurfaceView.showLyrics(null, DataCache.instance.readLrcText(lyricPath, "UTF-8"), null, null, null, false);
					if (progressListener != null) {
						progressListener.postShowLrc(null, DataCache.instance.readLrcText(lyricPath, "UTF-8"));
					}
				} else if (sourceType == 2 || sourceType == 5) {
					noteParser = new LrcParser();
					noteParser.parse(
							DataCache.instance.readLrcText(lyricPath, "UTF-8"),sourceType);
					playUISurfaceView.showLyrics(noteParser, null, null, null, null, false);
					if (progressListener != null) {
						progressListener.postShowLrc(noteParser, null);
					}
				} else if (sourceType == 1) {
					noteParser = new LrcParser();
					noteParser.parse(
							DataCache.instance.readLrcText(lyricPath, "GB2312"),sourceType);
					playUISurfaceView.showLyrics(noteParser, null, null, null, null, false);
					
				} else {
					playUISurfaceView.showLyrics(null, null, null, null, null, false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onKRecPlayerPitchBufOut(short[] outBuf) {
		// Pitch buffers from the KRecPlayer take the same path as those from the pitch buffer
		// source.
		onPitchBuffer(outBuf);
	}
	@Override
	public void onKRecPlayerFinished() {
		// Finishing and failing are treated alike: polling stops and the listener is told playback
		// is complete.
		isPlayerError = true;
		stopProgressThread();
		playStateListener.onPlayComplete();
	}
	@Override
	public void onKRecPlayerFailed(int failedCode) {
		isPlayerError = true;
		stopProgressThread();
		playStateListener.onPlayComplete();
	}
	@Override
	public void onKRecPlayerStatusChanged(int state) {
		Logger.kLog("--->>> 播放器状态: "+state);
        // State 1 marks playback started; the duration comes from the main player in milliseconds
        // and reaches the view in seconds, so 185000 becomes 185.
        if(state == 1){
        	isStarted = true;
        	isPaused = false;
			if (isMagicEditing) {
				playUISurfaceView.setPlayState(3);
        	} else {
				playUISurfaceView.setPlayState(2);
        	}
        	playUISurfaceView.setIsPlaying(isStarted);
        	if (accompPlayer != null) {
        		totalDuration = accompPlayer.getDuration();
        		playUISurfaceView.setTotalTime((int) totalDuration / 1000, 0);
        		if (activity != null) {
        			activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							playUISurfaceView.showStartTime(0);
						}
					});
        		}
        	}
        	// Duration goes to the listener only outside edit mode.
        	if (playStateListener != null && !isMagicEditing) {
        		playStateListener.onDuration((int) totalDuration);
        	}
		}
        
        // A pending rec-mode skip is reported once, on the first status 2 after it, then cleared.
        if(skipAccompanyPosition != 0 && isSkipping && state == 2) {
            if(editCallback != null) {
                editCallback.onProgressChanged(0, skipAccompanyPosition);
                isSkipping=false;
                Logger.kLog("--->>> 跳过伴奏回调"+isSkipping);
                skipAccompanyPosition = 0;
            }
		}
	}
	@Override
	public void onOpened() {
		isStarted = true;
		isPaused = false;
		// While editing, the open only sets the playing state; duration, reload seeking and the
		// listener are all skipped.
		if(isMagicEditing) {
			playUISurfaceView.setPlayState(3);
		} else {
			playUISurfaceView.setPlayState(2);
			if (accompPlayer != null) {
				totalDuration = accompPlayer.getDuration();
				int startTime = 0;
				// After a reload from play, the player seeks to the pending position if one is
				// set, else to the edit start; reloadState is cleared only when a start time
				// exists.
				if(reloadState == 1) {
					if(this.startTime != 0) {
						reloadState = 0;
						startTime = pendingSeekPosition;
						if(startTime != 0) {
							accompPlayer.seek(startTime);
							pendingPlayState = 0;
							pendingSeekPosition = 0;
						} else {
							startTime = (int)this.startTime;
							accompPlayer.seek(this.startTime);
						}
					}
					
				}

				// The seek-before-open path: the player seeks to the requested position and is
				// then paused on the UI thread, so the seek shows without playing.
				if(pendingPlayState == 1) {
					if(pendingSeekPosition != 0) {
						accompPlayer.seek(pendingSeekPosition);
						if(activity != null) {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									pausePlayback();
									if(playUISurfaceView != null) {										
										playUISurfaceView.showTime();
									}
								}
							});
						}
					}
				}

				// The local startTime shadows the field; it is 0 unless the reload seek above set
				// it.
				playUISurfaceView.setTotalTime((int) totalDuration / 1000, startTime);
				if(activity != null && !isSupportCustomSeek) {
					final int fixedStartTime = startTime;
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						
						if(playMode == 5) {
				        		playUISurfaceView.setRecTimelen((int)totalDuration/1000);				 
						}
						playUISurfaceView.showStartTime(fixedStartTime);
						}
					});
				}
			}
			if (playStateListener != null) {
				playStateListener.onDuration((int) totalDuration);
			}
		}
		// Pending flags are cleared here whichever way the open went, so a later seek starts
		// fresh.
		if(pendingPlayState == 0) {
	        playUISurfaceView.setIsPlaying(isStarted);
		} else {
			pendingPlayState = 0;
			pendingSeekPosition = 0;
		}		
	}
	@Override
	public void onPlayBuffer(short[] arg0, int arg1) {
	}

	@Override
	public void onPlayError(int errCode) {
		Logger.getInstance().debugLog("*******************onPlayError:"+errCode);
		isPlayerError = true;
		stopProgressThread();
		playStateListener.onPlayComplete();
	}
	@Override
	public void onPlayFinished() {
		Logger.getInstance().debugLog("***onPlayFinished");
		isPlayerError = true;
		stopProgressThread();
		playStateListener.onPlayComplete();
	}
	public void releaseAll() {
		// Final teardown: after this, progressHandler is null and startProgressThread returns at
		// once.
		isReleased = true;
		stopPlayer();
		if(progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
			progressHandler.getLooper().quit();
			progressHandler = null;
		}		
	}

	/**停止并释放播放器*/
	public void stopPlayer() {
		Logger.getInstance().debugLog("*************stop rec player");
		updateTimeDisplay(0);
		stopProgressThread();
		// Modes 5, 4 and 2 always release the players and leave isStarted unchanged; other modes
		// release only if playback started and also drop the note arrays.
		if(playMode == 5 
				|| playMode == 4
				|| playMode == 2){
			isPaused = true;
			if(accompPlayer != null){
				accompPlayer.setListener(null);
				accompPlayer.close();
				accompPlayer.release();
				accompPlayer = null;
			}
			if(accompPlayerMagic != null) {
				accompPlayerMagic.setListener(null);
				accompPlayerMagic.close();
				accompPlayerMagic.release();
				accompPlayerMagic = null;
			}
			
			if(recPlayer != null) {
				recPlayer.setListener(null);
				recPlayer.close();
				recPlayer.release();
				recPlayer = null;
			}
			Logger.getInstance().debugLog("stopPlayer if 销毁播放器");
						
			setPlayState(4);
			if(playUISurfaceView != null) {
				playUISurfaceView.setIsPlaying(false);	
			}
			return;
		} 
		if(isStarted){
			isPaused = true;
			isStarted = false;
			if(accompPlayer != null) {
				accompPlayer.setListener(null);
				accompPlayer.close();
				accompPlayer.release();
				accompPlayer = null;
			}
			if(accompPlayerMagic != null) {
				accompPlayerMagic.setListener(null);
				accompPlayerMagic.close();
				accompPlayerMagic.release();
				accompPlayerMagic = null;
			}
			
			if(recPlayer != null) {
				recPlayer.setListener(null);
				recPlayer.close();
				recPlayer.release();
				recPlayer = null;
			}
			Logger.getInstance().debugLog("stopPlayer else 销毁播放器");
			setPlayState(4);
			playUISurfaceView.setIsPlaying(isStarted);		
			
			clearNoteData();
		}
	}
	
	
	public void onResumeFlag() {
		// Remembers whether polling ran so resumeProgress can restore it.
		isViewReturned = isThreadRunning ? true : false;	
		stopProgressThread();		
	}
	
	public void resumeProgress() {
		playUISurfaceView.resumeDraw();
		// If polling was off, resumeRunnable only redraws the time until the view reports drawing
		// finished.
		if(isViewReturned) {
			startProgressThread();
		} else {
			progressHandler.post(resumeRunnable);
		}
	}
	
	/**进度线程，刷新进度并平滑播放位置*/
	private Runnable progressRunnable = new Runnable() {
        public void run() {
        		try {
        			// The loop ends once the flag is cleared; it re-posts at the end of each pass
        			// with no delay.
        			if(!isThreadRunning)return;
        			long curPos = 0;
        			if(isMagicEditing) {
        				
        				// Edit positions come from the active edit player; reaching the song
        				// duration ends the edit through the listener and stops the loop.
        				if(isRecMode) {
        					if(recPlayer != null) {
        						curPos = (int)(recPlayer.getPostion() * 1000);
        						if(curPos >= totalDuration) {
        							playStateListener.onMagicEditEnd();
        							return;
        						}
        					}
        				} else {
        					if(accompPlayerMagic != null) {
        						curPos = accompPlayerMagic.getCurPos();
        						if(curPos >= totalDuration) {
        							playStateListener.onMagicEditEnd();
        							return;
        						}
        					}
        				}
				
				// An unchanged reading is extrapolated by 20 ms a pass: smoothed 5000 read again
				// gives 5020, then 5040. A new reading up to 20 ms behind the extrapolated value
				// keeps that value: smoothed 5000 with offset 40 expects 5040, so a reading of
				// 5030 is shown as 5040.
				if (smoothedPosition != 0 && smoothedPosition == curPos) {
					positionOffset += 20;
					curPos = positionOffset + curPos;
				} else {
					long offeTime = curPos - (smoothedPosition + positionOffset);
					if (offeTime < 0 && offeTime >= -20) {
						curPos = curPos - offeTime;
						Logger.getInstance().debugLog(" 补帧差值offeTime: " + offeTime);
					}
					positionOffset = 0;
					smoothedPosition = curPos;
				}
			} else {
				
				if(accompPlayer != null) {
					curPos = accompPlayer.getCurPos();
					
					// A reading lower than the last raw reading, as after a backward seek, resets
					// the smoothed value to it.
					if (lastRawPosition - curPos > 0) {
						lastRawPosition = (int) curPos;
						smoothedPosition = curPos;
					} else {
						lastRawPosition = (int) curPos;
						// 如果平滑后位移为0，直接使用当前位移
						if (smoothedPosition == 0) {
							smoothedPosition = curPos;
						} else {
							// 在上一次平滑位置的基础上增加固定的时间
							smoothedPosition += 20;

							// 若平滑位移和当前位移的差值过大，则直接同步
							long difference = curPos - smoothedPosition;
							if (difference > 20) {
								smoothedPosition = curPos; // 瞬间同步
							} else if (difference < -20) {
								smoothedPosition -= 20;    // 微调平滑位移
							}
						}
						// 使用平滑后的进度值
						curPos = smoothedPosition;
					}
					updateMagicDisplay((int) curPos);
				}
        			} 
        			// The listener gets every position, but only positive ones reach the progress
        			// bar and lyrics.
        			int temp = (int)curPos;
        	        
					playStateListener.onProgress(temp);
					if(temp > 0) {
						playUISurfaceView.setProgressTime(temp);
						
			        	if(progressListener!=null){
							progressListener.postUpdateMulLrc(temp);
			        	}
					}
					playUISurfaceView.setPlayingTime(temp);
					playUISurfaceView.showTime();
        			if(isThreadRunning) {
        				progressHandler.post(progressRunnable);
        			}
        		} catch (Exception e) {
        			// An exception skips the re-post, so polling stays stopped until
        			// startProgressThread runs again.
        			e.printStackTrace();        		
        		}
        }
    };
    
    public void setContext(Context context)
    {
    	this.context = context;
    }
    
    @Override
	public void onPitchBuffer(short[] vals) {
		// Scoring comes from VocalPitch for sourceType 0: byte 0 is the tone, byte 1 the value
		// shown as pitch and scored, byte 2 the decibel, and a fourth byte, when present, a
		// segment. Any other length leaves all four at zero.
		if(isStarted) {
			byte volume = 0;
			short tone = 0;
			byte decibel = 0;
			byte segment = 0;
			if (sourceType == 0) {
				if(vocalPitch != null) {
					byte[] note = vocalPitch.getDataOfBuf(vals);
					if(note != null) {
						if(note.length == 3) {
							volume = note[1];
							tone = note[0];
							decibel = note[2];
						} else if(note.length == 4) {
							volume = note[1];
							tone = note[0];
							decibel = note[2];
						   segment = note[3];
						}
					}
				}
				
				// Pitch and segment are reported only when positive; tone and decibel are shown
				// always.
				if(volume > 0) {
					playUISurfaceView.setPitch(volume);
					playStateListener.onPitchScore(volume, tone);
				}
				
				if(segment > 0) {
					playStateListener.onLineScore(segment);
					playUISurfaceView.setSegmentIndex(segment);
				}
				
				playUISurfaceView.setRecordTone(tone);
				playUISurfaceView.setDecibel(decibel);
			} 
		}
	}

	
	/**刷新进度条时间显示*/
	public void updateTimeDisplay(int curInSec){
		playUISurfaceView.updateTime(curInSec, false);
	}
    
    public void setAlbumPicture(Bitmap pic) {
    	playUISurfaceView.setAlbumPic(pic);
    }
    
    /**暂停*/
    public void pausePlayback() {
    	if(isMagicEditing) {
    		if(isRecMode) {
    			if(recPlayer != null) {
    				recPlayer.pause();
    			}
    		}else {
    			// In non-rec edits the session pauses with the player, and below Android M it is
    			// paused even when no edit player exists.
    			if(accompPlayerMagic != null) {
    				accompPlayerMagic.pause();
    				if(magicEditHelper != null) {
						magicEditHelper.pause();
    				}
				}   			    
				if (AppUtils.isBelowAndroidM()) {
					if (magicEditHelper != null) {
						magicEditHelper.pause();
					}
				}
    		}
    	} else {
    		if (accompPlayer != null) {
				accompPlayer.pause();
			}     		
    	}
    	// Polling stops on every pause path.
    	stopProgressThread();
    	isPaused = true;
    	setPlayState(1);
    	playUISurfaceView.setIsPlaying(false);
    }
    
    private void setViewVisible(int playMode) {
    	playUISurfaceView.setVisibility(View.VISIBLE);
    }
    
    private void seekView(int pos) {
    	playUISurfaceView.seekTo(pos);
    }
    
    private void onOpenPlayerFailed(Exception ex) {
    	// Leaves the UI in the paused state and drops any pending seek so a later seek starts
    	// over.
    	ex.printStackTrace();
    	isPlayerError = true;
    	pendingPlayState = 0;
    	pendingSeekPosition = 0;
    	isPaused = true;
    	setPlayState(1);
    	playUISurfaceView.setIsPlaying(false);
    }
    
    public void setForceReload(boolean forceReload) {
    	this.forceReload = forceReload;
    }
    
    public void setCustomSeekBarListener(ProgressChangeListener cusSeekBarListener) {
    	playUISurfaceView.setCustomSeekBarListener(cusSeekBarListener);
    }
    
    public void setMagicEditedFlag(boolean isEdited) {
    	this.isMagicEditedRec = isEdited;
    }
    
    public void refreshLayout() {
    	playUISurfaceView.refreshLayout();
    }
    
    /**设置魔力编辑进度条监听器*/
    public void setMagicEditSeekBarListener(MagicEditSeekBarListener magicEditSeekBarListener) {
    	playUISurfaceView.setMagicEditSeekBarListener(magicEditSeekBarListener);
    	
    }
    /**获取录音的mp3路径*/
    public String getAccompanyPath() {
    	return mp3Path;
    }
    /**设置演唱界面的按钮和标题监听器*/
    public void setPlayUIBtnAndTitleListener(PlayButtonListener buttonAndTitleListener) {
    	playUISurfaceView.setPlayUIBtnAndTitleListener(buttonAndTitleListener);
    }
    
    /**设置播放状态监听器*/
    public void setPlayController(PlayerCallback  playController ) {
    	 playStateListener= playController;
    }
	
	public void setRecMode(boolean isRecMode) {
		this.isRecMode = isRecMode;
	}
	
	public void setPlayUIListener(PlayUIListener listener) {
		playUIListener = listener;
	}
	
	public void  setEditCallback(TimeListener callback) {
		this.editCallback = callback;
	}
	
	/**获取本地路径wavPath*/
    public  String getWavPath(){
    	return  this.wavPath;
    }
    public void setSongInfo(String info) {
    	playUISurfaceView.setSongInfo(info);
    }
    
    public void setVolMax(int max) {
    	playUISurfaceView.setVolMax(max);
    }
    
    public void setVolProgress(int progress) {
    	playUISurfaceView.setVolProgress(progress);
    }
    
    public void setMagicEditTime(long time){
    	playUISurfaceView.setMagicEditTime( time);
    }
    public boolean isPlaying() {
    	return isStarted;
    }
    public boolean isPaused() {
    	return isPaused;
    }
    /**
	 * 是否触摸
	 * @return
	 */
	public boolean isTouching() {
		return playUISurfaceView.isTouching();
	}

	public boolean isControlsShown() {
		if(playUISurfaceView != null) {
			return playUISurfaceView.isControlsShown();
		}
		return false;
	}

	public void setControlsHidden(boolean hidden) {
		if(playUISurfaceView != null) {
			playUISurfaceView.setControlsHidden(hidden);
		}
	}

	public void skipTo(long jump, int time) {
		// Seeks 3 seconds before the jump target and gives the view seconds: jump 20000 seeks to
		// 17000 and shows 17.
		long pos = jump - 3000;
		if (accompPlayer != null) {
			accompPlayer.seek(pos);
			playUISurfaceView.seekTo((int) (pos / 1000));
		}
		if (editCallback != null) {
			editCallback.onProgressChanged(0, time);
		}
	}

	public void skipMagicEdit(long pos, int time,boolean isMg) {
		Logger.kLog("--->>> \u8df3\u8fc7\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
		// Rec mode seeks the KRecPlayer and leaves the time report for its next status 2; isMg
		// seeks the KPlayer edit player directly; otherwise the session does the skip from the
		// current position.
		long seekPos = pos - 3000;
		if (isRecMode) {
			if (recPlayer != null) {
				recPlayer.seek(seekPos);
				isSkipping = true;
				skipAccompanyPosition = time;
				playUISurfaceView.seekTo((int) (seekPos / 1000));
			}
		} else {
			if(isMg){
				accompPlayerMagic.seek(seekPos);
				playUISurfaceView.seekTo((int) (seekPos / 1000));
			}else{
				if(magicEditHelper!=null){
					if (accompPlayerMagic != null) {						
						long curPos = accompPlayerMagic.getCurPos();
						magicEditHelper.skip(curPos, pos, time);
					}
				}
			}
			
		}
	}

	public void changButStatus(int i) {
		if(playUISurfaceView!=null){
			playUISurfaceView.setRightBtnState(i);
			playUISurfaceView.showTime();
		}
	}
	
	private Runnable resumeRunnable= new Runnable() {

		@Override
		public void run() {
			// Stops once the player is released; otherwise redraws every 50 ms until the view
			// finishes drawing.
			if (isReleased) {
				return;
			}
			playUISurfaceView.showTime();
			if (!playUISurfaceView.isDrawFinished()) {
				progressHandler.postDelayed(resumeRunnable, 50);
			}
		}
	};

	public boolean isEditHelperShowing() {
		return editHelper!=null?editHelper.isShowing():false;
	}

	public void startPlayer() {
		// Segment tables load before the player opens so the first poll can score; a static
		// loading break or custom seek then pauses right after opening.
		loadSongData();
		prepareRecPlayer();
		startProgressThread();
		Logger.kLog("ytb--->>> startPlayer isLoadingBreak:" + isLoadingBreak);
		if (isLoadingBreak || isSupportCustomSeek) {
			pausePlayback();
		}
	}

	/**进入魔力编辑的开始方法*/
	public void startMagicEdit( boolean isSupport_s) {
		Logger.getInstance().debugLog("**************startMagicEdit");
		// The main player is paused first so only the edit player is heard.
		if(isPlaying()) {
			setPlayState(1);
			pausePlayback();
		}
		if(vocalPitch == null && sourceType == 0) {
			vocalPitch = new VocalPitch();
		}
		this.isSupportMagicEdit = isSupport_s;
		// Smoothing restarts for the edit player's positions.
		positionOffset = 0;
		smoothedPosition = 0;
		setMagicEditState(2);
		if(this.isRecMode) {
			// Same rename-and-retry as prepareMagicPlayer, adding a .mp3 suffix when the first
			// open fails.
			try {
				openRecPlayer();

			} catch (Exception e) {
				e.printStackTrace();	
				try {
					if(mp3CopyPath != null) {
						if(!mp3CopyPath.endsWith(".mp3")) {
							DataCache.instance.moveFile(mp3CopyPath, mp3CopyPath + ".mp3");
							mp3CopyPath += ".mp3";
							openRecPlayer();
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else {
			// The old piece is deleted and the session starts recording before the edit player
			// opens, then the session starts playing.
			magicEditHelper=CloudSongSession.getInstance();
			magicEditHelper.timeListener = editCallback;
			magicEditHelper.setListener(this);
			if(accompPlayerMagic == null) {
				accompPlayerMagic = new KPlayer(this);
			}
			DataCache.instance.deleteFile(magicEditPieceKey);
			magicEditHelper.setOutputPath(magicEditPieceKey);
			magicEditHelper.prepare();
			magicEditHelper.startRecord();
			prepareMagicPlayer();
			magicEditHelper.startPlay();
		
		}
		// Set before startProgressThread so the view gets the running flag together with the edit
		// layout.
		isThreadRunning = true;
		updateMagicEditView();
		
		startProgressThread();
	}

	/**退出魔力编辑*/
	public void stopMagicEdit() {
		Logger.getInstance().debugLog("**************stopMagicEdit");
		pausePlayback();
		stopProgressThread();
		// Read before teardown; in non-rec mode isRecPlayerReady is cleared only when the effect
		// is ready.
		boolean effectReady = VocalVolumeController.Companion.getInstance().isEffectReady();
		positionOffset = 0;
		smoothedPosition = 0;
		if (isRecMode) {
			if (recPlayer != null) {
				recPlayer.setListener(null);
				recPlayer.close();
				recPlayer.release();
				recPlayer = null;
				isRecPlayerReady = false;
			}
			Logger.getInstance().debugLog("**************stopMagicEdit if  \u9500\u6bc1\u5f55\u97f3\u673a");
		} else {
			if (accompPlayerMagic != null) {
				accompPlayerMagic.setListener(null);
				accompPlayerMagic.close();
				accompPlayerMagic.release();
				accompPlayerMagic = null;
				if (effectReady) {
					isRecPlayerReady = false;
				}
			}
			if (magicEditHelper != null) {
				magicEditHelper.stopRecord();
				magicEditHelper.clear();
			}
			Logger.getInstance().debugLog("**************stopMagicEdit else  \u9500\u6bc1\u5f55\u97f3\u673a");
		}
		if (adjustDialog != null) {
			adjustDialog.release();
			adjustDialog = null;
		}
		if (vocalPitch != null) {
			vocalPitch.release();
			vocalPitch = null;
		}
		setPlayState(1);
		setMagicEditState(3);
		if (editHelper != null) {
			editHelper.setMagicEditing(false);
		}
		// The marker goes 3 seconds after the edit start, which is where the edit was entered: an
		// edit from 10000 started at 7000 and marks 10000, while one from 2000 was clamped to 0
		// and marks 3000.
		setSeekPosition(playUISurfaceView.getMagicEditStartTime() + 3000);
		updateMagicEditView();
		playUISurfaceView.clearMagicEditView();
		playUISurfaceView.showTime();
	}

	@Override
	public void onToneVolChange(int voice) {
		// The key arrives centred on 5: 5 gives 0, 8 gives +3. While editing it goes to the active
		// edit player, and the main player gets it always.
		final int v=voice-5;
		AppUtils.notifyVibrateSetting = v;
		Logger.getInstance().debugLog("*********************onToneVolChange:"+v);
		if(isMagicEditing) {
			
			if(isRecMode) {
				if(recPlayer != null) {
					recPlayer.setKey(v);
				}
			}else {
				if(accompPlayerMagic != null) {
					accompPlayerMagic.setKey(v);
				}
			}
		}
		if(accompPlayer != null) {
			accompPlayer.setKey(v);
		}
		playUISurfaceView.setRightBtnState(2);
		playUISurfaceView.setControlsHidden(true);
		
		if(!isThreadRunning) {
			if(playUISurfaceView != null) {
				playUISurfaceView.showTime();
			}
		}
		
	}
	@Override
	public void onRecVolChange(float volume) {
		// Percent to fraction, 60 becomes 0.6; only the main player gets the 2.05 boost when the
		// effect is ready.
		final float v=(float)(volume*1.0/100);
		AppUtils.boostRatio = v;
		Logger.getInstance().debugLog("*********************onRecVolChange:"+v);
		if(isMagicEditing) {
			
			if(isRecMode) {
			
				if(recPlayer != null) {
					recPlayer.setRecordVolume(v);
				}
			}else {
				if(accompPlayerMagic != null) {
					accompPlayerMagic.setVolume(v);
				}
			}
		}			
		if(accompPlayer != null) {
			
			float temp = v;
			if (VocalVolumeController.Companion.getInstance().isEffectReady()) {
				temp = v * 2.05f;
			}

			accompPlayer.setVolume(temp);
		}
		playUISurfaceView.setRightBtnState(2);
		playUISurfaceView.setControlsHidden(true);
		if(!isThreadRunning) {
			if(playUISurfaceView != null) {
				playUISurfaceView.showTime();
			}
		}
	}
	@Override
	public void onAccVolChange(float happy) {
		// Same pattern as onRecVolChange for accompaniment volume, without a boost.
		final float h=(float)(happy*1.0/100);
		Logger.getInstance().debugLog("*********************onAccVolChange:"+h);
		AppUtils.dampingRatio = h;
		if(isMagicEditing) {
			if(isRecMode) {
				
				if(recPlayer != null) {
					recPlayer.setAccompVolume(h);
				}
			}else {
				if(accompPlayerMagic != null) {
					accompPlayerMagic.setAccompanyVolume(h);
				}
			}
		}
		
		if(accompPlayer != null) {
			accompPlayer.setAccompanyVolume(h);
		}
		playUISurfaceView.setRightBtnState(2);
		playUISurfaceView.setControlsHidden(true);
		if(!isThreadRunning) {
			if(playUISurfaceView != null) {
				playUISurfaceView.showTime();
			}
		}
	}
	@Override
	public void onMagicVolChange(float other) {
		// Same pattern for reverb gain.
		final float o=(float)(other*1.0/100);
		AppUtils.minAlpha = o;
		Logger.getInstance().debugLog("*********************onMagicVolChange:"+o);
		if(isMagicEditing) {
			
			if(isRecMode) {
				
				if(recPlayer != null) {
					recPlayer.setReverbGain(o);
				}
			}else {
				if(accompPlayerMagic != null) {
					accompPlayerMagic.setReverbGain(o);
				}
			}
		}
		
		if(accompPlayer != null) {
			accompPlayer.setReverbGain(o);
		}
		playUISurfaceView.setRightBtnState(2);
		playUISurfaceView.setControlsHidden(true);
		if(!isThreadRunning) {
			if(playUISurfaceView != null) {
				playUISurfaceView.showTime();
			}
		}
	}
	@Override
	public void onAdjustRec(int  adjust) {
		Logger.getInstance().debugLog("*********************onAdjustRec:"+adjust);

		// 按与上次调整值的差值偏移
		if(accompPlayer != null && wavPath!=null &&mp3Path!=null){
			accompPlayer.offset(20*(adjust-adjustValue));
		}
		adjustValue =adjust;
		AppUtils.cachedCount = adjust;
		playUISurfaceView.setRightBtnState(2);
		playUISurfaceView.setControlsHidden(true);
		if(!isThreadRunning) {
			if(playUISurfaceView != null) {
				playUISurfaceView.showTime();
			}
		}
	}
	
	public void setSeekPosition(long position){
		playUISurfaceView.setProgressTime(position);
	}

	public void setFullscreen(boolean fullscreen) {
		playUISurfaceView.setFullscreen(fullscreen);
	}

}
