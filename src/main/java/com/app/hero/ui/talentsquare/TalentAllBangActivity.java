/*
 * Shows a list of talent rankings passed in by the caller, one name per row, and opens the entry
 * the user taps. start puts the list into an Intent extra, and onCreate reads it back under the
 * same key and gives it to TalentBangAdapter. onItemClick passes the chosen entry's id, type, name
 * and url to a LiveShareHelper that is created on first use.
 */
package com.app.hero.ui.talentsquare;

import model.GoogleBillingHelper;

import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;

import share.LiveShareHelper;

import java.util.ArrayList;

/**
 * 才艺界首页全部榜单页面
 */
public class TalentAllBangActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    /**
     * Set once in onCreate from the Intent extra. It stays null if the extra is absent, which the
     * adapter shows as zero rows and onItemClick ignores.
     */
    private ArrayList<GoogleBillingHelper> talentList = null;
    private LiveShareHelper shareHelper = null;

    /**
     * Creates the helper on the first item click and reuses it after that.
     */
    private LiveShareHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new LiveShareHelper();
        }
        return shareHelper;
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(ResourceTextHelper.getStringRes(R.string.talent_all_bang));

        // The top-left layout is made visible and closes the screen when tapped.
        View leftBtnLayout = findViewById(R.id.topLeftLayout);
        leftBtnLayout.setVisibility(View.VISIBLE);
        //返回
        leftBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The key here must match the one read in onCreate. The list is stored as a Serializable
     * extra, so its elements must also be Serializable when the Intent is delivered.
     */
    public static void start (ArrayList<GoogleBillingHelper> list, Activity activity) {
        Intent intent = new Intent(activity, TalentAllBangActivity.class);
        intent.putExtra("TALENT_SQUARE_HEAD_INFO", list);
        activity.startActivity(intent);
    }

    private void initListView() {
        CustomListView allListView = (CustomListView) findViewById(R.id.lv_all);
        allListView.setOnItemClickListener(this);
        // The adapter is given the same list object as talentList, so row positions match the
        // indices used in onItemClick.
        allListView.setAdapter(new TalentBangAdapter(talentList, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_all_bang_layout);
        // Unchecked cast of the extra stored by start.
        talentList = (ArrayList<GoogleBillingHelper>) getIntent().getSerializableExtra("TALENT_SQUARE_HEAD_INFO");
        initTitleBar();
        initListView();
    }

    public class TalentBangAdapter extends BaseAdapter {
        private ArrayList<GoogleBillingHelper> talents;
        private Activity activity;

        public TalentBangAdapter(ArrayList<GoogleBillingHelper> recommendUsers, Activity activity ) {
            this.talents = recommendUsers;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows instead of failing.
            return talents == null ? 0 : talents.size();
        }

        @Override
        public Object getItem(int position) {
            return talents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BangViewHolder holder = null;
            // Rows are inflated once and then reused; the holder kept in the tag avoids a
            // findViewById on every bind.
            if (convertView == null) {
                holder = new BangViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.talent_all_bang_listview_item_layout, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_bangName);
                convertView.setTag(holder);
            } else {
                holder = (BangViewHolder) convertView.getTag();
            }

            GoogleBillingHelper talentSquareItemInfo = talents.get(position);
            holder.nameView.setText(talentSquareItemInfo.getName());
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Calls made off the main thread are posted to the main thread, where
            // notifyDataSetChangedOnMain calls the BaseAdapter version directly.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.notifyDataSetChanged();
            } else {
                HeroApplication.postToMainThread(this::notifyDataSetChangedOnMain);
            }
        }

        private void notifyDataSetChangedOnMain() {
            super.notifyDataSetChanged();
        }

        private class BangViewHolder {

            TextView nameView;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks for a null or empty list before indexing with the clicked position.
        if (talentList != null && talentList.size() > 0) {
            GoogleBillingHelper talent = talentList.get(position);
            getShareHelper().open(this, talent.getId(), talent.getType(), talent.getName(), talent.getUrl());
        }
    }
}
