/*
 * Searches families by name and shows the matches in a paged list with a load-more footer. A
 * submitted query goes through search, which runs searchInBackground on a WeakAsyncTask and passes
 * the Message it builds to handleResult on the callback. Scrolling to the footer, or tapping its
 * retry text, goes through loadMore and loadNextPageInBackground in the same way. The integer
 * codes carried in Message.what choose the branch in handleResult. Both paths share the loading,
 * keyword, page and noMoreData fields: loading keeps requests from overlapping, and keyword lets
 * each reply detect that a newer search has replaced it.
 */
package com.app.hero.ui.family;

import app.util.MessageHelper;
import app.util.AppUtils;
import app.util.EditTextHelper;
import app.note.image.KeyboardUtil;
import app.family.ui.FansAdapter;
import app.hero.model.FanUser;
import app.api.FamilyApi;
import app.async.WeakAsyncTask;
import exception.NetworkException;
import exception.DataException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackAnimActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.OnSideSelectedListener;

import java.util.ArrayList;

public class FamilySearchActivity extends SwipeBackAnimActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, OnSideSelectedListener {

    /**
     * Reply codes placed in Message.what and read by handleResult: 1 is a first page loaded, 2 and
     * 4 are first-page data and network failures, 3 shows the no-match message, 5 is a next page
     * loaded, 6 and 7 are next-page network and data failures, and 8 is a reply for a keyword that
     * is no longer current.
     */
    private final int codeOne = 1;

    private final int codeTwo = 2;

    private final int codeThree = 3;

    private final int codeFour = 4;

    private final int codeFive = 5;

    private final int codeSix = 6;

    private final int codeSeven = 7;

    private final int codeEight = 8;

    /**
     * Set when a first-page or next-page request starts. While it is set, search ignores a repeat
     * of the running keyword and loadMore ignores every call.
     */
    private boolean loading = false;

    /**
     * Becomes true once a page comes back shorter than the requested size; it stops
     * scroll-triggered loading and hides the footer. Only search resets it.
     */
    private boolean noMoreData = false;

    /**
     * Last page merged into results. Each search sets it to 1 and only appendResults increments
     * it, so next-page requests ask for page + 1.
     */
    private int page = 1;

    /**
     * Keyword of the newest search; background replies compare their own snapshot against it to
     * detect staleness.
     */
    private String keyword = null;

    // 结果集
    private ArrayList<FanUser> results = null;

    /**
     * Created lazily by refreshList on the first non-empty result; it receives results through
     * setFans and is notified after each change.
     */
    private FansAdapter adapter5 = null;

    // 搜索服务
    private FamilyApi searchService = null;

    // 输入的内容
    private CustomEditText queryEdit = null;

    private View clearLayout;

    /**
     * Footer spinner row. Its visibility means more pages may be fetched, and onScrollStateChanged
     * loads only while it is shown.
     */
    private LinearLayout moreLayout;

    /**
     * Footer retry text that showLoadError shows in place of moreLayout; tapping it retries
     * through onClick.
     */
    private TextView moreText;

    private View footerView = null;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FamilySearchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Only the left drawable of the query field, wired through setDrawableClickListener in
     * initViews, submits the query; other sides are ignored.
     */
    @Override
    public void onSideSelected(Side side) {
        switch (side) {
        case LEFT:
            submitQuery();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The visibility check stops a tap from firing while the spinner is already showing.
        // Swapping back to moreLayout also re-enables scroll-triggered loading.
        if (moreText == v && moreText.getVisibility() == View.VISIBLE) {
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            loadMore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.space_query_record_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view tree under rootLayout, lets the adapter clean up, and drops the list
        // so nothing holds the results after destruction.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (adapter5 != null) {
            adapter5.onRefresh();
            adapter5 = null;
        }
        this.results = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Forwards every scroll state to the adapter's onItemClick and closes the keyboard as soon
        // as the user scrolls.
        if (adapter5 != null) {
            adapter5.onItemClick(scrollState);
        }
        hideKeyboard();

        if (noMoreData) {
            return;
        }

        // getCount includes the footer, so this fires when the footer is the last visible row.
        // Requiring moreLayout to be visible prevents loading while the retry text is shown after
        // a failure.
        if (view.getLastVisiblePosition() == view.getCount() - 1
                && moreLayout.getVisibility() == View.VISIBLE) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions map straight onto results because the list has no headers and the footer was
        // added as not selectable.
        FanUser obj = results.get(position);
        if (obj != null) {
            FamilyInfoActivity.launch(this, obj.getMemberId());
        }
    }

    /**
     * Empties the list in place and refreshes the adapter before hiding the list, so a new search
     * never shows the previous keyword's rows while it runs.
     */
    private void clearResults() {
        if (results != null) {
            results.clear();
        }
        if (adapter5 != null) {
            adapter5.notifyDataSetChanged();
        }
        getListView().setVisibility(View.GONE);
    }

    private void hideNoSongView() {
        ((LinearLayout) findViewById(R.id.no_song)).setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        if (queryEdit != null) {
            KeyboardUtil.hide(queryEdit, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void hideProgress() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * Runs on the background thread for page 1 of the current keyword. The keyword is captured
     * first. If the field differs after the call returns or fails, search was called again in the
     * meantime, and the reply is marked codeEight so finishSearch drops it. The third argument
     * also serves as the full-page size that applyResults compares against.
     */
    private Message searchInBackground() {
        Message msg = Message.obtain();
        // -1000 matches no case, so handleResult ignores a message left with this value.
        msg.what = -1000;
        String savedKeyword = this.keyword;

        try {
            ArrayList<FanUser> result = searchService.searchFamily(savedKeyword, page, AppUtils.defaultTextSize);
            if (savedKeyword == null || !savedKeyword.equals(keyword)) {
                msg.what = codeEight;
            } else {
                msg.what = codeOne;
                msg.obj = result;
            }
        }
        catch (NetworkException e) {
            e.printStackTrace();
            if (savedKeyword == null || !savedKeyword.equals(keyword)) {
                msg.what = codeEight;
            } else {
                msg.what = codeFour;
            }
        }
        catch (DataException e) {
            e.printStackTrace();
            if (savedKeyword == null || !savedKeyword.equals(keyword)) {
                msg.what = codeEight;
            } else {
                msg.what = codeTwo;
            }
        } finally {
            // Cleared on every outcome, exceptions included, so later searches and loadMore are
            // not blocked.
            loading = false;
        }
        return msg;
    }

    /**
     * Requests the page after the last merged one without advancing page; appendResults advances
     * it only after the rows are merged. A null result counts as a data failure (codeSeven), not
     * an empty page. Example: after a search page is 1, so this asks for page 2, and a successful
     * merge sets page to 2.
     */
    private Message loadNextPageInBackground() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ArrayList<FanUser> result = searchService.searchFamily(keyword, page + 1, AppUtils.defaultTextSize);
            if (result != null) {
                msg.what = codeFive;
                msg.obj = result;
            } else {
                msg.what = codeSeven;
            }
        }
        catch (NetworkException e1) {
            msg.what = codeSix;
        }
        catch (DataException e2) {
            msg.what = codeSeven;
        }
        return msg;
    }

    /**
     * Runs on the main thread and turns a reply code into view changes; a null message or an
     * unknown code does nothing.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case codeThree : {
                getListView().setVisibility(View.GONE);
                showEmpty(AppUtils.getStringRes(R.string.family_name_search_none));
                break;
            }

            case codeTwo : {
                // prepareSearch clears results before each search, so a failed first page normally
                // shows the full-screen error; the toast covers the case where rows are still
                // listed.
                if (results == null || results.size() <= 0) {
                    getListView().setVisibility(View.GONE);
                    showEmpty(AppUtils.getStringRes(R.string.get_data_fail));
                } else {
                    MessageHelper.showFailToast(AppUtils.getStringRes(R.string.get_data_fail));
                }
                break;
            }

            case codeOne : {
                // applyResults sets noMoreData before hideFooterIfEnd reads it, so this order
                // matters when the first page is short.
                applyResults(msg);
                hideFooterIfEnd();

                if (results != null && results.size() > 0) {
                    hideNoSongView();
                    getListView().setVisibility(View.VISIBLE);
                    refreshList();
                } else {
                    showEmpty(AppUtils.getStringRes(R.string.family_name_search_none));
                    getListView().setVisibility(View.GONE);
                }
                break;
            }

            case codeFour : {
                if (results == null || results.size() <= 0) {
                    getListView().setVisibility(View.GONE);
                    showEmpty(AppUtils.getStringRes(R.string.net_error));
                } else {
                    MessageHelper.showShortToast(AppUtils.getStringRes(R.string.net_error));
                }
                break;
            }

            case codeFive : {
                appendResults(msg);
                break;
            }

            case codeSix : {
                showLoadError(codeSix);
                break;
            }

            case codeSeven : {
                showLoadError(codeSeven);
                break;
            }

            default : {
                break;
            }
        }
    }

    private void initViews() {
        initFooter();

        // Added before any adapter is set, as older ListView versions require; the false flag
        // makes the footer unclickable as a list item.
        getListView().addFooterView(footerView, null, false);

        this.searchService = new FamilyApi();
        this.noMoreData = false;
        getListView().setOnScrollListener(this);
        getListView().setSelector(R.color.transparent);

        getListView().setVisibility(View.GONE);
        findViewById(R.id.playAllView).setOnClickListener(this);
        findViewById(R.id.queryEditAuto).setVisibility(View.GONE);
        this.queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
        initTopBar();
        queryEdit.setVisibility(View.VISIBLE);
        queryEdit.setDrawableClickListener(this);
        queryEdit.setHint(R.string.family_input_name);
        EditTextHelper.setInputType(queryEdit, InputType.TYPE_CLASS_TEXT);
        EditTextHelper.setMaxLength(queryEdit, 3);
        // The keyboard's search action and the left drawable both lead to submitQuery.
        EditTextHelper.setSearchListener(queryEdit,
                new EditTextHelper.SearchActionListener() {
                    @Override
                    public void onSearch() {
                        submitQuery();
                    }
                });
        queryEdit.addTextChangedListener(textWatcher);
    }

    /**
     * The first call creates the adapter and attaches it; later calls only pass results and
     * notify. After a new search page is 1, so the list scrolls back to the top.
     */
    private void refreshList() {
        getListView().setVisibility(View.VISIBLE);
        if (adapter5 == null) {
            if (adapter5 == null) {
                this.adapter5 = new FansAdapter(this, getListView());
            }
            adapter5.setFans(results);
            setListAdapter(adapter5);
        } else {
            adapter5.setFans(results);
            adapter5.notifyDataSetChanged();
            if (page == 1) {
                getListView().setSelection(0);
            }
        }
    }

    private void initFooter() {
        // Inflated without a parent so it can go to addFooterView. moreLayout starts visible so
        // the first scroll to the bottom can load.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    /**
     * Replaces the rows with the first page. A null or short page marks the end: with a page size
     * of 20, 20 rows keep the footer and 7 rows set noMoreData. This method only ever shows
     * moreLayout; hideFooterIfEnd does the hiding.
     */
    private void applyResults(Message msg) {
        @SuppressWarnings("unchecked")
        ArrayList<FanUser> result = (ArrayList<FanUser>) msg.obj;

        if (results == null) {
            results = new ArrayList<FanUser>();
        } else {
            results.clear();
        }

        if (result != null) {
            results.addAll(result);
        }

        if (result == null || result.size() < AppUtils.defaultTextSize) {
            noMoreData = true;
        }
        if (adapter5 != null) {
            adapter5.setFans(results);
        }

        if (!noMoreData) {
            moreLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initTopBar() {
        clearLayout = findViewById(R.id.clear_layout);
        clearLayout.setVisibility(View.GONE);
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryEdit.setText("");
            }
        });
        View closeLayout = findViewById(R.id.close_room_layout);
        closeLayout.setVisibility(View.VISIBLE);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shows the clear button only while the query field holds text.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            if (str == null || str.length() == 0) {
                clearLayout.setVisibility(View.GONE);
            } else {
                clearLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Runs on the main thread before the background call: hides the empty message, shows the
     * progress view and empties the previous results.
     */
    private static void prepareSearch(FamilySearchActivity activity) {
        activity.hideNoSongView();
        activity.showProgress();
        activity.clearResults();
    }

    private static Message doSearch(FamilySearchActivity activity) {
        return activity.searchInBackground();
    }

    /**
     * Skips all view work once the activity is finishing or destroyed, since the task can outlive
     * it.
     */
    private static void finishSearch(FamilySearchActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        // A stale reply leaves the progress of the newer search untouched.
        if (msg != null && msg.what == activity.codeEight) {
            return;
        }
        activity.hideProgress();
        activity.handleResult(msg);
    }

    /**
     * Starts a first-page search. A repeat of the running keyword is ignored, but a different
     * keyword starts at once and makes the older reply stale. The static helpers get the activity
     * from WeakAsyncTask instead of capturing this.
     */
    private void search(final String keyword) {
        if (loading && keyword != null && keyword.equals(this.keyword)) {
            return;
        }

        loading = true;
        this.keyword = keyword;
        noMoreData = false;
        page = 1;

        WeakAsyncTask.Companion.<FamilySearchActivity, Message>with(this)
                .preExecute(activity -> prepareSearch(activity))
                .background(activity -> doSearch(activity))
                .withCallback((activity, msg) -> finishSearch(activity, msg))
                .execute();
    }

    private static Message doLoadMore(FamilySearchActivity activity) {
        return activity.loadNextPageInBackground();
    }

    /**
     * Uses the same finishing and destroyed guard as finishSearch but leaves the progress view
     * alone, since load-more never shows it.
     */
    private static void deliverResult(FamilySearchActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.handleResult(msg);
    }

    /**
     * Fetches the next page only while nothing else is loading. The keyword is captured on the
     * main thread so the callback can tell whether search replaced it in the meantime.
     */
    private void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        final String requestKeyword = keyword;

        WeakAsyncTask.Companion.<FamilySearchActivity, Message>with(this)
                .background(activity -> doLoadMore(activity))
                .withCallback((activity, msg) -> {
                    // A page for an older keyword is dropped; the newer search owns the flag.
                    if (requestKeyword != null && requestKeyword.equals(activity.keyword)) {
                        activity.loading = false;
                        deliverResult(activity, msg);
                    }
                })
                .execute();
    }

    /**
     * 显示加载错误
     */
    private void showLoadError(int what) {
        // Swaps the spinner for the tappable retry text. codeSeven and codeSix choose the footer
        // text and toast; any other value keeps the previous text.
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        if (what == codeSeven) {
            moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
            MessageHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
        } else if (what == codeSix) {
            moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
            MessageHelper.showShortToast(AppUtils.getStringRes(R.string.net_error));
        }
    }

    /**
     * Whitespace-only input is rejected with a toast, but accepted text is passed on untrimmed.
     */
    private void submitQuery() {
        String str = this.queryEdit.getText().toString();
        if (str != null && str.trim().length() > 0) {
            EditTextHelper.hideSoftInput(this, queryEdit);
            search(str);
        } else {
            MessageHelper.showShortToast(AppUtils.getStringRes(R.string.please_enter_search_content));
        }
    }

    /**
     * Hides both footer views once the end is reached, which also stops scroll-triggered loading.
     */
    private void hideFooterIfEnd() {
        if (noMoreData) {
            moreLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }
    }

    /**
     * 拼接列表
     */
    private void appendResults(Message msg) {
        // Returns without advancing page when there is nothing to merge.
        if (msg == null || msg.obj == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        ArrayList<FanUser> result = (ArrayList<FanUser>) msg.obj;
        if (result == null || result.size() < AppUtils.defaultTextSize) {
            noMoreData = true;
        }

        hideFooterIfEnd();

        // An empty page still advances page, and because it is short it ends paging.
        if (result != null && result.size() > 0) {
            results.addAll(result);
            adapter5.notifyDataSetChanged();
        }
        this.page++;
    }

    /**
     * Shows the no_song block with the given message; callers hide the list themselves.
     */
    private void showEmpty(String msg) {
        ((LinearLayout) findViewById(R.id.no_song)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.noSongTextView)).setText(msg);
    }

    private void showProgress() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }
}
