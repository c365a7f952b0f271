/*
 * Binds ChorusItem2 items to rows built in code through a Holder kept as each row's tag, and hands
 * every tap to the AnalyticsTracker given at construction. Each bind rewrites the texts and cover
 * and sets fresh click listeners that capture the item just bound, so a recycled row acts on its
 * current chorus and never on the one it showed before. isLiveRoom is read on each bind and only
 * changes the sing button's label. onScrollState pauses the context's Glide requests during a
 * fling and resumes them otherwise.
 */
package u4;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ca.ImageLoader2;

import chorus.ChorusItem2;

import com.app.hero.ui.R;

import t4.AnalyticsTracker;

/**
 * Rows of the chorus hall and of friends' choruses: cover, song, the singer (a tap opens the
 * singer's songs), who started it and how many joined, a button to sing along (to order the song
 * in a live room) and the row's menu. Images stop loading while the list is flung.
 */
public class ChorusSongAdapter extends BaseAdapter {

	public boolean isLiveRoom;

	private final Context context;
	private final AnalyticsTracker listener;
	/**
	 * May be null, which reads as empty; setData swaps it without notifying the list.
	 */
	private ArrayList<ChorusItem2> data;

	public ChorusSongAdapter(ArrayList<ChorusItem2> data, Context context, ListView listView,
			AnalyticsTracker listener) {
		this.data = data;
		this.context = context;
		this.listener = listener;
	}

	public void setData(ArrayList<ChorusItem2> data) {
		this.data = data;
	}

	public void onScrollState(int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			Glide.with(context).pauseRequests();
		} else {
			Glide.with(context).resumeRequests();
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public ChorusItem2 getItem(int position) {
		// Null for a null list or an out-of-range position, which getView turns into a row left
		// unbound.
		return data == null || position < 0 || position >= data.size() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.build();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ChorusItem2 item = getItem(position);
		if (item == null) {
			return convertView;
		}
		holder.song.setText(item.songName);
		holder.singer.setText(item.singerName);
		// The starter is the nickname, or the user name when that is null; starter abc with
		// joinCount 5 gives abc, two spaces, 5 and the label, and no starter leaves only the count
		// and the label.
		String starter = item.nickName != null ? item.nickName : item.userName;
		holder.detail.setText((starter == null ? "" : starter + "  ") + item.joinCount + "人参与");
		// The cover url wins; a null one falls back to the head image url.
		ImageLoader2.ImageDisplay.displayAvatar(holder.cover,
				item.coverUrl != null ? item.coverUrl : item.headUrl, null, R.drawable.user_default_icon);
		holder.sing.setText(isLiveRoom ? "点歌" : "合唱");
		// Listeners are replaced on every bind, since a reused row still carries the ones set for
		// its previous item.
		holder.sing.setOnClickListener(v -> listener.addSongToList(item));
		holder.singer.setOnClickListener(v -> listener.onSingerClick(item.singerName));
		// The tapped view is passed along with the song id.
		holder.menu.setOnClickListener(v -> listener.onItemMenuClick(v, item.songId));
		return convertView;
	}

	/**
	 * Density-scaled pixels, truncated: 48 dp at density 3 gives 144 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private class Holder {
		ImageView cover;
		TextView song;
		TextView singer;
		TextView detail;
		Button sing;
		ImageView menu;

		View build() {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(12), dp(8), dp(8), dp(8));
			row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			cover = new ImageView(context);
			cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(cover, new LinearLayout.LayoutParams(dp(48), dp(48)));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(dp(10), 0, 0, 0);
			song = new TextView(context);
			song.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			song.setSingleLine(true);
			singer = new TextView(context);
			singer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			detail = new TextView(context);
			detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			texts.addView(song);
			texts.addView(singer);
			texts.addView(detail);
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

			sing = new Button(context);
			// A focusable button in a ListView row keeps the row itself from taking clicks; made
			// unfocusable, both the button and the row respond.
			sing.setFocusable(false);
			row.addView(sing);

			menu = new ImageView(context);
			menu.setImageResource(R.drawable.top_bar_menu);
			menu.setPadding(dp(8), dp(8), dp(8), dp(8));
			row.addView(menu);
			return row;
		}
	}
}
