package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.gift2.AuctionItem;

/**
 * The actors a song can be auctioned to: one row each with the actor's name, owner and starting
 * price; the list's item click picks one.
 */
public class AuctionListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AuctionItem> items;

    public AuctionListAdapter(Context context, ArrayList<AuctionItem> items, ListView listView) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AuctionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : newText();
        AuctionItem item = items.get(position);
        text.setText(item.getName() + "  " + item.getMasterName() + "  " + item.getStartPrice());
        return text;
    }

    private TextView newText() {
        TextView text = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.BLACK);
        return text;
    }
}
