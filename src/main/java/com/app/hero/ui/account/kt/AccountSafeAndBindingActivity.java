package com.app.hero.ui.account.kt;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chorus.download.UserSession;
import model.ServerInfo;

import com.app.hero.ui.account.BindingEmailActivity;
import com.app.hero.ui.account.FindPasswordActivity;
import com.app.hero.ui.context.SwipeBackActivity;

/**
 * Account security and bindings: the signed-in account, and the ways to bind a phone or an email
 * and to reset the password. The WeChat sign-in and the web pages return here after a binding.
 */
public class AccountSafeAndBindingActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView account = new TextView(this);
        account.setText("账号 " + (UserSession.getInstance().getUserId() != null ? UserSession.getInstance().getUserId() : ""));
        root.addView(account);

        Button phone = new Button(this);
        phone.setText("绑定手机");
        phone.setOnClickListener(v -> openPhone());
        root.addView(phone);

        Button email = new Button(this);
        email.setText("绑定邮箱");
        email.setOnClickListener(v -> startActivity(new Intent(this, BindingEmailActivity.class)));
        root.addView(email);

        Button password = new Button(this);
        password.setText("修改密码");
        password.setOnClickListener(v -> startActivity(new Intent(this, FindPasswordActivity.class)));
        root.addView(password);

        setContentView(root);
    }

    /** Opens the phone page with the bound number and its area code, as it reads them. */
    private void openPhone() {
        Intent intent = new Intent(this, AccountPhoneActivity.class);
        ServerInfo info = UserSession.getInstance().getServerInfo(UserSession.getInstance().getUserId());
        if (info != null) {
            intent.putExtra("phone", info.phone);
            intent.putExtra("areaCode", info.areaCode);
        }
        startActivity(intent);
    }
}
