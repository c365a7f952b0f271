/*
 * Searches one user's records by keyword and shows them in a paged list with a load-more footer.
 * start passes the user id, name and avatar URL as extras, and onCreate reads them and wires up
 * the search box, footer and scroll listener. A search clears the list and runs queryRecords on a
 * background task. Its Message goes through handleResult, which replaces the list on msgSuccess or
 * appends to it on msgLoadMore. Both paths share the loading, page, keyword and reachedEnd fields:
 * page moves on only after a well-formed reply, and loading blocks a second request until a
 * callback clears it.
 */
package com.app.hero.ui.talentspace;

import app.api.ServerApi;
import app.async.WeakAsyncTask;
import app.note.image.KeyboardUtil;
import app.util.EditTextHelper;
import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackAnimActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.OnSideSelectedListener;

import player.MusicPlayer;

import exception.DataException;
import exception.NetworkException;

import space.RecordAdapter;

import u9.AttentionApi;

import song.RandomSong;

import model.AlbumItem;

import java.util.ArrayList;

public class QueryRecordActivity extends SwipeBackAnimActivity implements OnClickListener,OnSideSelectedListener, OnScrollListener {
	/**
	 * Message.what codes shared by queryRecords, queryForLoad and handleResult; a what left at
	 * -1000 matches no case in handleResult and so is ignored.
	 */
	private final int msgSuccess = 1;
	private final int msgLoadFail = 2;
	private final int msgNoData = 3;
	private final int msgNetError = 4;
	private final int msgLoadMore = 5;
	private final int msgNetErrorTip = 6;
	private final int msgLoadFailTip = 7;
	/**
	 * Shows the clear button only while the search box holds text. It is created in the
	 * constructor but attached in initViews after setupHeaderButtons has looked up clearView, so
	 * it cannot run before clearView exists.
	 */
	TextWatcher clearWatcher;
	private String userId;
	private String userName;
	private String headUrl;
	private ArrayList<AlbumItem> records;
	private RecordAdapter adapter6;
	private View footerView;
	private LinearLayout moreLayout;//承载更多选项组件
	private TextView moreText;
	private ServerApi recordService;
	/**
	 * Set once a reply has a null list or a hasNext of 0; it stops scroll-triggered loading and
	 * hides the footer, and startSearch resets it.
	 */
	private boolean reachedEnd= false;
	private AttentionApi navigator;
	public QueryRecordActivity() {
		clearWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				if (text == null || text.length() == 0)
				{
					clearView.setVisibility(View.GONE);
				}
				else
				{
					clearView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		};
		
	}
	/**
	 * 启动本Activity。
	 * @param context
	 * @param paramUserId
	 * @param paramUserName
	 * @param head_url
	 */
	public static void start(Activity context, String paramUserId,String paramUserName,String head_url) {
		// These keys must match the ones onCreate reads; head_url is stored under "headurl".
		Intent intent = new Intent(context, QueryRecordActivity.class);
		intent.putExtra("userId", paramUserId);
		intent.putExtra("userName", paramUserName);
		intent.putExtra("headurl", head_url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		headUrl = getIntent().getStringExtra("headurl");
		setContentView(R.layout.space_query_record_layout);
		initViews();
	}
	private void initViews() {
		// The footer is added here, before refreshAdapter sets any adapter; passing false makes it
		// not selectable, so list clicks only reach record rows.
		createFooter();//更多布局
		getListView().addFooterView(footerView,null,false);
		recordService=ServerApi.getInstance();
		navigator = new AttentionApi();
		reachedEnd = false;
		getListView().setOnScrollListener(this);
		getListView().setSelector(R.color.transparent);
		View playLayout= findViewById(R.id.playAllView);
		playLayout.setOnClickListener(this);
		findViewById(R.id.queryEditAuto).setVisibility(View.GONE);
		searchEdit = (CustomEditText) findViewById(R.id.queryEdit);
		setupHeaderButtons();
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.setDrawableClickListener(this);
		searchEdit.setHint(R.string.query_record_str_tip);
		EditTextHelper.setMaxLines(searchEdit, 1);
		EditTextHelper.setMaxLength(searchEdit, 3);
		searchEdit.addTextChangedListener(clearWatcher);
		EditTextHelper.setSearchListener(searchEdit, new EditTextHelper.SearchActionListener() {
			@Override
			public void onSearch() {
				performSearch();
			}
		});
	}
	/**
	 * Reached from the keyboard search action and from the edit's left drawable via
	 * onSideSelected. Blank or whitespace-only input shows a warning instead, and the untrimmed
	 * text is what becomes the keyword.
	 */
	private void performSearch() {
		String str = searchEdit.getText().toString();
		if(str !=null && str.trim().length()>0)
		{
			EditTextHelper.hideKeyboard(this, searchEdit);
			startSearch(str);
		}else
		{
			MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.please_enter_search_content));
		}
	}
	private View clearView;
	private CustomEditText searchEdit;
	private String keyword=null;
	private void refreshAdapter()
	{
		getListView().setVisibility(View.VISIBLE);
		// The adapter is created on the first successful search and reused after that, handed the
		// same records list once applyResult has refilled it.
		if (adapter6==null) {
			adapter6 = new RecordAdapter(this,getListView(),userName, records);
			setListAdapter(adapter6);
		}else {
			adapter6.setData(records);
			adapter6.notifyDataSetChanged();
		}
	}
	/**
	 * Shows the total banner only for a positive count; the start of a search and every error path
	 * pass 0 to hide it.
	 */
	private void showTotalCount(int count)
	{
		if(count>0)
		{
			findViewById(R.id.tipLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.tipLineView).setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.searchTip);
			tv.setText(String.format(ResourceTextHelper.getStringRes(R.string.space_find_rec_total_count),count));						
		}
		else
		{
			findViewById(R.id.tipLayout).setVisibility(View.GONE);
			findViewById(R.id.tipLineView).setVisibility(View.GONE);	
		}	
	}
	/**
	 * 创建更多布局
	 * */
	private void createFooter() {
		LayoutInflater inflater= LayoutInflater.from(this);
		footerView= inflater.inflate(R.layout.footer_more_view, null);
		moreLayout= (LinearLayout) footerView.findViewById(R.id.moreLayout);
		// INVISIBLE rather than VISIBLE keeps onScrollStateChanged from loading more until a first
		// page has succeeded and showFooterLoading shows the row.
		moreLayout.setVisibility(View.INVISIBLE);
		moreText= (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}
	private void setupHeaderButtons()
	{
		clearView = findViewById(R.id.clear_layout);
		clearView.setVisibility(View.GONE);
		clearView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchEdit.setText("");
			}
		});
		View backView = findViewById(R.id.close_room_layout);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	/**
	 * Runs after each successful page: it shows the loading row so that scrolling to the end
	 * triggers loadMore, or hides both footer views once reachedEnd is set.
	 */
	private void showFooterLoading() {
		moreLayout.setVisibility(View.VISIBLE);//显示加载中
		if(reachedEnd)
		{
			moreLayout.setVisibility(View.GONE);//隐藏加载中
			moreText.setVisibility(View.GONE);//到达底部,显示完毕
		}
	}
	/**
	 * 加载更多
	 * **/
	private void appendPage(Message msg)
	{
		if(msg==null||msg.obj==null)
		{
			return;
		}
		// temp is {total count, item list, hasNext}; here the total is only checked for null,
		// because the banner was already set from the first page.
		Object[] temp= (Object[])msg.obj;
		if(temp!=null&&temp.length==3&&temp[0]!=null&&temp[1]!=null&&temp[2]!=null)
		{
			ArrayList<AlbumItem> recordItems=(ArrayList<AlbumItem>)temp[1];
			Integer hasNext=(Integer)temp[2];
			// Example: a page of 20 items with hasNext 0 sets reachedEnd, and the 20 items are
			// still appended while the footer is hidden.
			if(recordItems==null||hasNext==0)
			{
				reachedEnd=true;
			}
			showFooterLoading();
			if(recordItems!=null&&recordItems.size()>0)
			{
				records.addAll(recordItems);
				adapter6.notifyDataSetChanged();
			}
			// page advances only after a well-formed reply, so a failed load-more asks for the
			// same page again.
			page++;
		}
	}
	private boolean loading=false;
	private int page=1;
	private void loadMore() {
		// Drops a load-more while any search or load is in flight; onLoadMoreDone or finishSearch
		// clears the flag.
		if(loading){
			return;
		}
		loading=true;
		WeakAsyncTask.Companion.<QueryRecordActivity, Message>runAsync(this)
		.withAsyncExec((activity)->queryForLoad(activity))
		.withCallback((activity,msg)->onLoadMoreDone(activity, msg))
		.start();
	}
	/**
	 * 切换搜索关键字时清空列表
	 *
	 */
	private void resetList()
	{
		if (records != null)
		{
			records.clear();
		}
		if (adapter6 != null)
		{
			adapter6.notifyDataSetChanged();
		}
		getListView().setVisibility(View.GONE);
	}
	private void hideEmptyTip()
	{
		LinearLayout no_data_contianer = (LinearLayout) findViewById(R.id.no_song);
		no_data_contianer.setVisibility(View.GONE);
	}
	/**
	 * 切换搜索关键字,启动搜索
	 *
	 * @param newKeyword
	 */
	private void startSearch(String newKeyword)
	{
		// A repeat of the keyword already loading is dropped, but a different keyword starts a new
		// task even while one runs. The older task's result is then discarded by the keyword check
		// in queryRecords.
		if (loading && newKeyword != null && newKeyword.equals(keyword)) {
			return;
		}
		keyword = newKeyword;
		// page is reset before the task so that queryRecords fetches page 1; applyResult then
		// moves it to 2.
		loading=true;
		reachedEnd=false;
		page=1;
		WeakAsyncTask.Companion.<QueryRecordActivity, Message>runAsync(this)
		.withPreExecute((activity)->prepareSearch(activity))
		.withAsyncExec((activity)->queryForSearch(activity))
		.withCallback((activity,msg)->finishSearch(activity,msg))
		.start();
	}

	private static void finishSearch(QueryRecordActivity activity, Message result){
		// Cleared on the main thread on every outcome, so the next loadMore or startSearch is
		// never blocked and sees the page the result moved to.
		activity.loading = false;
		if(activity.isFinishing()||activity.destroyed)
			return;
		activity.onSearchFinished();
		activity.handleResult(result);
	}
	private void onSearchFinished(){

	}
	private void onSearchBegin(){

	}
	/**
	 * Runs on the main thread before the query: it hides the empty tip and the banner and clears
	 * the list, so old results never show under the new keyword.
	 */
	private static void prepareSearch(QueryRecordActivity activity){
		activity.hideEmptyTip();
		activity.showTotalCount(0);
		activity.onSearchBegin();
		activity.resetList();
	}
	private static void onLoadMoreDone(QueryRecordActivity activity,Message msg){
		activity.loading = false;
		if(activity.isFinishing()||activity.destroyed)
			return;
		activity.handleResult(msg);
	}
	/**
	 * Runs on the worker thread. A failed load-more keeps msgLoadFail or msgNetError, which
	 * handleResult reports only as a toast because records already hold items.
	 */
	private static Message queryForLoad(QueryRecordActivity receiver){
		Message msg = receiver.queryRecords();
		// 加载更多的结果追加到列表末尾
		if(msg.what == receiver.msgSuccess) {
			msg.what = receiver.msgLoadMore;
		}
		return msg;
	}
	private static Message queryForSearch(QueryRecordActivity receiver){
		return receiver.queryRecords();
	}

	/**
	 * Swaps the loading row for a retry text; tapping that text in onClick starts loadMore again.
	 */
	private void showFooterError(int type) {
		moreLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
		if(type==msgLoadFailTip)
		{
			moreText.setText(ResourceTextHelper.getStringRes(R.string.load_data_fail_again_try));
			MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.loading_fail_str));
		}else if(type==msgNetErrorTip)
		{
			moreText.setText(ResourceTextHelper.getStringRes(R.string.net_error_str));
			MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
		}
	}
	/**
	 * 关闭键盘
	 */
	private void hideKeyboard()
	{
		if (searchEdit != null)
		{
			KeyboardUtil.hideSoftInput(searchEdit, this);
		}
	}
	/**
	 * Runs off the main thread and reads the shared page and keyword fields. curKeyword snapshots
	 * the keyword before the network call. If keyword has changed in the meantime, or is null,
	 * what stays -1000 and handleResult does nothing. Only NetworkException and DataException are
	 * mapped to codes.
	 */
	private Message queryRecords(){
		Message msg = Message.obtain();
		msg.what = -1000;
		String curKeyword = keyword;
		try
		{
			Object[] rt=recordService.querySpaceRecordsWithCount(userId, "0", page, ResourceTextHelper.defaultTextSize, curKeyword);
			if(curKeyword != null && curKeyword.equals(keyword)) {
				msg.what = msgSuccess;
				msg.obj = rt;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			if(curKeyword != null && curKeyword.equals(keyword)) {
				msg.what = msgNetError;
			}
		} catch (DataException e) {
			e.printStackTrace();
			if(curKeyword != null && curKeyword.equals(keyword)) {
				msg.what = msgLoadFail;
			}
		}
		return msg;
	}
	private void handleResult(Message msg) {
		if (msg == null)
		{
			return;
		}
		switch (msg.what) {
		case msgNoData:{

			getListView().setVisibility(View.GONE);
			showEmptyTip(ResourceTextHelper.getStringRes(R.string.noSongTextView_str));
			showTotalCount(0);
			break;
		}
		case msgLoadFail:
			// With items already on screen only a toast is shown; with none, the list is replaced
			// by the error tip.
			if(records!=null&&records.size()>0){ //列表中有数据
				MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.get_data_fail));
			}else{ //列表中没数据
				getListView().setVisibility(View.GONE);
				showEmptyTip(ResourceTextHelper.getStringRes(R.string.get_data_fail));
			}
			showTotalCount(0);
			break;
		case msgNetError:
			if(records!=null&&records.size()>0){
				MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
			}else{
				getListView().setVisibility(View.GONE);
				showEmptyTip(ResourceTextHelper.getStringRes(R.string.net_error));
			}
			showTotalCount(0);
			break;
		// A fresh search: applyResult replaces the list, the footer follows reachedEnd, and then
		// either the list or the empty tip is shown, depending on whether any items came back.
		case msgSuccess:
			applyResult(msg);
			showFooterLoading();
			if(records!=null&&records.size()>0){
				hideEmptyTip();
				refreshAdapter();
			}else{
				showEmptyTip(ResourceTextHelper.getStringRes(R.string.noSongTextView_str));
				getListView().setVisibility(View.GONE);
			}
			break;
		case msgLoadMore:
			appendPage(msg);
			break;
		case msgLoadFailTip:
			showFooterError(msgLoadFailTip);
			break;
		case msgNetErrorTip:
			showFooterError(msgNetErrorTip);
			break;
		}
	}
	/**
	 * Replaces records with the first page and sets the banner and reachedEnd. If the reply is not
	 * a three-element array with non-null entries, nothing changes and page stays put. records
	 * then stays empty or null after prepareSearch, so handleResult shows the empty tip.
	 */
	private void applyResult(Message msg)
	{
		Object[] temp= (Object[])msg.obj;
		if(temp!=null&&temp.length==3&&temp[0]!=null&&temp[1]!=null&&temp[2]!=null)
		{
			Integer totalCount=(Integer)temp[0];
			Integer hasNext=(Integer)temp[2];
			showTotalCount(totalCount);
			ArrayList<AlbumItem> recordItems=(ArrayList<AlbumItem>)temp[1];
			if(records==null){
				records=new ArrayList<AlbumItem>();
			}else {
				records.clear();
			}
			if(recordItems!=null){
				records.addAll(recordItems);
			}
			if(recordItems==null||hasNext==0)
			{
				reachedEnd=true;
			}
			// Keeps an existing adapter pointed at records; refreshAdapter then notifies it.
			if(adapter6!=null)
			{
				adapter6.setData(records);
			}
			// 第一页已加载,下次加载更多从下一页开始
			page++;
		}
	}
	/**
	 * 显示无数据提示
	 */
	private void showEmptyTip(String show_tip){
		LinearLayout no_data_contianer = (LinearLayout) findViewById(R.id.no_song);
		no_data_contianer.setVisibility(View.VISIBLE);
		TextView no_data_text = (TextView) findViewById(R.id.noSongTextView);
		no_data_text.setText(show_tip);
	}
	@Override
	public void onClick(View v) {
		// The footer text only acts while it is visible, and it switches the footer back to the
		// loading row before loadMore.
		if(moreText==v && moreText.getVisibility() == View.VISIBLE){
			moreText.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			loadMore();
		} else if (v.getId() == R.id.playAllView) {
			// Each loaded record becomes a song tagged with this page's user id, name and avatar
			// URL. The whole loaded list, not just the visible rows, goes to the player.
			if (records != null && records.size() > 0) {
				ArrayList<RandomSong> songs = new ArrayList<RandomSong>();
				for(int i=0;i<records.size();i++){
					AlbumItem item = records.get(i);
					RandomSong song = item.toSong();
					song.setUserId(userId);
					song.setUserName(userName);
					song.setHeadUrl(headUrl);
					songs.add(song);
				}
				MusicPlayer.getInstance().play(this, songs);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView listView, int i) {
		// Any scroll state change hides the keyboard. Loading needs the last visible position to
		// be the footer and the loading row to be visible. Example: 20 records plus the footer
		// gives a count of 21, so the last position must be 20.
		hideKeyboard();
		if(reachedEnd){//到底部了
			return;
		}
		if(listView.getLastVisiblePosition()==listView.getCount()-1&&moreLayout.getVisibility()==View.VISIBLE){
			loadMore();
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes records directly because the list has no header and the footer was
		// added as not selectable.
		AlbumItem item = records.get(position);
		navigator.openRecord(this, item.getUserId(), userId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResourceTextHelper.unbindLayout(findViewById(R.id.rootLayout));
		// The task callbacks check destroyed and return before touching records, which is nulled
		// here.
		records = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onSideSelected(Side side)
	{
		// Only the LEFT drawable of the search box triggers a search; any other side is ignored.
		switch (side)
		{
		case LEFT:
			performSearch();
			break;
	    default:
	       break;
		}
	}
}
