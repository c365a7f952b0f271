/*
 * Manages a small control view added to an activity's content, telling a drag from a click or long
 * press and turning each into a WindowActionListener callback. attach must run before show: it
 * inflates the view once, adds it to the given activity, and creates the sound-effect player and
 * shake detector. A drag moves the view with the finger, and on release the view snaps to the
 * nearer side, and to the top or bottom when close to them. The switch between the play layout and
 * the stop icon is posted through a Handler.
 */
package app.player;

import app.util.BitmapLoader;
import util.DeviceInfoHelper;
import app.util.Prefs;
import app.util.MessageHelper;
import util.TuningItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;

/**
 * 			播放控制悬浮窗口：可拖动并吸附到屏幕边缘，
 * 			长按关闭，摇一摇切歌
 */
public class FloatingControlWindow implements View.OnTouchListener, ShakeDetector.OnShakeListener, View.OnClickListener, View.OnLongClickListener{
    /**
     * Activity whose content currently hosts rootView; attach replaces it after detaching the view
     * from the previous one.
     */
    private Activity activity;
    private LinearLayout playLayout;
    private ImageView playStopIcon;
    private WindowActionListener listener = null;
    private ShakeDetector shakeDetector = null;
    private WindowManager.LayoutParams layoutParams;
    private View rootView = null;
    /**
     * Plays the close and next-song sound effects. hide releases it and sets it to null, and that
     * null is also what lets attach re-add the view and createWindow reposition it.
     */
    private TuningItem effectPlayer = null;

    /**
     * Gesture flags reset on every ACTION_DOWN. moved is set once a drag passes the 25 pixel
     * threshold, and longPressed or clicked records which of the two fired first so the other is
     * ignored.
     */
    private boolean moved, longPressed, clicked;
    
    /**
     * Only stores the listener; no view exists until attach is called, and show reads rootView
     * directly, so it needs a prior attach.
     */
    public FloatingControlWindow(WindowActionListener listener) {
    	this.moved = false;
    	this.longPressed = false;
    	this.clicked = false;
    	this.playLayout = null;
    	this.playStopIcon = null;
    	this.listener = null;
    	this.shakeDetector = null;
    	this.rootView = null;
    	this.effectPlayer = null;
        this.listener = listener;
    }

	private void initShakeDetector() {
        if (shakeDetector == null) {
            shakeDetector = new ShakeDetector(HeroApplication.getInstance());
            shakeDetector.setListener(this);
        }
    }

    //获取顶部栏高度
    private int getTopBarHeight(){
        Bitmap bitBg= BitmapFactory.decodeResource(HeroApplication.getInstance().getResources(), R.drawable.top_bar_bg);
        return bitBg.getHeight();
    }

    @SuppressLint("NewApi")
    private void createWindow() {
        // Inflation and layout parameters are built once; later calls reuse the same view and
        // parameters and only add them to the current activity.
        if (layoutParams == null) {
            LayoutInflater inflater = LayoutInflater.from(HeroApplication.getInstance());
            rootView = inflater.inflate(R.layout.ctrl_window, null);
            rootView.setVisibility(View.GONE);
            playLayout = (LinearLayout) rootView.findViewById(R.id.playLayout);
            playStopIcon = (ImageView) rootView.findViewById(R.id.playStop);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            rootView.setOnTouchListener(this);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.x = ScreenAdapter.screenWidth - 200;
            layoutParams.y = getTopBarHeight();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        activity.addContentView(rootView, layoutParams);
        // Runs on the first attach and again after hide has cleared the effect player. On API 11
        // and later, where View.setX and setY exist, the view is placed flush against the right
        // edge below the top bar, using the play background's width.
        if (effectPlayer == null) {
            int sdkv = DeviceInfoHelper.getSdkVersion();
            if (sdkv >= 11) {
                Bitmap bitBg=BitmapFactory.decodeResource(HeroApplication.getInstance().getResources(), R.drawable.bg_play);
                rootView.setX(ScreenAdapter.screenWidth - bitBg.getWidth());
                rootView.setY(getTopBarHeight());
                // The decoded bitmap is needed only for its width, so it is recycled unless
                // BitmapLoader.skipRecycle is set.
                if (!BitmapLoader.skipRecycle && !bitBg.isRecycled()) {
                    bitBg.recycle();
                }
            }
            effectPlayer = new TuningItem(1);
        }
        initShakeDetector();
    }

    /**
     * Keeps the finger at the same spot inside the view by subtracting the touch offset recorded
     * at ACTION_DOWN from the current screen coordinates. For example, a touch 30 pixels into the
     * view at raw x 500 places the view at x 470.
     */
    @SuppressLint("NewApi")
	private void updateWindowPosition() {
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        rootView.setX(layoutParams.x);
        rootView.setY(layoutParams.y);
    }
    /**
     * Snaps after a drag using the view's on-screen position and the play background's size, with
     * an 80 pixel margin. A view near the top goes to 0 and one near the bottom goes flush to the
     * bottom; in between, y stays where the drag left it. For example, with surfaceHeight 1920 and
     * a 150 pixel background, viewY 1750 gives 1900 >= 1840, so y becomes 1770. Horizontally, the
     * view goes to whichever half holds its left edge.
     */
    @SuppressLint("NewApi")
	private void snapToEdge(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        
        Bitmap bitBg = BitmapFactory.decodeResource(HeroApplication.getInstance().getResources(), R.drawable.bg_play);
        TextView temp = (TextView) view.findViewById(R.id.close_waving_alert);
        
        int chk = 80;//安全距离
        if (viewY - bitBg.getHeight() <= chk) {
        	layoutParams.y = 0;
        } else if (viewY + bitBg.getHeight() >= ScreenAdapter.surfaceHeight - chk) {
            layoutParams.y = ScreenAdapter.surfaceHeight - bitBg.getHeight();
        }
        
        int wid = bitBg.getWidth();
        // While the alert text is visible the view is wider, so that text's width replaces the
        // background width when aligning to the right edge.
        if (temp != null && temp.getVisibility() == View.VISIBLE) {
        	wid = temp.getWidth();
        }
        if (viewX >= ScreenAdapter.screenWidth / 2) {
        	layoutParams.x = ScreenAdapter.screenWidth - wid;
        } else if (viewX < ScreenAdapter.screenWidth / 2) {
            layoutParams.x = 0;
        }
        
        rootView.setX(layoutParams.x);
        rootView.setY(layoutParams.y);
    }

    @Override
    public void onShake() {
    	// A missing preference counts as 1, so shaking switches songs unless 0 was explicitly
    	// stored.
    	final int isFromShakeSwitchSong = Prefs.getInt("KURO_OK_START_SHAKE_CHANGE_SONG", 1);
    	if (isFromShakeSwitchSong == 0) {//摇一摇切歌已关闭
    		return;
    	}
        MessageHelper.showIconToast(R.drawable.online_player_next_song);
        if (effectPlayer != null) {
			effectPlayer.playNextEffect();
		}
        if (listener != null) {
            listener.onNextSong();
        }
    }

    /**
     * Re-attaching to the same activity is skipped only while the effect player exists. After hide
     * has released it, the view is removed from its parent and added back, which also rebuilds the
     * effect player and resets the position.
     */
    public void attach(Activity activity) {
    	if (this.activity != null && this.activity == activity && effectPlayer != null) {
			return;
		}
    	if (this.activity != null) {
    		ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
		}
        this.activity = activity;
        createWindow();
    }

    /**
     * Hides the view without detaching it. Shake listening stops and the effect player is
     * released, so sound effects come back only after a fresh attach.
     */
    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (shakeDetector != null) {
            shakeDetector.stopListening();
        }
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
    }

    /**
     * Restarts shake listening each time the view is shown. The play layout is requested unless
     * MusicPlayer reports play state 1; in that case the current icon is left as it is.
     */
    public void show() {
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (shakeDetector == null) {
            initShakeDetector();
        }
        shakeDetector.startListening();
        final int isplaying = player.MusicPlayer.getInstance().getPlayState();
        if (isplaying != 1) {
			showPlayLayout();
		}
    }

	@Override
	public void onClick(View v) {
		if (!longPressed && !moved) {
			clicked = true;
			if (listener != null) {
		        listener.onWindowClicked();
		    }
		}
	}

	/**
	 * Returning false leaves the long press unconsumed, so Android still delivers onClick when the
	 * finger lifts; the longPressed flag set here makes that click do nothing.
	 */
	@Override
	public boolean onLongClick(View v) {
		/**  true表明长按事件已经处理干净,注册一个onClcik响应*/
		if (!moved && !clicked) {
			longPressed = true;
			MessageHelper.showIconToast(R.drawable.online_player_close_window);
	        if (effectPlayer != null) {
	            effectPlayer.playCloseEffect();
	        }
	        hide();
	        if (listener != null) {
	            listener.onCloseRequested();
	        }
		}
		return false;
	}

	/**
	 * Offsets of the touch inside the view at ACTION_DOWN; updateWindowPosition subtracts them
	 * from the raw coordinates.
	 */
	private float downX, downY;
    private float downRawX, downRawY;
    //鼠标的原始坐标，在滑动的过程中，相对于屏幕坐标系不改变位置
    private float rawX, rawY;
    private final int msgShow = 1;
    private final int msgHide = 2;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int act = event.getAction();
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (act) {
            case MotionEvent.ACTION_DOWN: {
                moved = false;
                longPressed = false;
                clicked = false;
                downX = event.getX();
                downY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                return false;
            }
            case MotionEvent.ACTION_UP: {
            	if (moved) {
            		snapToEdge(v);
				}
            	return false;
            }
            case MotionEvent.ACTION_MOVE: {//移动了手指
            	final float currX = rawX;
                final float currY = rawY;
                if (moved || Math.sqrt(((currX - downRawX) * (currX - downRawX) + (currY - downRawY) * (currY - downRawY))) > 25) {
                	moved = true;
                    updateWindowPosition();
                }
                return true;
            }
            default: {
            	return false;
            }
        }
	}

    public void showStopIcon(){
        handler.sendEmptyMessage(msgHide);
    }
    
    public boolean isShowing() {
    	return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * The Handler uses the looper of the thread that created this object, so the icon switch runs
     * on that thread whichever thread calls showStopIcon or showPlayLayout. msgShow shows the play
     * layout and hides the stop icon; msgHide does the reverse.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case msgShow:
				if (playLayout != null && playStopIcon != null) {
		            playStopIcon.setVisibility(View.GONE);
		            playLayout.setVisibility(View.VISIBLE);
		        }
			    break;
			case msgHide:
				if (playLayout != null && playStopIcon != null) {
		            playStopIcon.setVisibility(View.VISIBLE);
		            playLayout.setVisibility(View.GONE);
		        }
				break;
			default:
				break;
			}
			return false;
		}
	}).get());
    
    public void showPlayLayout() {
    	handler.sendEmptyMessage(msgShow);
    }
}
