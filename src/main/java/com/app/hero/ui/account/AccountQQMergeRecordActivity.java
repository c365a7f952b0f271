/*
 * Lists the accounts merged so far. When the screen is created, a background task reads the
 * comma-joined merge IDs stored by the merge screen and asks the account API for the matching
 * records. The result comes back as a Message code, where 3 carries the list, 2 means a null
 * result and 1 means a network error. The handler then shows either the list or one text in the
 * shared error view. The loading view is shown before the query and hidden after it, but only
 * while the activity is alive.
 */
package com.app.hero.ui.account;

import adapter.Song;
import app.api.AccountApi;
import app.async.WeakAsyncTask;
import entity.MergeRecord;
import app.util.AppUtils;
import app.util.Prefs;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import exception.NetworkException;

public class AccountQQMergeRecordActivity extends SwipeBackActivity {

	private final int STATE_IDLE = 1;

	private final int STATE_LOADING = 2;

	private final int STATE_FAILED = 3;

	private ListView listView = null;

	private ArrayList<MergeRecord> records = null;

	/**
	 * Created on the first non-empty result and reused after that, together with the list it was
	 * first given.
	 */
	private Song recordAdapter = null;

	private static void showLoadingTask(AccountQQMergeRecordActivity activity) {
        activity.showLoading();
    }

    private static Message queryRecordsTask(AccountQQMergeRecordActivity activity) {
        return activity.queryMergeRecords();
    }

    /**
     * When the activity is finishing or destroyed, both hiding the loading view and handling the
     * result are skipped.
     */
    private static void onRecordsCallback(AccountQQMergeRecordActivity activity, Message result) {
        if (!activity.isFinishing() && !activity.destroyed ) {
            activity.hideLoading();
            activity.handleRecordMessage(result);
        }
    }

    /**
     * Runs in the background. The stored IDs are null when nothing has been merged yet, and they
     * are passed to the API as they are. The -1000 default is overwritten on every normal return.
     */
    private Message queryMergeRecords() {
        Message msg = Message.obtain();
        msg.what = -1000;
        AccountApi accountApi = new AccountApi();
        try {
            String mergeIds = Prefs.getString("KURO_OK_APP_MERGE_IDS", null);
            final ArrayList<MergeRecord> mRecords = accountApi.getMergeRecommendations(mergeIds);
            if (mRecords == null) {
                msg.what = 2;
            } else {
                msg.what = 3;
                msg.obj = mRecords;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 1;
        }
        return msg;
    }

	/**
	 * These codes are local to this screen and do not match the codes used by the merge screen.
	 */
	private void handleRecordMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 3: {
			// Only code 3 sets obj, and it always holds the list returned by the API.
			records = (ArrayList<MergeRecord>) msg.obj;
			showRecords(records);
			break;
		}
		case 2: {
			showLoadError();
			break;
		}
		case 1: {
			showNetworkError();
			break;
		}
		}
	}

	/**
	 * A null or empty list shows the no-records text instead. For example, a result with 0 records
	 * goes to showNoRecords and the list stays hidden.
	 */
	private void showRecords(ArrayList<MergeRecord> list) {
		if (list != null && list.size() > 0) {
			if (recordAdapter == null) {
				recordAdapter = new Song(this, list);
			}
			listView.setAdapter(recordAdapter);
			findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
        } else {
        	showNoRecords();
        }
	}
	
	private void showLoadError() {
		TextView loadTV = (TextView) findViewById(R.id.tvError);
		loadTV.setVisibility(View.VISIBLE);
		loadTV.setText(AppUtils.getStringRes(R.string.get_data_fail));
		findViewById(R.id.listViewLayout).setVisibility(View.GONE);
	}

	private void showLoading() {
		findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.listViewLayout).setVisibility(View.GONE);
	}
	
	private void hideLoading() {
		findViewById(R.id.progressLayout).setVisibility(View.GONE);
	}
	
	private void showNetworkError() {
		TextView loadTV = (TextView) findViewById(R.id.tvError);
		loadTV.setVisibility(View.VISIBLE);
		loadTV.setText(AppUtils.getStringRes(R.string.net_error));
		findViewById(R.id.listViewLayout).setVisibility(View.GONE);
	}
	
	private void showNoRecords() {
		TextView loadTV = (TextView) findViewById(R.id.tvError);
		loadTV.setVisibility(View.VISIBLE);
		loadTV.setText(AppUtils.getStringRes(R.string.acc_qq_merge_no_record));
		findViewById(R.id.listViewLayout).setVisibility(View.GONE);
	}
	
	private void bindListView() {
		listView = (ListView) findViewById(R.id.lvContent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_qq_merge_record_layout);
		initView();
	}

	/**
	 * The list view is bound before the task starts, because showRecords needs listView when the
	 * result arrives.
	 */
	private void initView() {
		initTitleBar();
		bindListView();
		WeakAsyncTask.Builder<AccountQQMergeRecordActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
        builder.onPreExecute(activity -> {
            AccountQQMergeRecordActivity.showLoadingTask(activity);
        }).doInBackground(activity -> {
            return AccountQQMergeRecordActivity.queryRecordsTask(activity);
        }).onPostExecute((activity, result) -> {
            AccountQQMergeRecordActivity.onRecordsCallback(activity, result);
        }).execute();
	}

	private void initTitleBar() {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(R.string.acc_qq_merge_record);
		View leftLayout = findViewById(R.id.topLeftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
