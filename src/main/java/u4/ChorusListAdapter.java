/*
 * Binds ChorusInfo items to rows that are built in code instead of inflated. getView builds a row
 * once through Holder, keeps the holder as the view's tag, and on reuse only rewrites its texts
 * and avatar. getItem checks every lookup, so getCount and getView work with a null list or a bad
 * position. The public chorusType is read on each bind and picks the second line, and
 * onScrollState turns an AbsListView scroll state into pausing or resuming the context's Glide
 * requests.
 */
package u4;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ca.ImageLoader2;

import chorus.ChorusInfo;

import com.app.hero.ui.R;

/**
 * Rows of the user's own choruses: avatar, song and singer, and under them the number of singers
 * (for choruses the user started) or the one who started it (for choruses the user joined).
 * Images stop loading while the list is flung.
 */
public class ChorusListAdapter extends BaseAdapter {

	/**
	 * The one chorusType value that shows the starter; every other value shows the singer count.
	 */
	private static final int TYPE_MY_JOIN = 3;

	public int chorusType;

	private final Context context;
	/**
	 * May be null, which reads as an empty list; setData swaps it without notifying the list, so
	 * callers refresh the adapter themselves.
	 */
	private List<ChorusInfo> data;

	public ChorusListAdapter(List<ChorusInfo> data, Context context, ListView listView) {
		this.data = data;
		this.context = context;
	}

	public void setData(List<ChorusInfo> data) {
		this.data = data;
	}

	/**
	 * Only a fling pauses; idle and touch scrolling both resume, so images that waited during the
	 * fling load once it ends.
	 */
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
	public ChorusInfo getItem(int position) {
		return data == null || position < 0 || position >= data.size() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow places in the list, not choruses.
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
		ChorusInfo chorus = getItem(position);
		// A null item (no data, or a position out of range) skips binding and returns the row as
		// it stands.
		if (chorus != null) {
			String singer = chorus.getSingerName();
			// Song A with singer B reads A - B; a null or empty singer leaves just A.
			holder.song.setText(singer == null || singer.length() == 0
					? chorus.getSongName() : chorus.getSongName() + " - " + singer);
			if (chorusType == TYPE_MY_JOIN) {
				holder.detail.setText("发起人：" + (chorus.getUserName() == null ? "" : chorus.getUserName()));
			} else {
				holder.detail.setText(chorus.getCount() + "人参与");
			}
			// Falls back to the creation time when no time is set.
			holder.time.setText(chorus.getTime() != null ? chorus.getTime() : chorus.getCreateTime());
			ImageLoader2.ImageDisplay.displayAvatar(holder.avatar, chorus.getHeadUrl(), null, R.drawable.user_default_icon);
		}
		return convertView;
	}

	/**
	 * Converts dp to pixels for this context's density and truncates, e.g. 12 dp at density 2.75
	 * gives 33 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private class Holder {
		ImageView avatar;
		TextView song;
		TextView detail;
		TextView time;

		View build() {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(12), dp(8), dp(12), dp(8));
			row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			avatar = new ImageView(context);
			avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(avatar, new LinearLayout.LayoutParams(dp(44), dp(44)));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(dp(10), 0, 0, 0);
			song = new TextView(context);
			song.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			song.setSingleLine(true);
			detail = new TextView(context);
			detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			texts.addView(song);
			texts.addView(detail);
			// Zero width with weight 1 lets the text column take whatever the avatar and the time
			// leave.
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

			time = new TextView(context);
			time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			row.addView(time);
			return row;
		}
	}
}
