/*
 * Lists sign tip entries, each with a check box and a time label. Each box's state is written back
 * into the shared items list as selected 1 or 0, and SignTipChangeListener is told after every
 * change. Rows hold three entries, and getView hides the divider for entries in the last row.
 * notifyDataSetChanged runs directly on the main thread; from any other thread it reposts itself
 * there through HeroApplication.
 */
package com.app.hero.ui.webview;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import model.SignItem;

public class SignTipAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference from the constructor; check changes are written into these items, so the
	 * caller reads the selections from the same list.
	 */
	private ArrayList<SignItem> items;
	private SignTipChangeListener listener;

	public SignTipAdapter(Context context, ArrayList<SignItem> items, SignTipChangeListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the SignItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView!=null){
			holder = (ViewHolder) convertView.getTag();
		}
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sign_tip_list_item_layout, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.sign_tip_cb);
			holder.timeView = (TextView) convertView.findViewById(R.id.sign_time_tv);
			holder.divider = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		}
		// A new listener is bound on every call so that it captures the current position.
		// setChecked below fires it whenever the recycled box changes state; it then writes the
		// same value back and calls onSignTipChanged.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					items.get(position).selected =  1;
				} else {
					items.get(position).selected =  0;
				}

				if (listener != null){
					listener.onSignTipChanged();
				}
			}
		});

		if(items.get(position).selected == 0 ){
			holder.checkBox.setChecked(false);
		}else{
			holder.checkBox.setChecked(true);
		}



		if ((items != null) && (items.size() > 0)) {
			int rowCount = 1;
			if(items.size() <= 3){
				rowCount = 1;
			} else {
				// This is the ceiling of size/3. With 7 items, 7/3 gives 2 and the remainder
				// raises it to 3 rows, so positions 6 and above hide the divider.
				rowCount = items.size() / 3;
				if(items.size()%3 != 0){
					rowCount++;
				}
			}

			if(rowCount == 1){
				holder.divider.setVisibility(View.GONE);
			}
			else if (position >= (rowCount - 1) * 3) {
				holder.divider.setVisibility(View.GONE);    // 分界线
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}

		holder.timeView.setText(items.get(position).time);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Compares the calling thread with the main looper's thread, because adapter updates must
		// reach the list on the main thread.
		if(Thread.currentThread()==Looper.getMainLooper().getThread()){
			super.notifyDataSetChanged();
		}else{
			HeroApplication.postToMainThread(()->notifyDataSetChangedInternal());
		}
	}

	/**
	 * Named method so that the posted lambda can still reach super.notifyDataSetChanged.
	 */
	private void notifyDataSetChangedInternal() {
		super.notifyDataSetChanged();
	}


	private class ViewHolder {
		CheckBox checkBox;
		TextView timeView;
		View divider;
	}

	public interface SignTipChangeListener {
		void onSignTipChanged();                         // 签到结果改变的回调
	}
}
