/*
 * Lets the signed-in user type a custom quick message of at most 50 characters and store it
 * through the LiveManager singleton. onCreate reads the user ID from UserSession, then sets up the
 * title bar and the input area. The input area opens the soft keyboard after a short delay and
 * keeps a remaining-character counter in step with the text. It also checks the text when the send
 * button is pressed. A valid send adds the message, trims the stored list to 20 entries, returns
 * that list as the activity result and finishes.
 */
package com.app.hero.ui.live;

import app.chorus.download.UserSession;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.gift2.TagInfo;
import app.live.LiveManager;
import app.util.AppUtils;
import app.util.MessageHelper;
import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddLiveQuickMessageActivity extends SwipeBackActivity{
	
	/**
     * 用户ID
     */
    private String userId = null;
	
	/**
     * 输入框
     */
    private EditText inputEdit = null;

	/**
	 * 还可以输入的布局
	 */
	private LinearLayout wordsLimitLayout = null;

	/**
	 * 还可以输入的字数
	 */
	private TextView wordsLimitTv = null;
	
	/**
	 * 快捷消息管理器
	 */
	private LiveManager quickMessageManager = null;
	
	/**
	 * 输入法管理器
	 */
	private InputMethodManager inputMethodManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_live_quick_message_layout);
		
		//获取用户ID
		userId = UserSession.getInstance().getUserId();
		
		//初始化标题栏
		initTitleBar();
		
		//初始化输入框
		initInput();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases view references under the root layout; the manager and keyboard fields are
		// dropped so the destroyed activity no longer holds them.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		
		if(quickMessageManager != null) {
			quickMessageManager = null;
		}
			
		if(inputMethodManager != null) {
			inputMethodManager = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化输入
	 */
	private void initInput() {
		inputEdit = (EditText) findViewById(R.id.input_edit);
		//获取焦点
		inputEdit.requestFocus();
		//弹出软键盘
		final Timer timer = new Timer();
		// The keyboard is toggled once, 300 ms later on the Timer's own thread, giving the focused
		// edit text time to be shown; the task cancels its timer after this single run.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}		
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
			
		}, 300);
		
		//监听输入框监听，判断输入内容长度
		inputEdit.addTextChangedListener(new TextWatcher() {
			// Holds the sequence last reported by onTextChanged so afterTextChanged can compute
			// the remaining count, e.g. 12 characters typed shows 38.
			private CharSequence lastText;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				lastText = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				wordsLimitTv.setText(Integer.toString(50 - lastText.length()));
			}
		});
		
		wordsLimitLayout = (LinearLayout) findViewById(R.id.words_limit_Layout);
		// Tapping the counter area clears the input and resets the counter to the full 50.
		wordsLimitLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				inputEdit.setText("");
				wordsLimitTv.setText(Integer.toString(50));
			}
			
		});
		wordsLimitTv = (TextView) findViewById(R.id.words_limit_tv);
		//显示剩余可输入字数
		wordsLimitTv.setText(Integer.toString(50 - inputEdit.getText().toString().length()));
		
		Button sendBtn = (Button) findViewById(R.id.send_Btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is used only for the checks below; saveQuickMessage reads the
				// field again without trimming.
				String inputTextStr = inputEdit.getText().toString().trim();
				//输入空值，提醒用户
				if(inputTextStr == null || inputTextStr.length() <= 0){
					showPrompt(AppUtils.getStringRes(R.string.content_no_null));
					return;
				}
				else if(inputTextStr.length() > 50) {
					MessageHelper.showWarningToast(String.format(AppUtils.getStringRes(R.string.content_execcd2), 50));
					return;
				}
				saveQuickMessage();
			}
		});
	}
	
	private void initTitleBar() {
		//标题
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		if(titleTV != null) {
			titleTV.setText("添加自定义语句");
		}
		View v = findViewById(R.id.topLeftLayout);
		v.setVisibility(View.VISIBLE);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				if(inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}		
				// Toggles the keyboard state before finishing, creating the manager here if the
				// delayed timer task has not run yet.
				inputMethodManager.toggleSoftInput(0, 3);
				finish();
			}
		};
		v.setOnClickListener(listener);
	}
	
	/**
	 * Blank or null messages show nothing; the dialog's listener ignores the clicked mode.
	 */
	private void showPrompt(String msg) {
		if(msg != null && msg.trim().length() > 0) {
			ConfirmDialog dialog = new ConfirmDialog(this, new DialogClickListener() {
				@Override
				public void onClick(int mode) {
				}
			});
			dialog.setTitleText(AppUtils.getStringRes(R.string.dia_prompt_str));
			dialog.setMessageText(msg);
			dialog.showDialog();
		}
	}
	
	/**
	 * Gets the manager lazily, since onCreate does not create it.
	 */
	private void saveQuickMessage() {
		if(quickMessageManager == null) {
			quickMessageManager = LiveManager.getInstance();
		}
		
		String inputTextStr = inputEdit.getText().toString();
		//保存输入信息
		quickMessageManager.addQuickMessage(userId, inputTextStr);
		
		// The list is read back after the add; entries from index 20 upward are deleted from both
		// the store and the list. Walking backwards keeps the lower indexes stable, e.g. 23
		// entries removes indexes 22, 21 and 20 and leaves 20.
		ArrayList<TagInfo> quickMessageList = quickMessageManager.getQuickMessages(userId);
		//需要进行个数限制
		if(quickMessageList.size() > 20) {
			for(int i=quickMessageList.size()-1;i>=20;i--) {
				quickMessageManager.deleteQuickMessage(userId, quickMessageList.get(i).getName());
				quickMessageList.remove(i);
			}
		}
		Intent intent = new Intent();
		// The caller receives the trimmed list under "CUSTOM_QUICK_MESSAGE_LIST" with RESULT_OK.
		intent.putExtra("CUSTOM_QUICK_MESSAGE_LIST", quickMessageList);
		setResult(RESULT_OK, intent);

		finish();
	}
}
