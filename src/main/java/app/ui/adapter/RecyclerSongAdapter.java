/*
 * Feeds a RecyclerView with an optional header row, song rows and an optional footer row, mapped
 * to view types 0, 1 and 2. getItemCount, getItemViewType and the two position tests all derive
 * from headerCount, footerCount and getDataSize, so they must stay in step. onCreateViewHolder
 * builds the holder for each type, reusing a supplied header or footer view when one was set.
 * onBindViewHolder fills only song rows, wiring a click that opens the song detail through
 * WebViewController.
 */
package app.ui.adapter;

import app.util.DataCache;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.webview.WebViewController;

import java.util.ArrayList;

import a8.SongItem;
import ca.ImageLoader2;

public class RecyclerSongAdapter extends RecyclerView.Adapter {
	private Context context;
	private int headerCount =0;
	private int footerCount = 0;
	private View headerView=null;
	private View footerView = null;
	private Activity activity;
	private ArrayList<SongItem> dataList=null;
	private WebViewController webHelper;
	
	/**
	 * The cast makes an Activity context mandatory; any other Context throws ClassCastException
	 * here.
	 */
	public RecyclerSongAdapter(Context context){
		this.context=context;
		activity=(Activity)context;
		webHelper=new WebViewController(activity);
	}
	
	private void openItem(SongItem item,View v){
		// Recreates the controller if it is missing, then opens the detail page for the item's id.
		if(webHelper==null){
			webHelper=new WebViewController(activity);
		}
		webHelper.openSongDetail(item.getId(), null);
	}
	
	//加载图片
	private void loadImage(ImageView imageView,String imageUrl, final int position){
		String cachePath = DataCache.instance.getImagePathByUrl(imageUrl);
		ImageLoader2.imageDisplay.display(imageView, imageUrl, cachePath);
	}
	
	//加载图片,并添加默认图片
	private void loadImageWithDefault(ImageView imageView,String imageUrl, final int position){
		String cachePath = DataCache.instance.getImagePathByUrl(imageUrl);
		ImageLoader2.imageDisplay.displayWithDefault(imageView, imageUrl,
				cachePath, R.drawable.user_default_icon);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HeaderHolder) return;
		else if (holder instanceof SongItemHolder) {
			SongItemHolder songItemHolder = (SongItemHolder) holder;
			// position indexes dataList directly, with no header offset. A null entry or one whose
			// state is 0 skips binding entirely.
			if (dataList != null && dataList.size() > position) {
				final SongItem item = dataList.get(position);
				if(item == null||item.getState()==0){
					return;
				}
				songItemHolder.showRootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openItem(item,v);
					}
				});
				songItemHolder.nameText.setText(item.getName());
				loadImageWithDefault(songItemHolder.imageBg, item.getBackgroundUrl(), position);
				loadImage(songItemHolder.titleImage, item.getTitleImageUrl(), position);
			}
		}
	}
	
	private class SongItemHolder extends RecyclerView.ViewHolder {
		TextView titleText;
		RelativeLayout showRootLayout;
		ImageView imageBg;
		ImageView titleImage;
		ImageView titleFlame;
		TextView  nameText;
		
		public SongItemHolder(View view) {
			super(view);
			titleText=(TextView) view.findViewById(R.id.titTv);
			showRootLayout=(RelativeLayout) view.findViewById(R.id.showRootLayout);
			imageBg=(ImageView) view.findViewById(R.id.imageBg);
			titleImage=(ImageView) view.findViewById(R.id.titImg);
			titleFlame=(ImageView) view.findViewById(R.id.titFlame);
			nameText=(TextView) view.findViewById(R.id.nameTv);
		}
	}

	private class HeaderHolder extends RecyclerView.ViewHolder {

		public HeaderHolder(View view) {
			super(view);
		}
	}

	private class FooterHolder extends RecyclerView.ViewHolder {
		public FooterHolder(View view) {
			super(view);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any view type other than 0 or 1 yields a footer holder. Header and footer prefer the
		// view set on the adapter and otherwise inflate a default layout.
		if (viewType == 0) {
			if (this.headerView != null ) {
				HeaderHolder holder=new HeaderHolder(headerView);
				return holder;
			}
			View layout = LayoutInflater.from(context).inflate(R.layout.head_for_recyclerview, parent, false);
			HeaderHolder holder = new HeaderHolder(layout);
			return holder;
		} else if (viewType == 1) {
			View layout = LayoutInflater.from(context).inflate(R.layout.item_for_recycler_view, parent, false);
			SongItemHolder songHolder =new SongItemHolder(layout);
			return  songHolder;
		} else {
			if (this.footerView != null) {
				FooterHolder holder = new FooterHolder(footerView);
				return holder;
			}
			View layout = LayoutInflater.from(context).inflate(R.layout.footer_more_view, parent,
					false);
			FooterHolder holder = new FooterHolder(layout);
			return holder;
		}
	}
	
	public void setFooterView(View footerView) {
		// A null argument is ignored, so this cannot clear an existing footer. Setting one adds
		// exactly one row after the song rows.
		if (footerView != null) {
			this.footerView = footerView;
			this.footerCount = 1;
		}
	}
	
	/**
	 * Odd counts drop the last item: 5 songs give 4, 6 give 6, and 1 gives 0.
	 */
	public int getDataSize() {
		if (dataList != null) {
			int size = dataList.size();
			if(size > 0) {
				if(size %2 == 0)
					return size;
				else
					return size-1;
			}					
		}
		return 0;
	}
	
	/**
	 * The first call keeps the caller's list itself. Later calls clear that same list and copy the
	 * new entries in, so the first list passed is changed, and a null argument then fails in
	 * addAll. No change notification is sent here.
	 */
	public void setData(ArrayList<SongItem> dataList){
		if(this.dataList==null){
			this.dataList=dataList;
		}else{
			this.dataList.clear();
			this.dataList.addAll(dataList);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The footer sits right after the counted songs. With no header, 5 songs and a footer,
		// dataCount is 4, position 4 is type 2, and positions 0 to 3 are type 1.
		int dataCount = getDataSize();
		if (headerCount != 0 && position == 0) {
			return 0;
		} else if (footerCount != 0 && position == (headerCount + dataCount)) {
			return 2;
		} else {
			return 1;
		}
	}
	
	public boolean isFooterPosition(int position) {
		if (footerCount != 0 && position == (this.getDataSize() + headerCount))
			return true;
		else
			return false;
	}

	public boolean isHeaderPosition(int position) {
		if (headerCount != 0 && position == 0)
			return true;
		else
			return false;
	}

	@Override
	public int getItemCount() {
		// With a footer set and 5 songs this returns 0 + 4 + 1 = 5.
		return headerCount + getDataSize() + footerCount;
	}
}
