/*
 * Generic list adapter base. getView gets a ListItemHolder from ListItemHolder.get with the view
 * to recycle and the fixed layout, has the subclass fill it through bindView with the item at that
 * position, and returns the holder's view. Counts and items come straight from the list passed to
 * the constructor, so it must not be null. Item ids are the positions.
 */
package app.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import common.ListItemHolder;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;

	protected List<T> items;

	protected LayoutInflater inflater;

	protected final int layoutResId;

	public BaseListAdapter(Context context, List<T> items, int layoutResId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemHolder holder = createHolder(position, convertView, parent);

		bindView(holder, getItem(position));

		return holder.getConvertView();
	}

	private ListItemHolder createHolder(int position, View convertView,
			ViewGroup parent) {

		return ListItemHolder.get(context, convertView, parent, layoutResId,
				position);
	}

	public abstract void bindView(ListItemHolder holder, T item);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
