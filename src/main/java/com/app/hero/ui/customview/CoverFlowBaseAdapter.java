package com.app.hero.ui.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** An adapter for a cover flow: each cover is made by getCoverItemView. */
public abstract class CoverFlowBaseAdapter extends BaseAdapter {

    public abstract View getCoverItemView(int position, View convertView, ViewGroup container);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCoverItemView(position, convertView, parent);
    }
}
