/*
 * Shows one of three lists through one row layout, chosen by bangType: 1 reads rankItems, 2 reads
 * bangItems, and any other value reads talentItems. currentList picks the list for getCount and
 * getItem, and getView fills rank, title, description and count from whichever item class it
 * finds. Only BangItem rows get click handlers, which pass the row position to the
 * TalentBangListener. The setters store references without notifying, so a change of type or list
 * shows only after the list is redrawn.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import listener.TalentBangListener;
import model.BangItem;
import model.RankItem;
import model.TalentItem;

/**
 * Rows of a talent ranking page: records (type 1), ranked entries (type 2, whose rows open the
 * user's space or play the record) or talents (type 3).
 */
public class TalentBangAdapter extends BaseAdapter {

    /**
     * Values of bangType; any value other than these two selects the talent list.
     */
    private static final int TYPE_RECORDS = 1;
    private static final int TYPE_BANG = 2;

    private final LayoutInflater inflater;
    private final TalentBangListener listener;
    private int bangType;
    private ArrayList<RankItem> rankItems;
    private ArrayList<BangItem> bangItems;
    private ArrayList<TalentItem> talentItems;

    public TalentBangAdapter(Activity activity, ListView listView, TalentBangListener listener, int bangType) {
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.bangType = bangType;
    }

    public void setBangType(int bangType) {
        this.bangType = bangType;
    }

    public void setRankItems(ArrayList<RankItem> rankItems) {
        this.rankItems = rankItems;
    }

    public void setBangItems(ArrayList<BangItem> bangItems) {
        this.bangItems = bangItems;
    }

    public void setTalentItems(ArrayList<TalentItem> talentItems) {
        this.talentItems = talentItems;
    }

    /**
     * A list that was never set comes back as null; getCount turns that into zero, so no row asks
     * for an item.
     */
    private ArrayList<?> currentList() {
        if (bangType == TYPE_RECORDS) {
            return rankItems;
        }
        if (bangType == TYPE_BANG) {
            return bangItems;
        }
        return talentItems;
    }

    @Override
    public int getCount() {
        ArrayList<?> list = currentList();
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return currentList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.talent_bang_item, parent, false);
        }
        TextView rankView = (TextView) convertView.findViewById(R.id.tvBangRank);
        TextView titleView = (TextView) convertView.findViewById(R.id.tvBangTitle);
        TextView descView = (TextView) convertView.findViewById(R.id.tvBangDesc);
        TextView countView = (TextView) convertView.findViewById(R.id.tvBangCount);
        // The rank is the 1-based position, so position 0 shows 1; it follows list order, not any
        // value in the item.
        rankView.setText(String.valueOf(position + 1));
        // Both listeners are cleared on each bind, since a recycled view that last showed a
        // BangItem would otherwise keep its clicks on a rank or talent row.
        convertView.setOnClickListener(null);
        titleView.setOnClickListener(null);

        // An item of none of the three classes keeps the recycled view's previous title,
        // description and count.
        Object item = getItem(position);
        if (item instanceof RankItem) {
            RankItem rank = (RankItem) item;
            titleView.setText(rank.getSongName());
            descView.setText(rank.getNickName());
            countView.setText(String.valueOf(rank.getCount()));
        } else if (item instanceof BangItem) {
            BangItem bang = (BangItem) item;
            titleView.setText(bang.getTitle());
            descView.setText(bang.getDesc());
            countView.setText(String.valueOf(bang.getCount()));
            // The title opens the singer's space, the rest of the row plays the record.
            titleView.setOnClickListener(v -> listener.onOpenUserSpace(position));
            convertView.setOnClickListener(v -> listener.onPlayItem(position));
        } else if (item instanceof TalentItem) {
            TalentItem talent = (TalentItem) item;
            titleView.setText(talent.getNickName());
            descView.setText(talent.getDesc());
            countView.setText(String.valueOf(talent.getCount()));
        }
        return convertView;
    }
}
