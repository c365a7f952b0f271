/*
 * Shows four paged pet ranking lists behind tab icons, with only the list for the current tabType
 * visible at a time. onCreate or a tab click starts loadFirstPage, whose WeakAsyncTask fetches
 * page one from TalentBangRepository in its background step, stores the items in that tab's list
 * and returns a Message whose what code handleResult turns into a shown list or an error tip.
 * Scrolling to the footer of an unfinished list calls loadNextPage, which passes the new items
 * back in the Message for appendPage to add. Per-tab item lists, page numbers and ended flags are
 * fields shared by both steps, and a result is dropped when tabType changed while its request ran.
 */
package com.app.hero.ui.talentsquare;

import app.api.TalentBangRepository;
import app.async.WeakAsyncTask;
import app.chorus.download.CarListListener;
import app.ui.adapter.PetRankAdapter;
import app.util.AppUtils;
import util.Logger;
import app.util.MessageHelper;
import exception.DataException;
import exception.NetworkException;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;
import java.util.List;

import model.PetRankItem;

/**
 * @Description:宠物排行榜
 */
public class TalentPetRankActivity extends SwipeBackActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CarListListener 
{

	// 后台加载结果的消息类型
	private static final int HANDLE_NONE = -1000;
	private static final int HANDLE_FIRST_PAGE_SUCCESS = 1;
	private static final int HANDLE_FIRST_PAGE_EMPTY = 2;
	private static final int HANDLE_FIRST_PAGE_ERROR = 3;
	private static final int HANDLE_NEXT_PAGE_ERROR = 4;
	private static final int HANDLE_NEXT_PAGE_EMPTY = 5;
	private static final int HANDLE_FIRST_PAGE_DATA_EXCEPTION = 6;
	private static final int HANDLE_NEXT_PAGE_SUCCESS = 7;

	private ImageView weekRankIcon;
	private ImageView monthRankIcon;
	private ImageView toteRankIcon;
	private ImageView userRankIcon;

	private TextView errorTipView;//错误显示信息

	// 排行榜列表
	private ListView weekPetList;
	private ListView monPetList;
	private ListView totePetList;
	private ListView userBangList;

	// 列表数据
	private PetRankAdapter weekAdapter;
	private PetRankAdapter monAdapter;
	private PetRankAdapter toteAdapter;
	private PetRankAdapter userBangAdapter;

	// 各排行榜列表的数据
	private ArrayList<PetRankItem> weekItems;
	private ArrayList<PetRankItem> monItems;
	private ArrayList<PetRankItem> toteItems;
	private ArrayList<PetRankItem> userBangItems;

	/**
	 * Set by loadNextPage and cleared in onNextPageLoaded, so at most one next-page request runs
	 * at a time; first-page loads do not check it.
	 */
	private boolean loading = false;
	/**
	 * When a list has ended, its footer's moreLayout is made INVISIBLE, and onScrollStateChanged
	 * reads that to stop further loads.
	 */
	private boolean weekEnded = false, monEnded = false, toteEnded = false, userBangEnded = false;// 各列表是否已无更多数据
	/**
	 * Each holds the last page loaded: fetchFirstPage sets it to 1, fetchNextPage asks for the
	 * following page, and appendPage increments it once that page is delivered.
	 */
	private int weekPage = 1, monPage = 1, totePage = 1, userBangPage = 1;// 各列表加载更多的页码

	/**
	 * The first showList call that finds items sets pendingSelection to -1, so later calls keep
	 * the scroll position; since the field is shared, only one tab ever gets this reset.
	 */
	private int pendingSelection = 0, pendingOffset = 0;// 列表上次位置，一般为0

	/**
	 * 1 selects the week list, 2 the month list, 3 the tote list, and any other value the userBang
	 * list; onClick only sets 1 to 4.
	 */
	private int tabType = 1;

	private LinearLayout progressLayout;// 加载中的页面
	/**
	 * moreLayout and moreText refer into a single footer: initFooter points them at the newest
	 * footer, and useFooter at the footer of the list being shown.
	 */
	private LinearLayout moreLayout;// 加载更多的页面
	private TextView moreText;

	/**
	 * Holds the most recently inflated footer; bindViews attaches each one to a list before
	 * initFooter replaces it.
	 */
	private View footerView = null;

	private TalentBangRepository petRepository = null;

	/**
	 * Runs as the background step of loadFirstPage. tabType is copied first so that a tab switch
	 * during fetchFirstPage can be detected; if the tab changed, nothing is stored and the message
	 * keeps HANDLE_NONE, even when the request threw.
	 */
	private Message buildFirstPageMessage() {
		Message message = Message.obtain();
		message.what = HANDLE_NONE;
		int selectedTabType = tabType;
		try {
			ArrayList<PetRankItem> petList = fetchFirstPage();
			if (selectedTabType == tabType)
			{
				if (petList != null) {
					if (selectedTabType == 1) {
						if (weekItems == null)
							weekItems = new ArrayList<PetRankItem>();
						// The first page also decides whether the tab has more data: with
						// AppUtils.defaultTextSize as the page size, say 20, a reply of 12 items
						// sets weekEnded, while exactly 20 items leave it false.
						if (petList.size() < AppUtils.defaultTextSize)
							weekEnded = true;
						// Items are added only to an empty list, so a repeated first-page load for
						// a tab that already holds items does not duplicate them.
						if (petList.size() > 0 && weekItems.isEmpty()) {
							weekItems.addAll(petList);
						}
					} else if (selectedTabType == 2) {
						if (monItems == null)
							monItems = new ArrayList<PetRankItem>();
						if (petList.size() < AppUtils.defaultTextSize)
							monEnded = true;
						if (petList.size() > 0 && monItems.isEmpty()) {
							monItems.addAll(petList);
						}
					} else if (selectedTabType == 3) {
						if (toteItems == null)
							toteItems = new ArrayList<PetRankItem>();
						if (petList.size() < AppUtils.defaultTextSize)
							toteEnded = true;
						if (petList.size() > 0 && toteItems.isEmpty()) {
							toteItems.addAll(petList);
						}
					} else {
						if (userBangItems == null)
							userBangItems = new ArrayList<PetRankItem>();
						if (petList.size() < AppUtils.defaultTextSize)
							userBangEnded = true;
						if (petList.size() > 0 && userBangItems.isEmpty()) {
							userBangItems.addAll(petList);
						}
					}
					// A non-null but empty list still counts as success; showList then finds no
					// items and shows the no_rank tip.
					message.what = HANDLE_FIRST_PAGE_SUCCESS;
				} else {
					// Only a null reply, not an empty list, becomes HANDLE_FIRST_PAGE_EMPTY, which
					// shows the get_data_fail tip.
					message.what = HANDLE_FIRST_PAGE_EMPTY;
				}
			}
		} catch (NetworkException ex) {
			if (selectedTabType == tabType) {
				message.what = HANDLE_FIRST_PAGE_ERROR;
			}
		} catch (DataException ex) {
			if (selectedTabType == tabType) {
				message.what = HANDLE_FIRST_PAGE_DATA_EXCEPTION;
			}
		}
		return message;
	}

	/**
	 * Runs as the background step of loadNextPage. Unlike the first page, the items are not stored
	 * here: they travel in obj, with the tab in arg1, so appendPage adds them when the result is
	 * handled. A DataException maps to HANDLE_NEXT_PAGE_EMPTY, the same code as a null reply.
	 */
	private Message buildNextPageMessage() {
		Message message = Message.obtain();
		message.what = HANDLE_NONE;
		int selectedTabType = tabType;
		try {
			ArrayList<PetRankItem> listItems = fetchNextPage();
			if (selectedTabType == tabType) {
				if (listItems == null) {
					message.what = HANDLE_NEXT_PAGE_EMPTY;
				} else {
					message.what = HANDLE_NEXT_PAGE_SUCCESS;
					message.arg1 = selectedTabType;
					message.obj = listItems;
				}
			}
		} catch (NetworkException ex) {
			if (selectedTabType == tabType) {
				message.what = HANDLE_NEXT_PAGE_ERROR;
			}
		} catch (DataException ex) {
			if (selectedTabType == tabType) {
				message.what = HANDLE_NEXT_PAGE_EMPTY;
			}
		}
		return message;
	}

	/**
	 * Resets the current tab's page number to 1 before requesting, so a reload starts from the top
	 * of the ranking; any tabType other than 1 to 3 uses the userBang page.
	 */
	private ArrayList<PetRankItem> fetchFirstPage() throws NetworkException, DataException {
		ArrayList<PetRankItem> petList = null;
		if (tabType == 1) {
			weekPage = 1;
			petList = requestPage(tabType, weekPage, AppUtils.defaultTextSize);
		} else if (tabType == 2) {
			monPage = 1;
			petList = requestPage(tabType, monPage, AppUtils.defaultTextSize);
		} else if(tabType == 3)
		{
			totePage = 1;
			petList = requestPage(tabType, totePage, AppUtils.defaultTextSize);
		}
		else {
			userBangPage = 1;
			petList = requestPage(tabType, userBangPage, AppUtils.defaultTextSize);
		}
		return petList;
	}

	/**
	 * Asks for the page after the stored one without changing the counter; appendPage moves it on
	 * when the result arrives, so weekPage 2 requests page 3 and becomes 3 only on
	 * HANDLE_NEXT_PAGE_SUCCESS.
	 */
	private ArrayList<PetRankItem> fetchNextPage() throws NetworkException, DataException {
		ArrayList<PetRankItem> petList = null;
		if (tabType == 1) {
			petList = requestPage(tabType, weekPage + 1, AppUtils.defaultTextSize);
		} else if (tabType == 2) {
			petList = requestPage(tabType, monPage + 1, AppUtils.defaultTextSize);
		} else if (tabType == 3) {
			petList = requestPage(tabType, totePage + 1, AppUtils.defaultTextSize);
		} else {
			petList = requestPage(tabType, userBangPage + 1, AppUtils.defaultTextSize);
		}
		return petList;
	}

	/**
	 * Writes a debug line with page and count, then delegates to the repository with the tab
	 * number as the ranking type; exceptions propagate to the message builders.
	 */
	private ArrayList<PetRankItem> requestPage(int type, int page, int count)
			throws NetworkException, DataException {
		ArrayList<PetRankItem> petList;
		Logger.getInstance().debugLog( "***Talentpet:page::type" + page + "\\" + count);

		petList = petRepository.getPetRecordRank(type, page, count);

		return petList;
	}

	/**
	 * Applies a load result to the views. A null message, a result arriving after destroyed is
	 * set, and HANDLE_NONE, which has no case, are all ignored.
	 */
	private void handleResult(Message message) {
		if (message == null) {
			return;
		}
		if (destroyed) {
			return;
		}
		switch (message.what) {
		case HANDLE_FIRST_PAGE_SUCCESS:
			// After a success the retry text is hidden, and an ended tab gets an INVISIBLE
			// moreLayout, which keeps its footer space but stops onScrollStateChanged from loading
			// more.
			moreText.setVisibility(View.GONE);
			if ((tabType == 1 && weekEnded) || (tabType == 2 && monEnded) || (tabType == 3 && toteEnded) || (tabType == 4 && userBangEnded)) {
				moreLayout.setVisibility(View.INVISIBLE);
			}
			showList();
			updateTabImages();
			break;
		case HANDLE_FIRST_PAGE_EMPTY:
			errorTipView.setText(AppUtils.getStringRes(R.string.get_data_fail));
			progressLayout.setVisibility(View.GONE);
			showErrorState();
			break;
		case HANDLE_FIRST_PAGE_ERROR:
			errorTipView.setText(AppUtils.getStringRes(R.string.net_error));
			progressLayout.setVisibility(View.GONE);
			showErrorState();
			break;
		// No progress change is needed here, because onFirstPageLoaded hides progressLayout before
		// it calls this method.
		case HANDLE_FIRST_PAGE_DATA_EXCEPTION:
			errorTipView.setText(AppUtils.getStringRes(R.string.get_data_fail));
			showErrorState();
			break;
		case HANDLE_NEXT_PAGE_SUCCESS:
			appendPage(message);
			moreText.setVisibility(View.GONE);
			if ((tabType == 1 && weekEnded) || (tabType == 2 && monEnded) || (tabType == 3 && toteEnded) || (tabType == 4 && userBangEnded)) {
				moreLayout.setVisibility(View.INVISIBLE);
			}
			showList();
			break;
		// After a failed next page the loading row goes GONE and moreText appears; tapping it
		// makes moreLayout VISIBLE again, so the next scroll at the bottom retries.
		case HANDLE_NEXT_PAGE_EMPTY:
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
			MessageHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
			break;
		case HANDLE_NEXT_PAGE_ERROR:
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
			MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			break;
		}
	}

	/**
	 * onCreate calls initFooter before this method, so footerView already holds the footer for the
	 * week list.
	 */
	private void bindViews() {
		weekRankIcon = findViewById(R.id.iv_weekRank);
		monthRankIcon = findViewById(R.id.iv_monRank);
		toteRankIcon = findViewById(R.id.iv_toteRank);
		userRankIcon = findViewById(R.id.iv_userBang);
		weekRankIcon.setOnClickListener(this);
		monthRankIcon.setOnClickListener(this);
		toteRankIcon.setOnClickListener(this);
		userRankIcon.setOnClickListener(this);

		errorTipView = findViewById(R.id.errorTipView);

		weekPetList = findViewById(R.id.weekPetListView);
		weekPetList.setOnScrollListener(this);
		weekPetList.setOnItemClickListener(this);
		// Each list gets a footer of its own, as a view has one parent: the week list the one
		// onCreate made, the others one each. Passing false makes it non-selectable, so
		// onItemClick never receives its position.
		weekPetList.addFooterView(footerView, null, false);

		monPetList = findViewById(R.id.monPetListView);
		monPetList.setOnScrollListener(this);
		monPetList.setOnItemClickListener(this);
		initFooter();
		monPetList.addFooterView(footerView, null, false);

		totePetList = findViewById(R.id.totePetListView);
		totePetList.setOnScrollListener(this);
		totePetList.setOnItemClickListener(this);
		initFooter();
		totePetList.addFooterView(footerView, null, false);

		userBangList = findViewById(R.id.userBangListView);
		userBangList.setOnScrollListener(this);
		userBangList.setOnItemClickListener(this);
		initFooter();
		userBangList.addFooterView(footerView, null, false);

		progressLayout = findViewById(R.id.progressLayout);

		petRepository = new TalentBangRepository();
		// This must come last: each initFooter call left moreLayout and moreText pointing at the
		// newest footer, the userBang list's, while the week list is shown first.
		useFooter(weekPetList);
	}

	/**
	 * Points moreLayout and moreText at the footer of the list that is shown.
	 */
	private void useFooter(ListView list) {
		moreLayout = list.findViewById(R.id.moreLayout);
		moreText = list.findViewById(R.id.moreTxt);
	}

	@SuppressLint("InflateParams")
	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		moreLayout = footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}

	/**
	 * Sets the title text, then makes the top-left layout visible and finishes the activity when
	 * it is clicked.
	 */
	private void initTitleBar() {
		TextView titleTextView = findViewById(R.id.titleTV);
		titleTextView.setText(AppUtils.getStringRes(R.string.talent_square_pet_rank_bang));
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Post-execute step of loadFirstPage; it hides the spinner shown by showLoading, then handles
	 * the result unless the activity is finishing or destroyed.
	 */
	private static void onFirstPageLoaded(TalentPetRankActivity activity, Message message) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.progressLayout.setVisibility(View.GONE);
			activity.handleResult(message);
		}
	}

	private static void onNextPageLoaded(TalentPetRankActivity activity, Message message) {
		// This is cleared on every outcome, including exceptions and discarded results, so a
		// failed request never blocks later page loads. It is cleared on the main thread when
		// the result is delivered.
		activity.loading = false;
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.handleResult(message);
		}
	}

	/**
	 * Shows progressLayout, builds the first-page message in the background step and hands it to
	 * onFirstPageLoaded; WeakAsyncTask receives this activity and passes it to each static step.
	 */
	private void loadFirstPage() {
		WeakAsyncTask.Companion.<TalentPetRankActivity, Message>create(this)
				.onPreExecute(TalentPetRankActivity::showLoading)
				.doInBackground(TalentPetRankActivity::loadFirstPageInBackground)
				.onPostExecute(TalentPetRankActivity::onFirstPageLoaded)
				.execute();
	}

	/**
	 * Ignores the call while a next-page request is pending; onNextPageLoaded resets the flag.
	 */
	private void loadNextPage() {
		if (loading) {
			return;
		}
		loading = true;
		WeakAsyncTask.Companion.<TalentPetRankActivity, Message>create(this)
				.doInBackground(TalentPetRankActivity::loadNextPageInBackground)
				.onPostExecute(TalentPetRankActivity::onNextPageLoaded)
				.execute();
	}

	/**
	 * 显示列表数据
	 */
	private void showList() {
		// 根据列表类型显示相应的数据
		if (tabType == 1) {
			if (weekItems != null && weekItems.size() > 0) {
				weekPetList.setVisibility(View.VISIBLE);

				monPetList.setVisibility(View.GONE);
				totePetList.setVisibility(View.GONE);
				userBangList.setVisibility(View.GONE);

				if (weekAdapter == null) {
					weekAdapter = new PetRankAdapter(weekItems, this, weekPetList, this, tabType);
					weekPetList.setAdapter(weekAdapter);
				} else {
					weekAdapter.setPets(weekItems);
					weekAdapter.notifyDataSetChanged();
				}
				if (weekPetList != null) {
					// pendingSelection starts at 0, so the first list shown is placed at its top
					// with offset pendingOffset; once it is -1, later refreshes such as appended
					// pages keep their scroll position.
					if (pendingSelection >= 0) {
						weekPetList.setSelectionFromTop(pendingSelection, pendingOffset);
						pendingSelection = -1;
					}
				}
			} else {
				errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
				showErrorState();
			}
		} else if (tabType == 2) {
			if (monItems != null && monItems.size() > 0) {
				weekPetList.setVisibility(View.GONE);

				monPetList.setVisibility(View.VISIBLE);

				totePetList.setVisibility(View.GONE);
				userBangList.setVisibility(View.GONE);
				if (monAdapter == null) {
					monAdapter = new PetRankAdapter(monItems, this, monPetList, this, tabType);
					monPetList.setAdapter(monAdapter);
				} else {
					monAdapter.setPets(monItems);
					monAdapter.notifyDataSetChanged();
				}
				if (monPetList != null) {
					if (pendingSelection >= 0) {
						monPetList.setSelectionFromTop(pendingSelection, pendingOffset);
						pendingSelection = -1;
					}
				}
			} else {
				errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
				showErrorState();
			}
		}
		else if(tabType == 3)
		{
			if (toteItems != null && toteItems.size() > 0) {
				weekPetList.setVisibility(View.GONE);
				monPetList.setVisibility(View.GONE);
				totePetList.setVisibility(View.VISIBLE);
				userBangList.setVisibility(View.GONE);
				if (toteAdapter == null) {
					toteAdapter = new PetRankAdapter(toteItems, this, totePetList, this, tabType);
					totePetList.setAdapter(toteAdapter);
				} else {
					toteAdapter.setPets(toteItems);
					toteAdapter.notifyDataSetChanged();
				}
				if (totePetList != null) {
					if (pendingSelection >= 0) {
						totePetList.setSelectionFromTop(pendingSelection, pendingOffset);
						pendingSelection = -1;
					}
				}
			} else {
				errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
				showErrorState();
			}
		}
		else {
			if (userBangItems != null && userBangItems.size() > 0) {
				weekPetList.setVisibility(View.GONE);
				totePetList.setVisibility(View.GONE);
				monPetList.setVisibility(View.GONE);

				userBangList.setVisibility(View.VISIBLE);
				if (userBangAdapter == null) {
					userBangAdapter = new PetRankAdapter(userBangItems, this, userBangList, this, tabType);
					userBangList.setAdapter(userBangAdapter);
				} else {
					userBangAdapter.setPets(userBangItems);
					userBangAdapter.notifyDataSetChanged();
				}
				if (userBangList != null) {
					if (pendingSelection >= 0) {
						userBangList.setSelectionFromTop(pendingSelection, pendingOffset);
						pendingSelection = -1;
					}
				}
			} else {
				errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
				showErrorState();
			}
		}

	}

	/**
	 * Gives the current tab's icon its _sel image and the others their plain image; a tabType
	 * outside 1 to 4 leaves the icons unchanged.
	 */
	private void updateTabImages() {
		if (tabType == 1) {
			weekRankIcon.setImageResource(R.drawable.week_rank_bang_sel);
			monthRankIcon.setImageResource(R.drawable.month_rank_bang);
			toteRankIcon.setImageResource(R.drawable.tote_rank_bang);
			userRankIcon.setImageResource(R.drawable.user_rank_bang);
		} else if (tabType == 2) {
			weekRankIcon.setImageResource(R.drawable.week_rank_bang);
			monthRankIcon.setImageResource(R.drawable.month_rank_bang_sel);
			toteRankIcon.setImageResource(R.drawable.tote_rank_bang);
			userRankIcon.setImageResource(R.drawable.user_rank_bang);
		} else if(tabType == 3)
		{
			weekRankIcon.setImageResource(R.drawable.week_rank_bang);
			monthRankIcon.setImageResource(R.drawable.month_rank_bang);
			toteRankIcon.setImageResource(R.drawable.tote_rank_bang_sel);
			userRankIcon.setImageResource(R.drawable.user_rank_bang);
		}
		else if (tabType == 4) {
			weekRankIcon.setImageResource(R.drawable.week_rank_bang);
			monthRankIcon.setImageResource(R.drawable.month_rank_bang);
			toteRankIcon.setImageResource(R.drawable.tote_rank_bang);
			userRankIcon.setImageResource(R.drawable.user_rank_bang_sel);
		}
	}

	/**
	 * Clears the screen before a tab switch; the moreText it hides already belongs to the footer
	 * of the tab being opened, since onClick calls useFooter first.
	 */
	private void hideAllLists() {
		weekPetList.setVisibility(View.GONE);
		monPetList.setVisibility(View.GONE);
		totePetList.setVisibility(View.GONE);
		userBangList.setVisibility(View.GONE);
		errorTipView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.GONE);
	}

	/**
	 * Shows the error tip and hides only the current tab's list; the other lists are not touched.
	 */
	private void showErrorState() {
		if (errorTipView != null && errorTipView.getVisibility() == View.GONE) {
			errorTipView.setVisibility(View.VISIBLE);
		}
		if (tabType == 1 && weekPetList.getVisibility() == View.VISIBLE)
			weekPetList.setVisibility(View.GONE);
		if (tabType == 2 && monPetList.getVisibility() == View.VISIBLE)
			monPetList.setVisibility(View.GONE);
		if (tabType == 3 && totePetList.getVisibility() == View.VISIBLE)
			totePetList.setVisibility(View.GONE);
		if (tabType == 4 && userBangList.getVisibility() == View.VISIBLE)
			userBangList.setVisibility(View.GONE);
	}

	/**
	 * Opens this screen from another activity with an explicit intent and no extras.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, TalentPetRankActivity.class);
		activity.startActivity(intent);
	}
	
	private void appendPage(Message message) {
		// The tab comes from arg1, not from tabType, so the page lands in the list it was
		// requested for.
		int selectedTabType = message.arg1;
		@SuppressWarnings("unchecked")
		List<PetRankItem> items = (List<PetRankItem>) message.obj;
		if (selectedTabType == 1) {
			if (items == null || items.size() < AppUtils.defaultTextSize) {
				weekEnded = true;
			}
			if (items != null && items.size() > 0) {
				weekItems.addAll(items);
			}
			// The counter moves on even for an empty page, and fewer than AppUtils.defaultTextSize
			// items mark the tab ended, for example 7 items with a page size of 20.
			weekPage++;
		} else if (selectedTabType == 2) {
			if (items == null || items.size() < AppUtils.defaultTextSize) {
				monEnded = true;
			}
			if (items != null && items.size() > 0) {
				monItems.addAll(items);
			}
			monPage++;
		} else if (selectedTabType == 3) {
			if (items == null || items.size() < AppUtils.defaultTextSize) {
				toteEnded = true;
			}
			if (items != null && items.size() > 0) {
				toteItems.addAll(items);
			}
			totePage++;
		} else {
			if (items == null || items.size() < AppUtils.defaultTextSize) {
				userBangEnded = true;
			}
			if (items != null && items.size() > 0) {
				userBangItems.addAll(items);
			}
			userBangPage++;
		}
	}

	@Override
	public void onUserClick(int position) {
		if (tabType == 1) {
			PetRankItem item = weekItems.get(position);
			if (item != null) {
				openUserSpace(this, item);
			}
		} else if (tabType == 2) {
			PetRankItem item = monItems.get(position);
			if (item != null) {
				openUserSpace(this, item);
			}
		} else if (tabType == 3) {
			PetRankItem item = toteItems.get(position);
			if (item != null) {
				openUserSpace(this, item);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the retry text only restores moreLayout; the reload itself happens in
		// onScrollStateChanged, which needs moreLayout VISIBLE.
		if (moreText == v && moreText.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
		} else if (v == weekRankIcon) {
			// Switching tabs takes the new list's footer and hides every list first. moreLayout is
			// then set from the new tab's ended flag.
			useFooter(weekPetList);
			hideAllLists();
			tabType = 1;

			if (weekEnded) {
				moreLayout.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}

			// Items already loaded are shown from memory with no request; only an empty or
			// never-loaded tab calls loadFirstPage.
			if (weekItems != null && weekItems.size() > 0) {
				showList();
			} else {
				loadFirstPage();
			}
			updateTabImages();
		} else if (v == monthRankIcon) {
			useFooter(monPetList);
			hideAllLists();
			tabType = 2;
			if (monEnded) {
				moreLayout.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}
			if (monItems != null && monItems.size() > 0) {
				showList();
			}
			else {
				loadFirstPage();
			}
			updateTabImages();
		}
		else if (v == toteRankIcon) {
			useFooter(totePetList);
			hideAllLists();
			tabType = 3;
			if (toteEnded) {
				moreLayout.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}
			if (toteItems != null && toteItems.size() > 0) {
				showList();
			}
			else {
				loadFirstPage();
			}
			updateTabImages();
		} else if (v == userRankIcon) {
			useFooter(userBangList);
			hideAllLists();
			tabType = 4;
			if (userBangEnded) {
				moreLayout.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}
			if (userBangItems != null && userBangItems.size() > 0) {
				showList();
			}
			else {
				loadFirstPage();
			}
			updateTabImages();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initFooter makes the footer that bindViews attaches to the week list, and
		// bindViews sets up the views and petRepository that loadFirstPage uses.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talent_square_pet_rank_layout);
		initFooter();
		bindViews();
		initTitleBar();
		loadFirstPage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the item list directly, and clicks on the footer never arrive here
		// because it was added as non-selectable. Tabs 1 to 3 open the player with the record id;
		// any other tab opens the user's space.
		if (tabType == 1) {
			if (weekItems != null) {
				PetRankItem item = weekItems.get(position);
				if (item != null) {
					openPlayer(this, item.getRecordId());
				}
			}
		} else if (tabType == 2) {
			if (monItems != null) {
				PetRankItem item = monItems.get(position);
				if (item != null) {
					openPlayer(this, item.getRecordId());
				}
			}
		}
		else if(tabType == 3)
		{
			if (toteItems != null) {
				PetRankItem item = toteItems.get(position);
				if (item != null) {
					openPlayer(this, item.getRecordId());
				}
			}
		}
		else {
			if (userBangItems != null) {
				PetRankItem item = userBangItems.get(position);
				if (item != null) {
					openUserSpace(this, item);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Returns early when this list belongs to the current tab and that tab has ended.
		if (view == weekPetList) {
			if (tabType == 1 && weekEnded) {
				return;
			}
		} else if (view == monPetList) {
			if (tabType == 2 && monEnded) {
				return;
			}
		} else if(view == totePetList)
		{
			if (tabType == 3 && toteEnded) {
				return;
			}
		}
		else if (view == userBangList) {
			if (tabType == 4 && userBangEnded) {
				return;
			}
		}
		// On any scroll state change, more is loaded once the footer is the last visible row: with
		// 20 items plus the footer, getCount is 21 and the footer sits at position 20.
		int lastVisibleItemPosition = view.getLastVisiblePosition();
		int listTotalItemCount = view.getCount();
		if (lastVisibleItemPosition == listTotalItemCount - 1) {
			// moreLayout is VISIBLE only for a tab that has neither ended nor failed; INVISIBLE
			// (ended) and GONE (failed) both block the load.
			if (moreLayout.getVisibility() == View.VISIBLE)// 处于可见状态
			{
				loadNextPage();
			}
		}
	}

	/**
	 * Left empty; paging is driven only by onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

	/**
	 * onPreExecute step of loadFirstPage.
	 */
	private static void showLoading(TalentPetRankActivity activity) {
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * These static steps take the activity from WeakAsyncTask and call the instance methods that
	 * build the result messages.
	 */
	private static Message loadFirstPageInBackground(TalentPetRankActivity activity) {
		return activity.buildFirstPageMessage();
	}

	private static Message loadNextPageInBackground(TalentPetRankActivity activity) {
		return activity.buildNextPageMessage();
	}

	/**
	 * 点击列表进入播放页面
	 */
	public void openPlayer(Activity activity, String record_id) {
		OnlinePlayerActivity.startWithRecId(activity, record_id, false);
	}

	/**
	 * 进入个人空间页
	 */
	public void openUserSpace(Activity activity, PetRankItem item) {
		// Only the item's user id is used.
		UserSpaceInfoActivity.startWithUserId(activity, item.getUserId());
	}

}
