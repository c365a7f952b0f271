/*
 * Fills a ListView with pet ranking rows in one of two layouts chosen once by the viewType passed
 * to the constructor: 4 gives the user ranking row and any other value gives the song ranking row.
 * Each create method inflates its layout only when no recycled view is offered, caches the child
 * views in a shared PetRankHolder tag, then hands the holder to the matching bind method, which
 * reads the item at that position. Avatars and song icons go through loadAvatar and loadSongIcon,
 * which pick a local cache path and placeholder before calling the image loader. The list can be
 * swapped with setPets, and notifyDataSetChanged may be called from any thread.
 */
package app.ui.adapter;

import app.util.DataCache;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.List;

import image.ImageLoader2;
import app.chorus.download.CarListListener;
import model.PetRankItem;

public class PetRankAdapter extends BaseAdapter {
    private List<PetRankItem> pets;
    private Context context;
    private ListView listView;
    /**
     * Receives avatar clicks from song ranking rows; may be null, and then no click handler is
     * attached.
     */
    private CarListListener listener;
    /**
     * Fixed for the adapter's lifetime, so every recycled view already has the layout getView
     * needs.
     */
    private int viewType;
    public PetRankAdapter(List<PetRankItem> pets, Context context, ListView lv, CarListListener _listener, int _viewType){
        this.pets = pets;
        this.context = context;
        this.listView = lv;
        listener = _listener;
        viewType = _viewType;
    }

    private View createBangView(int position, View view){
        final int position_ = position;
        PetRankHolder holder;
        if(view == null){
            holder = new PetRankHolder();
            view = LayoutInflater.from(context).inflate(R.layout.talent_square_pet_rank_bang_item, null);
            holder.cover = (MyCircleImageView) view.findViewById(R.id.recordImg);
            holder.nameText = (TextView) view.findViewById(R.id.recordNameTv);
            holder.rankText = (TextView) view.findViewById(R.id.tv_rankNum);
            holder.curBangText = (TextView) view.findViewById(R.id.tv_curBangPetNum);
            holder.songNameText = (TextView) view.findViewById(R.id.tv_songName);
            holder.petView = (ImageView) view.findViewById(R.id.petView);
            holder.playText = (TextView) view.findViewById(R.id.playTv);
            holder.supportText = (TextView) view.findViewById(R.id.supportTv);
            holder.petCountText = (TextView) view.findViewById(R.id.songPetCoutTv );
            holder.shareTimeText = (TextView) view.findViewById(R.id.shareTimeTv);
            view.setTag(holder);
        }else{
            holder = (PetRankHolder)view.getTag();
        }
        bindBangItem(position_, holder);
        return view;
    }

    private View createUserBangView(int position, View view){
        final int position_ = position;
        PetRankHolder holder;
        if(view == null){
            holder = new PetRankHolder();
            // The user ranking layout fills only the cover, name, gender, rank, level and pet
            // count fields; the holder's other views stay null and must not be touched in
            // bindUserBangItem.
            view = LayoutInflater.from(context).inflate(R.layout.talent_square_pet_rank_userbang_item, null);
            holder.cover = (MyCircleImageView) view.findViewById(R.id.recordImg);
            holder.nameText = (TextView) view.findViewById(R.id.recordNameTv);
            holder.genderIcon = (ImageView)view.findViewById(R.id.iv_gender);
            holder.rankText = (TextView) view.findViewById(R.id.tv_rankNum);
            holder.levelText = (TextView)view.findViewById(R.id.tv_level);
            holder.petCountText = (TextView) view.findViewById(R.id.songPetCoutTv );

            view.setTag(holder);
        }else{
            holder = (PetRankHolder)view.getTag();
        }
        bindUserBangItem(position_, holder);
        return view;
    }

    private void loadSongIcon(int position, ImageView petView, String url){
        int defaultId = R.drawable.song_default_icon;
        // The cache path lookup takes the placeholder id along with the URL; the loader then gets
        // the path and the URL.
        String iconUrl = DataCache.instance.getCoverPath(defaultId, url);
        ImageLoader2.displayIcon(petView, url, iconUrl);

    }

    private void bindBangItem(final int position, final PetRankHolder holder){
        PetRankItem pet = pets.get(position);
        holder.rankText.setText(""+pet.getRank());
        final String url = pet.getImageUrl();
        final String userPath = pet.getUserPath();
        // userPath only decides which cache lookup and placeholder loadAvatar uses; the image
        // itself is always loaded from the item's image URL.
        loadAvatar(position, holder.cover, url, userPath);
        if(listener != null) {
            // The handler reports the position captured when the row was bound, and rebinding
            // replaces it, so a recycled row reports its newest position.
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAvatarClick(position);
                    }
                }
            });
        }
        holder.nameText.setText(pet.getName());
        holder.curBangText.setText(""+pet.getCurBangPetNum());
        holder.songNameText.setText(pet.getSongName());

        loadSongIcon(position,holder.petView, pet.getSongImageUrl());

        holder.playText.setText(Integer.toString(pet.getPlayCount()));
        holder.supportText.setText(Integer.toString(pet.getSupportCount()));
        holder.petCountText.setText(Integer.toString(pet.getPetCount()));
        holder.shareTimeText.setText(pet.getShareTime());
    }

    private void loadAvatar(int position, ImageView cover, String url, String avatarUrl){
        // A non-blank userPath means the row shows a user: the path comes from the image cache and
        // the user placeholder is used. Null or blank falls back to the song cover path and song
        // placeholder; for example "  " trims to empty and takes the song branch.
        if(avatarUrl != null && avatarUrl.trim().length() > 0){
            String coverPath = DataCache.instance.getImagePathByUrl(url);
            int defaultId = R.drawable.user_default_icon;
            ImageLoader2.displayImage(cover, url, coverPath, defaultId);
        }else{
            int defaultId = R.drawable.song_default_icon;
            String coverPath = DataCache.instance.getCoverPath(defaultId, url);
            ImageLoader2.displayImage(cover, url, coverPath, defaultId);
        }
    }

    private void bindUserBangItem(final int position, PetRankHolder holder){
        PetRankItem pet = pets.get(position);
        holder.rankText.setText(Integer.toString(pet.getRank()));
        final String url = pet.getImageUrl();
        final String userPath = pet.getUserPath();
        loadAvatar(position, holder.cover, url, userPath);
        holder.nameText.setText(pet.getName());
        // In this layout the pet count field shows the item's current ranking pet number, not its
        // total pet count.
        holder.petCountText.setText(""+pet.getCurBangPetNum());
        holder.levelText.setText(""+pet.getLevel());
        // Gender 1 selects the pet_sex_g drawable; every other value, including 0, selects
        // pet_sex_boy.
        if(pet.getGender() ==1){
            holder.genderIcon.setBackgroundResource(R.drawable.pet_sex_g);
        }else{
            holder.genderIcon.setBackgroundResource(R.drawable.pet_sex_boy);
        }
    }

    @Override
    public int getCount() {
        if(pets != null){
            return pets.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // With no list, the position itself is returned boxed as the item.
        if(pets != null){
            return pets.get(position);
        }else{
            return position;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(viewType == 4){
            return createUserBangView(position, convertView);
        }else{
            return createBangView(position, convertView);
        }
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged afterward so the ListView reads the
     * new count and rows.
     */
    public void setPets(List<PetRankItem> pets) {
        this.pets = pets;
    }

    /**
     * Shared by both layouts; each create method fills only the fields its own layout contains.
     */
    public class PetRankHolder{
        MyCircleImageView cover;
        TextView nameText;
        TextView rankText;
        TextView curBangText;
        TextView songNameText;
        ImageView petView;
        TextView playText;
        TextView supportText;
        TextView petCountText;
        TextView shareTimeText;
        ImageView genderIcon;
        TextView levelText;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the refresh is posted to the main thread, so the ListView is only
        // told about changes there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
        }
    }

    /**
     * Calls the base method directly so the posted task does not loop back through the thread
     * check.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }
}
