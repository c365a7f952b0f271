/*
 * Shows the signed-in user's records in a paged list, with a search mode. Picking a record through
 * the adapter's select callback returns it to the calling activity. loadSongs and loadMoreSongs
 * call the API on worker threads and post message codes to a main-looper handler. dispatchMessage
 * turns those codes into view updates. The isSearching flag decides which request, list, page
 * counter and end-of-data flag each step uses. initData must build the views and API client before
 * the first load starts.
 */
package com.app.hero.ui.market;

import app.util.AppUtils;
import app.util.EditTextHelper;
import app.util.MessageHelper;

import app.api.LiveApiClient;
import app.chorus.download.UserSession;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.OnSideSelectedListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import adapter.SongListAdapter;

import exception.DataException;
import exception.NetworkException;

import java.util.ArrayList;

import app.dialog.ConfirmDialog2.ConfirmDialogListener;

import response.SongListResponse;

import model.AlbumItem;

public class StarAddSongActivity extends SwipeBackActivity
		implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		SongListAdapter.OnSelectListener, ConfirmDialogListener {

	/**
	 * Message codes that worker threads send to the handler. msgMoreNetError and msgMoreLoadFailed
	 * are also passed to showFooterError to choose the footer text.
	 */
	private final int msgLoaded = 0x00;

	private final int msgFetchError = 0x01;

	private final int msgNetError = 0x02;

	private final int msgAppend = 0x03;

	private final int msgMoreNetError = 0x04;

	private final int msgMoreLoadFailed = 0x05;

	/**
	 * Last page of the user list already shown. loadMoreSongs asks for page + 1, and only
	 * appendSongs increments this on the main thread, so a failed request is retried with the same
	 * page.
	 */
	private int page = 1;
	
	/**
	 * Search counterpart of page. It is reset to 1 on every new search and when the query is
	 * cleared.
	 */
	private int searchPage = 1;

	private String userId = null;

	/**
	 * Stops scroll events and footer taps from starting a second load-more request while one is
	 * running.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Set once a page returns fewer items than AppUtils.defaultTextSize. It then hides the footer
	 * and stops scroll-triggered loads outside search mode.
	 */
	private boolean noMoreSongs = false;
	
	private boolean noMoreSearchResults = false;

	private SongListResponse songsResponse = null;
	
	private SongListResponse searchResponse = null;

	/**
	 * Backs the adapter outside search mode, and searchResultList backs it while searching. The
	 * adapter's data is swapped between the two lists.
	 */
	private ArrayList<AlbumItem> songList = null;
	
	private ArrayList<AlbumItem> searchResultList = null;

	private LiveApiClient apiClient = null;

	private SongListAdapter songAdapter = null;

	/**
	 * Remembered by onSelect so onConfirm can replay the same choice.
	 */
	private int selectedIndex = 0;

	/**
	 * Read from the launching intent's extras in initData.
	 */
	private boolean isPoster = false;

	private String shareId = null;

	private LinearLayout progressLayout = null;

	private LinearLayout moreLayout;

	private TextView moreText;

	private ListView listView = null;

	private LinearLayout infoLayout = null;

	private TextView errorText = null;

	private CustomEditText searchEdit = null;

	private View footerView = null;

	/**
	 * Read by almost every method to pick between the full list and the search results, with their
	 * matching counters and flags.
	 */
	boolean isSearching = false;

	private LinearLayout listViewLayout = null;

	/**
	 * A blank or whitespace-only query only shows a warning toast. Otherwise it enters search
	 * mode, restarts search paging and reloads the first page through loadSongs, which branches on
	 * isSearching.
	 */
	private void startSearch() {
		String query = searchEdit.getText().toString();
		if (query != null && query.trim().length() > 0) {
			isSearching = true;
			searchPage = 1;
			noMoreSearchResults = false;
			updateFooterVisibility();
			loadSongs();
		} else {
			MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
		}
	}

	/**
	 * Bound to the main looper so that results posted from worker threads update views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			StarAddSongActivity.this.dispatchMessage(msg);
		}
	};

	private void dispatchMessage(Message msg) {
		// Drops results that arrive after the activity is destroyed, so late replies don't touch
		// released views or the cleared lists.
		if (destroyed)
			return;
		if (msg == null)
			return;
		switch (msg.what) {
		case msgLoaded: {
			showSongList();
			break;
		}
		case msgFetchError: {
			showFetchError();
			break;
		}
		case msgNetError: {
			showNetError();
			break;
		}
		case msgAppend:
			// The next page's items travel in msg.obj.
			appendSongs(msg);
			break;
		case msgMoreNetError:
			showFooterError(msgMoreNetError);
			break;
		case msgMoreLoadFailed:
			showFooterError(msgMoreLoadFailed);
			break;
		default:
			break;
		}
	}

	private void initViews() {
		// Must run before addFooterView below, because footerView is null until it is inflated.
		initFooterView();
		listView = (ListView) this.findViewById(R.id.lvContent);
		errorText = (TextView) this.findViewById(R.id.tvError);
		progressLayout = (LinearLayout) this.findViewById(R.id.progress);
		infoLayout = (LinearLayout) this.findViewById(R.id.llInfo);
		listViewLayout = (LinearLayout) this.findViewById(R.id.listViewLayout);

		searchEdit = (CustomEditText) this.findViewById(R.id.queryEdit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// When the field is emptied, the activity leaves search mode and drops the
				// results. A non-empty edit changes nothing until a search is triggered.
				if (text.toString().trim() == null || text.length() == 0) {

					isSearching = false;
					searchPage = 1;
					noMoreSearchResults = false;

					if (searchResultList != null) {
						searchResultList.clear();
						searchResultList = null;
					}
					// The full list is restored only if it was loaded and is non-empty; otherwise
					// the current screen stays as it is.
					if (songAdapter != null && songList != null && songList.size() > 0) {
						errorText.setVisibility(View.GONE);
						infoLayout.setVisibility(View.VISIBLE);
						listViewLayout.setVisibility(View.VISIBLE);
						searchEdit.setVisibility(View.VISIBLE);
						songAdapter.setData(songList);
						songAdapter.notifyDataSetChanged();
					}
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Tapping the field's side drawable starts a search, the same as the keyboard search
		// action below.
		searchEdit.setDrawableClickListener(new OnSideSelectedListener() {
			@Override
			public void onSideSelected(OnSideSelectedListener.Side side) {
				startSearch();
			}
		});

		EditTextHelper.setLineLimit(searchEdit, 1);
		EditTextHelper.setMaxLength(searchEdit, 3);
		EditTextHelper.setSearchAction(searchEdit, new EditTextHelper.SearchActionListener() {
			@Override
			public void onSearch() {
				startSearch();
			}
		});

		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initFooterView() {
		// Inflated with no parent because the ListView attaches it as a footer.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}

	private void initTitleBar() {
		TextView titleTV = (TextView) this.findViewById(R.id.titleTV);
		titleTV.setText(R.string.add_song);
		View view = findViewById(R.id.topLeftLayout);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StarAddSongActivity.this.finish();
			}
		});
	}

	/**
	 * Loads the first page, replacing the list for the current mode rather than appending to it.
	 * The spinner stays visible until showSongList, showFetchError or showNetError hides it.
	 */
	private void loadSongs() {
		progressLayout.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {

					// The mode is read when the thread runs, so a search started later is not
					// reflected in this request.
					if (!isSearching) {
						songsResponse = apiClient.requestUserRecordList(userId, page, AppUtils.defaultTextSize);
						ArrayList<AlbumItem> records = (songsResponse == null ? null : songsResponse.getItems());
						if (destroyed)
							return;
						if (records != null) {
							songList = new ArrayList<AlbumItem>();
							// Worked example: if AppUtils.defaultTextSize were 20 and 7 records
							// came back, 7 < 20 sets noMoreSongs and the footer stays hidden. A
							// full page of 20 leaves paging open.
							if (records.size() < AppUtils.defaultTextSize) {
								noMoreSongs = true;
							}
							songList.addAll(records);
							handler.sendEmptyMessage(msgLoaded);
						} else {
							handler.sendEmptyMessage(msgFetchError);
						}
					} else {

						searchResponse = apiClient.searchRecords(userId, searchEdit.getText().toString(), searchPage,
								AppUtils.defaultTextSize);
						ArrayList<AlbumItem> records = (searchResponse == null ? null : searchResponse.getItems());
						if (destroyed)
							return;
						if (records != null) {
							searchResultList = new ArrayList<AlbumItem>();
							if (records.size() < AppUtils.defaultTextSize) {
								noMoreSearchResults = true;
							}
							searchResultList.addAll(records);
							handler.sendEmptyMessage(msgLoaded);
						} else {
							handler.sendEmptyMessage(msgFetchError);
						}
					}
				} catch (NetworkException e) {
					handler.sendEmptyMessage(msgNetError);
					e.printStackTrace();
				} catch (DataException e) {
					handler.sendEmptyMessage(msgFetchError);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Fetches the next page without touching the page counters. appendSongs advances them when the
	 * result is handled.
	 */
	private void loadMoreSongs() {
		if (isLoadingMore)
			return;
		isLoadingMore = true;
		new Thread() {
			@Override
			public void run() {

				super.run();
				try {
					if (!isSearching) {
						// page itself is not changed here, so two responses can never advance it
						// twice for one request.
						SongListResponse response = apiClient.requestUserRecordList(userId, page + 1,
								AppUtils.defaultTextSize);
						ArrayList<AlbumItem> records = (response == null ? null : response.getItems());
						if (destroyed)
							return;
						if (records != null) {
							Message message = Message.obtain();
							message.what = msgAppend;
							message.obj = records;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(msgMoreLoadFailed);
						}
					} else {

						SongListResponse response = apiClient.searchRecords(userId, searchEdit.getText().toString(),
								searchPage + 1, AppUtils.defaultTextSize);
						ArrayList<AlbumItem> records = (response == null ? null : response.getItems());
						if (destroyed)
							return;
						if (records != null) {
							Message message = Message.obtain();
							message.what = msgAppend;
							message.obj = records;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(msgMoreLoadFailed);
						}
					}

				} catch (NetworkException e) {
					handler.sendEmptyMessage(msgMoreNetError);
					e.printStackTrace();
				} catch (DataException e) {
					handler.sendEmptyMessage(msgMoreLoadFailed);
					e.printStackTrace();
				} finally {
					// Cleared on the main thread after the result is handled, so the page counter
					// has moved first, and an exception or the destroyed early return cannot leave
					// paging blocked.
					handler.post(() -> isLoadingMore = false);
				}
			}
		}.start();
	}

	/**
	 * Swaps the footer from its progress layout to tappable text. Tapping that text calls onClick,
	 * which retries the load.
	 */
	private void showFooterError(int error) {
		moreLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
		if (error == msgMoreLoadFailed) {
			moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			MessageHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		} else if (error == msgMoreNetError) {
			moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}
	}

	private void openPlayer(int index) {
		// the adapter shows the search results while searching
		ArrayList<AlbumItem> shownList = isSearching ? searchResultList : songList;
		// The index is checked against whichever list the adapter currently shows. A null list or
		// an out-of-range position does nothing.
		if (shownList != null && index < shownList.size()) {
			AlbumItem item = shownList.get(index);
			OnlinePlayerActivity.startWithRecId(this, item.getRecId(), false);
		}
	}

	/**
	 * An empty result shows the empty state. Otherwise the one adapter is created on first use and
	 * reused, pointed at the current mode's list, and the list views are revealed. The spinner and
	 * footer are synced in both cases.
	 */
	private void showSongList() {
		if (!isSearching) {
			if (songList != null && songList.size() <= 0) {
				showEmptyState();
			} else {
				if (songAdapter == null) {
					songAdapter = new SongListAdapter(this, listView, this);
				}
				songAdapter.setData(songList);
				listView.setAdapter(songAdapter);
				infoLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.VISIBLE);
				searchEdit.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
			}
		} else {
			if (searchResultList != null && searchResultList.size() <= 0) {
				showEmptyState();
			} else {
				if (songAdapter == null) {
					songAdapter = new SongListAdapter(this, listView, this);
				}
				songAdapter.setData(searchResultList);
				listView.setAdapter(songAdapter);
				infoLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.VISIBLE);
				searchEdit.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
			}
		}

		progressLayout.setVisibility(View.GONE);
		updateFooterVisibility();
	}

	private void showFetchError() {
		progressLayout.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
	}

	private void updateFooterVisibility() {
		// The footer is reset to visible first and then hidden only if the current mode has no
		// more pages. moreText is hidden here but never shown.
		moreLayout.setVisibility(View.VISIBLE);
		if (!isSearching) {
			if (noMoreSongs) {
				moreLayout.setVisibility(View.GONE);
				moreText.setVisibility(View.GONE);
			}
		} else {
			if (noMoreSearchResults) {
				moreLayout.setVisibility(View.GONE);
				moreText.setVisibility(View.GONE);
			}
		}

	}

	private void initData() {
		// Order matters: the API client and user id must exist before loadSongs starts its thread,
		// and loadSongs shows progressLayout, which initViews looks up.
		Intent intent = this.getIntent();
		if (intent != null) {
			shareId = intent.getStringExtra("INTENT_ID");
			isPoster = intent.getBooleanExtra("INTENT_IS_POSTER", false);
		}
		apiClient = new LiveApiClient();
		userId = UserSession.getInstance().getUserId();
		initTitleBar();
		initViews();
		loadSongs();
	}

	private void appendSongs(Message msg) {
		// Worked example: with page at 1, a reply of 20 items is appended and page becomes 2. A
		// reply shorter than AppUtils.defaultTextSize ends paging, and the counter still advances
		// even when the reply is empty.
		if (!isSearching) {
			if (msg != null && msg.obj != null) {
				@SuppressWarnings("unchecked")
				ArrayList<AlbumItem> moreList = (ArrayList<AlbumItem>) msg.obj;
				if (moreList == null || moreList.size() < AppUtils.defaultTextSize) {
					noMoreSongs = true;
				}
				// Runs before the items are added, so the footer already reflects whether more
				// pages exist.
				updateFooterVisibility();
				if (moreList != null && moreList.size() > 0) {
					songList.addAll(moreList);
					songAdapter.notifyDataSetChanged();
				}
				// get next page for next
				page++;
			}
		} else {
			if (msg != null && msg.obj != null) {
				@SuppressWarnings("unchecked")
				ArrayList<AlbumItem> moreList = (ArrayList<AlbumItem>) msg.obj;
				if (moreList == null || moreList.size() < AppUtils.defaultTextSize) {
					noMoreSearchResults = true;
				}
				updateFooterVisibility();
				if (moreList != null && moreList.size() > 0) {
					searchResultList.addAll(moreList);
					songAdapter.notifyDataSetChanged();
				}
				// get next page for next
				searchPage++;
			}
		}
	}

	private void showNetError() {
		progressLayout.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}

	private void showEmptyState() {
		// Outside search mode the info layout is hidden. In search mode the field stays visible so
		// the query can be edited, the list is hidden, and the message includes the query text.
		errorText.setVisibility(View.VISIBLE);
		if (!isSearching) {
			errorText.setText(AppUtils.getStringRes(R.string.me_no_share_song));
			infoLayout.setVisibility(View.GONE);
		} else {
			errorText.setText(String.format(AppUtils.getStringRes(R.string.no_search_result_mysong),
					searchEdit.getText().toString()));
			searchEdit.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSelect(int index) {
		// The index refers to the list of the current mode. The chosen item goes back under
		// "RECODE_INFO" with RESULT_OK, and the activity closes.
		this.selectedIndex = index;
		AlbumItem item = null;
		if (!isSearching) {
			item = songList.get(index);
		} else {
			item = searchResultList.get(index);
		}

		Intent intent = new Intent();
		intent.putExtra("RECODE_INFO", item);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		// The tap is acted on only while the retry text is showing. The footer then switches back
		// to its progress layout while the request runs.
		if (moreText == view) {
			if (moreText.getVisibility() == View.VISIBLE) {
				loadMoreSongs();
				moreLayout.setVisibility(View.VISIBLE);
				moreText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_add_song_layout);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both lists are emptied and released. Pending handler messages and worker threads check
		// destroyed before using them.
		AppUtils.unbindLayout(this.findViewById(R.id.rootLayout));

		if (songList != null) {
			songList.clear();
			songList = null;
		}

		if (searchResultList != null) {
			searchResultList.clear();
			searchResultList = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once the current mode has no more pages, scrolling stops triggering loads and leaves the
		// footer alone.
		if (!isSearching) {
			if (noMoreSongs) {
				return;
			}
		} else {
			if (noMoreSearchResults) {
				return;
			}
		}

		updateFooterVisibility();

		// With a footer added, the last position is the footer row. Loading starts only while the
		// progress layout is showing, so an error footer waits for a tap instead of retrying on
		// every scroll.
		if ((view.getLastVisiblePosition() == view.getCount() - 1) && (moreLayout.getVisibility() == View.VISIBLE)) {
			loadMoreSongs();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onConfirm() {
		onSelect(selectedIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row tap opens the player. Returning an item to the caller goes through the adapter's
		// onSelect callback instead.
		openPlayer(position);
	}

}
