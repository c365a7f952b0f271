/*
 * Lists AlbumItem songs, each with a title line and a singer line, reusing recycled rows through a
 * tag holder.
 */
package app.family.ui;

import app.util.AppUtils;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import model.AlbumItem;

public class SongListAdapter extends BaseAdapter {
  private ArrayList<AlbumItem> songs;
  private ListView listView;
  private Context context;

  public SongListAdapter(Context context, ListView listView) {
    songs = null;
    this.context = context;
    this.listView = listView;
  }

  public int getCount() {
    if (songs == null) {
      return 0;
    } else {
      return songs.size();
    }
  }

  public Object getItem(int position) {
    if (songs == null) {
      return null;
    } else {
      return songs.get(position);
    }
  }

  public long getItemId(int position) {
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    SongViewHolder holder;
    View view;
    if (convertView == null) {
      holder = new SongViewHolder();
      view = LayoutInflater.from(context).inflate(R.layout.family_add_song_item, null);
      holder.titleView = (TextView) view.findViewById(R.id.title);
      holder.singerView = (TextView) view.findViewById(R.id.singer);
      view.setTag(holder);
    } else {
      holder = (SongViewHolder) convertView.getTag();
      view = convertView;
    }
    AlbumItem album = songs.get(position);
    // A score that AppUtils.parseIntOrZero turns into zero or less shows the bare song name.
    // Otherwise the score follows, so name "Song" with score "85" gives "Song 85" plus the unit
    // character.
    if (AppUtils.parseIntOrZero(album.getScore()) <= 0) {
      holder.titleView.setText(album.getSongName());
    } else {
      holder.titleView.setText((new StringBuilder(String.valueOf(album.getSongName()))).append(' ')
          .append(album.getScore()).append("分").toString());
    }
    holder.singerView.setText(album.getSingerName());
    return view;
  }
  public class SongViewHolder {
    TextView titleView;
    TextView singerView;
  }

  @Override
  public void notifyDataSetChanged() {
    // The refresh runs on the main thread; a call from any other thread posts it there.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.notifyDataSetChanged();
    } else {
      HeroApplication.postToMainThread(() -> notifyDataSetChangedOnMain());
    }
  }
  private void notifyDataSetChangedOnMain() {
    super.notifyDataSetChanged();
  }
  /**
   * Stores the list; getCount gives 0 until it is set, and the view changes only after
   * notifyDataSetChanged.
   */
  public void setSongs(ArrayList<AlbumItem> songs) {
    this.songs = songs;
  }
}
