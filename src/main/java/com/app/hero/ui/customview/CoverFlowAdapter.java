/*
 * Supplies square image views for a cover-flow widget from a list of category nodes. Each
 * position's view takes that node's image URL and loads it through ImageLoader2, under a cache key
 * derived from the same URL. The count follows the list size, a null list counts as empty, and
 * item ids are just positions.
 */
package com.app.hero.ui.customview;

import app.hero.model.CategoryNode;
import app.util.AppUtils;
import app.util.DataCache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import image.ImageLoader2;

import com.app.hero.ui.R;

import java.util.ArrayList;

public class CoverFlowAdapter extends CoverFlowBaseAdapter {
    private ArrayList<CategoryNode> items;
    private Context context;

    public CoverFlowAdapter(Context context,ArrayList<CategoryNode> items ) {
        this.items = items;
        this.context = context;
    }

    @Override
    public View getCoverItemView(int position, View convertView, ViewGroup container) {
        // A recycled view is reused as is, so it has to be an ImageView; otherwise a new one is
        // made from the container's context.
        ImageView itemView = null;
        if (convertView != null) {
            itemView = (ImageView) convertView;
        } else {
            itemView = new ImageView(container.getContext());
        }

        //如果使用默认的MATRIX或其它填充模式显示不正常，请设置CENTER_INSIDE
        itemView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Width and height both come from the same dimension, so every cover is square.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                AppUtils.getDimenPixels(R.dimen.cover_folw_head_width),
                AppUtils.getDimenPixels(R.dimen.cover_folw_head_width)));
        String url = items.get(position).getImageUrl();
        ImageLoader2.loadImage(itemView,url, DataCache.CacheKeys.getImageCacheKey(url));
        return itemView;
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
