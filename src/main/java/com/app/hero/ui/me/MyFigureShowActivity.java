/*
 * Shows the signed-in user's figure collection and background items in a two-column grid, with a
 * theme picker above it and an overlay for choosing the figure's sex. Figure and item lists are
 * fetched on a WeakAsyncTask, and the result comes back as a Message whose `what` code is handled
 * by handleMessage. On the first figure load, handleMessage pads the theme list, downloads theme
 * assets while a loading bar runs, and then lays out one of three theme layouts depending on the
 * theme count. Dress, convert and sex-update requests go through Retrofit on the IO scheduler,
 * post coded Messages to the Handler, and record their Disposables so onDestroy can dispose them.
 * Fields such as tabMode, themeId, currentIndex and the loaded lists are shared by the loaders,
 * the message handler and the click handlers.
 */
package com.app.hero.ui.me;

import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import app.fashion.ApiClientFactory;
import fashion.FigureApi;
import app.fashion.FigureManager;
import app.fashion.FigurePreviewDialog;
import coveradapter.ThemeCoverAdapter;
import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.DialogManager;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import image.ImageDisplay;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CoverFlowView;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGAImageView;

import figureadapter.FigureActionListener;
import figureadapter.FigureInfoAdapter;
import figureadapter.FigureItemAdapter;

import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import model.FigureInfo;
import figuremodel.FigureItem;

import httpbody.ApiResponse;

import io.reactivex.Observer;

import pagetrack.PageTracker;

import svga.SvgaDrawable;
import svga.SvgaParser2;
import svga.SvgaVideoItem;

import figuredata.FigureBgListResult;
import figuredata.FigureListResult;
import figuredata.FigureTheme;

import io.reactivex.disposables.Disposable;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.HttpLowIntervalMonitor;
import app.network.UrlConfig;

/**
 * The activity is its own touch and click listener. It is passed as the second constructor
 * argument to both grid adapters, and it implements FigureActionListener, whose preview, dress and
 * convert methods are defined at the end of the class.
 */
public class MyFigureShowActivity extends SwipeBackActivity implements View.OnTouchListener, View.OnClickListener, FigureActionListener {

    /**
     * Set to this in onCreate and used as the launch context for the item screen.
     */
    private Activity activity;
    private View progressBarLayout;
    /**
     * Placeholder shown when the current tab's list is empty after a load or a failed request; its
     * refresh button retries through refreshList(true).
     */
    private View faultGraphLayout;
    private TextView refreshAllBtn;
    private ImageButton figureOrBgBtn;
    private RelativeLayout backBtn;
    private ImageView figureSexImg;
    private RelativeLayout changeSexLayout;
    private ImageView figureManIcon,figureWomanIcon;
    private RelativeLayout setSexLayout;
    private TextView beginFigureBtn;
    private TextView tipText;
    private TextView drawFigureBtn;
    private LinearLayout gridLayout;
    private GridView gridView;
    private FigureInfoAdapter figureAdapter;
    private FigureItemAdapter itemAdapter;
    private String userId;
    /**
     * A zero-length array used only as the monitor for the synchronized blocks in the loaders, the
     * request starters and onDestroy.
     */
    private final byte[] lock = new byte[0];


    /**
     * Message.what codes used by handleMessage: 0 and 1 for figure list success and failure, 2 and
     * 3 for background list, 4 and 5 for dress, 6 and 7 for convert, 8 and 9 for sex update. They
     * are final compile-time constants, so they can serve as switch case labels.
     */
    private final int codeZero = 0;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeFive = 5;
    private final int codeSix = 6;
    private final int codeSeven = 7;
    private final int codeEight = 8;
    private final int codeNine = 9;


    /**
     * Compared with tabMode only in the sex-update branch of handleMessage; everywhere else
     * tabMode is compared against the literals 0 and 1.
     */
    private final int modeNone = 0;
    private final int modeSex = 1;

    /**
     * 0 means the figure tab and 1 the background tab; onTouch sets it from which half of
     * figureOrBgBtn was pressed.
     */
    private int tabMode = 0;

    private ArrayList<FigureInfo> figureList = new ArrayList<>();
    /**
     * 1 or 2, read from preferences in onCreate (default 1) and replaced by the server's value
     * whenever a figure list reports a nonzero sex.
     */
    private int figureSex = 1;
    private ArrayList<FigureItem> itemList = new ArrayList<>();
    /**
     * Ids of the dressed background items; replaced by each background list result and rebuilt
     * from the id string in a successful dress response.
     */
    private ArrayList<Integer> selectedItemIds = new ArrayList<>();
    private String itemCursor = null;
    /**
     * Whether a sex has been confirmed. While false, the sex overlay is shown and neither sex icon
     * is left selected, so the user has to pick one; the value is persisted together with
     * figureSex.
     */
    private boolean sexSet = false;
    /**
     * Set before opening the draw or item screen. refreshOnStart then skips its -1 reload, and
     * onResume reloads the current tab once and clears the flag.
     */
    private boolean returnFromDraw;
    private String themeName = null;
    private String itemName = null;
    /**
     * Disposables keyed by request name. A repeated request of the same kind overwrites the
     * earlier entry, and onDestroy disposes whatever is stored.
     */
    private HashMap<String,Disposable> pendingRequests = new HashMap<>();
    /**
     * Padded copy of the server theme list built in handleMessage. The cover flow adapter is built
     * from this same list, so adapter positions and indexes here match.
     */
    private ArrayList<FigureTheme> themes = null;
    private FigureListResult figureInfo = null;
    private CoverFlowView coverFlow = null;
    /**
     * Index into themes of the selected theme; in the two-theme layout 0 is the left slot and 1
     * the right.
     */
    private int currentIndex = 0;
    /**
     * Cleared when a figure load starts and set again when its result is handled. selectCoverItem
     * starts a new load only while it is true, so cover flow callbacks during a load do not pile
     * up requests.
     */
    private boolean coverFlowLoaded = false;
    private View themeTwoLayout = null;
    private ImageView themeLeftIcon = null,themeRightIcon = null;
    private SVGAImageView themeLeftAnim = null,themeRightAnim = null;
    private View drawLotteryBtn = null;
    private SVGAImageView drawLotteryAnim = null;
    /**
     * True while the user's finger is on the cover flow; the lottery button ignores taps in that
     * state.
     */
    private boolean coverFlowChanging = false;
    private View themeLayout = null;
    private SeekBar loadingSeekBar = null;
    private View loadingActorMale = null;
    private View loadingActorFemale = null;
    private SVGAImageView loadingThumb = null;
    private View loadingLayout = null;
    private FrameLayout loadingBarLayout = null;
    /**
     * -1 until the first figure list result arrives. loadFigureInfo shows the spinner only once a
     * real theme id is known, and the first load is requested with -1.
     */
    private int themeId=-1;
    private FigurePreviewDialog figureAnimPlayer;
    /**
     * Set in onDestroy; progress updates and onLoadProgress do nothing once it is true.
     */
    private boolean released = false;
    private Handler handler;
    /**
     * The cover flow adapter and listeners are rebuilt only while this is true. showDrawButton
     * clears it, and handleMessage sets it again when the padded theme count changes.
     */
    private boolean needsLayout = true;

    public MyFigureShowActivity() {
        // The callback routes every Message sent by the Retrofit observers to handleMessage. With
        // no Looper argument, the Handler binds to the constructing thread's looper.
        handler = new Handler(new WeakReference<>((Handler.Callback) msg -> onHandleMessage(msg)).get());
    }

    /**
     * Looks up and wires every view, sizes the top bar and grid padding, picks the loading screen
     * style from figureSex, and starts parsing the loading-thumb animation. onCreate calls it
     * after figureSex and sexSet are read from preferences.
     */
    private void initViews(){
        progressBarLayout = findViewById(R.id.progressBarLayout);
        faultGraphLayout = findViewById(R.id.fault_graph_layout);
        refreshAllBtn = findViewById(R.id.refresh_all);
        tipText = findViewById(R.id.tipTv);
        faultGraphLayout.setVisibility(View.GONE);

        figureOrBgBtn = findViewById(R.id.firugeOrBg_btn);
        backBtn = findViewById(R.id.figure_backBtn);
        figureSexImg = findViewById(R.id.figureSexImg);
        changeSexLayout = findViewById(R.id.figure_changeSexLayout);
        figureSexImg.setSelected(true);
        themeLayout = findViewById(R.id.figure_theme_layout);
        gridLayout = findViewById(R.id.figure_grid_layout);
        drawLotteryBtn = findViewById(R.id.figure_draw_lottery);
        drawLotteryAnim = findViewById(R.id.figure_draw_lottery_anim);
        drawLotteryBtn.setOnClickListener(this);
        setSexLayout = findViewById(R.id.setSex_Layout);
        // The sex overlay starts visible until a sex has been confirmed.
        if (!sexSet) setSexLayout.setVisibility(View.VISIBLE);
        else setSexLayout.setVisibility(View.GONE);
        // Top bar height is the status bar height minus 20dp, plus 5. For example, a 72px status
        // bar at density 3 gives 72 - 60 = 12, so the height is 17px. A result of -5 or less
        // leaves the layout height unchanged.
        int statusBarHeight = DeviceInfo.getStatusBarHeight(this) - (AppUtils.dipToPx(this, 20f));
        if (statusBarHeight > -5) {
            ViewGroup.LayoutParams params = findViewById(R.id.topbarView).getLayoutParams();
            params.height = statusBarHeight + 5;
        }
        this.drawFigureBtn = findViewById(R.id.drawFigureBtn);
        figureManIcon = findViewById(R.id.figureManIv);
        figureWomanIcon = findViewById(R.id.figureWomanIv);
        beginFigureBtn = findViewById(R.id.beginFigure);

        loadingLayout = findViewById(R.id.figure_loading_layout);
        loadingBarLayout = findViewById(R.id.figure_loading_bar_layout);
        loadingSeekBar = findViewById(R.id.figure_loading_bar);
        loadingActorFemale = findViewById(R.id.figure_loading_actor_f);
        loadingActorMale = findViewById(R.id.figure_loading_actor_m);
        loadingThumb = findViewById(R.id.figure_loading_bar_thumb);
        // The male or female loading art, bar drawable and background follow figureSex as read
        // from preferences in onCreate.
        if (figureSex == 1){
            loadingActorMale.setVisibility(View.VISIBLE);
            loadingActorFemale.setVisibility(View.GONE);
            loadingSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.figure_loading_progressbar_m));
            loadingLayout.setBackgroundResource(R.drawable.figure_loading_m_bg);
        }else{
            loadingActorMale.setVisibility(View.GONE);
            loadingActorFemale.setVisibility(View.VISIBLE);
            loadingSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.figure_loading_progressbar_f));
            loadingLayout.setBackgroundResource(R.drawable.figure_loading_f_bg);
        }
        findViewById(R.id.figure_loading_backBtn).setOnClickListener(this);
        beginFigureBtn.setOnClickListener(this);
        figureWomanIcon.setOnClickListener(this);
        figureManIcon.setOnClickListener(this);
        setSexLayout.setOnClickListener(this);
        changeSexLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);



        gridView = findViewById(R.id.gridView);
        gridView.setSelector(new ColorDrawable(0));// 去除默认背景色

        gridView.setNumColumns(2);
        // Centers the two columns by splitting the width beyond 350dp into equal side padding. For
        // example, 1080px at density 2.75 gives 1080 - 962 = 118, so 59px per side. Screens no
        // wider than 350dp keep their padding.
        int width = ScreenAdapter.screenWidth - AppUtils.dipToPx(this, 350f);
        if (width > 0) {
            int w = width / 2;
            gridView.setPadding(w, 0, w, 0);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Adapter adapter = parent.getAdapter();
                // Only taps on figure cells open the item screen; when the background adapter is
                // attached, this listener does nothing.
                if (adapter instanceof FigureInfoAdapter) {
                    FigureInfo figureInfo = ((FigureInfoAdapter) adapter).getItem(position);
                    if (figureInfo != null) {
                        // Flagged so that onStart does not reload with -1 and onResume reloads the
                        // current theme on return.
                        returnFromDraw = true;
                        MyFigureShowItemActivity.launch(activity,themeId, figureInfo, figureList, MyFigureShowActivity.this.figureInfo.getDressedIds());
                    }
                }
            }
        });


        loadingLayout.setOnClickListener(this);
        // A touch listener rather than a click listener, because onTouch needs the touch X
        // position to tell the figure half from the background half.
        figureOrBgBtn.setOnTouchListener(this);
        refreshAllBtn.setOnClickListener(this);

        // The two-theme layout and the cover flow stay hidden until showThemeLayout picks a layout
        // for the theme count.
        themeTwoLayout = findViewById(R.id.theme_2_layout);themeTwoLayout.setVisibility(View.GONE);
        themeLeftIcon = findViewById(R.id.theme_left_iv);
        themeLeftAnim = findViewById(R.id.theme_left_anim);
        themeRightIcon = findViewById(R.id.theme_right_iv);
        themeRightAnim = findViewById(R.id.theme_right_anim);

        coverFlow = findViewById(R.id.themeCoverFlow);
        // Cover flow side padding is 12% of the screen width; for example, 1080px gives 129px per
        // side.
        int pl = (int) (ScreenAdapter.screenWidth * 0.12f);
        coverFlow.setPadding(pl, coverFlow.getPaddingTop(), pl, coverFlow.getPaddingBottom());
        coverFlow.setVisibility(View.GONE);

        SvgaParser2 parser = new SvgaParser2(this);
        // The seek bar listener is attached only after this asset has parsed, so progress changes
        // reach onLoadProgress only from then on.
        parser.parseAsset("figure_loading.svga", new SvgaParser2.LoadCallback() {
            @Override
            public void onComplete(@NonNull SvgaVideoItem item) {
                SvgaDrawable drawable = new SvgaDrawable(item);
                loadingThumb.setImageDrawable(drawable);
                loadingThumb.t();
                loadingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only programmatic progress changes made through setLoadingProgress drive
                        // the thumb and the end-of-loading step; user drags and changes after
                        // release are ignored.
                        if (!fromUser && !released) onLoadProgress(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Highlights the given adapter position and, if no figure load is in flight, loads the theme
     * at that same index in themes.
     */
    private void selectCoverItem(int position) {
        ThemeCoverAdapter adapter = (ThemeCoverAdapter) coverFlow.getAdapter();
        if (adapter != null) {
            adapter.setSelectedPosition(position);
            if (coverFlowLoaded) {
                int themeId = themes.get(position).getId();
                loadFigureInfo(themeId);
            }
        }
    }

    /**
     * The selection is posted with runOnUiThread, so it runs on the UI thread whichever thread the
     * cover flow calls back from.
     */
    private void onViewOnTop(int position, View view) {
        Logger.log("figure", "ViewOnTop position:", position, ", currIdx:", currentIndex, ", coverFlowLoaded:", coverFlowLoaded,", coverFlowViewChanging:", coverFlowChanging);
        this.runOnUiThread(() -> selectCoverItem(position));
    }

    /**
     * Posted 50ms after the cover flow adapter is set. It snaps the cover flow to currentIndex
     * without animation, shows the lottery button, and clears needsLayout so later showThemeLayout
     * calls keep this cover flow.
     */
    private void showDrawButton(){
        coverFlow.setSelection(currentIndex,false);
        drawLotteryBtn.setVisibility(View.VISIBLE);
        needsLayout = false;
    }

    /**
     * Progress only moves forward. For example, with the bar at 60, a call with 40 is ignored, so
     * the stepping thread and the download callbacks cannot pull the bar back.
     */
    private void updateLoadingProgress(int progress){
        if (loadingSeekBar.getProgress() < progress){
            loadingSeekBar.setProgress(progress);
        }
    }
    /**
     * Runs on a worker thread from startLoadingAnim. It starts from 15, adds interval, sleeps
     * delay ms and posts the value, and repeats until the value reaches limit. For example, limit
     * 50, interval 10 and delay 100 post 25, 35, 45 and 55 over about 400ms, so the last value can
     * exceed limit. Interruption or any other exception ends the loop.
     */
    private void animateLoading(int limit, int interval, long delay){
        int progress = 15;
        while (progress < limit) {
            progress += interval;
            try {
                Thread.sleep(delay);
                setLoadingProgress(progress);
            } catch (Exception e) {
                break;
            }
        }
    }
    /**
     * The parameter shadows the field. The spinner check reads the field, so the very first load
     * (field still -1) relies on the loading screen instead. The fetch runs in the background, and
     * its Message is handed to dispatchMessage.
     */
    private void loadFigureInfo(int themeId){
        synchronized (lock) {
            coverFlowLoaded = false;
            if (this.themeId!=-1) showProgress();
            // Raises the bar to at least 15; a bar already further along is left as it is.
            setLoadingProgress(15);
            WeakAsyncTask.Companion.<MyFigureShowActivity, Message>with(MyFigureShowActivity.this)
                    .doInBackground(activity -> fetchFigureMessageStatic(themeId, activity))
                    .onResult(MyFigureShowActivity::dispatchMessage)
                    .execute();
        }
    }
    /**
     * The spinner is cleared and shown again only when no items are cached, so refreshing over an
     * existing list shows no spinner. The fetch uses the current themeId field.
     */
    private void loadItemList(){
        synchronized (lock) {
            hideProgress();
            if (itemList.size() <= 0) showProgress();
            WeakAsyncTask.Companion.<MyFigureShowActivity, Message>with(MyFigureShowActivity.this)
                    .doInBackground(MyFigureShowActivity::fetchItemsMessageStatic)
                    .onResult(MyFigureShowActivity::dispatchMessageSafe)
                    .execute();
        }
    }
    /**
     * Thumb X is barWidth * progress / 100 minus three quarters of the thumb width. For example,
     * width 800, progress 50 and a thumb of 80 give 400 - 60 = 340. Negative positions are
     * skipped, so the thumb stays at the start.
     */
    private void onLoadProgress(int progress) {
        if (released) return;
        float thumbX = (float) loadingSeekBar.getWidth() * progress / 100f - loadingThumb.getWidth() * 0.75f;
        if (thumbX > 0) loadingThumb.setX(thumbX);
        // Reaching 100 ends the loading screen: the theme cover and layout are set up first, and
        // the overlay is hidden 200ms later.
        if (progress >= 100) {
            // The overlay's click listener was this activity; removing it stops taps on the fading
            // overlay from reaching onClick.
            loadingLayout.setOnClickListener(null);
            updateThemeCover();
            showThemeLayout();
            this.handler.postDelayed(this::hideLoading, 200);
        }
    }

    /**
     * With showProgress true (tab switch or retry), the matching adapter is re-attached and its
     * list reloaded; with false, the adapter only redraws current data. The figure branch reads
     * figureInfo and themes, so it needs a completed figure load.
     */
    private void refreshList(boolean showProgress){
        if (tabMode == 0) {//形象秀标签
            figureOrBgBtn.setBackgroundResource(R.drawable.figure_select_btn);
            coverFlow.setVisibility(View.VISIBLE);

            gridView.setNumColumns(2);
            figureAdapter.setData(figureInfo.getDressedIds(),figureList);
            if (showProgress) {
                gridView.setAdapter(figureAdapter);
                if (themeName != null && themeName.trim().length()>0) tipText.setText(themeName);
                coverFlow.setSelection(currentIndex,false);
                loadFigureInfo(themeId);
            } else {
                figureAdapter.notifyDataSetChanged();
            }
            // With several themes the theme picker is shown or hidden with the tab; with a single
            // theme the draw button plays that role instead.
            if (themes.size() > 1){
                themeLayout.setVisibility(View.VISIBLE);
            }else{
                drawFigureBtn.setVisibility(View.VISIBLE);
            }
        } else {//背景标签
            if (themes.size() > 1){
                themeLayout.setVisibility(View.GONE);
            }else{
                drawFigureBtn.setVisibility(View.GONE);
            }
            figureOrBgBtn.setBackgroundResource(R.drawable.figure_select_bg_btn);
            coverFlow.setVisibility(View.GONE);

            gridView.setNumColumns(2);
            // The background adapter gets the dressed ids and cursor along with the items, so they
            // must be current before notifying.
            itemAdapter.setData(selectedItemIds, itemList, itemCursor);
            if (showProgress) {
                if (itemName != null && itemName.trim().length()>0) tipText.setText(itemName);
                gridView.setAdapter(itemAdapter);
                loadItemList();
            }
            else itemAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Creates the background adapter on first use, then swaps in the new items; it does not attach
     * the adapter to the grid.
     */
    private void showItemList(ArrayList<FigureItem> items){
        if (itemAdapter == null) {
            itemAdapter = new FigureItemAdapter(this, this);
        }
        itemAdapter.setData(selectedItemIds, items, itemCursor);
        itemAdapter.notifyDataSetChanged();
        gridView.setNumColumns(2);
    }

    private void showFigureList(ArrayList<FigureInfo> items){
        if (figureAdapter == null) {
            figureAdapter = new FigureInfoAdapter(this, this);
        }

        // Dressed ids come from the latest figure list result, so figureInfo must be set before
        // this runs.
        figureAdapter.setData(figureInfo.getDressedIds(),items);
        figureAdapter.notifyDataSetChanged();
        gridView.setNumColumns(2);
    }
    private void showProgress(){
        if (progressBarLayout != null) progressBarLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Flagged first so that returning from the draw screen reloads through onResume.
     */
    private void openDrawActivity(){
        returnFromDraw = true;
        MyFigureDrawActivity.start(this);
    }
    /**
     * Used by the two-theme layout. The selected slot (0 is left, otherwise right) gets the parsed
     * animation and hides its static cover icon, while the other slot's animation view is hidden
     * and its icon shown. If the downloaded animation file is missing, nothing changes; exceptions
     * are printed and ignored.
     */
    private void loadThemeAnim() {
        SvgaParser2 parser = new SvgaParser2(MyFigureShowActivity.this);
        try {
            String themePath = FigureManager.getInstance().getImagePath(themes.get(currentIndex).getAnimUrl());
            if (DataCache.ImageUrlBuilder.fileExists(themePath)) {
                InputStream stream = new FileInputStream(themePath);
                parser.parseStream(stream, themePath,
                        new SvgaParser2.LoadCallback() {
                            @Override
                            public void onComplete(@NonNull SvgaVideoItem item) {
                                SvgaDrawable drawable = new SvgaDrawable(item);
                                if (currentIndex == 0) {
                                    themeLeftAnim.setImageDrawable(drawable);
                                    themeLeftAnim.setVisibility(View.VISIBLE);
                                    themeLeftIcon.setVisibility(View.GONE);
                                    if (themeRightAnim.k()) {
                                        themeRightAnim.w();
                                    }
                                    themeRightAnim.setVisibility(View.GONE);
                                    themeRightIcon.setVisibility(View.VISIBLE);
                                    themeLeftAnim.t();
                                } else {
                                    themeRightAnim.setImageDrawable(drawable);
                                    themeRightAnim.setVisibility(View.VISIBLE);
                                    themeRightIcon.setVisibility(View.GONE);
                                    if (themeLeftAnim.k()) {
                                        themeLeftAnim.w();
                                    }
                                    themeLeftAnim.setVisibility(View.GONE);
                                    themeLeftIcon.setVisibility(View.VISIBLE);
                                    themeRightAnim.t();
                                }
                            }
                            @Override
                            public void onError() { }
                        },
                        true, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Choosing the sex that is already current needs no request: a first-time choice is only
     * confirmed and persisted locally. A different sex is sent to the server, and the outcome
     * returns as codeEight or codeNine.
     */
    private void changeFigureSex(int sex){
        synchronized (lock) {
            if (setSexLayout != null) setSexLayout.setVisibility(View.GONE);
            if (figureSex == sex) {//所选性别未改变
                if (!sexSet) {
                    sexSet = true;
                    // These two preference keys are what onCreate reads back into figureSex and
                    // sexSet.
                    Prefs.putInt("FIGURE_SET_SEX", figureSex);
                    Prefs.putBoolean("KURO_FIGURE_ISSET_SEX", sexSet);
                    if (figureManIcon != null && figureWomanIcon != null) {
                        if (figureSex == 1){
                            figureSexImg.setSelected(true);
                            figureWomanIcon.setSelected(false);
                            figureManIcon.setSelected(true);
                        } else if (figureSex == 2) {
                            figureSexImg.setSelected(false);
                            figureWomanIcon.setSelected(true);
                            figureManIcon.setSelected(false);
                        }
                    }
                }
                return;
            }
            showProgress();
            try{
                // Start time for the request duration that both onNext and onError log.
                final long startTime = System.currentTimeMillis();
                ApiClientFactory.getInstance().createRetrofit()
                        .create(FigureApi.class).updateFigureSex(userId, sex)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<ApiResponse>() {
                            @Override
                            public void onNext(ApiResponse t) {
                                Message msg = Message.obtain();
                                try {
                                    final String url =
                                            HttpClientUtil.normalizeUrl(UrlConfig.getUrlForPath(ApiEndpoint.KURO_BASE_GO)) + "UpdateFigureSex";
                                    final long duration = System.currentTimeMillis() - startTime;
                                    // onNext is logged with status 200; onError logs the HTTP code
                                    // or 0.
                                    HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, duration, 200);
                                    // A null body is reported with codeOne, which handleMessage
                                    // treats like a failed figure-list load.
                                    if(t == null){
                                        msg.what = codeOne;
                                        if (handler != null) handler.sendMessage(msg);
                                        return;
                                    }else{
                                        // The body bytes are cloned, decrypted to a string and
                                        // parsed; a null parse result becomes codeNine, and a
                                        // non-null one is passed as msg.obj with codeEight.
                                        byte[] bytes = t.getBytes();
                                        bytes = bytes.clone();
                                        String resp = AppUtils.decryptToString(bytes);
                                        Logger.getInstance().debugLog("请求回调成功   +" + resp);
                                        Object[] result = FigureManager.getInstance().parseSexResult(resp);
                                        if (handler == null) return;
                                        if (result == null) msg.what = codeNine;
                                        else {
                                            msg.obj = result;
                                            msg.what = codeEight;
                                        }
                                    }
                                }catch (Exception e){
                                    msg.what = codeNine;
                                    e.printStackTrace();
                                }
                                if (handler != null) handler.sendMessage(msg);
                            }

                            @Override
                            public void onComplete() {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    Logger.getInstance().debugLog("更新性别  主线程");
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                // The map is created again if missing, so the Disposable is always
                                // recorded for onDestroy.
                                if (pendingRequests == null) pendingRequests = new HashMap<>();
                                pendingRequests.put("updateFigureSex", d);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Non-HTTP failures, such as connection errors, are logged with
                                // status 0.
                                int statusCode=0;
                                if(e instanceof HttpException){
                                    statusCode = ((HttpException)e).code();
                                }
                                final String url =
                                        HttpClientUtil.normalizeUrl(UrlConfig.getUrlForPath(ApiEndpoint.KURO_BASE_GO)) + "UpdateFigureSex";
                                final long duration = System.currentTimeMillis() - startTime;
                                HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, duration, statusCode);
                                Message msg = Message.obtain();
                                msg.what = codeNine;
                                handler.sendMessage(msg);
                            }
                        });
            }catch (Exception e){
                // Any exception while building or subscribing the request is reported as a failed
                // sex update.
                Message msg = Message.obtain();
                msg.what = codeNine;
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * With several themes, currentIndex becomes the first index in the padded list whose id equals
     * themeId. That can be a padding copy: for sources A to E the padded list starts B, C, D, E,
     * A, so A maps to 4 but B maps to 0. One theme always maps to index 0.
     */
    private void updateThemeCover(){
        if (themes.size() > 1) {
            int index = 0;
            for (FigureTheme theme : themes) {
                if (theme.getId() == themeId) {
                    currentIndex = index;
                    break;
                }
                index++;
            }
            loadDrawLotteryAnim();
        } else currentIndex = 0;
        tipText.setText(themeName);
        // Uses the figureList kept from the last figure list result.
        showFigureList(figureList);
    }
    /**
     * Each call starts its own thread; several stepping threads can run at once, and
     * updateLoadingProgress keeps the bar from moving back.
     */
    private void startLoadingAnim(int limit, int interval, long delay){
        new Thread(()->animateLoading(limit,interval,delay)).start();
    }

    /**
     * Loads the lottery animation for the theme at currentIndex from its downloaded file. When
     * parsing succeeds, the button is made visible; if the file is missing, nothing is shown.
     */
    private void loadDrawLotteryAnim(){
        if (drawLotteryAnim.k()) {
            drawLotteryAnim.w();
        }
        try {
            SvgaParser2 parser = new SvgaParser2(this);
            SvgaParser2.LoadCallback callback = new SvgaParser2.LoadCallback() {
                @Override
                public void onComplete(@NonNull SvgaVideoItem item) {
                    SvgaDrawable drawable = new SvgaDrawable(item);
                    drawLotteryAnim.setImageDrawable(drawable);
                    drawLotteryAnim.t();
                    if (drawLotteryBtn.getVisibility() != View.VISIBLE)
                        drawLotteryBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    Logger.log("error", "loadSvg error");
                }
            };
            String filePath = FigureManager.getInstance().getImagePath(themes.get(currentIndex).getLotteryAnimUrl());
            if (DataCache.ImageUrlBuilder.fileExists(filePath)) {
                InputStream stream = new FileInputStream(filePath);
                parser.parseStream(stream, filePath, callback, true, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Safe to call from any thread because the update is posted to the UI thread; after release
     * nothing is posted.
     */
    private void setLoadingProgress(int progress){
        if(!released) this.runOnUiThread(() -> updateLoadingProgress(progress));
    }
    /**
     * Runs while the first-load overlay is visible. The bar jumps to 20, then FigureManager either
     * asks for a stepped animation or reports exact progress. A reported value of 100 is what ends
     * the loading screen through onLoadProgress.
     */
    private void downloadAssets(){
        setLoadingProgress(20);
        FigureManager.Callback callback = new FigureManager.Callback() {
            @Override
            public void onStepProgress(int limit, int interval, long delay) {
                startLoadingAnim(limit,interval,delay);
            }

            @Override
            public void onProgress(int progress) {
                setLoadingProgress(progress);
            }
        };
        FigureManager.getInstance().downloadAsync(figureInfo.getResourceList(),callback);
    }
    /**
     * Reads indexes 0 and 1, so it is only called from the two-theme branch of showThemeLayout.
     */
    private void loadThemeImages(){
        String leftImg = FigureManager.getInstance().getImagePath(themes.get(0).getCoverUrl());
        ImageDisplay.Companion imageDisplay = ImageDisplay.Companion;
        imageDisplay.load(themeLeftIcon,leftImg);
        String rightImg = FigureManager.getInstance().getImagePath(themes.get(1).getCoverUrl());
        imageDisplay.load(themeRightIcon,rightImg);
    }
    /**
     * Runs on each onStart. It refreshes the user id, syncs the sex icons, creates both adapters
     * if needed, and attaches the one for the current tab before the optional reload.
     */
    private void refreshOnStart(){
        userId = UserSession.getInstance().getUserId();
        if (figureManIcon != null && figureWomanIcon != null) {
            if (figureSex == 1) {
                figureSexImg.setSelected(true);
                figureWomanIcon.setSelected(false);
                figureManIcon.setSelected(true);
            } else if (figureSex == 2) {
                figureSexImg.setSelected(false);
                figureWomanIcon.setSelected(true);
                figureManIcon.setSelected(false);
            }

            // Without a confirmed sex, both icons are cleared so the user has to choose one.
            if (!sexSet) {
                figureWomanIcon.setSelected(false);
                figureManIcon.setSelected(false);
            }
        }
        if (itemAdapter == null) {
            itemAdapter = new FigureItemAdapter(this, this);
        }
        if (figureAdapter == null) {
            figureAdapter = new FigureInfoAdapter(this, this);
        }
        if (tabMode == 0) gridView.setAdapter(figureAdapter);
        else gridView.setAdapter(itemAdapter);
        if (!returnFromDraw) loadFigureInfo(-1);
    }
    private void hideProgress(){
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Applies a result Message to state and views; every message first hides the spinner. Figure
     * results may start the asset download or lay out themes directly, background results refill
     * the item list, and dress, convert and sex results update local state and redraw or reload.
     */
    private void handleMessage(Message message){
        hideProgress();
        switch (message.what) {
            case codeZero://获取形象秀列表成功
            {
                Logger.log("CoverFlow", "进入形象秀列表成功");
                // The previous list is cleared and the previous result released before the new
                // result is read, even when the new result is empty.
                this.figureList.clear();
                if (this.figureInfo != null) this.figureInfo.release();
                if (message.obj != null) {
                    // The old padded count is kept to decide below whether the cover flow must be
                    // rebuilt.
                    int oldThemeCount = themes != null ? themes.size() : 0;
                    this.figureInfo = (FigureListResult) message.obj;
                    ArrayList<FigureTheme> sourceThemes = figureInfo.getThemes();
                    // The cover flow gets a padded copy of the server theme list so it can scroll
                    // past either end. One or two themes are taken as they are (showThemeLayout
                    // has a layout for each count).
                    themes = new ArrayList<>();

                    // 首尾补位，使主题封面可循环滑动
                    if (sourceThemes.size() >= 3) {
                        // Three themes become 11 entries: for A, B, C the list is C, A, B, C, A,
                        // B, C, A, B, C, A.
                        if (sourceThemes.size() == 3) {
                            themes.add(AppUtilsKt.lastOrNull(sourceThemes));
                            themes.addAll(sourceThemes);
                            themes.addAll(sourceThemes);
                            themes.addAll(sourceThemes);
                            themes.add(AppUtilsKt.firstOrNull(sourceThemes));
                        } else {
                            // Four or more themes gain their last four at the front and first four
                            // at the end. For example, A to E becomes B, C, D, E, A, B, C, D, E,
                            // A, B, C, D, which is 13 = 5 + 8 entries.
                            themes.add(sourceThemes.get(sourceThemes.size() - 4));
                            themes.add(sourceThemes.get(sourceThemes.size() - 3));
                            themes.add(sourceThemes.get(sourceThemes.size() - 2));
                            themes.add(sourceThemes.get(sourceThemes.size() - 1));

                            themes.addAll(sourceThemes);

                            themes.add(sourceThemes.get(0));
                            themes.add(sourceThemes.get(1));
                            themes.add(sourceThemes.get(2));
                            themes.add(sourceThemes.get(3));
                        }
                    } else {
                        themes.addAll(sourceThemes);
                    }
                    // The cover flow is rebuilt only when the padded count is above two and
                    // differs from the previous count. A reload with the same count keeps the
                    // existing cover flow and its position.
                    if (themes.size() > 2 && themes.size() != oldThemeCount) {
                        needsLayout = true;
                    }
                    // The server's current theme becomes themeId; later reloads and
                    // updateThemeCover use it.
                    themeId = figureInfo.getThemeId();
                    themeName = figureInfo.getTip();
                    figureList = figureInfo.getFigures();
                    int sex = figureInfo.getSex();
                    // A sex of 0 leaves the local choice unchanged; a nonzero value is adopted and
                    // persisted.
                    if (sex != 0) {
                        figureSex = sex;
                        Prefs.putInt("FIGURE_SET_SEX", figureSex);
                        if (figureManIcon != null && figureWomanIcon != null) {
                            if (figureSex == 1) {
                                figureSexImg.setSelected(true);
                                figureWomanIcon.setSelected(false);
                                figureManIcon.setSelected(true);
                            } else if (figureSex == 2) {
                                figureSexImg.setSelected(false);
                                figureWomanIcon.setSelected(true);
                                figureManIcon.setSelected(false);
                            }
                            if (!sexSet) {
                                figureWomanIcon.setSelected(false);
                                figureManIcon.setSelected(false);
                            }
                        }
                    }

                    if (themes != null && themes.size() > 0 && tabMode == 0) {
                        if (faultGraphLayout != null) faultGraphLayout.setVisibility(View.GONE);
                        // On the first load the overlay is still up, so assets are downloaded and
                        // the layout waits for the bar to reach 100. Otherwise the theme cover and
                        // layout are applied at once.
                        if (loadingLayout.getVisibility() == View.VISIBLE) {
                            downloadAssets();
                        } else {
                            updateThemeCover();
                            showThemeLayout();
                        }
                    } else {
                        // With no themes, or on the background tab, all theme controls are hidden.
                        drawFigureBtn.setVisibility(View.INVISIBLE);
                        themeTwoLayout.setVisibility(View.GONE);
                        coverFlow.setVisibility(View.GONE);
                    }
                }
                // An empty figure list on the figure tab shows the placeholder, and with no themes
                // the draw button is hidden as well.
                if (AppUtilsKt.isEmptyValue(figureList) && tabMode == 0) {
                    if (faultGraphLayout != null) faultGraphLayout.setVisibility(View.VISIBLE);
                    if (AppUtilsKt.isEmptyValue(themes)) drawFigureBtn.setVisibility(View.INVISIBLE);
                } else {
                    if (faultGraphLayout != null) faultGraphLayout.setVisibility(View.GONE);

                }
                // Loading is marked finished even when the result was empty, so cover flow
                // selections can start loads again.
                coverFlowLoaded = true;
                DialogManager.showPending(DialogManager.Feature.Figure,null);
            }
            break;


            case codeOne://获取形象秀列表失败
            {
                // A failed load shows the placeholder only if nothing was loaded before; an
                // existing list stays on screen.
                if (figureList.size() <= 0 && tabMode == 0 && faultGraphLayout!=null)
                    faultGraphLayout.setVisibility(View.VISIBLE);
            }
            break;

            case codeTwo://获取背景列表成功
            {
                this.itemList.clear();
                if (message.obj != null && message.obj instanceof FigureBgListResult) {
                    FigureBgListResult itemInfo = (FigureBgListResult) message.obj;
                    // The dressed ids, cursor and tip all come from the same result and replace
                    // the earlier values.
                    this.selectedItemIds = itemInfo.getDressedIds();
                    itemCursor = itemInfo.getCursor();
                    itemName = itemInfo.getTip();
                    tipText.setText(itemName);
                    this.itemList = itemInfo.getItems();
                }
                // An empty list on the background tab shows the placeholder; otherwise the new
                // items are pushed into the background adapter.
                if (itemList.size() <= 0 && tabMode == 1) {
                    if (faultGraphLayout != null) faultGraphLayout.setVisibility(View.VISIBLE);
                } else{
                    if (faultGraphLayout != null) faultGraphLayout.setVisibility(View.GONE);
                    showItemList(itemList);
                }
            }
            break;

            case codeThree://获取背景列表失败
            {
                if (itemList.size() <= 0 && tabMode == 1 && faultGraphLayout != null)
                    faultGraphLayout.setVisibility(View.VISIBLE);
            }
            break;

            case codeFour://装扮形象秀
            {
                Object obj = message.obj;
                if (obj != null) {
                    Object[] result = (Object[]) obj;
                    // A dress result has six entries. Entry 0 is a status: 0 or 2 is a failure
                    // (the server message is preferred as the toast), 1 or 3 is a success. The
                    // local named figureId holds message.arg1, the figureType passed to
                    // dressFigure (1 figure, 2 background).
                    if (result.length == 6) {
                        int themeId = (int) result[0];
                        int figureId = message.arg1;
                        String msg = (String) result[5];
                        if (themeId == 0 || themeId == 2) {
                            if (msg != null) {
                                MessageHelper.showWarningToast(msg);
                            } else {
                                if (themeId == 2) {
                                    MessageHelper.showWarningToast("未拥有");
                                } else {
                                    MessageHelper.showWarningToast("网络连接异常!");
                                }
                            }
                        } else if (themeId == 1 || themeId == 3) {
                            itemCursor = (String) result[1];
                            if (figureId == 1) {
                                figureInfo.clearDressedIds();
                                // Entry 4 is a pipe-separated id string that replaces the dressed
                                // set; for example, "12|7|" yields 12 and 7, and empty pieces are
                                // skipped.
                                String[] ids = ((String) result[4]).split("\\|");
                                for (String id : ids) {
                                    if (!id.isEmpty()) figureInfo.addDressedId(Integer.parseInt(id));
                                }
                            } else if (figureId == 2) {
                                if (selectedItemIds != null) {
                                    selectedItemIds.clear();
                                }
                                String[] ids = ((String) result[4]).split("\\|");
                                for (String id : ids) {
                                    if (!id.isEmpty()) selectedItemIds.add(Integer.parseInt(id));
                                }
                            }
                            // Redraws from the updated ids without reloading, and flags the user
                            // space screen to refresh.
                            refreshList(false);
                            UserSpaceInfoActivity.needRefresh = true;
                        }
                    }
                }
            }
            break;


            // Dress failures and sex-update failures share this branch. If no sex is confirmed,
            // the sex overlay comes back so the user can try again.
            case codeFive://装扮形象秀失败
            case codeNine://更新性别失败
            {
                if (!sexSet && setSexLayout != null)
                    setSexLayout.setVisibility(View.VISIBLE);
                if (itemList.size() <= 0 && tabMode == 1 && faultGraphLayout != null){
                    MessageHelper.showWarningToast("网络连接异常!");
                    faultGraphLayout.setVisibility(View.VISIBLE);
                }
                MessageHelper.showWarningToast("网络连接异常!");
            }
            break;

            case codeSix://兑换形象秀
            {
                Object obj = message.obj;
                if (obj != null){
                    Object[] result = (Object[]) obj;
                    // A convert result is id, status and message. Status 0 or 2 is a failure
                    // toast; 1 marks the matching entries owned and deducts the piece cost.
                    if (result.length == 3) {
                        int figureId = (int) result[0];
                        int status = (int) result[1];
                        String msg = (String) result[2];
                        int figureType = message.arg1;
                        if (status == 0 || status == 2) {
                            if (msg != null) {
                                MessageHelper.showWarningToast(msg);
                            } else {
                                if (status == 2) {
                                    MessageHelper.showWarningToast("该装扮已经兑换成功");
                                } else {
                                    MessageHelper.showWarningToast("碎片不足!");
                                }
                            }
                        } else if (status == 1) {
                            if (figureType == 1 && figureList != null) {
                                for (int i = 0; i < figureList.size(); i++) {
                                    if (figureId == figureList.get(i).getId()) {
                                        figureList.get(i).setOwnState(1);
                                        // The remaining pieces are clamped at zero; for example,
                                        // 30 pieces with a cost of "20" leaves 10, and a cost of
                                        // "50" leaves 0.
                                        int count = (figureList.get(i).getPieceCount() - AppUtils.parseIntOrZero(figureList.get(i).getPieceCost()));
                                        figureList.get(i).setPieceCount((count > 0 ? count : 0));
                                    }
                                }
                            } else if (figureType == 2 && itemList != null) {
                                for (int i = 0; i < itemList.size(); i++) {
                                    // Background item ids are strings, so the numeric id is turned
                                    // into a string before comparing.
                                    if (String.valueOf(figureId).equals(itemList.get(i).getId())) {
                                        itemList.get(i).setOwnState(1);
                                        int count = (itemList.get(i).getPieceCount() - AppUtils.parseIntOrZero(itemList.get(i).getPieceCost()));
                                        itemList.get(i).setPieceCount((count > 0 ? count : 0));
                                    }
                                }
                            }
                            refreshList(false);
                        }
                    }
                }
            }
            break;


            case codeSeven://兑换形象秀失败
            {
                if (itemList.size() <= 0 && tabMode == 1 && faultGraphLayout != null) {
                    MessageHelper.showWarningToast("网络连接异常!");
                    faultGraphLayout.setVisibility(View.VISIBLE);
                }
                MessageHelper.showWarningToast("网络连接异常!");
            }
            break;

            case codeEight://更新性别成功
            {
                Object obj = message.obj;
                if (obj != null){
                    Object[] result = (Object[]) obj;
                    // A sex result is status, cursor and message. A status of 1 or 2 is the new
                    // sex and confirms it. Any other status skips the sex change, but the cursor
                    // is still taken and the current tab reloaded.
                    if (result.length == 3) {
                        int status = (int) result[0];
                        if (status == 1 || status == 2) {
                            figureSex = status;
                            sexSet = true;
                            Prefs.putInt("FIGURE_SET_SEX", figureSex);
                            Prefs.putBoolean("KURO_FIGURE_ISSET_SEX", sexSet);
                            if (figureManIcon != null && figureWomanIcon != null) {
                                if (figureSex == 1) {
                                    figureSexImg.setSelected(true);
                                    figureWomanIcon.setSelected(false);
                                    figureManIcon.setSelected(true);
                                } else if (figureSex == 2) {
                                    figureSexImg.setSelected(false);
                                    figureWomanIcon.setSelected(true);
                                    figureManIcon.setSelected(false);
                                }
                                if (!sexSet) {
                                    figureWomanIcon.setSelected(false);
                                    figureManIcon.setSelected(false);
                                }
                            }
                        }
                        itemCursor = (String) result[1];
                        if (result[2] != null) {
                            String msg = (String) result[2];
                        }
                        // The figure list is cleared and the spinner shown before the reload, so
                        // the grid empties while the new data loads.
                        figureList.clear();
                        showProgress();
                        if (tabMode == modeNone) loadFigureInfo(themeId);
                        else if (tabMode == modeSex) loadItemList();
                    }
                }
            }
            break;
        }
    }
    /**
     * Runs on the WeakAsyncTask's background side with the current themeId field. A null result or
     * any exception becomes codeThree.
     */
    private Message fetchItemsMessage(){
        Message msg = Message.obtain();
        try {
            FigureBgListResult listResult = FigureManager.getInstance().getFigureBgList(UserSession.getInstance().getUserId(), themeId);
            if (listResult == null) {
                msg.what = codeThree;
            } else {
                msg.obj = listResult;
                msg.what = codeTwo;
            }
        }catch (Exception e){
            msg.what = codeThree;
            e.printStackTrace();
        }
        return msg;
    }
    /**
     * Same pattern for figures with the requested theme id: a result is codeZero, a null result or
     * exception is codeOne.
     */
    private Message fetchFigureMessage(int themeId){
        Message msg = Message.obtain();
        try {
            FigureListResult result = FigureManager.getInstance().getFigureList(UserSession.getInstance().getUserId(), themeId);
            if (result == null) {
                msg.what = codeOne;
            } else {
                msg.obj = result;
                msg.what = codeZero;
            }
        }catch (Exception e){
            msg.what = codeOne;
            e.printStackTrace();
        }
        return msg;
    }
    /**
     * Padded theme counts can only be 1, 2 or at least 11. One theme gives a plain grid with a
     * 17dp bottom margin and the draw button. Two themes give the side-by-side picker. More give
     * the cover flow, which is built only while needsLayout is set.
     */
    private void showThemeLayout() {
        Logger.log("CoverFlow", "theme count:", themes.size(), ", curr:", currentIndex);
        themeLayout.setVisibility(View.VISIBLE);
        if (themes.size() == 1) {
            RelativeLayout.LayoutParams reLayoutParams = (RelativeLayout.LayoutParams)gridLayout.getLayoutParams();
            reLayoutParams.bottomMargin = AppUtils.dipToPx(this, 17f);
            gridLayout.setLayoutParams(reLayoutParams);
            gridLayout.setClipToPadding(true);
            drawFigureBtn.setVisibility(View.VISIBLE);

            drawFigureBtn.setOnClickListener(this);
            drawLotteryBtn.setVisibility(View.GONE);
            themeLayout.setVisibility(View.GONE);
        } else if (themes.size() == 2) {
            int figureDrawBottom = AppUtils.dipToPx(this, 71f);
            // The 71dp bottom padding with clipping off lets the grid scroll under the lottery
            // button.
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), figureDrawBottom);
            gridView.setClipToPadding(false);
            drawFigureBtn.setVisibility(View.GONE);
            coverFlow.setVisibility(View.GONE);

            themeTwoLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.theme_left_layout).setOnClickListener(this);
            findViewById(R.id.theme_right_layout).setOnClickListener(this);
            drawLotteryBtn.setVisibility(View.VISIBLE);
            loadThemeImages();
            loadThemeAnim();
            // No cover flow exists in this layout, so the touch flag is reset to keep the lottery
            // button usable.
            coverFlowChanging = false;
        } else {
            if (needsLayout) {
                int figureDrawBottom = AppUtils.dipToPx(this, 71f);
                gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), figureDrawBottom);
                gridView.setClipToPadding(false);
                drawFigureBtn.setVisibility(View.GONE);
                themeTwoLayout.setVisibility(View.GONE);

                coverFlow.setVisibility(View.INVISIBLE);
                // Tracks touches so the lottery button can ignore taps made while the user is
                // dragging the cover flow.
                coverFlow.setOnViewTouchedListener(new CoverFlowView.OnViewTouchedListener() {
                    @Override
                    public void onTouchReleased() {
                        coverFlowChanging = false;
                    }

                    @Override
                    public void onTouched() {
                        coverFlowChanging = true;
                    }
                });

                coverFlow.setScaleRatio(0.35f);
                // The adapter gets the padded list, so positions reported by the cover flow index
                // straight into themes.
                ThemeCoverAdapter adapter = new ThemeCoverAdapter(this, themes);
                coverFlow.setAdapter(adapter);

                coverFlow.setOnViewOnTopListener((position, view) -> onViewOnTop(position, view));
                if (coverFlow.getVisibility() != View.VISIBLE) coverFlow.setVisibility(View.VISIBLE);

                // Snapping to currentIndex is delayed 50ms after the adapter is set.
                this.handler.postDelayed(this::showDrawButton, 50);
            }
        }
    }
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * A static method reference captures no activity; WeakAsyncTask supplies it. Results that
     * arrive while the activity is finishing or destroyed are dropped.
     */
    private static void dispatchMessage(MyFigureShowActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed)
            activity.handleMessage(msg);
    }

    /**
     * Returning false lets the Handler's own handleMessage run after this callback.
     */
    private boolean onHandleMessage(@NonNull Message msg) {
        handleMessage(msg);
        return false;
    }

    private static Message fetchItemsMessageStatic(MyFigureShowActivity activity) {
        return activity.fetchItemsMessage();
    }

    private static void dispatchMessageSafe(MyFigureShowActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed)
            activity.handleMessage(msg);
    }

    private static Message fetchFigureMessageStatic(int themeId, MyFigureShowActivity activity) {
        return activity.fetchFigureMessage(themeId);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tab switching is disabled while the loading overlay is up.
        if (loadingLayout.getVisibility() == View.VISIBLE) return false;
        if (v.getId() == R.id.firugeOrBg_btn) {
            // 按下左半边为形象秀标签，右半边为背景标签
            if (!AppUtils.isClickAllowed()) return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float touchX = event.getX();
                // The left half selects the figure tab and the right half the background tab; for
                // example, on a 300px button, a touch at x=200 selects 1. Only ACTION_DOWN on a
                // different tab triggers a reload.
                int clickMode = touchX > v.getWidth() / 2 ? 1 : 0;
                if (tabMode != clickMode) {
                    tabMode = clickMode;
                    refreshList(true);
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        Logger.log("figure", "onClick loadingLayout.getVisibility():", loadingLayout.getVisibility() == View.VISIBLE ? "visible" : "gone");
        // While loading, only the overlay's back button does anything; every other click is
        // swallowed.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            if (v.getId() == R.id.figure_loading_backBtn) onBackPressed();
            return;
        }
        switch (v.getId()) {

            case R.id.figure_backBtn://退出按钮
                onBackPressed();
                break;

            case R.id.figure_draw_lottery:

                Logger.log("figure", "touched figure_draw_lottery coverFlowViewChanging:", coverFlowChanging);
                // Taps that land while the cover flow is being dragged are ignored.
                if (!coverFlowChanging) openDrawActivity();
                break;

            case R.id.drawFigureBtn:
                Logger.log("figure", "touched drawFigureBtn");
                openDrawActivity();
                break;

            case R.id.setSex_Layout:
                // Tapping the overlay's background closes it only once a sex is confirmed;
                // otherwise the user is asked to pick one.
                if (setSexLayout != null && sexSet) setSexLayout.setVisibility(View.GONE);
                else MessageHelper.showWarningToast("请选择性别!");
                break;

            case R.id.beginFigure://体验按钮
                // The choice is read from whichever icon is selected, both icons are cleared, and
                // the chosen sex is sent on; with neither selected, only a toast is shown.
                if (figureWomanIcon != null && figureManIcon != null) {
                    if (figureManIcon.isSelected()) {
                        figureWomanIcon.setSelected(false);
                        figureManIcon.setSelected(false);
                        changeFigureSex(1);
                    } else if (figureWomanIcon.isSelected()) {
                        figureWomanIcon.setSelected(false);
                        figureManIcon.setSelected(false);
                        changeFigureSex(2);
                    } else
                        MessageHelper.showWarningToast("请选择性别!");
                }
                break;

            case R.id.figure_changeSexLayout://设置性别按钮
                if (setSexLayout != null) {
                    // Reopens the picker with the current sex preselected, or with nothing
                    // selected if no sex was ever confirmed.
                    setSexLayout.setVisibility(View.VISIBLE);
                    if (figureManIcon != null && figureWomanIcon != null) {
                        if (figureSex == 1) {
                            figureWomanIcon.setSelected(false);
                            figureManIcon.setSelected(true);
                        } else if (figureSex == 2) {
                            figureWomanIcon.setSelected(true);
                            figureManIcon.setSelected(false);
                        }
                        if (!sexSet) {
                            figureWomanIcon.setSelected(false);
                            figureManIcon.setSelected(false);
                        }
                    }
                }
                break;

            case R.id.figureManIv://选择性别
                if (figureManIcon != null && figureWomanIcon != null) {
                    // Selecting one sex icon deselects the other; tapping an already selected icon
                    // changes nothing.
                    if (!figureManIcon.isSelected()) {
                        figureManIcon.setSelected(true);
                        figureWomanIcon.setSelected(false);
                        return;
                    }
                }

                break;

            case R.id.figureWomanIv:
                if (figureManIcon != null && figureWomanIcon != null)
                    if (!figureWomanIcon.isSelected()) {
                        figureWomanIcon.setSelected(true);
                        figureManIcon.setSelected(false);
                    }
                break;

            case R.id.refresh_all://网络连接异常---->刷新全部
                refreshList(true);
                break;

            case R.id.theme_left_layout://第一个主题
                // Only a switch to the other slot reloads. currentIndex is updated first because
                // loadThemeAnim reads it to pick the slot.
                if (currentIndex != 0) {
                    currentIndex = 0;
                    loadThemeAnim();
                    int themeId = themes.get(0).getId();
                    loadFigureInfo(themeId);
                }
                break;

            case R.id.theme_right_layout://第二个主题
                if (currentIndex != 1) {
                    currentIndex = 1;
                    loadThemeAnim();
                    int themeId = themes.get(1).getId();
                    loadFigureInfo(themeId);
                }
                break;


            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read before initViews, because initViews uses figureSex and sexSet to
        // choose the overlay and the loading art.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_figure_show_activity_layout);
        SvgaParser2.Companion.shared().init(this);
        activity = MyFigureShowActivity.this;
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)//隐藏状态栏
                .init();
        PageTracker.attach(activity);
        figureSex = Prefs.getInt("FIGURE_SET_SEX", 1);
        sexSet = Prefs.getBoolean("KURO_FIGURE_ISSET_SEX", false);
        initViews();
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // released is set first so that progress posts and onLoadProgress stop before the views
        // and adapters are torn down.
        released = true;
        if (figureAdapter != null) {
            figureAdapter.release();
            figureAdapter = null;
        }
        themeLeftIcon.clearAnimation();
        themeRightIcon.clearAnimation();
        // Disposes the latest recorded request of each kind so that their observers stop.
        if (pendingRequests != null) {
            Set<Map.Entry<String, Disposable>> entries = pendingRequests.entrySet();
            for (Map.Entry<String, Disposable> entry : entries) {
                Disposable disposable = entry.getValue();
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
        if (itemAdapter != null) {
            itemAdapter.release();
            itemAdapter = null;
        }
        // Clearing the Handler under the lock drops any queued result and delayed runnable, so
        // none of them runs after destruction.
        synchronized (lock){
            if (this.handler!=null) this.handler.removeCallbacksAndMessages(null);
        }
        PageTracker.getInstance().detach();
        if (figureAnimPlayer!=null) {
            figureAnimPlayer.dismiss();
            figureAnimPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after the draw or item screen returns: the figure tab for the current theme, or
        // the background list.
        if (returnFromDraw) {
            if (tabMode == 0) loadFigureInfo(themeId);
            else loadItemList();
            returnFromDraw = false;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and, unless returning from the draw or item screen, reloads the
        // figure list with -1 as the theme id.
        refreshOnStart();
    }


    /**
     * Only the background tab opens a preview. Any open preview is closed first, and items with
     * preview type 0 get none.
     */
    @Override
    public void onFigureItemSelected(FigureItem figureItem) {
        if (!AppUtils.isClickAllowed()) return;
        if (tabMode == 1) {
            if (figureAnimPlayer != null) {
                figureAnimPlayer.dismiss();
                figureAnimPlayer = null;
            }

            if (figureItem.getPreviewType() == 0) return;
            figureAnimPlayer = new FigurePreviewDialog(
                    this,
                    figureItem.getResourceUrl(),
                    figureItem.getTitle(),
                    figureItem.getResourceUrl(),
                    figureItem.getPreviewType(),
                    figureItem.getPreviewInfo(),
                    false
            );

            figureAnimPlayer.show();
        }
    }


    /**
     * Same request pattern as the sex update. Success posts codeSix with figureType in arg1 and
     * fromId in arg2; every failure path posts codeSeven.
     */
    @Override
    public void convertFigure(int fromId, int figureType) {
        synchronized (lock){
            showProgress();
            try {
                final long startTime = System.currentTimeMillis();
                ApiClientFactory.getInstance().createRetrofit()
                        .create(FigureApi.class).convertFigure(
                        userId, fromId, figureType)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<ApiResponse>() {
                            @Override
                            public void onNext(ApiResponse t) {
                                Message msg = Message.obtain();
                                try {
                                    final String urlOfConvertFigure =
                                            HttpClientUtil.normalizeUrl(UrlConfig.getUrlForPath(ApiEndpoint.KURO_BASE_GO)) + "ConvertFigure";
                                    final long duration = System.currentTimeMillis() - startTime;
                                    HttpLowIntervalMonitor.Companion.getInstance().logDuration(urlOfConvertFigure, duration, 200);

                                    if (t==null){
                                        msg.what = codeSeven;
                                        if (handler != null) handler.sendMessage(msg);
                                        return;
                                    }else{
                                        byte[] bytes = t.getBytes();
                                        bytes = bytes.clone();
                                        String resp = AppUtils.decryptToString(bytes);
                                        Logger.getInstance().debugLog("请求回调成功   +" + resp);

                                        Object[] result = FigureManager.getInstance().parseConvertResult(resp);
                                        if (handler == null) return;
                                        // An empty parsed array is also treated as a failure.
                                        if (result == null || result.length <= 0) msg.what = codeSeven;
                                        else {
                                            msg.obj = result;
                                            msg.arg1 = figureType;
                                            msg.arg2 = fromId;
                                            msg.what = codeSix;
                                        }

                                    }


                                }catch (Exception e){
                                    msg.what = codeSeven;
                                    e.printStackTrace();
                                }
                                if (handler != null) handler.sendMessage(msg);
                            }

                            @Override
                            public void onComplete() {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    Logger.getInstance().debugLog("兑换形象秀  主线程");
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                if (pendingRequests == null) pendingRequests = new HashMap<>();
                                pendingRequests.put("ConvertFigure", d);
                            }

                            @Override
                            public void onError(Throwable e) {
                                int statusCode=0;
                                if(e instanceof HttpException){
                                    HttpException httpException = (HttpException)e;
                                    statusCode = httpException.code();
                                }
                                final String urlOfConvertFigure =
                                        HttpClientUtil.normalizeUrl(UrlConfig.getUrlForPath(ApiEndpoint.KURO_BASE_GO)) + "ConvertFigure";
                                final long duration = System.currentTimeMillis() - startTime;
                                HttpLowIntervalMonitor.Companion.getInstance().logDuration(urlOfConvertFigure, duration, statusCode);

                                Message msg = Message.obtain();
                                msg.what = codeSeven;
                                handler.sendMessage(msg);
                            }
                        });
            }catch (Exception e){
                Message msg = Message.obtain();
                msg.what = codeSeven;
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * Same request pattern again. Success posts codeFour with figureType in arg1 and fromId in
     * arg2; failures post codeFive.
     */
    @Override
    public void dressFigure(int fromId, int figureType) {
        synchronized (lock){
            showProgress();
            try {
                final long startTime = System.currentTimeMillis();
                ApiClientFactory.getInstance().createRetrofit()
                        .create(FigureApi.class).dressFigure(
                        userId, fromId, figureType)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<ApiResponse>() {
                            @Override
                            public void onNext(ApiResponse t) {
                                Message msg = Message.obtain();
                                try {
                                    final String urlOfDressFigure =
                                            HttpClientUtil.normalizeUrl(UrlConfig.getUrlForPath(ApiEndpoint.KURO_BASE_GO)) + "DressFigure";
                                    final long duration = System.currentTimeMillis() - startTime;
                                    HttpLowIntervalMonitor.Companion.getInstance().logDuration(urlOfDressFigure, duration, 200);

                                    if(t == null){
                                        msg.what = codeFive;
                                        if(handler != null) handler.sendMessage(msg);
                                        return;
                                    }else{
                                        byte[] bytes = t.getBytes();
                                        bytes = bytes.clone();
                                        String resp = AppUtils.decryptToString(bytes);
                                        Logger.getInstance().debugLog("请求回调成功   +" + resp);

                                        Object[] result = FigureManager.getInstance().parseDressResult(resp);
                                        if (handler == null) return;
                                        // Only a null parse fails here; any other array goes to
                                        // codeFour, where arrays whose length is not six are
                                        // ignored.
                                        if (result == null) msg.what = codeFive;
                                        else{
                                            msg.obj = result;
                                            msg.arg1 = figureType;
                                            msg.arg2 = fromId;
                                            msg.what = codeFour;
                                        }
                                    }
                                }catch (Exception e){
                                    msg.what = codeFive;
                                    e.printStackTrace();
                                }
                                if (handler != null) handler.sendMessage(msg);

                            }

                            @Override
                            public void onComplete() {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    Logger.getInstance().debugLog("装扮形象秀  主线程");
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                if (pendingRequests == null) pendingRequests = new HashMap<>();
                                pendingRequests.put("dressFigure", d);
                            }

                            @Override
                            public void onError(Throwable e) {
                                int statusCode=0;
                                if(e instanceof HttpException){
                                    HttpException httpException = (HttpException)e;
                                    statusCode = httpException.code();
                                }
                                final String urlOfDressFigure =
                                        HttpClientUtil.normalizeUrl(UrlConfig.getUrlForPath(ApiEndpoint.KURO_BASE_GO)) + "DressFigure";
                                final long duration = System.currentTimeMillis() - startTime;
                                HttpLowIntervalMonitor.Companion.getInstance().logDuration(urlOfDressFigure, duration, statusCode);

                                Message msg = Message.obtain();
                                msg.what = codeFive;
                                handler.sendMessage(msg);
                            }
                        });
            }catch (Exception e){
                Message msg = Message.obtain();
                msg.what = codeFive;
                handler.sendMessage(msg);
            }
        }
    }
}
