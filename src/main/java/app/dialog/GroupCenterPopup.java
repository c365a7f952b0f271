/*
 * Shows a drop-down popup that lists groups, with a my_attent entry first and an edit button
 * below. Callers pass the groups to setGroups, fill the list with refreshAdapter, then open the
 * popup under an anchor view with showAt. Picking a row or pressing edit closes the popup and
 * reports to the GroupCenterListener. Every close also reports onDismissed through the dismiss
 * listener.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.common.GroupAdapter;
import app.group.GroupInfo;

public class GroupCenterPopup implements AdapterView.OnItemClickListener {
	private PopupWindow popupWindow = null;
	private Button editButton = null;
	private ListView listView = null;
	private View contentView = null;
	private GroupAdapter adapter = null;
	private ArrayList<GroupInfo> groups = null;
	private GroupCenterListener listener = null;
	private Activity activity = null;
	/**
	 * Handed to the adapter on each refresh. It starts as the my_attent string, then holds the
	 * last picked group name or the text given to setAttentionText.
	 */
	private String attentionText = HeroApplication.getInstance().getResources().getString(R.string.my_attent);

	public GroupCenterPopup(Activity activity, GroupCenterListener listener) {
		this.listener = listener;
		this.activity = activity;
		contentView = LayoutInflater.from(activity).inflate(R.layout.group_center_popupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.lvGroup);
		editButton = (Button) contentView.findViewById(R.id.btnEditGroup);
		popupWindow = new PopupWindow(contentView, (int)activity.getResources().getDimension(R.dimen.group_center_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		listView.setOnItemClickListener(this);
		editButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onEditClicked();
				
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				if(listener != null)
					listener.onDismissed();
			}
			
		});
	}

	/**
	 * The adapter is created and attached only once; later calls reuse it with the current groups
	 * and text.
	 */
	public void refreshAdapter() {
		if (adapter == null) {
			adapter = new GroupAdapter(activity);
			adapter.setData(groups);
			adapter.setAttentionText(attentionText);
			listView.setAdapter(adapter);
		}else {
			adapter.setData(groups);
			adapter.setAttentionText(attentionText);
			adapter.notifyDataSetChanged();
		}
	}

	public void setGroups(ArrayList<GroupInfo> groups) {
		this.groups = groups;
		// The entry goes into the given list itself, so the caller's list grows by one, and
		// passing the same list twice gives two such entries. A null list is replaced by a new
		// list holding only this entry.
		GroupInfo global = new GroupInfo();
		String attentionStr = HeroApplication.getInstance().getResources().getString(R.string.my_attent);
		global.setName(attentionStr);
		if(groups != null)
			groups.add(0, global);
		else {
			this.groups = new ArrayList<GroupInfo>();
			this.groups.add(0, global);
		}
	}

	public void showAt(View view) {
		// An x offset of minus half the popup width moves it left of the anchor's left edge, for
		// example 150 px for a popup 300 px wide.
		popupWindow.showAsDropDown(view,
				-popupWindow.getWidth() / 2, 0);
		listView.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View view, int position, long id) {
		popupWindow.dismiss();
		if(listener == null){
			return;
		}
		// Positions index groups directly, so row 0 yields the name of the inserted my_attent
		// entry.
		attentionText = groups.get(position).getName();
		listener.onGroupSelected(attentionText);
	}
	
	public void setAttentionText(String text){
		attentionText = text;
	}
	
	public interface GroupCenterListener {
		public void onGroupSelected(String groupName);
		public void onEditClicked();
		public void onDismissed();
	}
}
