/*
 * Builds a bottom sheet in code over a dimmed window, with a title and four tappable rows, and
 * routes every tap through onClick. The phone and account rows go through openLogin, which
 * forwards this screen's extras to the login screen and waits for its answer. onActivityResult
 * hands a RESULT_OK answer and its data straight back, then closes. The WeChat row starts an auth
 * request without waiting for a result here, and cancel or a tap outside the panel closes the
 * sheet.
 */
package com.app.hero.ui.account;

import app.share.WeChatShare;
import app.util.MessageHelper;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.context.BaseActivity;

/**
 * The login chooser that screens open when a signed-in user is needed: phone, account/e-mail or
 * WeChat login. The extras it was opened with ("start_activity_state", "requestCode",
 * "dst_activity_name") go on to the chosen login screen, and a successful login is passed back as
 * this screen's result.
 */
public class LoginShowDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only results carrying this request code are acted on in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 200;

    private View phoneItem;
    private View accountItem;
    private View wechatItem;
    private View cancelItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0x99000000 is black at about 60% opacity (0x99 is 153 of 255), so the screen behind
        // stays visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));

        FrameLayout root = new FrameLayout(this);
        // The full-screen root is also a click target, so a tap on the dimmed area reaches onClick
        // and falls into its else branch.
        root.setOnClickListener(this);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // The panel is clickable, so taps on its own area, including the title, are consumed there
        // and do not close the sheet.
        panel.setClickable(true);

        TextView title = item("登录K歌达人", 15, Color.parseColor("#333333"));
        // The title has no listener and is not clickable, so a tap on it goes to the panel and
        // never reaches onClick.
        title.setClickable(false);
        panel.addView(title);
        phoneItem = addItem(panel, "手机号登录");
        accountItem = addItem(panel, "账号/邮箱登录");
        wechatItem = addItem(panel, "微信登录");
        cancelItem = addItem(panel, "取消");

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(panel, lp);
        setContentView(root);
    }

    private View addItem(LinearLayout panel, String text) {
        TextView tv = item(text, 16, Color.parseColor("#FF4E6A"));
        tv.setOnClickListener(this);
        panel.addView(tv);
        return tv;
    }

    private TextView item(String text, int sp, int color) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        // 52dp converted to pixels for the display density; at density 3 that is 156px.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        return tv;
    }

    @Override
    public void onClick(View v) {
        if (v == phoneItem) {
            openLogin(TePhoneNewLoginActivity.class);
        } else if (v == accountItem) {
            openLogin(AccountMailOrIDLoginActivity.class);
        } else if (v == wechatItem) {
            WeChatShare weChat = new WeChatShare(this);
            // Without WeChat installed, only a warning shows and the sheet stays open.
            if (!weChat.isInstalled()) {
                MessageHelper.showWarningToast("请先安装微信");
                return;
            }
            weChat.sendAuthRequest("");
        } else {
            // Reached both by the cancel row and by the root's own click.
            finish();
        }
    }

    private void openLogin(Class<?> target) {
        Intent intent = new Intent(this, target);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A caller's own dst_activity_name is kept; this class is named only when the extra is
        // absent.
        if (!intent.hasExtra("dst_activity_name")) {
            intent.putExtra("dst_activity_name", LoginShowDialogActivity.class.getName());
        }
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            // The login screen's data is passed on as is, so the caller sees exactly the extras
            // that screen set.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
