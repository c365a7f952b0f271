/*
 * Shows FanUser entries in a ListView. Each row has an avatar, a display name whose width is
 * capped by the screen width, a line with level and member count, and an optional room-number
 * line. getView recycles rows through a holder kept in the view's tag and rebinds every field on
 * each call. The list comes from setFans and is shown after notifyDataSetChanged, which runs the
 * refresh on the main thread.
 */
package app.family.ui;

import app.hero.model.FanUser;
import app.util.AppUtilsKt;
import app.util.DataCache;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import display.DisplayUtils;

public class FansAdapter extends BaseAdapter
{
    private List<FanUser> fans = null;
    private Context context;
    private ListView listView;
    
    public FansAdapter(Context context, ListView listView)
    {
        this.context = context;
        this.listView = listView;
    }
    
    private void loadIcon(int position, ImageView iconView, String url, int dfId)
    {
        // DataCache builds the local cover path from the default drawable id and the URL.
        // showCover receives both, plus the id as placeholder.
        String imagePath = DataCache.Companion.getCoverPath(dfId, url);
        ImageLoader2.instance.showCover(iconView, url, imagePath, dfId);
        
    }
    
    @Override
    public int getCount()
    {
        return (fans == null) ? 0 : fans.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        if (fans == null)
        {
            return null;
        }
        
        return fans.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // These locals are filled only when a row is inflated, and then copied into the holder;
        // recycled rows read the holder instead.
        RelativeLayout layout;
        ImageView iconView;
        TextView titleView;
        TextView singerView;
        TextView moreView;
        
        final FanViewHolder holder;
        if (convertView != null)
        {
            holder = (FanViewHolder)convertView.getTag();
        }
        else
        {
            holder = new FanViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.me_fans_item, null);
            layout = (RelativeLayout)convertView.findViewById(R.id.fansId_layout);
            iconView = (ImageView)convertView.findViewById(R.id.songIcon);
            titleView = (TextView)convertView.findViewById(R.id.title);
            singerView = (TextView)convertView.findViewById(R.id.singer);
            moreView = (TextView)convertView.findViewById(R.id.family_more_id);
            holder.layout = layout;
            holder.iconView = iconView;
            holder.titleView = titleView;
            holder.singerView = singerView;
            holder.moreView = moreView;
            convertView.setTag(holder);
        }
        
        final FanUser user = fans.get(position);
        loadIcon(position, holder.iconView, user.getAvatarUrl(), R.drawable.user_default_icon);
        // The row's fansId_layout is hidden on every bind.
        holder.layout.setVisibility(View.GONE);
        holder.titleView.setText(user.getDisplayName());
        // The cast requires the adapter's Context to be an Activity. Example: a 1080 px wide
        // screen at density 3 turns 140 dp into 420 px, so names are capped at 660 px.
        int sw = DisplayUtils.getScreenWidth((Activity)context);
        holder.titleView.setMaxWidth(sw - DisplayUtils.dipToPx(context, 140.0F));
        
        // For level "7" and 25 members this gives "Lv.7   25人", with three spaces between the two
        // parts.
        holder.singerView.setText("Lv." + user.getLevel() + "   " + user.getMemberCount() + "人");
        
        // The room line appears only when AppUtilsKt.isNotEmptyValue accepts roomNumber. Otherwise
        // it is set to GONE, so a recycled row never keeps an earlier fan's room.
        if (AppUtilsKt.isNotEmptyValue(user.roomNumber))
        {
            holder.moreView.setVisibility(View.VISIBLE);
            holder.moreView.setText(AppUtilsKt.concatToString("房间号 ", user.roomNumber));
        }
        else
        {
            holder.moreView.setVisibility(View.GONE);
        }
        
        return convertView;
        
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.notifyDataSetChanged();
        }
        else
        {
            // 如果当前线程不是MainThread的线程，就需要把刷新界面的内容放到主线程中去执行，以免界面出错
            HeroApplication.postToMainThread(() -> {
            
                superNotifyDataSetChanged();
            });
        }
    }
    
    private void superNotifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
    
    /**
     * Stores the list by reference without refreshing the view; call notifyDataSetChanged
     * afterwards.
     */
    public void setFans(List<FanUser> fans)
    {
        this.fans = fans;
    }
    
    public void onRefresh()
    {
    
    }
    
    public void onItemClick(int position)
    {
    
    }
    
    public class FanViewHolder
    {
        ImageView iconView;
        TextView titleView;
        TextView singerView;
        TextView moreView;
        RelativeLayout layout;
        
    }
}
