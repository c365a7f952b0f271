/*
 * Loads public message options in the background and shows them in a list, or shows a failure
 * toast. loadData makes the progress view visible, and loadSysMsgs fetches the options into a
 * Message. onLoadFinished passes that Message to showMessages, which binds the list or reports the
 * error and then hides the progress view.
 */
package com.app.hero.ui.live;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;

import adapter.SongStore;
import app.async.WeakAsyncTask;
import app.live.PublicMsgSettings;
import app.util.MessageHelper;

import java.util.ArrayList;

/**
 * 系统消息设置
 */
public class LiveSysMsgSetActivity extends SwipeBackActivity {

    /**
     * Created with the activity; used only by the background load.
     */
    private PublicMsgSettings sysMsgService = new PublicMsgSettings();

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.live_sys_msg_set);
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs off the UI thread. On any exception, obj holds the exception message instead of data,
     * so showMessages tells the cases apart by type. A null message leaves obj null, which leads
     * to the generic toast.
     */
    private static Message loadSysMsgs(LiveSysMsgSetActivity it) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            msg.obj = it.sysMsgService.loadMessageOptions();
        } catch (Exception e) {
            msg.obj = e.getMessage();
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Dropped once the activity is finishing or destroyed, so no views are touched after that.
     */
    private static void onLoadFinished(LiveSysMsgSetActivity it, Message message) {
        if (it.isFinishing() || it.destroyed) return;
        it.showMessages(message);
    }

    private void loadData() {
        ((LinearLayout) findViewById(R.id.progress)).setVisibility(View.VISIBLE);
        WeakAsyncTask.Builder<LiveSysMsgSetActivity, Message> task = WeakAsyncTask.Companion.runAsync(this);
        task.withAsyncExec(LiveSysMsgSetActivity::loadSysMsgs)
                .withCallback(LiveSysMsgSetActivity::onLoadFinished)
                .start();
    }

    /**
     * Handles three shapes of obj: null gives the generic failure text, an ArrayList is bound to a
     * new SongStore adapter, and a String is shown as the error. Any other type shows nothing, but
     * the progress view is hidden in every case.
     */
    private void showMessages(Message message) {
        String errText = "获取信息失败";
        if (message == null || message.obj == null) {
            MessageHelper.showFailToast(errText);
        } else {
            Object msgs = message.obj;
            if (msgs instanceof ArrayList) {
                SongStore adapter = new SongStore(this);
                adapter.setData((ArrayList) message.obj);
                CustomListView listView = (CustomListView) findViewById(R.id.scrollView);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (msgs instanceof java.lang.String) {
                MessageHelper.showFailToast((String) msgs);
            }
        }
        ((LinearLayout) findViewById(R.id.progress)).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sys_msg_set);
        initTitleBar();
        loadData();
    }
}
