/*
 * Drives a RecyclerView of song rows with an optional header and footer, mapping adapter positions
 * to view types 0 for header, 1 for song and 2 for footer. Only an even number of songs is shown,
 * and the item count adds one slot each for the header and footer when present. Tapping a row or
 * its play button either builds a RandomSong queue for the shared MusicPlayer or opens the album
 * detail screen, depending on the mode set through setMode. Each song holder registers with the
 * NotificationCenter for player state events and repaints its play button on the main thread.
 */
package app.ui.adapter;

import app.util.DataCache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewController;

import java.util.ArrayList;

import bean.SongInfo;
import image.ImageLoader2;
import app.api.NotificationCenter;
import player.MusicPlayer;
import song.RandomSong;

public class SongListAdapter extends RecyclerView.Adapter {
    private Context context;
    private Activity activity;
    /**
     * headerCount and footerCount are 0 or 1 and feed getItemCount, getItemViewType and the
     * position checks.
     */
    private int headerCount = 0;
    private int footerCount = 0;
    private View headerView = null;
    private View footerView = null;
    private ArrayList<SongInfo> songs = null;
    private WebViewController webHelper;
    // 0: 单曲播放
    // 1：专辑播放
    private int playMode;
    // 0：替换当前播放列表
    private int queueMode;

    public SongListAdapter(Context context) {
        this.context = context;
        // The context must be an Activity; the cast fails at construction otherwise, and the
        // Activity is used to start screens and playback.
        this.activity = (Activity) context;
        webHelper = new WebViewController(activity);
    }

    /**
     * In single mode the player queue is rebuilt from the whole song list, not just the tapped
     * song, so playback can move on to its neighbours.
     */
    private void handleItemClick(int position, View view) {
        if (playMode == 0) {
            // 将数据转换
            ArrayList<RandomSong> array = new ArrayList<RandomSong>();
            // Null entries are left out of the queue, so each null before the tapped row shifts
            // the start index down by one. Example: songs [A, null, B] and position 2 give the
            // queue [A, B] and index 1.
            int queueIndex = position;
            for (int i = 0; i < songs.size(); i++) {

                RandomSong s = new RandomSong();
                if (songs.get(i) != null) {
                    s.setUserId(songs.get(i).getUserId());
                    s.setSinger(songs.get(i).getSingerName());
                    s.setSongId(songs.get(i).getAlbumAndSongId());
                    s.setSongName(songs.get(i).getSongName());
                    s.setCoverUrl(songs.get(i).getImageUrl());
                    array.add(s);
                } else if (i < position) {
                    queueIndex--;
                }
            }
            // Only queue mode 0 replaces the player's current playlist; other values skip this
            // step and go straight to reset and playback.
            if (queueMode == 0) {
                MusicPlayer.getInstance().setPlayList(array);

            }
            MusicPlayer.getInstance().reset();
            // The row tap uses playAndOpen, while the play button below uses play; both start from
            // queueIndex.
            MusicPlayer.getInstance().playAndOpen(activity, array, queueIndex);
        } else if (playMode == 1) {
            // Album mode does nothing when the album detail screen is already on top, so tapping
            // inside it doesn't stack another copy.
            if (ActivityStack.getInstance().getTopActivity().getClass() != AlbumDetailActivity.class) {
                SongInfo tmpSong = songs.get(position);
                String sid = tmpSong.getAlbumAndSongId();
                String userid = tmpSong.getUserId();

                Intent mintent = new Intent();
                mintent.setClass(activity, AlbumDetailActivity.class);
                mintent.putExtra("albumId", sid);
                mintent.putExtra("userId", userid);

                activity.startActivity(mintent);
            }
        }

    }

    private void bindSongItem(SongViewHolder vh, int position) {
        SongInfo song = songs.get(position);
        // The holder keeps the bound song so a later player state notification can check whether
        // this row is the one playing.
        vh.song = song;
        if (song != null) {
            //播放次数，点赞，图片，歌手，简介
            String coverPath = DataCache.instance.getImagePathByUrl(song.getImageUrl());
            int defaultId = R.drawable.user_default_icon;
            ImageLoader2.ImageDisplay.display(vh.coverImage, song.getImageUrl(), coverPath, defaultId);
            vh.singerText.setText(song.getSingerName());
            vh.nameText.setText(song.getSongName());
            vh.likesText.setText("" + song.getLikeCount());
            vh.playCountText.setText("" + song.getPlayCount());

            // The lambda captures this bind's position; rebinding replaces the listener, so a
            // recycled row acts on its current position.
            vh.rootLayout.setOnClickListener((view) -> {
                handleItemClick(position, view);
            });
            // Called right after binding so a recycled holder shows the play state of its new song
            // instead of the previous one.
            vh.PLAYER_STATE_CHANGED_NOTIFICATION();
            vh.playLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (playMode == 0) {
                        ArrayList<RandomSong> songarray = new ArrayList<RandomSong>();
                        int queueIndex = position;
                        for (int i = 0; i < songs.size(); i++) {

                            RandomSong s = new RandomSong();
                            if (songs.get(i) != null) {
                                s.setUserId(songs.get(i).getUserId());
                                s.setSinger(songs.get(i).getSingerName());
                                s.setSongId(songs.get(i).getAlbumAndSongId());
                                s.setSongName(songs.get(i).getSongName());
                                s.setCoverUrl(songs.get(i).getImageUrl());
                                songarray.add(s);
                            } else if (i < position) {
                                queueIndex--;
                            }
                        }
                        if (queueMode == 0) {
                            MusicPlayer.getInstance().setPlayList(songarray);
                        }
                        MusicPlayer.getInstance().reset();
                        MusicPlayer.getInstance().play(activity, songarray, queueIndex);
                    } else if (playMode == 1) {
                        if (ActivityStack.getInstance().getTopActivity().getClass() != AlbumDetailActivity.class) {
                            SongInfo tmpSong = songs.get(position);
                            String sid = tmpSong.getAlbumAndSongId();
                            String userid = tmpSong.getUserId();

                            Intent mintent = new Intent();
                            mintent.setClass(activity, AlbumDetailActivity.class);
                            mintent.putExtra("albumId", sid);
                            mintent.putExtra("userId", userid);
                            // Same as a row tap in album mode, but also asks the detail screen to
                            // start playing through the isPlay extra.
                            mintent.putExtra("isPlay", true);
                            activity.startActivity(mintent);
                        }
                    }

                }
            });

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        if (vh instanceof HeaderViewHolder) {
            // the header has nothing to bind
        } else if (vh instanceof SongViewHolder) {
            // Positions index the song list directly, and the size check skips rows beyond the
            // list instead of throwing.
            if (songs != null && songs.size() > position) {
                bindSongItem((SongViewHolder) vh, position);
            }

        } else {//FooterViewHolder
            FooterViewHolder fvh = (FooterViewHolder) vh;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header set from outside is reused; otherwise a default header layout is inflated.
        // Every type other than 0 and 1 yields a footer.
        if (viewType == 0) {
            if (headerView != null) {
                return new HeaderViewHolder(headerView);
            }
            View v = LayoutInflater.from(context).inflate(R.layout.head_for_recyclerview, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(this.context).inflate(R.layout.home_item_for_recycler_view, parent, false);
            return new SongViewHolder(v);
        } else {
            if (footerView != null) {
                return new FooterViewHolder(footerView);
            }
            View v = LayoutInflater.from(this.context).inflate(R.layout.footer_more_view, parent, false);
            return new FooterViewHolder(v);
        }
    }

    public void addFooterView(View footerView) {
        // A null view is ignored, leaving the footer off; otherwise the footer takes one extra
        // slot at the end.
        if (footerView != null) {
            this.footerView = footerView;
            this.footerCount = 1;
        }
    }

    public int getSongCount() {
        if (songs != null) {
            int count = songs.size();
            // An odd count drops its last song: 5 songs report 4, 4 report 4, and an empty or null
            // list reports 0.
            if (count > 0) {
                if (count % 2 == 0) {
                    return count;
                } else {
                    return count - 1;
                }
            } else {
                return count;
            }
        }
        return 0;
    }

    /**
     * mode : 0 为单曲模式, 1为专辑模式
     * queue : 0 为更换当前列表
     *
     */
    public void setMode(int mode, int queue) {
        // The click handlers read these fields when tapped, so a change applies to rows already on
        // screen.
        playMode = mode;
        queueMode = queue;
    }


    @Override
    public int getItemViewType(int pos) {
        // Example with 5 songs, no header and a footer: n is 4, positions 0 to 3 are songs and
        // position 4 is the footer.
        int n = this.getSongCount();
        if (headerCount != 0 && pos == 0) {
            return 0;
        } else if (footerCount != 0 && pos == n + headerCount) {
            return 2;
        } else {
            return 1;
        }
    }


    public View getFooterView() {
        if (footerCount != 0 && footerView != null) {
            return footerView;
        }
        return null;
    }

    public boolean isFooterPosition(int pos) {
        // Uses the same formula as getItemViewType, so both must change together.
        return footerCount != 0 && pos == getSongCount() + headerCount;
    }

    public boolean isHeaderPosition(int pos) {
        return headerCount != 0 && pos == 0;
    }

    public void setSongs(ArrayList<SongInfo> items) {
        // Only swaps the reference; the RecyclerView needs a notify call to see the change.
        this.songs = items;
    }

    @Override
    public int getItemCount() {
        return getSongCount() + headerCount + footerCount;
    }

    private class SongViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView singerText;
        ImageView coverImage;
        TextView playCountText;
        SongInfo song;
        TextView likesText;
        RelativeLayout rootLayout;
        ImageView playButton;
        RelativeLayout playLayout;

        public SongViewHolder(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.musicConBtn);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.song_root_layout);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.musicConLayout);
            nameText = (TextView) itemView.findViewById(R.id.songNameTv);
            singerText = (TextView) itemView.findViewById(R.id.singerNameTv);
            coverImage = (ImageView) itemView.findViewById(R.id.imageBg);
            playCountText = (TextView) itemView.findViewById(R.id.playVolume);
            likesText = (TextView) itemView.findViewById(R.id.thumbsNum);
            // the observer method is looked up by its name
            NotificationCenter.getInstance().addObserver(this, "PLAYER_STATE_CHANGED_NOTIFICATION", MusicPlayer.STATE_CHANGED_EVENT);
        }

        private void updatePlayButton(ImageView playBtn, String id) {
            RandomSong playingSongInfo = MusicPlayer.getInstance().getCurrentSong();
            // Only the row whose song id matches the player's current song can show the stop icon;
            // every other row shows play.
            if (playingSongInfo != null && id != null && id.equals(playingSongInfo.getSongId())) {
                // state 2: playing
                if (MusicPlayer.getInstance().getState() == 2) {
                    playBtn.setBackgroundResource(R.drawable.music_button_stop);
                } else {
                    playBtn.setBackgroundResource(R.drawable.music_button_play);
                }
            } else {
                playBtn.setBackgroundResource(R.drawable.music_button_play);
            }
        }

        public void PLAYER_STATE_CHANGED_NOTIFICATION() {
            // The update is always posted to the main thread, even when already on it, and reads
            // song when it runs, so it reflects the holder's latest binding.
            HeroApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (song != null && song.getAlbumAndSongId() != null) {
                        if (playButton != null) {
                            updatePlayButton(playButton, song.getAlbumAndSongId());
                        }
                    }
                }
            });
        }

    }

    /**
     * Holds the header view; nothing is bound to it.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }
}
