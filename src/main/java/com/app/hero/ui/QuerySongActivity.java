/*
 * Drives a song search screen that shows saved history and hot-word chips while the input is
 * empty, offers type-ahead suggestions while the user types, and lists mixed results once a search
 * runs. A search starts from submitSearch, a chip tap or the launch keyword, then goes through
 * runSearch into a WeakAsyncTask. The task's background step records history, posts any local
 * matches early, queries the network, and hands every outcome back as a Message to handleResult on
 * the UI thread. Suggestions run on a lazily created HandlerThread and return through uiHandler
 * the same way. The results list, currentQuery and the loading flag are shared between the UI
 * thread and the background search, and a search is treated as stale when its text no longer
 * equals currentQuery.
 */
package com.app.hero.ui;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.EditTextHelper;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.StorageUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.payment.PaymentManager2;
import app.payment.SongPayListener;

import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackAnimActivity;
import com.app.hero.ui.customview.CustomAutoCompleteTextView;
import com.app.hero.ui.customview.CustomScrollView;
import com.app.hero.ui.customview.DefineFlowLayout;
import com.app.hero.ui.customview.OnSideSelectedListener;

import app.ktv.adapter.SuggestionAdapter;
import adapter.SongListAdapter;

import app.note.image.KeyboardUtil;

import app.chorus.download.DownloadManager;
import app.chorus.download.InfoCache;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongListManager;

import app.api.SongRemoteRepository;
import app.async.WeakAsyncTask;
import app.songs.YoungstersApi;

import exception.DataException;
import exception.NetworkException;
import chorus.ChorusItem2;

import playmode.PlayMode;
import playmode.PlayModeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Song;

/**
 * Implements the list, scroll, key, drawable-side, suggestion, download, payment and cache
 * callbacks itself, so it passes itself as the listener to the input, the list, the adapter and
 * the managers.
 */
public class QuerySongActivity extends SwipeBackAnimActivity implements SongPayListener, SongActionListener, AbsListView.OnScrollListener, InfoCache.CacheListener, AdapterView.OnItemClickListener, OnSideSelectedListener, View.OnKeyListener, SuggestionAdapter.SuggestionListener {

    /**
     * Message codes understood by handleResult; searchSongs starts its message at -1000, which
     * matches none of them, so a search whose query was replaced returns a message that
     * handleResult ignores.
     */
    private final int msgResultOk = 1;
    private final int msgGetDataFail = 2;
    private final int msgNoData = 3;
    private final int msgNetError = 4;
    private final int msgRefresh = 5;
    private final int msgNotifyChanged = 6;
    private final int msgRefreshList = 7;
    private final int msgSuggestions = 8;
    private final int msgLocalResult = 10;
    /**
     * Set in onSearchStart before the background search and cleared in the finally block of
     * searchSongs; runSearch checks it together with currentQuery to drop a repeat of the search
     * already running.
     */
    private boolean loading = false;

    /**
     * Text of the latest search; set on the UI thread by runSearch, read by the background search
     * to tell whether it is still current, and passed on by openMore.
     */
    private String currentQuery = null;
    /**
     * Rows shown by adapter3, which may be Song, ChorusItem2 or String entries, the String rows
     * being the 'more' links that openMore handles; copyResults refills this same instance instead
     * of replacing it.
     */
    private ArrayList<Object> results = null;

    private SongListAdapter adapter3 = null;
    private SongRemoteRepository dataSource = null;

    private boolean liveRoom = false;

    private RelativeLayout clearLayout = null;
    private CustomAutoCompleteTextView queryInput = null;

    private SuggestionAdapter<String> suggestAdapter = null;

    /**
     * Latest text reported by onQueryChanged; fetchSuggestions reads it when it runs, so a queued
     * fetch always uses the newest input.
     */
    private CharSequence pendingInput = null;
    /**
     * Created on first use by scheduleSuggest on its own HandlerThread; onDestroy quits that
     * looper.
     */
    private Handler workHandler = null;

    private CustomScrollView searchScrollView = null;
    private LinearLayout historyLayout = null;
    private DefineFlowLayout historyFlow = null;
    private DefineFlowLayout hotFlow = null;
    private TextView hotSearchLabel = null;

    /**
     * Read once when the activity is constructed and used to hide hot words and skip suggestions;
     * searchSongs reads the same preference again at search time.
     */
    private boolean youngstersMode = Prefs.getBoolean("YOUNGSTERS_MODE_STATUS",false);

    /**
     * Routes every posted Message into handleResult on the thread that constructed the activity,
     * which lets the background search and suggestion tasks hand results to the UI.
     */
    private Handler uiHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleResult(msg);
            return false;
        }
    }).get());
    /**
     * Attached only in setupEmptyInput, so a screen launched with a keyword does not react when
     * its input is cleared.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Clearing the box restores the start state: results are cleared, and the history and
            // hot flows are emptied before being rebuilt, because showHistory and showHotWords add
            // one chip per word on every call and would otherwise duplicate them.
            String content = charSequence.toString();
            if(content == null||content.length()==0){
                  /*查询框无内容原搜索列表不显示*/
                searchScrollView.setVisibility(View.VISIBLE);
                clearLayout.setVisibility(View.GONE);
                hideEmptyView();
                clearResults();
                hideProgress();
                resetSearchView();

                historyFlow.removeAllViews();
                hotFlow.removeAllViews();

                showHistory();


                // Hot words already held are reused, and a new background load starts only when
                // none are held.
                if(hotWords!=null&&hotWords.size()>0){
                    showHotWords();
                }else {
                    loadHotWordsAsync();
                }


            }else {
                 /*查询框有内容显示可点击的X*/
                clearLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Posted to workHandler so the blocking suggestion request runs off the UI thread; the same
     * instance is reused so scheduleSuggest can remove a queued copy.
     */
    private Runnable suggestTask = () -> {
          /*键盘输入内容时自动补全工作函数*/
        fetchSuggestions();
    };

    /**
     * Backing list for suggestAdapter, created in setupEmptyInput; onQueryChanged clears it and
     * addSuggestions fills it from the next fetch.
     */
    private List<String> suggestList;

    /**
     * Code returned by loadHotWords; handleResult answers it by rebuilding the hot-word chips.
     */
    private final int msgHotWords = 4598;


    /**
     * Opens this screen with an optional keyword in the 'word' extra, which onCreate searches at
     * once when it is not blank, and the live-room flag read back from 'IS_LIVE_ROOM'.
     */
    public static void launch(Activity activity, String text, boolean liveRoom) {
        Intent intent = new Intent(activity, QuerySongActivity.class);
        intent.putExtra("word", text);
        intent.putExtra("IS_LIVE_ROOM", liveRoom);
        activity.startActivity(intent);
    }

    /**
     * setupList must run before applyQuery because it creates dataSource, which the background
     * search uses; with no keyword the screen shows history and hot words instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String word = getIntent().getStringExtra("word");
        liveRoom = (getIntent().getBooleanExtra("IS_LIVE_ROOM", false));
        setContentView(R.layout.query_song_layout);

        findViews();

        setupList();

        if ((word != null)&&!word.trim().isEmpty()) {
              /*调用者传入关键字时直接触发查询，无需显示历史列表*/
            applyQuery(word);
        }else {
              /*未传入关键字时，则显示历史内容提供便捷搜索*/
            setupEmptyInput();
        }
    }

    /**
     * Prepares the empty-input state: the text watcher and the suggestion adapter are wired up
     * only here, then saved history is shown and hot words load in the background.
     */
    private void setupEmptyInput() {
        queryInput.setHint("歌曲名,歌手,专辑名");
        queryInput.requestFocus();
        queryInput.addTextChangedListener(textWatcher);
        suggestAdapter = new SuggestionAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        suggestList = new ArrayList<>();
        suggestAdapter.setItems(suggestList);
        queryInput.setAdapter(suggestAdapter);
        suggestAdapter.setListener(this);

        showHistory();
        loadHotWordsAsync();

    }

    /**
     * Stops the suggestion thread's looper and detaches the cache listener set in onResume;
     * adapter3 and results are nulled, so later callbacks that check them for null skip their
     * work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        InfoCache.getInstance().setListener(null);
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        adapter3= null;
        results = null;
    }

    /**
     * Removes the download listener that onResume adds, so each resume registers it again only
     * after the matching pause removed it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DownloadManager.getInstance().removeListener(this);
    }

    /**
     * Returning false leaves the key event unconsumed, so the input still receives the Enter key
     * after the search starts.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      /*监听回车按键*/
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            submitSearch();
        }
        return false;
    }

    /**
     * Registers again the listeners dropped in onPause and redraws the list for download or
     * payment changes made while the screen was hidden. The payment listener is set only when
     * AppUtils.isClipboardChecked is true, and attachDownloadState receives results, which is null
     * before the first search.
     */
    @Override
    protected void onResume() {
        super.onResume();

        PlayModeManager.getInstance().mode = PlayMode.ORDER;
        if (AppUtils.isClipboardChecked) {
            PaymentManager2.getInstance().setSongListener(this);
        }
        SongListManager.getInstance().attachDownloadState(results);
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().showVerifyDialog();
        }

        DownloadManager.getInstance().addListener(this);
        notifyAdapter();

        InfoCache.getInstance().setListener(this);
    }

    /**
     * Shows the top close control, whose click just finishes the activity.
     */
    private void setupCloseButton() {
          /*上方关闭按钮*/
        View v = findViewById(R.id.close_room_layout);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Starts with both the result list and the history and hot scroll area hidden; showHistory or
     * a search decides which becomes visible.
     */
    private void findViews() {
        View v;
        getListView().setVisibility(View.GONE);
        searchScrollView = (CustomScrollView) findViewById(R.id.search_scrollView);
        searchScrollView.setVisibility(View.GONE);

        historyLayout = (LinearLayout) findViewById(R.id.history_search_layout);
        historyFlow = (DefineFlowLayout) findViewById(R.id.history_flow_layout);

        hotFlow = (DefineFlowLayout) findViewById(R.id.hot_flow_layout);
        hotSearchLabel = (TextView) findViewById(R.id.hot_search_tv);

        hotFlow.setVisibility(View.GONE);
        hotSearchLabel.setVisibility(View.GONE);

        // Clearing history writes an empty string, which loadHistory treats as no history, and
        // hides the section at once.
        v = findViewById(R.id.clear_search_history_layout);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefs.putString("KURO_OK_QUERY_SONG_HISTORY", "");
                historyLayout.setVisibility(View.GONE);
                historyFlow.setVisibility(View.GONE);
            }
        });

        // The plain edit box is hidden and the auto-complete field is used instead; its drawable
        // listener feeds onSideSelected, and its item and key listeners both end in submitSearch.
        v = findViewById(R.id.queryEdit);
        v.setVisibility(View.GONE);

        queryInput = findViewById(R.id.queryEditAuto);
        queryInput.setVisibility(View.VISIBLE);
        queryInput.setDrawableClickListener(this);
        queryInput.setOnItemClickListener(this);
        queryInput.setOnKeyListener(this);
        queryInput.setCursorVisible(true);
        queryInput.setFocusableInTouchMode(true);

        queryInput.setDropDownVerticalOffset(ScreenAdapter.scaleInt(5));
        EditTextHelper.setMaxLines(queryInput, 1);
        EditTextHelper.setMaxLength(queryInput, 3);

        // The clear button only empties the text; the text watcher then resets the screen to
        // history and hot words.
        clearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryInput.setText("");
            }
        });

        if(youngstersMode){
            hotFlow.setVisibility(View.GONE);
            hotSearchLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the repository used by searches, suggestions and hot words; live-room mode uses a
     * transparent row selector.
     */
    private void setupList() {
        dataSource = new SongRemoteRepository();
        setupCloseButton();
        if (liveRoom) {
            getListView().setSelector(R.color.transparent);
        } else {
            getListView().setSelector(R.drawable.song_list_selector);
        }
        getListView().setOnScrollListener(this);
    }

    private void hideEmptyView() {
        ((LinearLayout)findViewById(R.id.no_song)). setVisibility(View.GONE);
    }

    /**
     * Choosing a suggestion starts a search; submitSearch reads the text from the input and does
     * not use the clicked position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        submitSearch();
    }

    /**
     * Blank or whitespace-only input shows a warning toast instead of searching; otherwise the
     * keyboard is hidden and the untrimmed text is searched.
     */
    private void submitSearch() {
           /*收起下拉提示*/
        queryInput.dismissDropDown();
           /*获取输入内容*/
        String text = queryInput.getText().toString();

        if (text != null&&text.trim().length()>0) {
              /*触发开始搜索逻辑*/
            EditTextHelper.hideKeyboard(QuerySongActivity.this, queryInput);
            runSearch(text);

        } else {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
        }

    }

    /**
     * Runs on workHandler's thread and blocks on the network. For example, typing 'Abc' fetches
     * words for 'abc', and only a non-empty reply is posted as msgSuggestions, so an empty reply
     * leaves the cleared list as it is. Any exception is printed and dropped.
     */
    private void fetchSuggestions() {
         /*触发自动补全工作函数*/
        CharSequence text = pendingInput;
        if (text != null) {
            if (text.length() > 0) {
                try {
                      /*调用接口获取需要提示的结果*/
                    String content = text.toString().toLowerCase();
                    ArrayList<String> suggest = dataSource.fetchSearchWords(1, AppUtils.defaultTextSize, content);
                    if (suggest != null && suggest.size() > 0) {
                          /*临时存储结果并通知刷新*/
                        Message message = Message.obtain();
                        message.what = msgSuggestions;
                        message.obj = suggest;
                        uiHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called on the UI thread from handleResult; the payload is the ArrayList that
     * fetchSuggestions posted.
     */
    private void addSuggestions(Message msg) {
         /*添加需要提示的结果数据*/
        if (msg == null) {
            return;
        }

        ArrayList msgData = (ArrayList) msg.obj;
        if (suggestList == null) {
            suggestList = new ArrayList<String>();
        }
        List<String> ls = suggestList;
          /*将本次内容添加至联想提示列表*/
        if (msgData != null) {
            // Results are appended, and onQueryChanged clears the list before each fetch, so the
            // list holds one fetch's words.
            ls.addAll(msgData);
        }
    }

    /**
     * Starts a background search unless the same text is already loading. For example, searching
     * 'a' and then 'b' before 'a' finishes passes the check and sets currentQuery to 'b'; the
     * older task then sees that its text no longer matches and returns a message that handleResult
     * ignores. Each step is a static helper that receives the activity from the task.
     */
    private void runSearch(String text) {
        if (text != null && text.trim().length() > 0) {
              /*同一内容正在搜索则返回*/
            if(loading && text.equals(currentQuery)){
                 return;
            }
            currentQuery = text;
              /*隐藏历史与热词区域*/
            searchScrollView.setVisibility(View.GONE);
              /*开启线程执行搜索工作*/
            WeakAsyncTask.Companion.<QuerySongActivity, Message>create(this)
                    .withPreExecute((QuerySongActivity activity) -> QuerySongActivity.onSearchStart(activity))
                    .withAsyncExec((activity) -> QuerySongActivity.searchTask(text, activity))
                    .withCallback((activity, msg) -> QuerySongActivity.onSearchMessage(activity,msg))
                    .start();
        }
    }

    /**
     *在后台线程中执行搜索请求
     */
    private static Message  searchTask(String text,QuerySongActivity activity) {
        // Runs on the task's worker thread and returns the message that the callback passes to
        // onSearchMessage.
        return activity.searchSongs(text);
    }

    private void hideProgress() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * Forwards the search result to handleResult only while the activity is neither finishing nor
     * destroyed.
     */
    private static void onSearchMessage(QuerySongActivity activity, Message msg) {
        if (!activity.isFinishing()){
            if (activity.destroyed){
            }else {
                activity.handleResult(msg);
            }
        }
    }

    private void resetSearchView() {
    }

    private void resetSearchState() {
    }

    /**
     * A download tag update arrives as a song id and status; the status is written into the
     * matching row, and the redraw is posted through uiHandler instead of being done here.
     */
    @Override
    public void onTagChanged(String songId, int status) {
        updateSongStatus(songId, status);
        notifyUpdate();
    }

    /**
     * Updates only the first Song row whose id matches; rows of other types, a null id or an empty
     * list leave everything unchanged.
     */
    private void updateSongStatus(String songId, int status) {
        if(results!=null&&results.size()>0&&songId!=null){
            for(int i=0;i<results.size();i++){
                if(results.get(i) instanceof Song&&((Song) results.get(i)).getSongId().equals(songId)){
                    ((Song) results.get(i)).setStatus(status);
                    return;
                }
            }
        }else {
            return;
        }
    }

    private void showProgress() {
         /*显示刷新loading圈*/
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    /**
     * Posts msgNotifyChanged so the adapter refresh runs on uiHandler's thread.
     */
    private void notifyUpdate() {
        uiHandler.sendEmptyMessage(msgNotifyChanged);
    }

    private void notifyAdapter() {
         /*通知刷新数据*/
        if(adapter3!=null) {
              /*刷新每一行歌曲信息内容*/
            adapter3.notifyDataSetChanged();
        }
    }

    /**
     * A paid song only needs its row redrawn, so the list is refreshed through the handler.
     */
    @Override
    public void onSongPaid(String songId) {
        notifyUpdate();
    }

    /**
     * Download callbacks reach the adapter only after results have been shown and adapter3 exists.
     */
    @Override
    public void onSongReady(Song song) {
        if(adapter3!=null) {
            adapter3.onSongReady(song);
        }
    }

    @Override
    public void onSongFinished(Song song) {
        if(adapter3!=null) {
            adapter3.onSongFinished(song);
        }
    }

    @Override
    public void onSongProgress(Song song, int progress) {
        if(adapter3!=null) {
            adapter3.onSongProgress(song, progress) ;
        }
    }

    /**
     * Every scroll state change, including the list coming to rest, hides the keyboard.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
          /*滑动页面时隐藏虚拟键盘*/
        if(queryInput!=null) {
            KeyboardUtil.hideKeyboard(queryInput, this);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    /**
     * Called by the suggestion adapter when the typed text changes. The old words are cleared on
     * the calling thread before scheduling, and fetchSuggestions reads pendingInput only when it
     * runs.
     */
    @Override
    public void onQueryChanged(CharSequence text) {
          /*输入内容变化时清空旧的联想结果并重新获取*/
        pendingInput = text;
        suggestList.clear();
        scheduleSuggest();
    }

    /**
     * In live-room mode only the String 'more' rows react. Otherwise Song rows open the song rank
     * screen, chorus rows open the chorus screen and String rows go to openMore, while songs with
     * status 1 or -1 are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
          /*列表项点击*/
        if(liveRoom){
            if(results!=null&&results.get(position) instanceof String){
                openMore((String) results.get(position));
            }
        }else {
            if (results != null && results.get(position) instanceof Song) {
                Song song = (Song) results.get(position);
                if (song == null) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                    return;
                }
               /*状态为1或-1时不执行*/
                if (song.getStatus() == 1 || song.getStatus() == -1) {
                    return;
                }
                SongRankActivity.launch(this, song.getSongId(), song, song.getSinger());
            } else if (results != null && results.get(position) instanceof ChorusItem2) {
                ChorusItem2 item = (ChorusItem2) results.get(position);
                if (item == null) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                } else {
                    ChorusPartakeActivity.launch(this, item.chorusId, null, null);
                }
            }else if(results!=null&&results.get(position) instanceof String){
                openMore((String) results.get(position));
            }
        }
    }

    /**
     * Chooses the follow-up screen by testing, in a fixed order, which localized 'more' label the
     * row text contains; the first match wins, and every branch passes currentQuery and the
     * live-room flag along. Text that matches no label does nothing.
     */
    private void openMore(String result) {
        if (result != null) {
            if (result.contains(AppUtils.getStringRes(R.string.song_from_system_more))) {
                SongListActivity.startSongList(this, 14, currentQuery, null,liveRoom);
            } else if (result.contains(AppUtils.getStringRes(R.string.song_from_net_more))) {
                SongListActivity.startSongList(this, 15, currentQuery, null,liveRoom);
            } else if (result.contains(AppUtils.getStringRes(R.string.song_from_local_more))) {
                LocalsongActivity.launch(this, currentQuery,null,liveRoom,true);
            } else if (result.contains(AppUtils.getStringRes(R.string.song_from_chorus_more))) {
                SongListActivity.startSongList(this, 16, currentQuery, null,liveRoom);
            } else if (result.contains(AppUtils.getStringRes(R.string.song_from_download_more))) {
                SongListActivity.startSongList(this, 18, currentQuery, null,liveRoom);
            } else if (result.contains(AppUtils.getStringRes(R.string.song_from_youtube_more))) {
                SongListActivity.startSongList(this, 19, currentQuery, null,liveRoom);
            }
        }
    }

    /**
     * Called after hot words are shown; the cache key is the user id with '0' appended, and the
     * refresh runs on a new plain Thread instead of the suggestion thread.
     */
    private void fetchHotWordsIfStale() {
        String uid = StorageUtil.ContextProvider.getUserId() + "0";
        /*超过一小时则后台重新获取热词*/
        if (DataCache.instance.isExpired(uid, 3600000L)) {
            new Thread(() -> {
                prefetchHotWords();
            }).start();
        }
    }

    /**
     * A NetworkException is swallowed, and the returned list is not read here.
     */
    private void prefetchHotWords() {
        try {
            dataSource.fetchHotSearchList(0);
        } catch (NetworkException e) {
        }
    }

    /**
     * Callback for the hot-word task: after showing the words, it checks whether the cached list
     * is old enough to refresh in the background.
     */
    private static void onSearchDone(QuerySongActivity activity, Message msg) {
        if (!activity.isFinishing()){
            if (activity.destroyed){
            }else {
                activity.handleResult(msg);
                activity.fetchHotWordsIfStale();
            }
        }
    }

    /**
     * Only a tap on the input's LEFT drawable starts a search; other sides are ignored.
     */
    @Override
    public void onSideSelected(OnSideSelectedListener.Side side) {
        switch (side) {
            case LEFT:
                submitSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Hot words for the chips; written by loadHotWords on the task's worker thread and read on the
     * UI thread when chips are built or the input is cleared.
     */
    private List<String> hotWords = null;

    private void showEmptyText(String result) {
      ((LinearLayout)findViewById(R.id.no_song)). setVisibility(View.VISIBLE);
      ((TextView)findViewById(R.id.noSongTextView)).setText(result);
    }

      /*处理搜索结果消息*/
    private void handleResult(Message msg) {
        // Every result ends here on the UI thread. For the error codes, rows already on screen are
        // kept: if, for example, three local matches were posted as msgLocalResult and the network
        // then fails with msgNetError, those three rows stay and only a toast appears. With no
        // rows, the list is hidden and the error text fills the empty view. msgResultOk replaces
        // any local rows with the network list, and an empty list shows the no-song text.
        if (msg == null) {
            return;
        }
        if(destroyed){
            return;
        }


        switch (msg.what) {
            case msgResultOk:
                resetSearchView();
                hideProgress();

                copyResults(msg);
                  /*数据不为空添加至列表*/
                if(results!=null&&results.size()>0) {
                    hideEmptyView();
                    showResults();
                }else {
                      /*为空显示错误文案*/
                    showEmptyText(AppUtils.getStringRes(R.string.noSongTextView_str));

                    getListView().setVisibility(View.GONE);
                }
                break;
            case msgGetDataFail:
                resetSearchView();
                hideProgress();
                if(results!=null&&results.size()>0) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.get_data_fail));
                }else {
                    getListView().setVisibility(View.GONE);
                    showEmptyText(AppUtils.getStringRes(R.string.get_data_fail));
                }
                break;
            case msgNoData:
                resetSearchView();
                hideProgress();
                if(results!=null&&results.size()>0) {
                }else {
                    getListView().setVisibility(View.GONE);
                    showEmptyText(AppUtils.getStringRes(R.string.noSongTextView_str));
                }
                break;
            case msgNetError:
                resetSearchView();
                hideProgress();
                if(results!=null&&results.size()>0) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                }else {
                    getListView().setVisibility(View.GONE);
                    showEmptyText(AppUtils.getStringRes(R.string.net_error));
                }
                break;
            case msgRefresh:
            case msgRefreshList:
                if (adapter3 != null) {
                    adapter3.notifyDataSetChanged();
                }
                break;
            case msgNotifyChanged:
                notifyAdapter();
                break;
            // Hands the refreshed list to the suggestion adapter; an empty list invalidates the
            // dropdown instead of notifying a change.
            case msgSuggestions:
                addSuggestions(msg);
                suggestAdapter.setItems(suggestList);
                if (suggestList != null && suggestList.size() > 0) {
                    suggestAdapter.notifyDataSetChanged();
                } else {
                    suggestAdapter.notifyDataSetInvalidated();
                }
                break;
            // Early local matches from searchSongs are shown while the network request is still
            // running.
            case msgLocalResult:
                hideProgress();
                copyResults(msg);
                showResults();
                break;
            case msgHotWords:
                   /*显示热词*/
                showHotWords();
                break;
            default:
                break;
        }
    }

    /**
     * Refills the existing results list instead of replacing it, so the adapter and any other
     * holder of the reference see the new rows; a null payload leaves the list empty.
     */
    private void copyResults(Message msg) {
        ArrayList msgData = (ArrayList) msg.obj;
        if (results == null) {
            results = new ArrayList<Object>();
        } else {
            results.clear();
        }
        if (msgData != null) {
            results.addAll(msgData);
        }

        if (adapter3 != null) {
            adapter3.setData(results);
        }
    }

    /**
     * Builds the adapter on first use, passing this activity as its click and action listeners;
     * later calls reuse it with the new data.
     */
    private void showResults() {
        getListView().setVisibility(View.VISIBLE);
        if (adapter3 == null) {
            adapter3 = (new SongListAdapter(this, results, getListView(), this, this, liveRoom, false, null));
            setListAdapter(adapter3);
        } else {
            adapter3.setData(results);
            adapter3.notifyDataSetChanged();
        }
    }

    /**
     * Used for the launch keyword; no text watcher is attached in this path, so setting the text
     * does not reset the screen.
     */
    private void applyQuery(String text) {
          /*关键字搜索点击设置关键字*/
        queryInput.setText(text);
        runSearch(text);
    }

    /**
     * Puts a chip's keyword in the box with the cursor at the end and closes the dropdown and
     * keyboard before the search starts.
     */
    private void fillQuery(String text) {
        if (queryInput != null) {
            queryInput.setText(text);
            queryInput.setSelection(text.length());
            queryInput.dismissDropDown();
            KeyboardUtil.hideKeyboard(queryInput, this);
        }
    }

    /**
     * Builds one grey chip per saved keyword; each chip's tag holds its index into the captured
     * history list, and the click handler uses that index to fill the input and search. Without
     * history the section is hidden. Callers clear historyFlow first, because chips are only ever
     * added here.
     */
    private void showHistory() {
          /*显示历史列表*/
        historyFlow.setExpanded(true);
        final ArrayList<String> history = loadHistory();
        Logger.kLog("history in   "+history);
        if (history != null && history.size() > 0) {
            searchScrollView.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            historyFlow.setVisibility(View.VISIBLE);
            int itemSpace = ScreenAdapter.scaleInt(10);
            final int vPading = ScreenAdapter.scaleInt(5);
            final int hPading = ScreenAdapter.scaleInt(10);

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, itemSpace, itemSpace);

            for (int i = 0; i < history.size(); i++) {
                final TextView tv = new TextView(this);
                tv.setTag(i);
                tv.setTextSize(15);
                tv.setText(history.get(i));
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(hPading, vPading, hPading, vPading);
                tv.setTextColor(Color.GRAY);
                tv.setBackgroundResource(R.drawable.shape_hot_search_tv);
                historyFlow.addView(tv, lp);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                          /*选中关键字搜索*/
                        int position = (int) tv.getTag();
                        String keyword = history.get(position);
                        fillQuery(keyword);
                        runSearch(keyword);
                    }
                });
            }
        } else {
            historyLayout.setVisibility(View.GONE);
            historyFlow.setVisibility(View.GONE);
        }
    }

    /**
     * History is stored as '#'-separated words, newest first. For example, '#pop#rock#' splits
     * into '', 'pop' and 'rock', and the blank piece is skipped, giving [pop, rock]. Null or blank
     * storage returns null instead of an empty list.
     */
    private ArrayList<String> loadHistory() {
        String h = Prefs.getString("KURO_OK_QUERY_SONG_HISTORY", null);
        ArrayList<String> history = null;
        if (h != null && h.trim().length() > 0) {
            String[] strs = h.split("#");
            history = new ArrayList<String>();
            if (strs != null && strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    if (strs[i].trim().length() > 0)
                        history.add(strs[i]);
                }
            }
        }
        return history;
    }

    /**
     * Copies hotWords into a local list so each chip's index stays valid even if a later load
     * reassigns hotWords; the method does nothing in youngsters mode.
     */
    private void showHotWords() {
      /*显示未搜索之前的热词*/
        if(youngstersMode){
            return;
        }

        hotFlow.setExpanded(false);
        if(hotWords!=null&&hotWords.size()>0) {
            final ArrayList<String> hot = new ArrayList<>();
            hot.addAll(hotWords);
            searchScrollView.setVisibility(View.VISIBLE);
            hotFlow.setVisibility(View.VISIBLE);
            hotSearchLabel.setVisibility(View.VISIBLE);

            int itemSpace = ScreenAdapter.scaleInt(10);
            final int vPading = ScreenAdapter.scaleInt(5);
            final int hPading = ScreenAdapter.scaleInt(10);

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, itemSpace, itemSpace);

            for (int i = 0; i < hot.size(); i++) {
                final TextView tv = new TextView(this);
                tv.setTag(i);
                tv.setTextSize(15);
                tv.setText(hot.get(i));
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(hPading, vPading, hPading, vPading);
                tv.setTextColor(Color.GRAY);
                tv.setBackgroundResource(R.drawable.shape_hot_search_tv);
                hotFlow.addView(tv, lp);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                          /*选中关键字搜索*/
                        int position = (int) tv.getTag();
                        String keyword = hot.get(position);
                        fillQuery(keyword);
                        runSearch(keyword);
                    }
                });
            }
        }else {
            hotFlow.setVisibility(View.GONE);
            hotSearchLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Loads hot words on a WeakAsyncTask; the callback goes through onSearchDone, which also
     * checks whether the hot list needs a background refresh.
     */
    private void loadHotWordsAsync(){
       /*获取热词专用异步*/
         if(youngstersMode)return;
          WeakAsyncTask.Companion.<QuerySongActivity, Message>create(this)
               .withAsyncExec((QuerySongActivity activity) ->
                       QuerySongActivity.hotWordsTask(activity))
               .withCallback((activity, msg) -> QuerySongActivity.onSearchDone(activity,msg))
               .start();
    }

    /*启动热词刷新异步*/
    private static Message hotWordsTask(QuerySongActivity activity) {
        // Runs on the task's worker thread.
        return activity.loadHotWords();
    }

     /*刷新热词*/
    private  Message loadHotWords() {
        // Uses the repository's cached hot words when present, otherwise fetches the list as one
        // '|'-separated string, so 'a|b|c' becomes [a, b, c] in a fixed-size list. Failures are
        // swallowed and msgHotWords is returned either way, so showHotWords then hides the section
        // when nothing loaded.
        Message msg = Message.obtain();
        hotWords = dataSource.getCachedHotSearchWords(0);
        if(hotWords==null||hotWords.size()<=0) {
            try {
                String list = dataSource.fetchHotSearchList(0);
                if(list!=null) {
                    String[] hArray = list.split("\\|");
                    if(hArray!=null&&hArray.length>0){
                        hotWords = Arrays.asList(hArray);
                    }
                }
            } catch (Exception e) {
            }
        }
        msg.what = msgHotWords;
        return msg;
    }

    /*
     * 执行搜索并返回结果消息
     * */
    private Message searchSongs(String text) {
        // Runs on the worker thread and first moves currentQuery to the front of the stored
        // history. With '#rock#pop#' stored, searching 'pop' removes '#pop#', leaving '#rock#',
        // and stores '#pop#rock#'; a new word 'jazz' gives '#jazz#rock#pop#'. Local matches are
        // posted next, then the network or youngsters API is queried, and each step is skipped
        // when currentQuery changed in the meantime.
        Message msg = Message.obtain();
        msg.what = -1000;
        String history = Prefs.getString("KURO_OK_QUERY_SONG_HISTORY", null);
        if(history==null||history.trim().isEmpty()){
            Prefs.putString("KURO_OK_QUERY_SONG_HISTORY", "#"+currentQuery+"#");
        }else {
            if(history.contains("#"+currentQuery+"#")){
            String truHistory = history.replace("#"+currentQuery+"#","#");
            Prefs.putString("KURO_OK_QUERY_SONG_HISTORY", "#"+currentQuery+truHistory);
            }else {
            Prefs.putString("KURO_OK_QUERY_SONG_HISTORY", "#"+currentQuery+history);
            }
        }

          /*历史记录最多保留20条*/
        saveHistory();
          /*取一份快照*/
        String which = text;
        try {
              /*先搜索本地已下载歌曲并返回数据*/
            List<Object> localSongs = dataSource.getLocalAndDownloadSongs(which);
            if (localSongs != null && localSongs.size() > 0) {
                Message localMsg = Message.obtain();
                localMsg.what = msgLocalResult;
                localMsg.obj = localSongs;
                // The local message is sent only if no newer search has started, so rows from an
                // old query do not replace the current ones.
                if (which != null && which.equals(currentQuery)) {
                    uiHandler.sendMessage(localMsg);
                }
            }
              /*搜索内容未变化时再从网络搜索数据*/
            if (which != null && which.equals(currentQuery)) {
                  /*从接口获取*/
                if(Prefs.getBoolean("YOUNGSTERS_MODE_STATUS",false)) {
                    ArrayList<Song> list = new YoungstersApi().searchSongs(1, currentQuery);
                    msg.what = msgResultOk;
                    msg.obj = list;
                }else {
                    ArrayList<Object> list = dataSource.searchSongs(currentQuery);
                    msg.what = msgResultOk;
                    msg.obj = list;
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            // An error from an outdated search keeps the ignored -1000 code.
            if (which != null && which.equals(currentQuery)) {
                msg.what = msgNetError;
            }
        } catch (DataException e) {
            e.printStackTrace();
            if (which != null && which.equals(currentQuery)) {
                msg.what = msgGetDataFail;
            }
        }finally{
            // Cleared on every path, including failures, so a later runSearch with the same text
            // is not blocked.
            loading = false;
        }
        return msg;
    }

    /**
     * Keeps only the first 20 words when more are stored; since new words are prepended, these are
     * the most recent. With 21 stored words, the result is '#w1#...#w20#'.
     */
    private void saveHistory() {
        ArrayList<String> historyList = loadHistory();
        if(historyList!=null&&historyList.size()>20){
            String stringBuilder = "#";
            for (int i=0;i<20;i++){
                  stringBuilder += historyList.get(i)+"#";
            }
            Prefs.putString("KURO_OK_QUERY_SONG_HISTORY",stringBuilder);
        }
    }

    /**
     * Runs on the UI thread before the background step: it sets loading, shows the spinner, and
     * hides and clears the previous rows so they are not shown during the new search.
     */
    private static void onSearchStart(QuerySongActivity activity) {
          /*显示loading圈,初始化显示内容*/
        activity.loading = true;
        activity.hideEmptyView();
        activity.showProgress();
        activity.resetSearchState();
        activity.clearResults();
    }

    /**
     * Queues one suggestion fetch on a HandlerThread started on first use. Removing a not-yet-run
     * suggestTask first means fast typing leaves at most one waiting fetch, which reads the latest
     * pendingInput. Does nothing in youngsters mode.
     */
    private void scheduleSuggest() {
        if(youngstersMode){
            return;
        }
          /*输入框有输入内容时触发自动补全线程，进入队列*/
        Handler handler = workHandler;
        if (handler == null) {
            HandlerThread thread = new HandlerThread("myThread");
            thread.start();
            workHandler = new Handler(thread.getLooper());

        } else {
              /*防止多次动作清空线程队列*/
            workHandler.removeCallbacks(suggestTask);
        }
           /*线程进入队列排队*/
        workHandler.post(suggestTask);
    }

    /**
     * Empties the shared results list in place and hides the list view; used when a search starts
     * and when the input is cleared.
     */
    private void clearResults() {
        if (results != null) {
             /*移除上次保存值*/
            results.clear();
        }
          /*刷新列表*/
        if (adapter3 != null) {
            adapter3.notifyDataSetChanged();
        }
          /*关闭展示歌曲列表视图*/
        getListView().setVisibility(View.GONE);
    }
}
