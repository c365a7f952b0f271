/*
 * The filter does no matching. performFiltering only packs the typed text and the current item
 * count; publishResults compares the text with the last one seen, calls the listener only when it
 * differs, and then redraws from whatever list the screen has filled. getView shows each item's
 * toString in a TextView.
 */
package app.ktv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down adapter of an auto-complete field whose suggestions the screen fetches itself: each
 * change of the typed text goes to the {@link SuggestionListener}, which refills the shared list
 * and notifies this adapter. Rows show each item's text in the given one-line layout.
 */
public class SuggestionAdapter<T> extends BaseAdapter implements Filterable {

    public interface SuggestionListener {
        void onQueryChanged(CharSequence query);
    }

    private final LayoutInflater inflater;
    private final int layoutId;
    /**
     * Never null, because setItems swaps a null argument for an empty list, so getCount and
     * getView need no null check.
     */
    private List<T> items = new ArrayList<>();
    private SuggestionListener listener;
    /**
     * The text of the last publishResults pass, kept as a String so that repeats of the same text
     * can be skipped.
     */
    private CharSequence lastQuery;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // values carries the raw text and count the current size. No item is dropped here, so
            // the drop-down shows the whole list the screen supplies.
            results.values = constraint;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // True when exactly one side is null, or when both are set and their contents differ.
            // For example, "ab" after "ab" gives false, "ab" after "a" gives true, and null after
            // null gives false.
            boolean changed = constraint == null ? lastQuery != null
                    : lastQuery == null || !constraint.toString().contentEquals(lastQuery);
            // Stored before the listener runs, so the next pass with the same text counts as
            // unchanged.
            lastQuery = constraint == null ? null : constraint.toString();
            if (changed && listener != null) {
                listener.onQueryChanged(constraint);
            }
            // Redraws on every pass, whether or not the text changed.
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Turns the chosen suggestion into the field's text through toString, and turns null
            // into an empty string.
            return resultValue == null ? "" : resultValue.toString();
        }
    };

    public SuggestionAdapter(Context context, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    /** The list is kept, not copied: the screen changes it and then notifies this adapter. */
    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setData(List<T> items) {
        setItems(items);
    }

    /**
     * This and setSuggestionListener write the same field, so the later call replaces the earlier
     * one.
     */
    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    public void setSuggestionListener(SuggestionListener listener) {
        this.listener = listener;
    }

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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        // The layout may be a bare TextView or may contain android.R.id.text1; any other layout
        // leaves text null and the row unfilled.
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
        T item = getItem(position);
        if (text != null) {
            text.setText(item == null ? "" : item.toString());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
