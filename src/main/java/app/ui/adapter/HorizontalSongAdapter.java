/*
 * Shows song entries as equal-width cells of a horizontal row, caching each cell's child views in
 * a holder stored as the view's tag so lookups run only on first inflation. getView sizes the cell
 * from ScreenAdapter.screenWidth and isCompact. It then picks the icon: when the first entry
 * carries the first fixed menu title, entries matching one of five fixed titles get bundled
 * drawables. Every other entry is loaded by bindIcon. The list is kept by reference, so later
 * changes to it show on the next getView.
 */
package app.ui.adapter;

import app.util.DataCache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;

import ca.ImageLoader2;
import model.SortableSong;

public class HorizontalSongAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SortableSong> items;
	public boolean isLoading=false;
	public boolean isCompact=false;
	/**
	 * The list may be null, in which case getCount reports zero.
	 */
	public HorizontalSongAdapter(Context context,ArrayList<SortableSong> items) {
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		this.items=items;
	}
	public int getCount() {
		if (items==null) return 0;
		return items.size();
	}

	private class HorizontalItemHolder{
		LinearLayout rootLayout=null;
		ImageView iconView=null;
		ImageView newTagView=null;
		TextView titleView=null;
		TextView numTagView=null;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		HorizontalItemHolder holder;
		// A recycled convertView must be one this adapter inflated, since its tag is cast straight
		// back to HorizontalItemHolder.
		if (convertView == null) {
			holder =new HorizontalItemHolder();
			view=inflater.inflate(R.layout.my_horizontal_adapter1_item, null);
			holder.rootLayout=(LinearLayout)view.findViewById(R.id.root_layout);
			holder.iconView=(ImageView)view.findViewById(R.id.iconView);
			holder.newTagView=(ImageView)view.findViewById(R.id.newTagView);
			holder.titleView=(TextView)view.findViewById(R.id.titleView);
			holder.numTagView=(TextView)view.findViewById(R.id.numTagView);
			view.setTag(holder);
		}else{
			view = convertView;
			holder=(HorizontalItemHolder)view.getTag();
		}
		// The cast requires root_layout's parent to be a LinearLayout. With a screen width of
		// 1080, compact mode gives (int)(1080/1.2f)/3 = 900/3 = 300 pixels and normal mode gives
		// 1080/5 = 216.
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)holder.rootLayout.getLayoutParams();
		if(isCompact){
			params.width=(int) (ScreenAdapter.screenWidth/1.2f)/3;  	
		}else{
			params.width=ScreenAdapter.screenWidth/5;
		}
		holder.rootLayout.setLayoutParams(params);
		
		// Reads entry 0 on every call, so it relies on the list being non-empty whenever getView
		// runs. Titles are compared exactly, and any other text falls through to bindIcon.
		if(items.get(0).getTitle().equals("已点唱")){
			if(items.get(position).getTitle().equals("已点唱")){
				holder.iconView.setImageResource(R.drawable.downloadsing);
			}else if(items.get(position).getTitle().equals("歌星点歌")){
				holder.iconView.setImageResource(R.drawable.sing_icon_star);
			}else if(items.get(position).getTitle().equals("手机伴奏")){
				holder.iconView.setImageResource(R.drawable.sing_icon_accompaniment);
			}else if(items.get(position).getTitle().equals("一起合唱")){
				holder.iconView.setImageResource(R.drawable.sing_icon_chorus);
			}else if(items.get(position).getTitle().equals("清唱歌曲")){
				holder.iconView.setImageResource(R.drawable.sing_icon_withoutmusic);
			}else{
				bindIcon(holder,items.get(position).getImageUrl());
			}
		}else{
			bindIcon(holder,items.get(position).getImageUrl());
		}
		holder.titleView.setText(items.get(position).getTitle());
		return view;
	}
	
	//绑定图标
	private void bindIcon(HorizontalItemHolder holder,String imageUrl){        
        // Looks up a local path for the URL in DataCache and hands both to ImageLoader2 with
        // user_default_icon as the default image.
        String cachePath = DataCache.instance.getImagePathByUrl(imageUrl);
        ImageLoader2.imageDisplay.displayIcon(holder.iconView,imageUrl,cachePath, R.drawable.user_default_icon);
	}
}
