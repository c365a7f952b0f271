/*
 * Recycler adapter that shows BlacklistRecord entries as rows, with an optional footer after them.
 * getItemViewType picks 0 for a header, 1 for a record and 2 for the footer. onCreateViewHolder
 * inflates or reuses the matching view, and onBindViewHolder fills record rows only. headerCount
 * is only ever 0 in this class, so adapter positions map straight to record indexes. Tapping a
 * row's release button hands the record's action code to OnItemClickListener, and setItems and
 * setFooterView do not notify the RecyclerView.
 */
package app.family.ui;

import app.util.DataCache;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import image.ImageLoader2;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.hero.model.BlacklistRecord;

public class FamilyRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Record row holder: avatar, name, a release button and an optional extra-info line.
     */
    private class FamilyHeadViewHolder extends RecyclerView.ViewHolder
    {

        ImageView headImage;
        TextView nameText;
        ImageView releaseButton;
        TextView addInfoText;

        public FamilyHeadViewHolder(View itemView)
        {
            super(itemView);
            headImage = (ImageView)itemView.findViewById(R.id.headView);
            nameText = (TextView)itemView.findViewById(R.id.nameTv);
            releaseButton = (ImageView)itemView.findViewById(R.id.releaseBtn);
            addInfoText = (TextView)itemView.findViewById(R.id.add_info_tv);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder
    {

        public FooterViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder
    {

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Receives the action code of the record whose release button was tapped.
     */
    public static interface OnItemClickListener
    {

        public abstract void onItemClick(int i);
    }


    private int headerCount;
    private int footerCount;
    private Context context;
    private OnItemClickListener listener;
    private View headerView;
    private View footerView;

    private ArrayList<BlacklistRecord> records;

    public FamilyRecyclerAdapter(Context context, OnItemClickListener listener)
    {
        headerCount = 0;
        footerCount = 0;
        headerView = null;
        footerView = null;
        records = null;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sends the record's action code to the listener, not its position.
     */
    private void dispatchItemClick(BlacklistRecord record, View v)
    {
        if (listener != null)
            listener.onItemClick(record.getAction());
    }

    /**
     * Callers pass the record's operator id as the URL; a local cache path is looked up for it,
     * and user_default_icon shows until the image loads.
     */
    private void loadHeadImage(ImageView targetView, String url, int size)
    {
        String imagePath = DataCache.ImageUrlBuilder.getImagePathByUrl(url);
        ImageLoader2.instance.loadImageWithPlaceholder(targetView, url, imagePath, R.drawable.user_default_icon);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Header rows take no data, and footer holders match neither check, so they are left as
        // created.
        if(holder instanceof HeaderViewHolder)
            return;
        if(holder instanceof FamilyHeadViewHolder)
        {
            FamilyHeadViewHolder h = (FamilyHeadViewHolder)holder;
            // Positions with no record are skipped.
            if(records != null && records.size() > position)
            {
                final BlacklistRecord record = records.get(position);
                // Records with action 0 are not bound; the holder is cleared instead.
                if(record != null && record.getAction() != 0)
                {
                    h.releaseButton.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v)
                        {
                            dispatchItemClick(record, v);
                        }
                    });
                    h.nameText.setText(record.getOperatorName());
                    SpannableString info = record.buildDescription();
                    if(info != null)
                    {
                        h.addInfoText.setText(info);
                        h.addInfoText.setVisibility(0);
                    } else
                    {
                        h.addInfoText.setVisibility(8);
                    }
                    loadHeadImage(h.headImage, record.getOperatorId(), position);
                } else
                {
                    // Recycled holders are reset so a cleared row keeps no old name, click handler
                    // or avatar.
                    h.releaseButton.setOnClickListener(null);
                    h.nameText.setText(null);
                    h.addInfoText.setVisibility(8);
                    h.headImage.setImageResource(R.drawable.user_default_icon);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Type 0 uses headerView when it is non-null; otherwise it inflates head_for_recyclerview.
        if(viewType == 0)
            if(headerView != null)
                return new HeaderViewHolder(headerView);
            else
                return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.head_for_recyclerview, parent, false));
        if(viewType == 1)
        {
            View item = LayoutInflater.from(context).inflate(R.layout.family_back_adapter_layout, parent, false);
            FamilyHeadViewHolder holder = new FamilyHeadViewHolder(item);
            return holder;
        }
        // Any type other than 0 or 1 gets the footer: the stored footer view when set, otherwise
        // footer_more_view.
        if(footerView != null)
            return new FooterViewHolder(footerView);
        else
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.footer_more_view, parent, false));
    }

    /**
     * A null view is ignored and leaves any earlier footer in place.
     */
    public void setFooterView(View view)
    {
        if(view != null)
        {
            footerView = view;
            footerCount = 1;
        }
    }

    public int recordCount()
    {
        if(records != null)
            return records.size();
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        int recordCount = recordCount();
        // For example, with 5 records and a footer the count is 6: positions 0 to 4 are type 1 and
        // position 5 is type 2.
        if(headerCount != 0 && position == 0)
            return 0;
        if(footerCount != 0 && position == headerCount + recordCount)
            return 2;
        else
            return 1;
    }


    public void setItems(ArrayList<BlacklistRecord> items)
    {
        records = items;
    }

    @Override
    public int getItemCount()
    {
        return recordCount() + headerCount + footerCount;
    }
}
