/*
 * Shows the users who took part in a chorus recording in a grid, and tapping a cell opens that
 * user's space page. launch packs a record id and two ChorusInfo entries into the intent. onCreate
 * reads them, builds the title bar and grid, then calls loadData. That method either shows the two
 * passed entries at once, when the second entry's chorus count is 2, or fetches the list on a
 * background thread. The worker posts one of three message codes to handler on the main looper,
 * which hides the progress layout and then refreshes the grid or shows an error text. chorusList
 * is shared by the adapter, the scroll listener and item clicks.
 */
package com.app.hero.ui.chorus;

import app.api.ChorusService;
import app.util.AppUtils;
import app.util.MessageHelper;
import exception.DataException;
import exception.NetworkException;
import chorus.ChorusInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;

import adapter.ChorusAdapter;

/**
 * 合唱参与用户界面
 */
public class ChorusPartakeActivity extends SwipeBackActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * Message codes the loader thread sends to handler; each one selects a branch in
     * handleMessage.
     */
    private final int LOAD_OK_WHAT = 1;
    private final int LOAD_NET_FAIL_WHAT = 2;
    private final int LOAD_FAIL_WHAT = 3;

    private GridView partakeGrid = null;
    private ArrayList<ChorusInfo> chorusList = null;
    private ChorusAdapter adapter = null;
    private TextView messageView = null;
    private TextView moreTextView = null;
    private String recordId = null;
    private ChorusInfo firstChorus = null;
    private ChorusInfo secondChorus = null;
    /**
     * Copied from the second entry's chorus count; a value of 2 lets loadData skip the server
     * call.
     */
    private int initialCount = 0;

    /**
     * 读取  intent extras
     */
    private void readIntentExtras() {
        recordId = getIntent().getStringExtra("INTENT_KEY_RECID");
        firstChorus = (ChorusInfo) getIntent().getSerializableExtra(
                "INTENT_KEY_CHORUSE_ONE");
        secondChorus = (ChorusInfo) getIntent().getSerializableExtra(
                "INTENT_KEY_CHORUSE_TWO");
        // Without a second entry initialCount stays 0, so loadData goes to the server.
        if (secondChorus != null) {
            initialCount = secondChorus.getChorusCount();
        }
        messageView = (TextView) this.findViewById(R.id.listMsgView);
        moreTextView = (TextView) this.findViewById(R.id.moreText);
        // The footer stays hidden until onScrollStateChanged finds a long list scrolled to its
        // end.
        moreTextView.setVisibility(View.GONE);
    }

    /**
     * 设置 grid view.
     */
    private void setupGridView() {
        partakeGrid = (GridView) this.findViewById(R.id.gvChorusPartake);
        partakeGrid.setOnItemClickListener(this);
        partakeGrid.setOnScrollListener(this);
    }

    private void setupTitleBar() {
        TextView titleView = (TextView) this.findViewById(R.id.titleTV);
        titleView.setText(AppUtils.getStringRes(R.string.chorus_partake_btn_str));

        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTopView();
            }
        });
    }

    private void closeTopView() {
        this.finish();
    }

    /**
     * Load data from server.
     */
    private void loadData() {
        // With exactly two participants, both are already in the intent and are placed at
        // positions 0 and 1 so grid clicks map to them; any other count, e.g. 5, takes the server
        // path below.
        if (initialCount == 2) {
            if (chorusList == null) {
                chorusList = new ArrayList<ChorusInfo>();
            }
            chorusList.add(0, firstChorus);
            chorusList.add(1, secondChorus);
            refreshGrid();
            return;
        }
        // 显示进度条
        this.showLoading();
        // 开启下载线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread; the list is assigned here but only shown once
                    // handler processes LOAD_OK_WHAT.
                    chorusList = ChorusService.getInstance().getChorusUserList(recordId);
                    // Checked after the blocking call so that no message is posted for an activity
                    // that is gone.
                    if (destroyed) {
                        // activity has been destroyed.
                        return;
                    }
                    // A null result is reported like a data error, not shown as an empty grid.
                    if (chorusList == null) {
                        handler.sendEmptyMessage(LOAD_FAIL_WHAT);
                        return;
                    }
                    // 下载完成，刷新界面
                    handler.sendEmptyMessage(LOAD_OK_WHAT);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOAD_NET_FAIL_WHAT);
                } catch (DataException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOAD_FAIL_WHAT);
                }
            }

        }).start();

    }

    /**
     * Bound to the main looper so the view changes triggered by loader messages run on the UI
     * thread; destroyed is checked again because a message can arrive after teardown.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case LOAD_OK_WHAT:
                    hideProgress();
                    refreshGrid();
                    break;
                case LOAD_NET_FAIL_WHAT:
                    hideProgress();
                    showMessage(getResources().getString(R.string.net_error));
                    break;
                case LOAD_FAIL_WHAT:
                    hideProgress();
                    // 提示未取得数据
                    showMessage(AppUtils.getStringRes(R.string.get_data_fail));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The adapter is created once around the current chorusList; later calls only notify it to
     * redraw the list it was built with.
     */
    private void refreshGrid() {
        partakeGrid.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new ChorusAdapter(chorusList, this, partakeGrid);
            partakeGrid.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开用户主页
     *
     * @param userId
     */
    private void openUserSpace(String userId) {
        // Null, empty or blank ids show a warning toast instead of opening a page.
        if (userId == null || userId.trim().length() <= 0) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_loading_succ));
            return;
        }
        UserSpaceInfoActivity.launch(this, userId);
    }

    /**
     * 显示Loading进度条
     */
    private void showLoading() {
        partakeGrid.setVisibility(View.GONE);
        LinearLayout progressLayout = (LinearLayout) this.findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏Loading进度条
     */
    private void hideProgress() {
        LinearLayout progressLayout = (LinearLayout) this.findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * 显示错误信息
     *
     * @param errorMsg
     */
    private void showMessage(String errorMsg) {
        // The grid is hidden so that the message text takes its place.
        partakeGrid.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(errorMsg);
    }

    /**
     * 进入合唱参与用户界面
     *
     * @param activity
     * @param recordId   合唱唱歌歌id
     * @param chorusOne
     * @param chorusTwo
     */
    static public void launch(Activity activity, String recordId, ChorusInfo chorusOne,
                              ChorusInfo chorusTwo) {
        // The extra keys must match those read in readIntentExtras; each ChorusInfo travels as a
        // Serializable extra.
        Intent intent = new Intent(activity, ChorusPartakeActivity.class);
        intent.putExtra("INTENT_KEY_RECID", recordId);
        intent.putExtra("INTENT_KEY_CHORUSE_ONE", chorusOne);
        intent.putExtra("INTENT_KEY_CHORUSE_TWO", chorusTwo);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedIns) {
        super.onCreate(savedIns);
        // The layout must be set before readIntentExtras looks up views, and setupGridView must
        // run before loadData because both of its branches use partakeGrid.
        setContentView(R.layout.chorus_details_partake_layout);
        readIntentExtras();
        setupTitleBar();
        setupGridView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解除分离图片状态 释放内存资源
        View content = this.findViewById(R.id.rootLayout);
        // Unbinds the root layout's views through AppUtils to release image memory once the
        // activity goes away.
        AppUtils.unbindLayout(content);
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        // The footer appears only when more than 25 participants are loaded and the last grid item
        // is visible as the scroll state changes; e.g. 30 entries scrolled to the bottom shows the
        // count text with 30, while 20 entries keeps it hidden.
        if (chorusList != null && chorusList.size() > 25
                && arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
            moreTextView.setText(AppUtils.getStringRes(R.string.count) + chorusList.size()
                    + AppUtils.getStringRes(R.string.partake_num_info));
            moreTextView.setVisibility(View.VISIBLE);
            return;
        }
        moreTextView.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clickView, int position, long ids) {
        // The grid position indexes chorusList directly, since the adapter is built on that same
        // list.
        ChorusInfo chorus = chorusList.get(position);
        openUserSpace(chorus.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
