/*
 * Supplies a GridView with one image cell per channel entry, sized to the width and height given
 * at construction. getView inflates a cell once, fixes its image size and keeps the ImageView in a
 * tag holder, so recycled cells only reload the picture. notifyDataSetChanged can be called from
 * any thread; off the main thread it reposts the refresh to the main looper before the grid is
 * told.
 */
package app.ui.adapter;

import app.util.DataCache;

import bean.ChannelItem;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import image.ImageLoader2;

//adapter for the channel list
public class ChannelGridAdapter extends BaseAdapter{

    private ArrayList<ChannelItem> channels;
    private Context context;
    private GridView gridView;
    private int itemWidth;
    private int itemHeight;
    public ChannelGridAdapter(GridView gridView, ArrayList<ChannelItem> channels,Context context, int width, int height){
        this.gridView = gridView;
        this.channels = channels;
        this.context = context;
        itemWidth = width;
        itemHeight = height;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows no cells instead of failing.
        if(channels != null){
            return channels.size();
        }else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // No null check here; the grid only asks for positions below getCount, which is zero when
        // the list is null.
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChannelHolder holder ;
        if(view == null){
            holder = new ChannelHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.talent_square_channel_item, null);
            holder.picView = (ImageView)view.findViewById(R.id.ivPic);
            // The size is set only when the cell is first inflated; recycled cells keep it because
            // itemWidth and itemHeight never change after construction.
            holder.picView.getLayoutParams().width = itemWidth;
            holder.picView.getLayoutParams().height = itemHeight;
            view.setTag(holder);
        }else{
            holder = (ChannelHolder) view.getTag();
        }
        // The local cache path for the picture URL is looked up first and handed to the loader
        // together with the URL and a placeholder drawable.
        String coverPath = DataCache.instance.getTalentPathByUrl(channels.get(position).getPicUrl());
        int defaultId = R.drawable.square_default_pic;
        ImageLoader2.displayImage(holder.picView, channels.get(position).getPicUrl(), coverPath, defaultId);
        return view;
    }

    private class ChannelHolder{
        ImageView picView;
    }

    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(()->notifyDataSetChangedOnUi());
        }
    }

    /**
     * Calls the base method directly so the posted task does not repeat the thread check in the
     * override.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }
}
