/*
 * Fills a ListView with ranked song rows in one of two layouts picked by the viewType fixed at
 * construction: 0 for the square selection row and 1 for the pet ranking row. Each create method
 * inflates its layout only when no recycled view is given, stores the child views in a
 * RankItemHolder tag, and then binds the SongInfo at that position. Tapping a row's cover passes
 * the song's user id to the OnUserSelectedListener. The list can be replaced with setItems, and
 * notifyDataSetChanged may be called from any thread.
 */
package app.ui.adapter;

import app.util.DataCache;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.ArrayList;

import bean.SongInfo;
import image.ImageLoader2;

public class TalentRankAdapter2 extends BaseAdapter {
    private ArrayList<SongInfo> items;
    private Activity activity;
    /**
     * Chooses the row layout; getView checks it on each call, but it never changes after
     * construction.
     */
    private int viewType;
    /**
     * May be null; cover clicks are then ignored.
     */
    private OnUserSelectedListener listener;
    public TalentRankAdapter2(Activity a, ArrayList<SongInfo> items, int viewType, OnUserSelectedListener listener){
        activity = a;
        this.items = items;
        this.viewType = viewType;
        this.listener = listener;
    }

    private View createSquareView(int position, View view) {
        RankItemHolder holder;
        if(view == null) {
            holder = new RankItemHolder();
            // Because viewType never changes, a recycled view always carries this layout and its
            // holder already has the square fields set.
            view = LayoutInflater.from(activity).inflate(R.layout.talent_square_selection_item_layout, null);
            holder.squareCover = (MyCircleImageView) view.findViewById(R.id.recordImg);
            holder.squareNameText = (TextView) view.findViewById(R.id.recordNameTv);
            holder.squareSongText = (TextView) view.findViewById(R.id.tv_songName);
            holder.squareLikeText = (TextView) view.findViewById(R.id.tv_zan);
            holder.squareFavorText = (TextView) view.findViewById(R.id.tv_favor);
            holder.squarePlayNumText = (TextView) view.findViewById(R.id.tv_playnum);
            holder.squareCommentText = (TextView) view.findViewById(R.id.tv_comment);
            holder.squareMadAdLayout = (FrameLayout) view.findViewById(R.id.madAdLayout);
            holder.squareMobAdLayout = (FrameLayout) view.findViewById(R.id.mobAdLayout);
            holder.squareRemoveAdLayout = (FrameLayout) view.findViewById(R.id.removeAdBtnLayout);
            holder.squareAdLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);

            view.setTag(holder);
        }else{
            holder = (RankItemHolder)view.getTag();
        }
        bindSquareItem(holder, position);
        return view;
    }

    private View createPetRankView(int position, View view) {
        RankItemHolder holder;
        if(view == null){
            holder = new RankItemHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.talent_square_home_pet_rank_item_layout, null);
            holder.rankCover = (MyCircleImageView) view.findViewById(R.id.recordImg);
            holder.rankNumText = (TextView) view.findViewById(R.id.tv_rankNum);
            holder.rankSingerText = (TextView) view.findViewById(R.id.tv_singerName);
            holder.rankSongText = (TextView) view.findViewById(R.id.tv_songName);
            holder.rankPlayText = (TextView) view.findViewById(R.id.playTv);
            holder.rankSupportText = (TextView) view.findViewById(R.id.supportTv);
            holder.rankPetCountText = (TextView) view.findViewById(R.id.songPetCoutTv);
            holder.rankShareTimeText = (TextView) view.findViewById(R.id.shareTimeTv);
            holder.rankMadAdLayout = (FrameLayout) view.findViewById(R.id.madAdLayout);
            holder.rankMobAdLayout = (FrameLayout) view.findViewById(R.id.mobAdLayout);
            holder.rankRemoveAdLayout = (FrameLayout) view.findViewById(R.id.removeAdBtnLayout);
            holder.rankAdLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
            view.setTag(holder);
        }else{
            holder = (RankItemHolder)view.getTag();
        }

        bindPetRankItem(holder, position);
        return view;
    }

    private void bindSquareItem(RankItemHolder holder, int position){
        final SongInfo item = items.get(position);
        // Null entries skip binding, so the row keeps whatever it showed before.
        if(item != null){
            String coverPath = DataCache.instance.getImagePathByUrl(item.getImageUrl());
            int defaultId = R.drawable.user_default_icon;
            ImageLoader2.displayImage(holder.squareCover, item.getImageUrl(), coverPath, defaultId);
            // The handler captures this item, so after recycling the click reports the user of the
            // row's current song.
            holder.squareCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onUserSelected(item.getUserId());
                    }
                }
            });
            //strokeColor
            if(position == 0){
                // The first row gets a different cover stroke color from all the others.
                holder.squareCover.setStrokeColor(0xfffdf3da);
            }else{
                holder.squareCover.setStrokeColor(0xffd7d7d7);
            }

            //名字，点赞，简介，图片
            holder.squareNameText.setText(item.getSingerName());
            holder.squareSongText.setText(item.getSongName());
            holder.squareLikeText.setText(""+item.getLikeCount());
            holder.squareFavorText.setText(""+item.getFavorCount());
            holder.squarePlayNumText.setText(""+item.getPlayCount());
            holder.squareCommentText.setText(""+item.getCommentCount());

            // The ad area is hidden on every bind, so no row shows it.
            holder.squareAdLayout.setVisibility(View.GONE);

        }
    }

    private void bindPetRankItem(RankItemHolder holder, int position){
        final SongInfo item = items.get(position);
        if(item != null) {

            String coverPath = DataCache.instance.getImagePathByUrl(item.getImageUrl());
            int defaultId = R.drawable.user_default_icon;

            // The local cache path is looked up from the image URL and passed to the loader with
            // the URL and the user placeholder.
            ImageLoader2.displayImage(holder.rankCover, item.getImageUrl(), coverPath, defaultId);
            holder.rankCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onUserSelected(item.getUserId());
                    }
                }
            });

            //strokeColor
            if(position == 0){
                holder.rankCover.setStrokeColor(0xfffdf3da);
            }else{
                holder.rankCover.setStrokeColor(0xffd7d7d7);
            }

            // Both branches set visibility because views are recycled; without the VISIBLE branch
            // a reused row that once had rank 0 would keep its number hidden.
            if(item.getRank() == 0){
                holder.rankNumText.setVisibility(View.GONE);
            }else{
                holder.rankNumText.setVisibility(View.VISIBLE);
            }
            //数字，名字，点赞，简介，图片
            holder.rankNumText.setText(""+item.getRank());
            holder.rankSingerText.setText(item.getSingerName());
            holder.rankSongText.setText(item.getSongName());
            holder.rankPlayText.setText(""+item.getPlayCount());
            // The support count field shows the song's like count.
            holder.rankSupportText.setText(""+item.getLikeCount());
            holder.rankPetCountText.setText(""+item.getPetCount());
            holder.rankShareTimeText.setText(String.valueOf(item.getShareTime()));

            holder.rankAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (items != null?items.size():0) ;
    }

    @Override
    public Object getItem(int position) {
        // Not null-checked; only called for positions below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any viewType other than 0 and 1 returns convertView unchanged, which is null when the
        // list offers no recycled view.
        if(viewType == 0){
            convertView = createSquareView(position, convertView);
        }else if(viewType == 1){
            convertView = createPetRankView(position, convertView);
        }
        return convertView;
    }

    public void setItems(ArrayList<SongInfo> items) {
        // Only replaces the reference; call notifyDataSetChanged afterward so the list re-reads
        // it.
        this.items = items;
    }

    /**
     * One holder type serves both layouts: the square fields are filled only for viewType 0 and
     * the rank fields only for viewType 1.
     */
    private class  RankItemHolder{
        TextView squareNameText;
        TextView squareSongText;
        TextView squareLikeText;
        TextView squareFavorText;
        TextView squarePlayNumText;
        TextView squareCommentText;
        MyCircleImageView squareCover;

        TextView rankNumText;
        MyCircleImageView rankCover;
        TextView rankSingerText;
        TextView rankSongText;
        TextView rankPlayText;
        TextView rankSupportText;
        TextView rankPetCountText;
        TextView rankShareTimeText;
        FrameLayout squareMadAdLayout;
        FrameLayout squareMobAdLayout;
        FrameLayout squareRemoveAdLayout;
        FrameLayout rankMadAdLayout;
        FrameLayout rankMobAdLayout;
        FrameLayout rankRemoveAdLayout;
        RelativeLayout squareAdLayout = null;
        RelativeLayout rankAdLayout = null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the refresh is posted to the main thread instead of touching the
        // ListView from a background thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
        }
    }

    /**
     * Calls the base method directly so the posted task skips the thread check.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }
}
