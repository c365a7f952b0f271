/*
 * Shows a paged list of friends for the signed-in user and lets the user switch to keyword search
 * results, opening a user space when a row or share action is chosen. Each fetch runs on a new
 * background thread against TalentBangRepository and reports back through the main-looper handler,
 * which merges pages into items and calls refreshList to show either the list or the empty view.
 * Each thread snapshots searchType and searchNo, so results that arrive after a new search started
 * are dropped as MSG_STALE. endReached, loading, pageNo and the footer's visibility together
 * decide whether scrolling or tapping the footer text requests another page.
 */
package com.app.hero.ui.talentsquare;

import model.ChatFriendItem;

import app.util.AppUtils;
import app.util.EditTextHelper;
import app.util.MessageHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackAnimActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.OnSideSelectedListener;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;

import exception.DataException;
import exception.NetworkException;

import adapter.FriendListAdapter;
import adapter.ShareCallback;

import app.api.TalentBangRepository;

import app.chorus.download.UserSession;

/**
 * The activity itself is the listener for footer taps, scroll-to-bottom paging and the search
 * field's side drawable.
 */
public class TalentFindFriendActivity extends SwipeBackAnimActivity
          implements View.OnClickListener, AbsListView.OnScrollListener, OnSideSelectedListener
{
   /**
    * Message codes the worker threads send to handler; MSG_STALE only hides the progress indicator
    * and leaves items and pageNo untouched.
    */
   private final int MSG_FIRST_PAGE = 1;
   private final int MSG_NEXT_PAGE = 2;
   private final int MSG_NET_ERROR = 3;
   private final int MSG_DATA_FAIL = 4;
   private final int MSG_STALE = 5;
   
   /**
    * Values for searchType: friend mode fetches with the session token, search mode fetches with
    * keyword.
    */
   private final int TYPE_FRIENDS = 1;
   private final int TYPE_SEARCH = 2;
   
   /**
    * Set once a page comes back with fewer than AppUtils.defaultTextSize items; loadNextPage
    * returns early while it is true.
    */
   private boolean endReached = false;
   
   private int searchType = TYPE_FRIENDS;
   /**
    * Generation counter incremented by resetForSearch; a thread whose captured value no longer
    * matches treats its result as stale.
    */
   private int searchNo = 0;
   /**
    * Last page merged into items. fetchNextPage asks for pageNo + 1 and appendPage increments it
    * only after a page arrives, so a failed request is retried with the same page number.
    */
   private int pageNo = 1;
   private String keyword = null;
   /**
    * Text shown by showEmptyView; worker threads write it before posting their message, and the
    * main thread reads it afterwards in refreshList.
    */
   private String tipText = AppUtils.getStringRes(R.string.net_error);
   
   /**
    * Blocks overlapping next-page requests; set in loadNextPage and cleared on the main thread by
    * the handler cases or the finally post.
    */
   private boolean loading = false;
   
   private View footerView = null;
   private LinearLayout listLayout = null;
   private LinearLayout progressLayout = null;
   private LinearLayout emptyLayout = null;
   private LinearLayout moreLayout;
   private TextView moreText;
   
   private TalentBangRepository repository = null;
   private ArrayList<ChatFriendItem> items = null;
   private FriendListAdapter adapter = null;
   
   private CustomEditText searchEdit = null;

   private boolean isInvitation = false;
   /**
    * Bound to the main looper so every change to views and items happens on the UI thread;
    * messages that arrive after destroyed is set are ignored.
    */
   private Handler handler = new Handler(Looper.getMainLooper())
   {
      @Override
      public void handleMessage(Message msg)
      {
         if (destroyed)
         {
            return;
         }
         switch (msg.what)
         {
            // The first page travels in obj and is merged into items here, on the UI thread that
            // reads the list. Failures also end up here, and with no items refreshList shows the
            // empty view with tipText.
            case MSG_FIRST_PAGE:
            {
               if (msg.obj != null)
               {
                  items.addAll((ArrayList<ChatFriendItem>) msg.obj);
               }
               progressLayout.setVisibility(View.GONE);
               loading = false;
               moreText.setVisibility(View.GONE);
               // A short first page means there are no more pages, so the footer is hidden;
               // INVISIBLE keeps its row height in the list.
               if (endReached)
               {
                  moreText.setVisibility(View.GONE);
                  moreLayout.setVisibility(View.INVISIBLE);
               }
               progressLayout.setVisibility(View.GONE);
               refreshList();
            }
               break;
            case MSG_NEXT_PAGE:
            {
               // appendPage merges the page and advances pageNo before refreshList updates the
               // adapter.
               appendPage(msg);
               progressLayout.setVisibility(View.GONE);
               loading = false;
               moreText.setVisibility(View.GONE);
               if (endReached)
               {
                  moreText.setVisibility(View.GONE);
                  moreLayout.setVisibility(View.INVISIBLE);
               }
               refreshList();
            }
               break;
            case MSG_NET_ERROR:
            {
               progressLayout.setVisibility(View.GONE);
               refreshList();
               // The footer retry text is only shown in friend mode; in search mode loading is
               // cleared by the post queued in loadNextPage's finally block.
               if (searchType == TYPE_FRIENDS)
               {
                  MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                  loading = false;
                  moreLayout.setVisibility(View.GONE);
                  moreText.setVisibility(View.VISIBLE);
                  moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
               }
            }
               break;
            case MSG_DATA_FAIL:
            {
               progressLayout.setVisibility(View.GONE);
               refreshList();
               // Same footer handling as the network case, but the footer text offers to retry
               // loading.
               if (searchType == TYPE_FRIENDS)
               {
                  loading = false;
                  moreLayout.setVisibility(View.GONE);
                  moreText.setVisibility(View.VISIBLE);
                  moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                  MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
               }
            }
               break;
            case MSG_STALE:
            {
               if (progressLayout != null)
               {
                  progressLayout.setVisibility(View.GONE);
               }
            }
               break;
         }
      }
   };
   
   /**
    * Blocking call made off the UI thread. Friend mode sends the session token for page 1, search
    * mode sends the keyword; the page number and AppUtils.defaultTextSize sit in different
    * argument positions in the two repository calls.
    */
   private ArrayList<ChatFriendItem> fetchFirstPage() throws NetworkException, DataException
   {
      ArrayList<ChatFriendItem> result = null;
      
      if (searchType == TYPE_FRIENDS)
      {
         String token = UserSession.getInstance().getToken();
         result = repository.getDefaultFriends(token, AppUtils.defaultTextSize, 1);
      }
      else
      {
         result = repository.getFriendSearchResults(keyword, 1, AppUtils.defaultTextSize);
      }
      return result;
   }
   
   /**
    * Same as fetchFirstPage but for page pageNo + 1; pageNo itself is advanced later by appendPage
    * on the main thread.
    */
   private ArrayList<ChatFriendItem> fetchNextPage() throws NetworkException, DataException
   {
      ArrayList<ChatFriendItem> result = null;
      
      if (searchType == TYPE_FRIENDS)
      {
         String token = UserSession.getInstance().getToken();
         result = repository.getDefaultFriends(token, AppUtils.defaultTextSize, pageNo + 1);
      }
      else
      {
         result = repository.getFriendSearchResults(keyword, pageNo + 1, AppUtils.defaultTextSize);
      }
      return result;
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.talent_findfriend_layout);
      isInvitation = getIntent().getBooleanExtra("isInviationUser", false);
      initTitleBar();
      initViews();
      // initViews must run first, because the fetch thread uses repository and the handler uses
      // items and the layouts.
      loadFirstPage();
   }
   
   private void initViews()
   {
      initFooterView();
      // The footer row is added as not selectable, so onListItemClick receives only friend rows,
      // whose positions index items.
      getListView().addFooterView(footerView, null, false);
      items = new ArrayList<ChatFriendItem>();
      repository = new TalentBangRepository();
      progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
      progressLayout.setVisibility(View.VISIBLE);
      initScrollListener();
      initSearchBox();
   }
   
   private void initFooterView()
   {
      LayoutInflater inflater = LayoutInflater.from(this);
      footerView = inflater.inflate(R.layout.footer_more_view, null);
      moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
      moreLayout.setVisibility(View.VISIBLE);
      moreText = (TextView) footerView.findViewById(R.id.moreTxt);
      // Tapping the footer text retries paging through onClick.
      moreText.setOnClickListener(this);
   }
   
   private void initScrollListener()
   {
      endReached = false;
      getListView().setOnScrollListener(this);
   }
   
   private void initSearchBox()
   {
      searchEdit = (CustomEditText) findViewById(R.id.queryEdit);
      searchEdit.setDrawableClickListener(this);
      searchEdit.setLongClickable(false);
      searchEdit.setFocusable(true);
      searchEdit.setFocusableInTouchMode(true);
      searchEdit.requestFocus();
      EditTextHelper.setInputType(searchEdit, InputType.TYPE_CLASS_TEXT);
      // With the search IME action, the keyboard's search key runs doSearch, the same as the
      // right-side drawable in onSideSelected.
      EditTextHelper.setImeAction(searchEdit, EditorInfo.IME_ACTION_SEARCH);
      EditTextHelper.setSearchActionListener(searchEdit, new EditTextHelper.SearchActionListener()
      {
         @Override
         public void onSearchAction()
         {
            doSearch();
         }
      });
   }
   
   private void initTitleBar()
   {
      TextView title = (TextView) findViewById(R.id.titleTV);
      title.setText(R.string.find_friend_btn_str);
      View leftLayout = findViewById(R.id.topLeftLayout);
      leftLayout.setVisibility(View.VISIBLE);
      leftLayout.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            finish();
         }
      });
   }
   
   private void loadFirstPage()
   {
      progressLayout.setVisibility(View.VISIBLE);
      // Captured on the UI thread before the thread starts; it is compared after the fetch to
      // detect a search started in the meantime.
      final int theSearchNo = searchNo;
      new Thread()
      {
         @Override
         public void run()
         {
            ArrayList<ChatFriendItem> theItems = null;
            try
            {
               // Snapshot taken before the blocking fetch. If a search starts meanwhile, this
               // result belongs to the old mode or keyword and must not be merged.
               int theSearchType = searchType;
               theItems = fetchFirstPage();
               if (destroyed)
               {
                  return;
               }
               if (theSearchType != searchType || theSearchNo != searchNo)
               {
                  handler.sendEmptyMessage(MSG_STALE);
                  return;
               }
               // Worked example: with AppUtils.defaultTextSize at 20, a first page of 12 items
               // sets endReached; for the keyword cat, each str in the tip template becomes cat.
               if (theItems != null)
               {
                  if (theItems.size() < AppUtils.defaultTextSize)
                  {
                     endReached = true;
                     if (keyword != null && keyword.trim().length() > 0)
                     {
                        tipText = AppUtils.getStringRes(R.string.no_find_search_people);
                        tipText = tipText.replace("str", keyword);
                     }
                  }
               }
               else
               {
                  // fail
                  tipText = AppUtils.getStringRes(R.string.get_data_fail);
               }
            }
            catch (NetworkException e)
            {
               tipText = AppUtils.getStringRes(R.string.net_error);
            }
            catch (DataException e)
            {
               tipText = AppUtils.getStringRes(R.string.get_data_fail);
            }
            // Reached on success and after a caught exception, when theItems is null, so the
            // handler clears progress and refreshList shows tipText if items is still empty.
            handler.obtainMessage(MSG_FIRST_PAGE, theItems).sendToTarget();
         }
      }.start();
   }
   
   private void loadNextPage()
   {
      // Without these guards, repeated scroll events at the bottom would start parallel fetches
      // for the same page.
      if (endReached == true)
      {
         return;
      }
      if (loading == true)
      {
         return;
      }
      // Hides a leftover empty view so it does not cover the list area while the next page loads.
      if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE)
      {
         emptyLayout.setVisibility(View.GONE);
      }
      loading = true;
      final int theSearchNo = searchNo;
      new Thread()
      {
         @Override
         public void run()
         {
            try
            {
               int theSearchType = searchType;
               ArrayList<ChatFriendItem> theItems = fetchNextPage();
               if (destroyed)
               {
                  return;
               }
               // A stale result is dropped without touching items or pageNo; a null page is
               // reported as a data failure.
               if (theSearchType != searchType || theSearchNo != searchNo)
               {
                  handler.sendEmptyMessage(MSG_STALE);
               }
               else
               {
                  if (theItems == null)
                  {
                     handler.sendEmptyMessage(MSG_DATA_FAIL);
                  }
                  else
                  {
                     Message msg = Message.obtain();
                     msg.what = MSG_NEXT_PAGE;
                     msg.obj = theItems;
                     handler.sendMessage(msg);
                  }
               }
            }
            catch (NetworkException e)
            {
               tipText = AppUtils.getStringRes(R.string.net_error);
               handler.sendEmptyMessage(MSG_NET_ERROR);
            }
            catch (DataException e)
            {
               tipText = AppUtils.getStringRes(R.string.get_data_fail);
               handler.sendEmptyMessage(MSG_DATA_FAIL);
            }
            finally
            {
               // Also reset here, on the main thread after the result is handled, so an
               // exception path cannot leave paging locked and pageNo has moved first.
               handler.post(() -> loading = false);
            }
         }
      }.start();
   }
   
   private void doSearch()
   {
      keyword = searchEdit.getText().toString();
      // Blank or whitespace-only input only shows a toast and leaves the current list and mode
      // unchanged.
      if (keyword == null || keyword.trim().length() <= 0)
      {
         MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
         return;
      }
      endReached = false;
      EditTextHelper.hideKeyboard(TalentFindFriendActivity.this, searchEdit);
      // resetForSearch must run before loadFirstPage so the new thread captures the incremented
      // searchNo and the search mode.
      resetForSearch();
      loadFirstPage();
   }
   
   @Override
   public void onClick(View view)
   {
      if (moreText == view)
      {
         if (moreText.getVisibility() != View.VISIBLE)
         {
            return;
         }
         moreText.setVisibility(View.GONE);
         moreLayout.setVisibility(View.VISIBLE);
         // Forces friend mode, which also makes any search fetch still in flight stale, and the
         // next page is then requested with the session token.
         searchType = TYPE_FRIENDS;
         loadNextPage();
      }
   }
   
   private void showEmptyView()
   {
      // Both containers are looked up lazily, since resetForSearch can run before either one is
      // cached.
      if (listLayout == null)
      {
         listLayout = (LinearLayout) findViewById(R.id.listViewLayout);
      }
      if (emptyLayout == null)
      {
         emptyLayout = (LinearLayout) findViewById(R.id.no_song);
      }
      listLayout.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);
      TextView txt = (TextView)findViewById(R.id.searchResultTip);
      txt.setText(tipText);
   }
   
   private void showListView()
   {
      if (listLayout == null)
      {
         listLayout = (LinearLayout) findViewById(R.id.listViewLayout);
      }
      if (emptyLayout == null)
      {
         emptyLayout = (LinearLayout) findViewById(R.id.no_song);
      }
      listLayout.setVisibility(View.VISIBLE);
      emptyLayout.setVisibility(View.GONE);
   }
   
   private void updateSearchTip()
   {
      TextView txt = (TextView) findViewById(R.id.searchTip);
      // The heading above the list follows the current mode: friend suggestions or search results.
      if (searchType == TYPE_FRIENDS)
      {
         txt.setText(AppUtils.getStringRes(R.string.searchTip_str));
      }
      else
      {
         txt.setText(AppUtils.getStringRes(R.string.search_result));
      }
   }
   
   private void resetForSearch()
   {
      // Switching mode or keyword makes any request still in flight stale, because its snapshot
      // no longer matches.
      searchType = TYPE_SEARCH;
      searchNo++;
      pageNo = 1;
      progressLayout.setVisibility(View.VISIBLE);
      if (listLayout != null)
      {
         listLayout.setVisibility(View.GONE);
      }
      if (emptyLayout != null)
      {
         emptyLayout.setVisibility(View.GONE);
      }
      // Clearing before the new fetch means the first-page handler adds only the new results.
      if (items != null)
      {
         items.clear();
      }
   }
   
   /**
    * Treats a null or short page as the end of data. Example: with defaultTextSize 20, a first
    * page of 20 and then pages of 20 and 7 leave 47 items, pageNo 3 and endReached true. pageNo is
    * incremented even for an empty page.
    */
   private void appendPage(Message msg)
   {
      if (msg == null)
      {
         return;
      }
      ArrayList<ChatFriendItem> theItems = (ArrayList<ChatFriendItem>) msg.obj;
      if (theItems == null || theItems.size() < AppUtils.defaultTextSize)
      {
         endReached = true;
      }
      // Prepares the empty-view tip in case the merged list is still empty.
      if (keyword != null && keyword.trim().length() > 0)
      {
         tipText = AppUtils.getStringRes(R.string.no_find_search_people);
         tipText = tipText.replace("str", keyword);
      }
      
      if (theItems != null && theItems.size() > 0)
      {
         items.addAll(theItems);
      }
      pageNo++;
   }
   
   /**
    * Called after each handler result; an empty items list switches to the empty view with the
    * current tipText.
    */
   private void refreshList()
   {
      updateSearchTip();
      if (items != null && items.size() > 0)
      {
         showListView();
         // The adapter is built once with the items list; later calls pass the list again and
         // notify it.
         if (adapter == null)
         {
            adapter = new FriendListAdapter(this, items, getListView(),new ShareCallback() {
               @Override
               public void onShare(String jsonData)
               {
                  UserSpaceInfoActivity.openUserSpace(TalentFindFriendActivity.this,jsonData);
               }

               @Override
               public void onShareContent(String title,  String content,String link)
               {
                  UserSpaceInfoActivity.openUserSpace(TalentFindFriendActivity.this,title);
               }
            });
            setListAdapter(adapter);
         }
         else
         {
            adapter.updateList(items);
            adapter.notifyDataSetChanged();
            // A fresh search, with pageNo still at 1, scrolls back to the first row.
            if (pageNo == 1 && searchType == TYPE_SEARCH)
            { // 搜索
               getListView().setSelection(0);
            }
            // Shows the footer again while more pages may follow, so reaching the bottom can
            // trigger loadNextPage.
            if (endReached == false)
            {
               moreLayout.setVisibility(View.VISIBLE);
            }
         }
      }
      else
      {
         showEmptyView();
      }
   }
   
   @Override
   protected void onDestroy()
   {
      // Cancels the repository and releases the adapter; worker threads check destroyed after
      // their fetch and then return without posting.
      super.onDestroy();
      AppUtils.unbindLayout(findViewById(R.id.rootLayout));
      if (repository != null)
      {
         repository.cancel();
         repository = null;
      }
      if (adapter != null)
      {
         adapter.release();
         adapter = null;
      }
   }
   
   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState)
   {
      if (adapter != null)
      {
         adapter.setScrollState(scrollState);
      }
      // Any change of scroll state hides the keyboard.
      EditTextHelper.hideKeyboard(TalentFindFriendActivity.this, searchEdit);
      // getCount includes the footer, so with 20 friends the condition holds once position 20, the
      // footer row, is visible; paging starts only while moreLayout is shown.
      if (view.getLastVisiblePosition() == view.getCount() - 1)
      {
         if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE)
         {
            loadNextPage();
         }
      }
   }
   
   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
   {
      
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onSideSelected(Side side){
      // Only the right-side drawable of the search field is handled; it runs the same search as
      // the keyboard action.
      switch (side){
         case RIGHT:{
            doSearch();
         }break;
      }
   }

   @Override
   protected void onListItemClick( ListView listview, View view, int position, long id )
   {
      
      String token = UserSession.getInstance().getToken();
      if (token != null)
      {
         token.length();
      }
      // The row position indexes items directly, which holds because the only extra row is the
      // footer after the last item.
      UserSpaceInfoActivity.openUserSpace(this, items.get(position).getUserId());
   }
}
