/*
 * Feeds a sticky-header list whose single header holds three tab areas and whose rows are either
 * FamilyDetail entries or String error messages. displayMode (1, 2 or 3) decides which tab the
 * header highlights and how each family row is bound. setDisplayMode and setItems only store
 * values, so a later notifyDataSetChanged is what redraws. Tab taps and row taps go out through
 * FamilyClickListener, and tapping a tab does not change displayMode here. notifyDataSetChanged
 * may be called from any thread, since off the main thread it posts the refresh there.
 */
package app.family.ui;

import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.DataCache;
import app.util.SpannableTextFormatter;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundAngleImageView;

import app.hero.model.FamilyDetail;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FamilyRankAdapter extends BaseAdapter implements StickyListHeadersAdapter {
  private List<Object> items;
  /**
   * Holder of the row being bound; one field is shared across getView calls and reassigned on each
   * one before bindItem reads it.
   */
  private FamilyItemHolder itemHolder;
  private HeaderHolder headerHolder;
  private Context context;
  /**
   * Created on the first mode-2 bind that has a non-blank background, then reused for every later
   * row.
   */
  private SpannableTextFormatter highlighter;
  private StickyListHeadersListView listView;
  /**
   * Selected tab, 1, 2 or 3, matching the numbers sent to onTabSelected; starts at 1.
   */
  private int displayMode;
  private FamilyClickListener listener;
  public FamilyRankAdapter(Context context, StickyListHeadersListView listView,
      FamilyClickListener listener) {
    displayMode = 1;
    items = null;
    itemHolder = null;
    headerHolder = null;
    highlighter = null;
    this.context = context;
    this.listView = listView;
    this.listener = listener;
  }

  public void onHeaderClick(int pos) {}

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // Header views are looked up once per new view and kept in the tag, so a recycled header
      // skips the findViewById calls and keeps its click listeners.
      headerHolder = new HeaderHolder();
      convertView =
          LayoutInflater.from(context).inflate(R.layout.family_all_listview_bang_layout, null);
      headerHolder.hotBangLayout = (LinearLayout) convertView.findViewById(R.id.hotBangLayout);
      headerHolder.recommandBangLayout =
          (LinearLayout) convertView.findViewById(R.id.recommandBangLayout);
      headerHolder.rankBangLayout = (LinearLayout) convertView.findViewById(R.id.rankBangLayout);
      headerHolder.hotView = (TextView) convertView.findViewById(R.id.hotView);
      headerHolder.recommandView = (TextView) convertView.findViewById(R.id.recommandView);
      headerHolder.rankView = (TextView) convertView.findViewById(R.id.rankView);
      headerHolder.hotLine = convertView.findViewById(R.id.hotLine);
      headerHolder.recommandLine = convertView.findViewById(R.id.recommandLine);
      headerHolder.rankLine = convertView.findViewById(R.id.rankLine);
      convertView.setTag(headerHolder);
      // The three tab areas report 1, 2 and 3. Nothing here changes displayMode, so the highlight
      // moves only after setDisplayMode and a refresh.
      headerHolder.hotBangLayout.setOnClickListener(new android.view.View.OnClickListener() {
        public void onClick(View v) {
          if (listener != null)
            listener.onTabSelected(1);
        }

      });
      headerHolder.recommandBangLayout.setOnClickListener(new android.view.View.OnClickListener() {
        public void onClick(View v) {
          if (listener != null)
            listener.onTabSelected(2);
        }

      });
      headerHolder.rankBangLayout.setOnClickListener(new android.view.View.OnClickListener() {
        public void onClick(View v) {
          if (listener != null)
            listener.onTabSelected(3);
        }

      });
    } else {
      headerHolder = (HeaderHolder) convertView.getTag();
    }
    // Styling is reapplied on every call, so a reused header always reflects the current mode.
    applyHeaderStyle(headerHolder);
    return convertView;
  }

  /**
   * The selected tab gets red text and a VISIBLE (0) underline; the others get gray text and
   * INVISIBLE (4) underlines, which keep their space. A mode outside 1 to 3 matches no case and
   * leaves the holder's previous styling.
   */
  private void applyHeaderStyle(HeaderHolder holder) {
    switch (displayMode) {
      case 1:
        holder.hotView.setTextColor(Color.parseColor("#fe0003"));
        holder.recommandView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
        holder.rankView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
        holder.hotLine.setVisibility(0);
        holder.recommandLine.setVisibility(4);
        holder.rankLine.setVisibility(4);
        break;

      case 2:
        holder.hotView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
        holder.recommandView.setTextColor(Color.parseColor("#fe0003"));
        holder.rankView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
        holder.hotLine.setVisibility(4);
        holder.recommandLine.setVisibility(0);
        holder.rankLine.setVisibility(4);
        break;

      case 3:
        holder.hotView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
        holder.recommandView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
        holder.rankView.setTextColor(Color.parseColor("#fe0003"));
        holder.hotLine.setVisibility(4);
        holder.recommandLine.setVisibility(4);
        holder.rankLine.setVisibility(0);
        break;
    }
  }

  @Override
  public long getHeaderId(int position) {
    return 0L;
  }

  public int getCount() {
    if (items == null)
      return 0;
    else
      return items.size();
  }

  public Object getItem(int position) {
    if (items == null)
      return null;
    else
      return items.get(position);
  }

  public long getItemId(int position) {
    return 0L;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    if (items.get(position) instanceof FamilyDetail) {
      // Rows use two layouts, so a recycled view may carry the other kind's holder. A null
      // familyIconView marks an error-row view, which is replaced by a freshly inflated family
      // row.
      if (convertView != null)
        itemHolder = (FamilyItemHolder) convertView.getTag();
      if (convertView == null || (itemHolder != null && itemHolder.familyIconView == null)) {
        itemHolder = new FamilyItemHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.family_all_item_layout, null);
        itemHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
        itemHolder.familyIconView =
            (RoundAngleImageView) convertView.findViewById(R.id.familyIconView);
        itemHolder.userNameView = (TextView) convertView.findViewById(R.id.userNameView);
        itemHolder.levelView = (TextView) convertView.findViewById(R.id.levView);
        itemHolder.rankView = (TextView) convertView.findViewById(R.id.rankView);
        itemHolder.descriptionView = (TextView) convertView.findViewById(R.id.decriptionView);
        itemHolder.rankImageView = (ImageView) convertView.findViewById(R.id.rankImageView);
        itemHolder.postingView = (TextView) convertView.findViewById(R.id.postingView);
        itemHolder.familyHotIdView = (TextView) convertView.findViewById(R.id.family_hot_id);
        convertView.setTag(itemHolder);
      }
      bindItem(position, itemHolder);
    } else
      if (items.get(position) instanceof String) {
        if (convertView != null)
          itemHolder = (FamilyItemHolder) convertView.getTag();
        if (convertView == null || (itemHolder != null && itemHolder.errorLayout == null)) {
          itemHolder = new FamilyItemHolder();
          convertView =
              LayoutInflater.from(context).inflate(R.layout.family_data_error_item, null);
          itemHolder.errorLayout = (LinearLayout) convertView.findViewById(R.id.errorLayout);
          itemHolder.errorMsgView = (TextView) convertView.findViewById(R.id.errorMsgView);
          convertView.setTag(itemHolder);
        }
        String errorMsg = (String) items.get(position);
        itemHolder.errorMsgView.setText(errorMsg);
      }
    return convertView;
  }

  private void bindItem(int position, FamilyItemHolder holder) {
    final FamilyDetail family = (FamilyDetail) items.get(position);
    if (family != null) {
      loadAvatar(holder.familyIconView, family.getOwnerName(), position);
      holder.userNameView.setText(family.getAvatarUrl());
      // When intro is empty the view is hidden with GONE (8) and its text cleared, so a recycled
      // row shows no old number.
      if (AppUtilsKt.isNotEmptyValue(family.getIntro())) {
        holder.familyHotIdView.setVisibility(0);
        holder.familyHotIdView.setText(AppUtilsKt.concatToString(
          "\u623F\u95F4\u53F7 ", family.getIntro()
        ));
      } else {
        holder.familyHotIdView.setVisibility(8);
        holder.familyHotIdView.setText(null);
      }
      // For example, version "5" and join type 30 give "Lv.5   30" followed by the unit character.
      holder.levelView.setText(AppUtilsKt.concatToString(
        "Lv.", family.getVersion(), "   ", Integer.valueOf(family.getJoinType()), "\u4EBA"
      ));
      // Mode 3 shows the invite code as the rank text and hides the posting marker. The rank image
      // appears only for the codes "1", "2" and "3".
      if (displayMode == 3) {
        holder.postingView.setVisibility(8);
        if (!"1".equals(family.getInviteCode()) && !"2".equals(family.getInviteCode())
            && !"3".equals(family.getInviteCode())) {
          holder.rankImageView.setVisibility(8);
        } else {
          holder.rankImageView.setVisibility(0);
        }
        holder.rankView.setVisibility(0);
        holder.rankView.setText(family.getInviteCode());
      } else {
        // Modes other than 3 hide both rank views and show the posting marker only for frozen
        // families.
        holder.rankView.setVisibility(8);
        holder.rankImageView.setVisibility(8);
        if (family.getFrozen()) {
          holder.postingView.setVisibility(0);
        } else {
          holder.postingView.setVisibility(8);
        }
      }
      // Mode 2 wraps a non-blank background in the family_recommand_tip format string and colours
      // the background text inside it blue. A null or whitespace-only background gives empty text.
      if (displayMode == 2) {
        if (family.getBackground() != null && family.getBackground().trim().length() > 0) {
          if (highlighter == null)
            highlighter = new SpannableTextFormatter();
          holder.descriptionView.setText(highlighter.highlightSubstring(
              String.format(AppUtils.getStringRes(R.string.family_recommand_tip),
                  family.getBackground()),
              family.getBackground(),
              AppUtils.getColorCompat(R.color.family_content_blue)));
        } else {
          holder.descriptionView.setText(null);
        }
      } else {
        // Other modes show the background text as is.
        holder.descriptionView.setText(family.getBackground());
      }
      // The listener is set on every bind, so a recycled row reports this entry's category name
      // and family id.
      holder.layout.setOnClickListener(new android.view.View.OnClickListener() {
        public void onClick(View v) {
          if (listener != null)
            listener.onFamilyClick(family.getCategoryName(), family.getFamilyId());
        }
      });
    }
  }

  @Override
  public void notifyDataSetChanged() {
    // Adapter observers are notified on the main thread; a call from any other thread posts the
    // refresh there instead.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.notifyDataSetChanged();
    } else {
      HeroApplication.postToMainThread(() -> notifyDataSetChangedOnMain());
    }
  }
  /**
   * Calls the base method directly, so the posted task does not go through the thread check again.
   */
  private void notifyDataSetChangedOnMain() {
    super.notifyDataSetChanged();
  }
  public void setDisplayMode(int displayMode) {
    this.displayMode = displayMode;
  }
  /**
   * Stores the list as given, with no refresh; getCount returns 0 while it is null.
   */
  public void setItems(List<Object> items) {
    this.items = items;
  }
  /**
   * Looks up a local cache path for the URL and lets ImageLoader2 load the image, showing
   * user_default_icon until it arrives.
   */
  private void loadAvatar(ImageView targetView, String url, int size) {
    String imagePath = DataCache.ImageUrlBuilder.getImagePathByUrl(url);
    ImageLoader2.instance.loadImageWithPlaceholder(targetView, url, imagePath, R.drawable.user_default_icon);
  }
  /**
   * Holds the views of either row layout. Only the fields of the inflated layout are set, and the
   * null ones tell getView which layout a recycled view has.
   */
  public class FamilyItemHolder {

    LinearLayout layout;
    RoundAngleImageView familyIconView;
    TextView familyHotIdView;
    TextView userNameView;
    TextView levelView;
    TextView rankView;
    TextView descriptionView;
    ImageView rankImageView;
    TextView postingView;
    LinearLayout errorLayout;
    TextView errorMsgView;

    public FamilyItemHolder() {
      super();

    }

  }

  public class HeaderHolder {

    LinearLayout hotBangLayout;
    LinearLayout recommandBangLayout;
    LinearLayout rankBangLayout;
    TextView hotView;
    TextView recommandView;
    TextView rankView;
    View hotLine;
    View recommandLine;
    View rankLine;

    public HeaderHolder() {
      super();
    }
  }
}
