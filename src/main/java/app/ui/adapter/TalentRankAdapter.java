/*
 * Shows up to three ranked songs, each row with a cover, names, counts and a play control. Every
 * holder subscribes itself on the EventBus when created, and the bus calls its
 * PLAYER_STATE_CHANGED_NOTIFICATION method by name. That method redraws the play button on the
 * main thread from MusicPlayer's current song and state. Tapping a row starts playback of the
 * whole list from that song, while tapping the control does the same through playAndOpen.
 */
package app.ui.adapter;

import app.util.DataCache;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import a8.SongInfo;
import ca.ImageLoader2;
import player.MusicPlayer;
import app.api.EventBus;
import song.RandomSong;

public class TalentRankAdapter extends RecyclerView.Adapter {
	private Context context;
	private ArrayList<SongInfo> dataList;
	private Activity activity;
	/**
	 * Context must be an Activity, since it is cast and later passed to MusicPlayer.
	 */
	public TalentRankAdapter(Context  context){
		this.context=context;
		activity=(Activity)context;
	}

	private class TalentRankHolder extends RecyclerView.ViewHolder{
		ImageView imageBg;
		TextView songNameText;
		RelativeLayout rootLayout;
		RelativeLayout musicConLayout;
		ImageView dividLine;
		ImageView musicConBtn;
		TextView singerNameText;
		TextView playVolumeText;
		TextView thumbsUpText;
		SongInfo item;
		
		public TalentRankHolder(View view) {
			super(view);
			imageBg=(ImageView) view.findViewById(R.id.imageBg);
			songNameText=(TextView)view.findViewById(R.id.songNameTv);
			rootLayout=(RelativeLayout)view.findViewById(R.id.rootLayout);
			musicConLayout=(RelativeLayout)view.findViewById(R.id.musicConLayout);
			dividLine=(ImageView) view.findViewById(R.id.dividLine);
			musicConBtn=(ImageView) view.findViewById(R.id.musicConBtn);
			singerNameText=(TextView)view.findViewById(R.id.singerNameTv);
			playVolumeText=(TextView)view.findViewById(R.id.playVolume);
			thumbsUpText=(TextView)view.findViewById(R.id.thumbsNum);
			// The subscription names the callback method as a string, so renaming
			// PLAYER_STATE_CHANGED_NOTIFICATION stops the button refresh.
			EventBus.getInstance().subscribe(this, "PLAYER_STATE_CHANGED_NOTIFICATION", MusicPlayer.playerStateEvent);
	    }
		
		private void updatePlayButton(ImageView btn, String songId) {
			boolean playing = false;
			RandomSong song = MusicPlayer.getInstance().getCurrentSong();
			if (song != null && songId != null) {
				if (songId.equals(song.getSongId())) {
					playing = true;
				}
			}
			// Only the row whose song id equals the current song's id, with play state 2, shows
			// the stop drawable; every other case shows play.
			if (playing) {
				if (MusicPlayer.getInstance().getPlayState() == 2) {
					btn.setBackgroundResource(R.drawable.music_button_stop);
				} else {
					btn.setBackgroundResource(R.drawable.music_button_play);
				}
			} else {
				btn.setBackgroundResource(R.drawable.music_button_play);
			}
		}

		//按方法名回调,刷新播放按钮
		public void PLAYER_STATE_CHANGED_NOTIFICATION(){
			// Posting keeps the view change on the main thread whichever thread delivers the
			// event. item is read again inside the Runnable, so it reflects the row's latest
			// binding.
			if(item!=null&&item.getSongId()!=null&&musicConBtn!=null){
				HeroApplication.postToMainThread(new Runnable() {
					
					@Override
					public void run() {
						updatePlayButton(musicConBtn, item.getSongId());
					}
				});
			}
		}
	}

	
	private void bindItem(TalentRankHolder holder,final int position){
		SongInfo item=this.dataList.get(position);
		// Stored before the null check, so a row rebound to a null entry stops answering the
		// player callback for its old song.
		holder.item=item;
		if(item == null){
			return;
		}
		String cachePath = DataCache.instance.getImagePathByUrl(item.getImageUrl());
		ImageLoader2.imageDisplay.displayWithDefault(holder.imageBg,item.getImageUrl(),cachePath, R.drawable.user_default_icon);
        if(position==0){
        	// 8 is View.GONE, hiding the divider on the first row.
        	holder.dividLine.setVisibility(8);
        }
        holder.singerNameText.setText(item.getSingerName());
        holder.songNameText.setText(item.getSongName());
        // Concatenation turns the counts into Strings, so setText takes text rather than treating
        // a number as a resource id.
        holder.thumbsUpText.setText(""+item.getThumbsUpCount());
        holder.playVolumeText.setText(""+item.getPlayVolume());
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<RandomSong> songs = new ArrayList<RandomSong>();
				// Null entries are left out of the queue, and each one before the tapped row
				// lowers playIndex so it still points at the tapped song. For example, [A, null,
				// B] tapped at 2 gives songs [A, B] and playIndex 1. dataList is read at tap time,
				// but position is fixed at bind time.
				int playIndex = position;
				for (int i = 0; i<dataList.size(); i++){
					RandomSong song = new RandomSong();
					if (dataList.get(i) == null) {
						if (i < position) playIndex--;
						continue;
					}
					song.setId(dataList.get(i).getId());
					song.setSinger(dataList.get(i).getSingerName());
					song.setSongId(dataList.get(i).getSongId());
					song.setSongName(dataList.get(i).getSongName());
					song.setCoverUrl(dataList.get(i).getImageUrl());
					songs.add(song);
				}
				MusicPlayer.getInstance().reset();
				MusicPlayer.getInstance().play(activity, songs, playIndex);
			}
		});
		
		// Sets this row's button drawable now, instead of waiting for the next player event.
		holder.PLAYER_STATE_CHANGED_NOTIFICATION();
		holder.musicConLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<RandomSong> songs = new ArrayList<RandomSong>();
				int playIndex = position;
				for (int i = 0; i<dataList.size(); i++){
					RandomSong song = new RandomSong();
					if (dataList.get(i) == null) {
						if (i < position) playIndex--;
						continue;
					}
					song.setId(dataList.get(i).getId());
					song.setSinger(dataList.get(i).getSingerName());
					song.setSongId(dataList.get(i).getSongId());
					song.setSongName(dataList.get(i).getSongName());
					song.setCoverUrl(dataList.get(i).getImageUrl());
					songs.add(song);
				}
				MusicPlayer.getInstance().reset();
				MusicPlayer.getInstance().playAndOpen(activity, songs, playIndex);
			}
        });
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TalentRankHolder talentHolder=(TalentRankHolder)holder;
		// Null or empty data leaves the row unbound; positions stay below 3 because of
		// getItemCount.
		if(dataList!=null&&dataList.size()>0){
			bindItem(talentHolder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout=LayoutInflater.from(context).inflate(R.layout.talent_pet_rank_item_layout, parent, false);
		TalentRankHolder holder=new TalentRankHolder(layout);
		return holder;
	}

	@Override
	public int getItemCount() {
		if(this.dataList==null) return 0;
		// Rows beyond the third are never shown: a list of 5 yields 3.
		if(this.dataList.size()<=3){
			return this.dataList.size();
        }else{
        	return 3;
        }
	}
	
	/**
	 * Keeps the caller's list and sends no notification, so the caller must notify, as the pager
	 * does after filling each page.
	 */
	public void setData(ArrayList<SongInfo> dataList){
		this.dataList=dataList;
	}
}
