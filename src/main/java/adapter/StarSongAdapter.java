package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import model.FootMarkItem;
import model.UserStarSongItem;

/**
 * Rows of the star song screen: the user's star records, an optional load-more text row, the foot
 * mark section title, then the foot marks.
 */
public class StarSongAdapter extends BaseAdapter {

    public interface ClickListener {
        /** A foot mark row was tapped. */
        void onUserSongClick(int index);

        /** The reward of a star record row was claimed. */
        void onRecordClick(int index);

        /** The load-more text row was tapped. */
        void onLoadMoreClick();

        /** A record or foot mark row was tapped for its detail. */
        void openSongDetail(int index);
    }

    private final LayoutInflater inflater;
    private final ArrayList<Object> dataList;
    private final ClickListener listener;
    private final boolean hasRewards;
    private final String loadMoreText;

    public StarSongAdapter(Context context, ArrayList<Object> dataList, ListView listView,
                           ClickListener listener, boolean hasRewards) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.listener = listener;
        this.hasRewards = hasRewards;
        this.loadMoreText = context.getString(R.string.load_more_star_song);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.star_song_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tvStarSongName);
        TextView infoView = (TextView) convertView.findViewById(R.id.tvStarSongInfo);
        TextView actionView = (TextView) convertView.findViewById(R.id.tvStarSongAction);
        actionView.setVisibility(View.GONE);
        actionView.setOnClickListener(null);
        infoView.setText("");

        Object item = dataList.get(position);
        if (item instanceof UserStarSongItem) {
            UserStarSongItem record = (UserStarSongItem) item;
            nameView.setText(record.getSongName());
            infoView.setText(record.getSingerName() + "  " + record.getVotes() + "  " + record.getCreateTime());
            // Type 5 rows carry a reward to claim (the same rule shows the collect-all header).
            if (record.getType() == 5) {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(String.valueOf(record.getReward()));
                actionView.setOnClickListener(v -> listener.onRecordClick(position));
            }
            convertView.setOnClickListener(v -> listener.openSongDetail(position));
        } else if (item instanceof FootMarkItem) {
            FootMarkItem footMark = (FootMarkItem) item;
            nameView.setText(footMark.getNickName());
            infoView.setText(footMark.getRecordName());
            convertView.setOnClickListener(v -> listener.onUserSongClick(position));
        } else {
            String text = String.valueOf(item);
            nameView.setText(text);
            if (loadMoreText.equals(text)) {
                convertView.setOnClickListener(v -> listener.onLoadMoreClick());
            } else {
                // The section title; it stays alone when there are no foot marks.
                convertView.setOnClickListener(null);
                convertView.setClickable(hasRewards);
            }
        }
        return convertView;
    }
}
