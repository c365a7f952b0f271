/*
 * Lists family members in a StickyListHeadersListView, with one header for each rank. getHeaderId
 * returns each member's rank, so neighbouring members with the same rank share one header, whose
 * title getRoleTip chooses. For this reason the list has to be ordered by rank to keep each group
 * together. getView inflates or recycles a row, and bindMember fills it, hides the divider after
 * the last member of a rank and passes taps to the OnItemClickListener. setMembers replaces the
 * list, and notifyDataSetChanged redraws it on the main thread.
 */
package app.family.ui;

import app.hero.model.FamilyMember;
import app.util.AppUtils;
import app.util.DataCache;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FamilyMemberAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
    private List<FamilyMember> members = null;
    /**
     * Both holder fields are shared slots that every getView or getHeaderView call overwrites.
     */
    private MemberViewHolder memberHolder = null;
    private HeaderViewHolder headerHolder = null;
    private Context context;
    private StickyListHeadersListView listView;
    private OnItemClickListener listener;
    
    public FamilyMemberAdapter(Context context, StickyListHeadersListView lv, OnItemClickListener listener)
    {
        this.context = context;
        listView = lv;
        this.listener = listener;
    }
    
    /**
     * Rank 1 gives the creator tip and rank 2 the manager tip. Every other value, including 0 and
     * negative numbers, gives the member tip.
     */
    private String getRoleTip(int rol)
    {
        if (rol == 1)
        {
            return AppUtils.getStringRes(R.string.family_creater_tip);
        }
        else if (rol == 2)
        {
            return AppUtils.getStringRes(R.string.family_manager_tip2);
        }
        else
        {
            return AppUtils.getStringRes(R.string.family_member_tip);
        }
    }
    
    private void onMemberClick(int position, View v)
    {
        if (listener != null)
        {
            listener.onItemClick(position);
        }
    }
    
    private void loadIcon(ImageView iconView, String url, int columnIndex)
    {
        // The cached path is looked up from the URL, and the loader receives both, with
        // user_default_icon as the fallback.
        String imagePath = DataCache.Companion.getImagePathByUrl(url);
        ImageLoader2.instance.showImage(iconView, imagePath, url, R.drawable.user_default_icon);
        
    }
    
    private void bindMember(int position, MemberViewHolder holder)
    {
        FamilyMember user = members.get(position);
        loadIcon(holder.iconView, user.getAvatarUrl(), position);
        holder.nameView.setText(user.getDisplayName());
        // Built as "Lv." plus description, a space and title. For example, description "5" and
        // title "Elder" give "Lv.5 Elder".
        holder.levelView.setText("Lv." + user.getDescription() + " " + user.getTitle());
        // A contribution of zero or less hides the whole description block. Only a positive value
        // shows the contribution tip followed by the number; for example, 120 shows the tip and
        // then 120.
        if (user.getContribution() <= 0)
        {
            holder.descLayout.setVisibility(View.GONE);
        }
        else
        {
            holder.descLayout.setVisibility(View.VISIBLE);
            holder.descView.setText(AppUtils.getStringRes(R.string.family_contribute_tip) + user.getContribution());
        }
        
        // The divider is hidden when the next member has a different rank, which is where the next
        // sticky header starts. With ranks [1, 2, 2], row 0 hides it because 1 differs from 2, row
        // 1 shows it because 2 equals 2, and row 2, the last row, always shows it.
        if (position < members.size() - 1)
        {
            if (user.getRank() != members.get(position + 1).getRank())
            {
                holder.lineView.setVisibility(View.GONE);
            }
            else
            {
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        
        // Each bind creates a new lambda that captures the current position, so recycled rows
        // report the right index. onMemberClick drops the tap when no listener was given.
        holder.layout.setOnClickListener((View v) -> {
        
            onMemberClick(position, v);
        });
    }
    
    /**
     * The rank serves as the header id, so the list starts a new header wherever the rank changes
     * between neighbouring rows.
     */
    @Override
    public long getHeaderId(int position)
    {
        
        return members.get(position).getRank();
    }
    
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            headerHolder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context)
                .inflate(R.layout.family_member_title_item_layout, null);
            headerHolder.titleView = (TextView)convertView.findViewById(R.id.titleView);
            convertView.setTag(headerHolder);
        }
        else
        {
            headerHolder = (HeaderViewHolder)convertView.getTag();
        }
        // Every member of a group gives the same title, because they all share the rank that is
        // the header id.
        headerHolder.titleView.setText(getRoleTip(members.get(position).getRank()));
        return convertView;
    }
    
    @Override
    public int getCount()
    {
        return (members == null) ? 0 : members.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        if (members == null)
        {
            return null;
        }
        
        return members.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            memberHolder = new MemberViewHolder();
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.family_mem_item2_layout, null);
            memberHolder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
            memberHolder.iconView = (ImageView)convertView.findViewById(R.id.familyIconView);
            memberHolder.nameView = (TextView)convertView.findViewById(R.id.userNameView);
            memberHolder.levelView = (TextView)convertView.findViewById(R.id.levView);
            memberHolder.descView = (TextView)convertView.findViewById(R.id.decriptionView);
            memberHolder.lineView = convertView.findViewById(R.id.lineView);
            memberHolder.descLayout = (LinearLayout)convertView.findViewById(R.id.decriptionLayout);
            convertView.setTag(memberHolder);
        }
        else
        {
            memberHolder = (MemberViewHolder)convertView.getTag();
        }
        
        bindMember(position, memberHolder);
        return convertView;
    }
    
    public void setMembers(List<FamilyMember> members)
    {
        this.members = members;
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
            HeroApplication.postToMainThread(() -> {
            
                superNotifyDataSetChanged();
            });
        }
    }
    
    private void superNotifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
    
    public class MemberViewHolder
    {
        RelativeLayout layout;
        ImageView iconView;
        TextView nameView;
        TextView levelView;
        TextView descView;
        View lineView;
        LinearLayout descLayout = null;
    }
    
    public class HeaderViewHolder
    {
        TextView titleView;
    }
}
