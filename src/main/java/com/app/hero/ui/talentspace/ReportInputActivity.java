/*
 * Collects a text reason of at most 70 characters and submits it as a report through one of three
 * back ends, chosen by a type extra. start packs the type, a serializable ReportInfo and optional
 * prefilled text, and onCreate reads them and builds the title bar and input. The send button
 * checks the text, writes it into the ReportInfo and calls submit. submit runs doReport for type
 * 1, doReportWithText for type 3, or doReply for any other type on a background task. handleResult
 * turns the returned what (1 success, 2 failure, 3 network error) into a toast, and on success
 * closes the screen.
 */
package com.app.hero.ui.talentspace;

import app.api.RoomApi;
import app.async.WeakAsyncTask;
import app.chorus.download.BarrageApi;
import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.Timer;
import java.util.TimerTask;

import model.ApiResult;

import exception.NetworkException;

import app.common.ReportInfo;

import u9.AttentionApi;

public class ReportInputActivity extends SwipeBackActivity {
	/**
	 * Chooses the submit path; 2 is also the fallback when the extra is missing.
	 */
	private int reportType = 2;

	private ReportInfo reportInfo = null;
	private EditText inputEdit = null;
	private LinearLayout wordsLimitLayout = null;
	private TextView wordsLimitText = null;
	private InputMethodManager inputMethodManager = null;
	private Timer inputTimer = null;

	private AttentionApi reportService = null;
	private RoomApi replyService = null;

	private static final String BUNDLE_TYPE = "BUNDLE_TYPE";
	private static final String BUNDLE_REPORT_INFO = "BUNDLE_REPORT_INFO";
	private static final String BUNDLE_DEFAULT_TEXT = "BUNDLE_DEFAULT_TEXT";

	/**
	 * Runs on a worker thread and creates the service on first use. A false return maps to 2, and
	 * a NetworkException maps to 3.
	 */
	private Message doReport() {
		Message rt = Message.obtain();
		rt.what = -1000;
		try {
			if(reportService == null) {
				reportService = new AttentionApi();
			}
			if(reportService.submitReport(reportInfo)){
				rt.what = 1;
			}else{
				rt.what = 2;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			rt.what = 3;
		}
		return rt;
	}
	/**
	 * Sends the raw reason text with the ReportInfo's user and record ids, not the content built
	 * in the send handler. A non-zero code gives 2 with the server message in obj so handleResult
	 * can show it. Any exception also gives 2, without a message.
	 */
	private Message doReportWithText(String text) {
		Message rt = Message.obtain();
		BarrageApi api = new BarrageApi();
		try {
			ApiResult result = api.reportRecord(reportInfo.getUserId(), reportInfo.getRecordId(), text);
			if(result != null) {
				if(result.code == 0) {
					rt.what = 1;
				} else {
					rt.what = 2;
					rt.obj = result.message;
				}
			} else {
				rt.what = 2;
			}
		} catch (Exception e) {
			rt.what = 2;
		}
		return rt;
	}

	/**
	 * Uses the same code mapping as doReport, but goes through RoomApi.reportRoom.
	 */
	private Message doReply() {
		Message rt = Message.obtain();
		rt.what = -1000;
		try {
			if(replyService == null) {
				replyService = new RoomApi();
			}
			boolean sucess = replyService.reportRoom(reportInfo);
			if (sucess) {
				rt.what = 1;
			} else {
				rt.what = 2;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			rt.what = 3;
		}
		return rt;
	}
	private void initInput() {
		inputEdit = (EditText)findViewById(R.id.input_edit);
		inputEdit.requestFocus();
		Intent intent = getIntent();
		String defaltText = intent.getStringExtra(BUNDLE_DEFAULT_TEXT);
		// A blank default shows the hint. Otherwise the text is filled in and the cursor is placed
		// at its trimmed length; for "  ab" that is index 2, not 4.
		if(defaltText == null || defaltText.trim().length() <= 0) {
			inputEdit.setHint(R.string.editText_reason_str);
		} else {
			inputEdit.setText(defaltText);
			inputEdit.setSelection(defaltText.trim().length());
		}
		// Toggles the keyboard once, 300 ms after setup, from the timer's thread. The task checks
		// isFinishing and cancels its timer, and onDestroy cancels the timer if the screen closes
		// first.
		final Timer t = new Timer();
		inputTimer = t;
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				t.cancel();
				if (isFinishing()) {
					return;
				}
				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				t.cancel();
			}
		}, 300);

		inputEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence text;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The text is kept here because afterTextChanged needs it for the remaining count;
				// typing 12 characters shows 58.
				text = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				wordsLimitText.setText(Integer
						.toString(70 - text.length()));
			}
		});

		wordsLimitLayout = (LinearLayout) findViewById(R.id.words_limit_Layout);
		// Tapping the counter clears the text and resets the count to 70.
		wordsLimitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEdit.setText("");
				wordsLimitText.setText(Integer.toString(70));
			}
		});

		// The first count takes any prefilled default text into account.
		wordsLimitText = (TextView) findViewById(R.id.words_limit_tv);
		wordsLimitText.setText(Integer.toString(70
				- inputEdit.getText().toString().length()));

		View check = findViewById(R.id.comment_check_box);
		check.setVisibility(View.GONE);
		Button send = (Button) findViewById(R.id.send_Btn);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = inputEdit.getText().toString().trim();
				// The content is trimmed before the checks, so more than 70 trimmed characters
				// brings up a warning that names the limit.
				if (content == null || content.length() <= 0) {
					MessageHelper.showWarningToast(getResources().getString(R.string.content_no_null));
				} else {
					if(content.length() > 70) {
						MessageHelper.showWarningToast(String.format(
								ResourceTextHelper.getStringRes(R.string.content_execcd2),
								70));
					} else {
						// With a null ReportInfo the tap does nothing. A non-blank extra is merged
						// with the reason through the report_reason_str format; otherwise the
						// reason alone becomes the content.
						if(reportInfo != null) {
							if(reportInfo.getExtra() == null || reportInfo.getExtra().trim().length() <= 0) {
								reportInfo.setContent(content);
							} else {
								reportInfo.setContent(String.format(
										ResourceTextHelper.getStringRes(R.string.report_reason_str),
										content, reportInfo.getExtra()));
							}
							submit();
						}
					}
				}
			}
		});
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.titleTV);
		title.setText(getResources().getString(R.string.msg_menu_report));
		View back = findViewById(R.id.topLeftLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manager is fetched here if the timer has not yet run, and the keyboard is
				// hidden before the screen closes.
				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talent_space_add_and_reply_comment_layout);
		Intent intent = getIntent();
		reportType = intent.getIntExtra(BUNDLE_TYPE, 2);
		// reportInfo stays null if the extra is absent; the send handler and the type 3 path both
		// check for that.
		reportInfo = (ReportInfo)intent.getSerializableExtra(BUNDLE_REPORT_INFO);
		initTitleBar();

		initInput();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (inputTimer != null) {
			inputTimer.cancel();
		}
		ResourceTextHelper.unbindLayout(findViewById(R.id.rootLayout));
	}

	public static void start(Activity context, int reportType, ReportInfo info, String defaultText) {
		if(context == null) {
			return;
		}
		Intent intent = new Intent(context, ReportInputActivity.class);
		intent.putExtra(BUNDLE_TYPE, reportType);
		intent.putExtra(BUNDLE_REPORT_INFO, info);
		intent.putExtra(BUNDLE_DEFAULT_TEXT, defaultText);
		context.startActivity(intent);
	}

	/**
	 * Runs on the main thread after the worker. It is skipped once the activity is finishing or
	 * destroyed; otherwise it hides the progress before showing the result.
	 */
	private static void onReportDone(ReportInputActivity activity,Message msg){
		if(activity.isFinishing()||activity.destroyed)
			return;
		activity.dismissProgress();
		activity.handleResult(msg);
	}
	private static void onReportTextDone(ReportInputActivity activity,Message msg){
		if(activity.isFinishing()||activity.destroyed)
			return;
		activity.dismissProgress();
		activity.handleResult(msg);
	}
	private static void onReplyDone(ReportInputActivity activity,Message msg){
		if(activity.isFinishing()||activity.destroyed)
			return;
		activity.dismissProgress();
		activity.handleResult(msg);
	}
	private void handleResult(Message msg) {
		if (msg == null)
			return;
		switch (msg.what) {
		case 1:
			MessageHelper.showSuccessToast(getResources().getString(R.string.report_succ));
			finish();
			break;
		case 2:
			String format = getResources().getString(R.string.report_fail);
			if(msg.obj != null) {
				// A server message in obj replaces the default failure text unless it is blank.
				format = (String) msg.obj;
				if(format == null || format.trim().length() <= 0) {
					format = getResources().getString(R.string.report_fail);
				}
			}
			MessageHelper.showFailToast(format);
			break;
		case 3:
			MessageHelper.showWarningToast(getResources().getString(R.string.net_error));
			break;

		// Any other code shows nothing.
		default:
			break;
		}
	}

	private void submit() {
		if(reportType==1){
			// For type 1 and the default path, the builder itself is passed into the pre-execute
			// step, whose progress callback calls builder.execute(); type 3 shows progress with no
			// callback.
			WeakAsyncTask.Builder<ReportInputActivity, Message> builder= WeakAsyncTask.Companion.<ReportInputActivity, Message>runAsync(this);
			builder.withPreExecute((activity)->waitAndReport(builder,activity))
					.withAsyncExec((activity)->runReport(activity))
					.withCallback((activity,msg)->onReportDone(activity,msg))
					.start();
		} else if(reportType == 3) {
			if(reportInfo == null) {
				MessageHelper.showFailToast(getResources().getString(R.string.report_fail));
				return;
			}
			// Type 3 re-reads the untrimmed input and sends it as the reason, apart from the
			// content set on reportInfo.
			final String reason = inputEdit.getText().toString();
			if(reason == null || reason.trim().length() <= 0) {
				MessageHelper.showFailToast("请输入举报内容");
				return;
			}
			WeakAsyncTask.Companion.<ReportInputActivity, Message>runAsync(this)
			.withPreExecute((activity)->showWaiting(activity))
			.withAsyncExec((activity)->runReportWithText(reason,activity))
			.withCallback((activity,msg)->onReportTextDone(activity,msg))
			.start();
		} else{
			WeakAsyncTask.Builder<ReportInputActivity, Message> builder= WeakAsyncTask.Companion.<ReportInputActivity, Message>runAsync(this);
			builder.withPreExecute((activity)->waitAndReply(builder, activity))
				.withAsyncExec((activity)->runReply(activity))
				.withCallback((activity,msg)->onReplyDone(activity,msg))
					.start();
		}
	}
	/**
	 * The lambda handed to showProgress is what calls builder.execute for this report task.
	 */
	private static void waitAndReport(WeakAsyncTask.Builder<ReportInputActivity, Message> builder,ReportInputActivity activity){
		activity.showProgress(()-> releaseLoadingForReport(builder));
	}
	private static void releaseLoadingForReport(WeakAsyncTask.Builder<ReportInputActivity, Message> builder){
		builder.execute();
	}
	private static Message runReport(ReportInputActivity activity){
		return activity.doReport();
	}
	private static void showWaiting(ReportInputActivity activity){
		activity.showProgress(null);
	}
	private static Message runReportWithText(String text,ReportInputActivity activity){
		return activity.doReportWithText(text);
	}
	/**
	 * Same as waitAndReport, but the progress callback goes through releaseLoadingForReply for the
	 * reply task.
	 */
	private static void waitAndReply(WeakAsyncTask.Builder<ReportInputActivity, Message> builder,ReportInputActivity activity){
		activity.showProgress(()-> releaseLoadingForReply(builder));
	}
	private static void releaseLoadingForReply(WeakAsyncTask.Builder<ReportInputActivity, Message> builder){
		builder.execute();
	}
	private static Message runReply(ReportInputActivity activity){
		return activity.doReply();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
