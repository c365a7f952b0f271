/*
 * Lists the weekly singing-task songs page by page. loadPage runs fetchWeekTask on a WeakAsyncTask
 * and passes the resulting Message to handleTaskResult through handleTaskMessage. msg.what carries
 * the load type: 1 is the first load with a progress dialog, 2 appends on scroll or retry, and 3
 * reloads after the task was finished. pageIndex, noMoreData and loading are shared between these
 * steps and the scroll and click handlers. Download events update song states and the adapter.
 */
package com.app.hero.ui;

import app.api.SongRemoteRepository;
import app.async.WeakAsyncTask;
import callback.ActivityCallback;
import app.chorus.download.DownloadManager;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongListManager;
import app.chorus.download.UserSession;
import adapter.SongListAdapter;
import app.listener.IndexListener;
import model.Song;
import model.WeekTaskList;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.ResourceTextHelper;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

/**
 * K歌周任务歌曲页
 * 
 * 
 */
public class WeekTaskActivity extends SwipeBackActivity implements
		AbsListView.OnScrollListener, SongActionListener, IndexListener, View.OnClickListener,
		ActivityCallback {
	private final int stateOne = 1; // 表示第一个状态
	private final int stateTwo = 2; // 表示第二个状态
	private final int stateThree = 3; // 表示第三个状态
	// 列表组件的定义
	private ListView listView = null;
	private SongListAdapter adapter = null;
	private View footerView = null;
	private TextView loadMoreText;
	private LinearLayout loadMoreLayout;
	private TextView headerText = null;
	private TextView errorView;
	// 定义并初始化列表滚动的状态
	private int scrollState = 0;
	private ArrayList<Song> songList = null; // 定义列表数据
	/**
	 * Next page to request; it advances only after a page returns songs.
	 */
	private int pageIndex = 1;
	private boolean noMoreData = false; // 判断是否还有更多的数据存在
	/**
	 * Set when a load starts and cleared in handleTaskMessage; it blocks overlapping loads once
	 * past page 1.
	 */
	private boolean loading = false;
	private String headerTitle = null;

	//获取周任务歌曲列表数据
	private Message fetchWeekTask(int pageIndex, int type) {
		Message msg = Message.obtain();
		SongRemoteRepository songRemoteManager = new SongRemoteRepository();
		final String userId = UserSession.getInstance().getUserId();
		try {
			WeekTaskList songInfoList = songRemoteManager.fetchWeekTaskList(userId, pageIndex);
			// what is set to the request type whether or not data came back, so handleTaskResult
			// still runs the matching branch.
			msg.what = type;
			if (songInfoList != null) {
				this.headerTitle = songInfoList.title;
				// The hasMore flag can only set noMoreData here; the retry click and onResume
				// clear it.
				if (!songInfoList.hasMore)
					noMoreData = true;
				msg.obj = songInfoList.songs; // 存储列表数据
			}
		} catch (Exception e) {
			// A failed request leaves obj null, so the result shows as the error view or, when
			// appending, as retry text.
			noMoreData = true;
			msg.what = type;
		}
		return msg;
	}
	
	//进行数据加载结果处理
	private void handleTaskResult(Message msg) {
		if (msg == null)
			return;
		switch (msg.what) {
			case stateOne: // 表示数据第一次加载
			case stateThree: // 表示周任务完成后重新加载
			{
				this.loadMoreText.setVisibility(View.GONE);
				this.loadMoreLayout.setVisibility(View.VISIBLE);
				if (noMoreData)
					this.loadMoreLayout.setVisibility(View.INVISIBLE);
				ArrayList<Song> records = (ArrayList<Song>) msg.obj;
				if (records != null && records.size() > 0) {
					this.listView.setVisibility(View.VISIBLE); //设置列表可见
					this.errorView.setVisibility(View.GONE); //设置提示为隐藏
					if(this.songList == null)
						this.songList = new ArrayList<Song>();
					// Types 1 and 3 replace the list; for example, a reload after finishing the
					// task shows page 1 again, and pageIndex becomes 2.
					this.songList.clear(); //清空列表数据
					this.songList.addAll(records);
					refreshList(); // 刷新歌曲列表
					this.pageIndex++; //切换到下一页
				} else // 加载数据失败
				{
					this.listView.setVisibility(View.GONE); //设置列表隐藏
					this.errorView.setVisibility(View.VISIBLE); //设置提示可见
				}
				break;
			}
			case stateTwo: { // 表示滚动更新时加载
				this.loadMoreText.setVisibility(View.GONE);
				this.loadMoreLayout.setVisibility(View.VISIBLE);
				if (noMoreData)
					this.loadMoreLayout.setVisibility(View.INVISIBLE);
				ArrayList<Song> records = (ArrayList<Song>) msg.obj;
				if (records != null && records.size() > 0) {
					if (this.songList == null)
						this.songList = new ArrayList<Song>();
					this.songList.addAll(records);
					refreshList(); // 刷新歌曲列表
					this.pageIndex++;
				} else // 加载数据失败
				{
					// Swaps the loading row for retry text; clicking it clears noMoreData and
					// requests the same pageIndex again.
					this.loadMoreLayout.setVisibility(View.GONE);
					this.loadMoreText.setVisibility(View.VISIBLE);
					this.loadMoreText.setText(ResourceTextHelper
							.getStringRes(R.string.load_data_fail_again_try));
				}
				break;
			}
		}
	}

	// 初始化标题栏
	private void initTitleBar() {
		TextView tTextView = (TextView) findViewById(R.id.titleTV);
		tTextView.setText("K歌周任务");
		View leftBtn = findViewById(R.id.topLeftLayout);
		leftBtn.setVisibility(View.VISIBLE); // 设置左面图片可见
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	//列表滚动改变事件
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	//滚动状态改变事件
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (noMoreData)
			return;
		// The ListView count includes the header and footer rows, so this index is the footer;
		// reaching it while the footer is visible loads the next page.
		int itemsLastIndex = view.getCount() - 1; // 数据集最后一项的索引
		if (view.getLastVisiblePosition() == itemsLastIndex
				&& this.loadMoreLayout.getVisibility() == View.VISIBLE) {
			// 滚动到底部时加载下一页
			loadPage(pageIndex, stateTwo);
		}
	}

	// 初始化加载列表组件，不包括加载初始化数据
	private void initListView() {
		this.footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_more_view, null);
		this.loadMoreLayout = (LinearLayout) this.footerView
				.findViewById(R.id.moreLayout);
		this.loadMoreLayout.setVisibility(View.VISIBLE);
		this.loadMoreText = (TextView) this.footerView
				.findViewById(R.id.moreTxt);
		this.loadMoreText.setOnClickListener(this);// 设置监听器
		this.headerText = new TextView(this);
		int padleft = ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_10);
		int padBottom = ResourceTextHelper
				.getDimenPixels(R.dimen.dimens_size_5);
		this.headerText.setPadding(padleft, padleft, padleft, padBottom);
		this.headerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.headerText.setTextColor(0xFF6C6C6C);
		this.headerText.setTextSize(15);
		this.errorView = (TextView)findViewById(R.id.errorTv);
		this.listView = (ListView) findViewById(R.id.listview); // 绑定列表组件
		// Header and footer are added as non-selectable rows, so adapter positions start after the
		// header.
		this.listView.addFooterView(footerView, null, false);
		this.listView.addHeaderView(headerText, null, false); // 添加表头
	}

	//执行任务信息的处理
	private void handleTaskMessage(int type, WeekTaskActivity activity,Message msg) {
		// Cleared before the finishing check, so a closed activity never leaves the flag set.
		activity.loading = false; //标记加载状态为false
		if (activity.isFinishing() || activity.destroyed)
			return;
		if (type == activity.stateOne) {
			activity.dismissProgress();
		}
		activity.handleTaskResult(msg);
	}

	//加载列表数据
	private void loadPage(int pageIndex, int type) {
		// The guard checks the field, not the argument, so page-1 loads always run; the first load
		// and the onResume reload are not blocked by a pending load or by noMoreData.
		if(this.pageIndex != 1)
		{
			if (this.noMoreData || this.loading)
				return;
		}
		// Cleared in handleTaskMessage on the UI thread.
		this.loading = true; //标记加载状态为true
		WeekTaskActivity activity = this;
		WeakAsyncTask.Companion.<WeekTaskActivity, Message>runAsync(this)
			.withPreExecute(activity1 -> activity1.startLoad(type, activity1))
			.withAsyncExec(activity1 -> this.fetchTaskMessage(pageIndex, type, activity1))
			.withCallback((activity1, msg) -> activity.handleTaskMessage(type, activity1, msg)).start();
		
	}

	//开始加载数据
	private void startLoad(int type, WeekTaskActivity activity) {
		// 1 equals stateOne, so only the first load shows the progress dialog, and
		// handleTaskMessage dismisses it for the same type.
		if (type == 1) { // 首次加载
			activity.showProgress(null);
		}
	}
	
	//刷新歌曲列表显示
	private void refreshList() {
		// Download state is merged into the songs before each redraw.
		SongListManager.getInstance().attachDownloadState(this.songList);
		// 如果是第一次加载,则创建adapter,否则只进行装载数据
		this.headerText.setText(headerTitle);
		// The adapter is built on the first successful load and reused afterwards.
		if (this.adapter == null) {
			this.adapter = new SongListAdapter(this, this.songList, this.listView,
					null, this, false, false, this); //生成列表适配器
			this.adapter.setIndexListener(this);
			this.adapter.indexMode = true;
			this.listView.setAdapter(this.adapter);
		} else {
			this.adapter.setData(this.songList);
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTagChanged(String tag, int status) {
		if (this.songList != null && this.songList.size() > 0) {
			for (Song info : this.songList) {
				// Only the first song whose tag matches is updated.
				if (info.getTag() != null && info.getTag().equals(tag)) {
					info.setState(status);
					break;
				}
			}
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onSongReady(Song info) {
		if (adapter != null)
			adapter.onSongReady(info);
	}

	@Override
	public void onSongFinished(Song info) {
		if (adapter != null)
			adapter.onSongFinished(info);
	}

	@Override
	public void onSongProgress(Song info, int rate) {
		// Progress redraws are skipped during a fling or a touch scroll.
		if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				|| this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			return;
		if (adapter != null)
			adapter.onSongProgress(info, rate);
	}

	//按钮更改点击切换事件
	@Override
	public void onIndexChanged(int position) {
		// Out-of-range positions are ignored silently; a null entry gets a warning toast.
		if (position >= 0 && this.songList != null && position < songList.size()) {
			Song info = this.songList.get(position);
			if(info == null)
			{
				MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_exit));
				return;
			}
			// The song's tag is passed as the date argument.
			String date = info.getTag();
			SongRankActivity.launch(this, date, info, info.getId());
		}
	}

	@Override
	public void onArtistClick(Song info) {
		if(info != null)
			SongListActivity.startSongList(this, info.getType(), info.getName(), null, false);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.moreTxt: {
				// Retry: clearing noMoreData lets loadPage proceed for pages past 1.
				this.noMoreData = false;
				loadPage(this.pageIndex, this.stateTwo);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_task_activity_layout);
		initTitleBar();
		initListView();
		loadPage(this.pageIndex, stateOne); // 首次加载
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (songList != null) {
			songList.clear();
			songList = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity for download events on every resume.
		DownloadManager.getInstance().setListener(this);
		// A true flag triggers one full reload from page 1 as type 3; removing the flag stops
		// later resumes from reloading again.
		boolean hasPerformedWeekTask = Prefs.getBoolean(ResourceTextHelper.getStringRes(R.string.SP_KEY_WEEK_TASK_FINISH),false); //读取是否完成周任务
		if(hasPerformedWeekTask) //完成演唱周任务
		{
			this.pageIndex = 1; //设置页码
			this.noMoreData = false;
			Prefs.remove(ResourceTextHelper.getStringRes(R.string.SP_KEY_WEEK_TASK_FINISH)); //移除标记
			loadPage(this.pageIndex, stateThree);
		}
	}

	//加载任务获取消息
	private static Message fetchTaskMessage(int pageIndex, int type, WeekTaskActivity activity) {
		return activity.fetchWeekTask(pageIndex, type);
	}
}
