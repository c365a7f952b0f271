/*
 * Lists the current user's stored purchase orders and lets the user ask the server to re-check one
 * of them. On creation a background task reads the orders from OrderStore into records, and the
 * callback shows them through SongRecordAdapter or shows an empty message. A recheck tap from the
 * adapter stores the position in selectIndex and runs checkRecordAgain off the UI thread.
 * handleCheckResult then shows a dialog and, on success, marks that order checked in memory,
 * refreshes the list and writes the order back to the store. A recheck reads records, so it relies
 * on the load task having filled that list.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.LiveApiClient;
import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import storage.OrderStore;
import app.dialog.ConfirmDialog;
import exception.DataException;
import exception.NetworkException;
import app.ktv.adapter.PurchaseRecordListener;
import app.ktv.adapter.SongRecordAdapter;
import order.PayOrder;
import model.CheckResult;
import app.util.AppUtils;

import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

/**
 * 购买记录
 *
 * @Name PurchaseRecordActivity
 */
public class PurchaseRecordActivity extends SwipeBackActivity implements PurchaseRecordListener {

    private ListView listView = null;
    private TextView emptyText = null;
    private LinearLayout listLayout = null;
    private LinearLayout progressLayout = null;

    /**
     * Index of the order being re-checked. onCheckRecord sets it before starting the task, and
     * both checkRecordAgain and markChecked read it.
     */
    private int selectIndex = 0;

    /**
     * Null until loadRecords fills it on the background thread.
     */
    private ArrayList<PayOrder> records = null;
    private SongRecordAdapter adapter = null;
    private OrderStore recordRepo = null;
    private LiveApiClient checkService = null;
    
    private void bindViews() {
        listView = (ListView) findViewById(R.id.lvContent);
        emptyText = (TextView) findViewById(R.id.tvError);
        listLayout = (LinearLayout)findViewById(R.id.listViewLayout);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.buy_record);

        View backLayout = findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs before the load task and swaps the list for the progress layout.
     */
    private static void showLoading(PurchaseRecordActivity activity) {
        activity.progressLayout.setVisibility(View.VISIBLE);
        activity.listLayout.setVisibility(View.GONE);
    }

    /**
     * Touches views only while the screen is alive. showRecordList reads the records field that
     * loadRecords already set.
     */
    private static void onRecordsLoaded(PurchaseRecordActivity activity, ArrayList records) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.progressLayout.setVisibility(View.GONE);
            activity.showRecordList();
        }
    }

    private static void onCheckFinished(PurchaseRecordActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissProgress();
            activity.handleCheckResult(msg);
        }
    }

    /**
     * Runs on the background thread. It writes the field of the activity handed in by the task and
     * returns the same list.
     */
    private ArrayList loadRecords(PurchaseRecordActivity activity) {
        activity.records = fetchRecords();
        return activity.records;
    }

    /**
     * The adapter is built once and reused. A null or empty list shows the empty view instead.
     */
    private void showRecordList() {
        if (records != null && records.size() > 0) {
            if (adapter == null) {
                adapter = new SongRecordAdapter(this, records, listView, this);
            }
            listView.setAdapter(adapter);
            listLayout.setVisibility(View.VISIBLE);
        } else {
            showEmptyView();
        }
    }

    /**
     * Runs on the background thread and checks the order at selectIndex, which onCheckRecord set
     * to the same position.
     */
    private Message checkRecordAgain(int position) {
        // Codes for handleCheckResult: 102 means a reply arrived and obj holds a CheckResult that
        // may be null, 101 a network error and 100 a data error. -1000 falls through to default
        // and shows nothing.
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            if (checkService == null) {
                checkService = new LiveApiClient();
            }

            CheckResult checkResult = checkService.googlePayAddDiamond(records.get(selectIndex));
            msg.what = 102;
            msg.obj = checkResult;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 101;
        } catch (DataException e) {
            e.printStackTrace();
            msg.what = 100;
        }
        return msg;
    }

    private void handleCheckResult(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 102: {
                CheckResult checkResult = (CheckResult) msg.obj;
                if (checkResult != null) {
                    // Code 0 is success. A non-zero code with a non-blank server message shows
                    // that message, and any other case shows the generic failure text.
                    if (checkResult.getCode() == 0) {
                        markChecked();
                        showMessageDialog(AppUtils.getStringRes(R.string.check_again_succ));
                    } else if (checkResult.getMessage() != null && checkResult.getMessage().trim().length() > 0) {
                        showMessageDialog(checkResult.getMessage());
                        // Code 3 with a message is also treated as settled and marks the order
                        // checked. Code 3 with a blank message only reaches the generic failure
                        // branch and marks nothing.
                        if (checkResult.getCode() == 3) {
                            markChecked();
                        }
                    } else {
                        showMessageDialog(AppUtils.getStringRes(R.string.check_again_fail));
                    }
                } else {
                    showMessageDialog(AppUtils.getStringRes(R.string.check_again_fail));
                }
            }
            break;
            case 100: {
                showMessageDialog(AppUtils.getStringRes(R.string.check_again_fail));
            }
            break;
            case 101: {
                showMessageDialog(AppUtils.getStringRes(R.string.net_error));
            }
            break;
            default:
                break;
        }
    }

    /**
     * A null or blank message shows no dialog at all.
     */
    private void showMessageDialog(String message) {
        if (message != null && message.trim().length() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(this, null);
            dialog.setPositiveButton(AppUtils.getStringRes(R.string.dia_ok_str), null);
            dialog.setDialogTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            dialog.setMessage(message);
            dialog.showDialog();
        }

    }

    private void showEmptyView() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(AppUtils.getStringRes(R.string.purchase_no_record));
        listLayout.setVisibility(View.GONE);
    }

    public void onCheckRecord(int position) {
        selectIndex = position;
        WeakAsyncTask.Builder<PurchaseRecordActivity, Message> taskBuilder = WeakAsyncTask.Companion.<PurchaseRecordActivity, Message>create(this);
        taskBuilder
                .withPreExecute((PurchaseRecordActivity t) -> {
                    // The lambda given to showProgress cancels this task.
                    t.showProgress(() -> taskBuilder.cancel());
                })
                .withAsyncExec((PurchaseRecordActivity t) -> t.checkRecordAgain(position))
                .withCallback((PurchaseRecordActivity t, Message msg) -> onCheckFinished(t, msg))
                .start();
    }

    /**
     * Sets the flag on the in-memory order, redraws the list, then persists that same order
     * object. The store is created lazily and shared with fetchRecords.
     */
    private void markChecked() {
        records.get(selectIndex).setChecked(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (recordRepo == null) {
            recordRepo = new OrderStore();
        }
        recordRepo.updateRecord(records.get(selectIndex));
    }

    /**
     * The title bar and views must be bound before the task starts, because showLoading uses
     * progressLayout and listLayout.
     */
    private void initView() {
        initTitleBar();
        bindViews();

        PurchaseRecordActivity activity = this;

        // showLoading runs first, loadRecords then runs on the background thread, and
        // onRecordsLoaded runs last with the result.
        WeakAsyncTask.Companion.<PurchaseRecordActivity, ArrayList>create(this)
                .withPreExecute(activity1 -> showLoading(activity1))
                .withAsyncExec(activity2 -> activity.loadRecords(activity2))
                .withCallback((activity1, records) -> onRecordsLoaded(activity1, records))
                .start();
    }

    /**
     * Queries by the user id from UserSession at the time of the call.
     */
    public ArrayList<PayOrder> fetchRecords() {
        if (recordRepo == null) {
            recordRepo = new OrderStore();
        }
        return recordRepo.queryRecords(UserSession.getInstance().getUserId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_record);
        initView();

    }

    @Override
    public void onRecheckClick(int position) {
        onCheckRecord(position);
    }

}
