/*
 * Supplies the cells of the praise grid from a list of PetTrack items. Cells 0 and 5 are fixed
 * praise and favorite buttons whose icon follows the item's selected flag. Every other cell shows
 * the item's image, count and price. notifyDataSetChanged may be called from any thread, because
 * calls made off the main thread are posted to it before the grid redraws.
 */
package app.dialog;

import app.util.AppUtils;
import app.util.DataCache;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyGridView;

import java.util.ArrayList;

import app.pet.PetTrack;

//点赞网格适配器
public class ZanGridAdapter extends BaseAdapter {
	private ArrayList<PetTrack> items = null;
	
	public ZanGridAdapter(MyGridView gridView, ArrayList<PetTrack> items){
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty grid.
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// No item or id is reported, so click handlers rely on the position alone, as the praise
		// dialog does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled cell may come from any position, so each branch below resets the icon size,
		// scale type, badge visibility and text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.onlineplayer_zan_dialog_gridview_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
			holder.countView = (TextView) convertView.findViewById(R.id.petNumView);
			holder.typeView = convertView.findViewById(R.id.typeView);
			holder.priceView = (TextView) convertView.findViewById(R.id.priceView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
		// Position 0 is the praise cell: a cropped fixed-size icon chosen by the selected flag, a
		// free label and no count or type badge.
		if(position == 0){
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			lp.width = AppUtils.getDimenPixels(R.dimen.dimens_size_31);
			lp.height = AppUtils.getDimenPixels(R.dimen.dimens_size_30);
			holder.icon.setLayoutParams(lp);
			holder.icon.setLayoutParams(lp);
			if(items.get(position).isSelected()){
				holder.icon.setImageResource(R.drawable.online_zan_focus);
			}else{
				holder.icon.setImageResource(R.drawable.online_zan_default);
			}
			holder.countView.setVisibility(View.GONE);
			holder.typeView.setVisibility(View.GONE);
			holder.priceView.setText(R.string.free);
		}else if(position == 5){
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			holder.icon.setLayoutParams(lp);
			holder.icon.setLayoutParams(lp);
			if(items.get(position).isSelected()){
				holder.icon.setImageResource(R.drawable.online_player_favorite_sel);
			}else{
				holder.icon.setImageResource(R.drawable.online_player_favorite);
			}
			holder.countView.setVisibility(View.GONE);
			holder.typeView.setVisibility(View.GONE);
			holder.priceView.setText("收藏");
		}else{
			// Other positions load the item's image through its cached file path, show the count
			// as "X" plus the number (for example X3), and show the price as text.
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			lp.width = AppUtils.getDimenPixels(R.dimen.dialog_online_zan_icon_size);
			lp.height = AppUtils.getDimenPixels(R.dimen.dialog_online_zan_icon_size);
			holder.icon.setLayoutParams(lp);
			String filepath = DataCache.instance.getImagePathByUrl(items.get(position).getImageUrl());
			ImageLoader2.loadImage(holder.icon, items.get(position).getImageUrl(), filepath);
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText("X" + items.get(position).getNum());
			holder.typeView.setVisibility(View.VISIBLE);
			holder.priceView.setText(items.get(position).getPrice() + "");
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView icon;
		TextView priceView;
		TextView countView;
		View typeView;
	}
	
	@Override
    public void notifyDataSetChanged() {
        // Redrawing the grid touches views, so a call from another thread is posted to the main
        // thread, while a call made on it runs at once.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            HeroApplication.postToMainThread(ZanGridAdapter.this::notifyDataSetChangedOnUi);
        } else {
            notifyDataSetChangedOnUi();
        }
    }
	
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }
}
