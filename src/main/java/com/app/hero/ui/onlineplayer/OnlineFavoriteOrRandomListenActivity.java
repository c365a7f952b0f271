/*
 * Shows one screen of online songs, fetched a page at a time on a worker thread. The worker stores
 * the batch in songs and sets noData, clears loading, then posts a message code to a handler on
 * the main looper. handleUiMessage turns that code into list, progress and error updates, so views
 * are only touched on the UI thread. The worker and the UI thread share songs, noData, loading and
 * page. setupPage must reset state and read the intent's type before the top bar and listeners are
 * built, because both branch on type.
 */
package com.app.hero.ui.onlineplayer;

import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import adapters.SongListAdapter;

import player.Flow;
import player.OnlineMusicManager;

import music.GoogleBillingHelper;
import music.Song;

import exception.DataException;
import exception.NetworkException;

import song.RandomSong;

import java.util.ArrayList;

/**
 * Serves as the click and long-click listener for its own views. It also serves as the callback
 * object for the music manager and the adapter, and leaves the playback callbacks empty.
 */
public class OnlineFavoriteOrRandomListenActivity extends SwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, GoogleBillingHelper, Flow {

    /**
     * The worker posts these codes as message.what; msgOk2 marks a network failure, not a second
     * success.
     */
    private final int msgOk = 1; // 获取数据成功
    private final int msgOk2 = 2;
    private final int msgDataFail = 5;
    private final int msgToast = 9;

    /**
     * Set by the worker when a batch comes back null or empty. It decides both the msgOk branch
     * and whether the next-batch click restarts at page 1.
     */
    private boolean noData = false;
    /**
     * Blocks a second fetch while one is running. loadData sets it on the UI thread and the
     * worker's finally block clears it.
     */
    private boolean loading = false;//是否正在刷新
    /**
     * One-based page sent with each random fetch; the next-batch click advances it.
     */
    private int page = 1;
    /**
     * Overwritten from the intent extra, which becomes 0 when the extra is absent; with 0 no title
     * is set.
     */
    private int type = 2; // type 1:随机收听 2:查看我的收藏
    private ArrayList<RandomSong> songs = null;
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than replaced; a new
     * list would leave the adapter showing the old rows.
     */
    private ArrayList<Object> listItems = null;
    private SongListAdapter adapter = null;
    private ListView listView = null;
    private RelativeLayout playAllLayout = null;

    private Song musicManager = null;
    private View topRightLayout = null;

    /**
     * Bound to the main looper so results posted from the worker thread are handled on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    // remove progressbar
    private void hideProgress() {
        LinearLayout pLay = (LinearLayout) findViewById(R.id.progressLayout);
        pLay.setVisibility(View.GONE);
    }

    //处理消息
    private void handleUiMessage(Message msg) {

        // Once destroyed is set, late worker results are dropped and no view is touched.
        if (destroyed)
            return;

        if (msg == null)
            return;
        switch (msg.what) {
            case msgOk: {// 获取数据成功,更新列表
                // An empty batch past page 1 restarts from page 1. The worker clears loading
                // before it posts, so loadData does not return early.
                if (noData && page > 1) {//如果没数据,则用户可能点击换一批,请求第1页数据
                    page = 1;
                    loading = false;
                    loadData();//新加载第一页数据
                } else {
                    // An empty first page leaves listItems as it was, so showList shows the old
                    // rows, or the failure text if there were none.
                    if (!noData) {
                        if (listItems == null)
                            listItems = new ArrayList<Object>();
                        else
                            listItems.clear();
                        listItems.addAll(songs);
                    }
                    hideProgress();//去掉progressbar
                    playAllLayout.setVisibility(View.VISIBLE);//全部播放可以显示了
                }
                showList(true);//显示数据列表
                break;
            }
            case msgOk2: {//网络超时等请求数据失败,提示网络错误
                hideProgress();
                showError(getResources().getString(R.string.net_error));
                loading = false;
                break;
            }
            case msgDataFail: {//数据错误或者不存在
                hideProgress();
                showError(ResourceTextHelper.getStringRes(R.string.get_data_fail));
                break;
            }
            // Shows the network error as a toast and leaves the list as it is.
            case msgToast: // 重要消息用toast
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
                break;
            default:
                break;
        }
    }

    /**
     * 方法名   :setupPage
     * 功   能   :初始化界面
     */
    private void setupPage() {
        // onNewIntent reuses this instance, so the old adapter must be dropped. showList then
        // builds a new one for the ListView created by setContentView.
        resetState();
        setContentView(R.layout.online_myfavorite_layout);
        // Must come before initTopBar and bindListeners, which read type.
        initFromIntent();
        initTopBar();
        bindListeners();
        loadData();//加载第一页数据
    }

    private void initMusicManager() {
        if (musicManager == null)
            musicManager = new OnlineMusicManager();
        // Registers this activity with the manager; onPause passes null and onResume registers it
        // again.
        musicManager.c(OnlineFavoriteOrRandomListenActivity.this);
    }

    /**
     * 方法名   :bindListeners
     * 功   能   :绑定组件监听
     */
    private void bindListeners() {
        playAllLayout = (RelativeLayout) findViewById(R.id.relPlayAll);//全部播放父布局
        playAllLayout.setOnClickListener(this);
        //初始化listView并设置监听
        listView = (ListView) findViewById(R.id.listView);
        // Long clicks are wired only for type 2, and that handler does not consume them.
        if (type == 2) // 查看我的收藏
            listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 函   数   名   :initTopBar
     * 功   能   ：初始化顶部导航条
     */
    private void initTopBar() {
        // 顶部左边布局和按钮
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {//点击回退键时
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 顶部右边布局和按钮
        topRightLayout = findViewById(R.id.topRightLayout);
        // Hidden until showList has non-empty rows for type 1.
        topRightLayout.setVisibility(View.GONE);
        TextView topRightTV = (TextView) findViewById(R.id.topRightTV);
        topRightTV.setText("换一批");
        topRightTV.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(this);

        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        if (type == 2)
            titleTV.setText(ResourceTextHelper.getStringRes(R.string.myFavorite_str));// 我的收藏
        else if (type == 1)
            titleTV.setText(ResourceTextHelper.getStringRes(R.string.randomListen_str));// 随机收听
    }

    /**
     * 方法名   :loadData
     * 功   能   :加载和更新数据
     */
    private void loadData() {
        // A second tap while a fetch runs is ignored here instead of starting a second worker.
        if (loading)
            return;
        showProgress();// 显示progressbar
        {
            // Set on the UI thread before the thread starts, so a call right after this one
            // already sees loading as true.
            noData = false;
            loading = true;
            new Thread(new Runnable() {//新建线程请求数据
                @Override
                public void run() {
                    // If an unchecked exception escapes, finally still posts 0, which matches no
                    // case in handleUiMessage.
                    int what = 0;
                    try {
                        if (songs != null)
                            songs.clear();
                        // Only type 1 fetches. For other types songs keeps its prior value, null
                        // after resetState, so noData is set.
                        if (type == 1)// 随机收听
                            songs = musicManager
                                    .d(page,
                                            ResourceTextHelper.defaultTextSize);
                        // listItems is rebuilt on the UI thread when the result is handled.
                        if (songs == null || songs.size() < 1)
                            noData = true;
                        what = msgOk;//加载数据成功
                    } catch (NetworkException e) {
                        e.printStackTrace();
                        what = msgOk2;//加载数据失败
                    } catch (DataException e) {
                        e.printStackTrace();
                        what = msgDataFail;
                    } finally {
                        // Cleared before the result is posted, so the UI thread never sees
                        // loading still true from this load.
                        loading = false;
                        handler.sendEmptyMessage(what);
                    }
                }
            }).start();
        }
    }

    //显示数据列表
    private void showList(boolean setSelection) {
        listView.setVisibility(View.VISIBLE);//列表可见
        // Null or empty rows replace the list with the get-data failure text.
        if (listItems == null || listItems.size() < 1)//如果没数据,显示错误信息
            showLoadFailed();
        else {
            // One adapter is built over listItems per setupPage; later refills only notify it.
            if (adapter == null) {//如果前面还没适配器,适配
                adapter = new SongListAdapter(
                        this, listView, listItems, this, 0);
                listView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();//否则通知适配器更新
            // Scrolls back to the top so a new batch starts at its first song.
            if (setSelection)
                listView.setSelection(0);//设置选中第一个item
            if (type == 1)
                topRightLayout.setVisibility(View.VISIBLE);//换一批按钮可见
        }
    }

    private void resetState() {
        noData = false;
        loading = false;
        page = 1;
        type = 2;
        songs = null;
        listItems = null;
        adapter = null;
    }

    //显示progressbar
    private void showProgress() {
        LinearLayout progressLay = (LinearLayout) findViewById(R.id.progressLayout);
        progressLay.setVisibility(View.VISIBLE);
    }

    //显示数据错误信息
    private void showLoadFailed() {
        showError(ResourceTextHelper.getStringRes(R.string.get_data_fail));
    }

    //显示错误信息
    private void showError(String error) {
        listView.setVisibility(View.GONE);//不显示数据列表
        TextView errorTV = (TextView) findViewById(R.id.errorTv);
        errorTV.setVisibility(View.VISIBLE);
        errorTV.setText(error);
    }

    //数据传递
    private void initFromIntent() {
        initMusicManager();
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Play-all passes the current songs batch to the manager.
        if (id == R.id.relPlayAll) {
            //全部播放
            musicManager.e(this, songs);
        } else if (id == R.id.topRightLayout) {
            //换一批
            if (noData)//如果没数据,则选择第1页
                page = 1;
            else //否则页数自增
                page++;
            loadData();//加载数据
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the root layout through the helper when the activity is destroyed.
        View root = findViewById(R.id.rootLayout);
        ResourceTextHelper.unbindLayout(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position indexes listItems directly. A row that is not a RandomSong starts play-all with
        // songs.
        Object obj = listItems.get(position);
        if (obj instanceof RandomSong) {//如果是歌曲
            RandomSong tempRecord = (RandomSong) listItems.get(position);
            musicManager.a(this, tempRecord);
        } else // 全部播放
            musicManager.e(this, songs);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, initFromIntent would read the old intent's type.
        setIntent(intent);
        setupPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes null to the manager while paused; onResume registers the activity again.
        if (musicManager != null) {
            musicManager.c(null);
        }
        // Hides the progress layout on pause so it does not stay on screen.
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initMusicManager();
    }


    /**
     * These Flow callbacks have empty bodies, so this screen ignores them.
     */
    @Override
    public void X2() {
    }

    @Override
    public void L3() {
    }

    @Override
    public void l5(View view, RandomSong music) {
    }

    @Override
    public void d(Activity activity, String message) {
    }

    @Override
    public void P4(int duration) {
    }

    @Override
    public void V5(boolean isPlaying) {
    }

    @Override
    public void K1() {

    }

    @Override
    public void A6(int position) {
    }

    @Override
    public void r(RandomSong arg0) {

    }

    @Override
    public void Y3() {

    }

    @Override
    public void y6() {


    }

}
