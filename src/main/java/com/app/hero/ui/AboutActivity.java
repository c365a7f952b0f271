/*
 * Shows the app's about screen. onCreate inflates the layout, then sets up the title bar and the
 * rows. The activity itself is the click listener and routes each row tap by view id. Most rows
 * open WebViewOfBrowseActivity with a URL and a ui-type extra; others start an update check, a
 * pay-state check or the welcome screen. The new-version tag depends on the static
 * AppUtils.isDebugMode flag, which a tap on the update row clears.
 */
package com.app.hero.ui;

import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.Prefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.payment.PaymentManager2;

import app.chorus.download.UserDataHolder;
import app.chorus.download.UpdateManager;

import app.network.ApiEndpoint;
import app.network.UrlConfig;

import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Null-checked at each use; when it is set, onResume reloads its state from Prefs and a tap on
     * the agreement text toggles it.
     */
    private CheckBox agreementCheckBox;

    private void initPayStateLayout() {
        LinearLayout payStateLayout = (LinearLayout) findViewById(R.id.get_pay_state_layout);
        // findViewById returns null when this row is absent from the layout, so that case is
        // skipped instead of throwing.
        if (null != payStateLayout) {
            // When payment is bypassed the row is hidden and gets no listener, so it never reaches
            // the pay-state branch of onClick.
            if (PaymentManager2.isBypassPay()) {
                payStateLayout.setVisibility(View.GONE);
            } else {
                payStateLayout.setVisibility(View.VISIBLE);
                payStateLayout.setOnClickListener(this);
            }
        }
    }

    private void initTitleBar() {
        TextView titleTv = (TextView) findViewById(R.id.titleTV);
        titleTv.setText(AppUtils.getStringRes(R.string.about));
        View leftView = findViewById(R.id.topLeftLayout);
        leftView.setVisibility(View.VISIBLE);
        // The back area closes the screen directly instead of going through onClick.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }

    /**
     * The view argument is not used; the rules URL from UrlConfig opens with ui type 0.
     */
    private void openBrowseUrl(View view) {
        WebViewOfBrowseActivity.openWebView(this, UrlConfig.getInstance().getRulesUrl(), 0);
    }

    private void hideNewVersionTag() {
        ImageView tagView = (ImageView) findViewById(R.id.check_new_version_tag);
        tagView.setVisibility(View.GONE);
    }

    private void showNewVersionTag() {
        ImageView tagView = (ImageView) findViewById(R.id.check_new_version_tag);
        tagView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        RelativeLayout checkNewVersionLayout = (RelativeLayout) findViewById(R.id.check_new_version_layout);
        checkNewVersionLayout.setOnClickListener(this);

        // The tag appears only when an update is installable and the static debug flag is still
        // set; onClick clears that flag.
        if (UpdateManager.getInstance().canInstall() && AppUtils.isDebugMode) {
            showNewVersionTag();
        }

        boolean isVipUser = AppUtils.isVipUser;

        // VIP users get no update row, so they cannot start a manual check from this screen.
        if (isVipUser) {
            checkNewVersionLayout.setVisibility(View.GONE);
        } else {
            checkNewVersionLayout.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.userProtocal).setOnClickListener(this);
        findViewById(R.id.privateProtocal).setOnClickListener(this);
        findViewById(R.id.appWeibo).setOnClickListener(this);
        // This row is handled by a lambda rather than by onClick.
        findViewById(R.id.userSQGF).setOnClickListener(v -> openBrowseUrl(v));

        TextView appNameTv = (TextView) findViewById(R.id.appName);
        // The version name follows the app name after " V", so a version name of 3.1 shows as the
        // app name then " V3.1".
        appNameTv.setText(AppUtils.getStringRes(R.string.app_name) + " V" + DeviceInfo.getVersionName());

        TextView copyRightTV = (TextView) findViewById(R.id.copy_right_tv);
        // The default is an empty string, which the parse below cannot read, so a time that was
        // never stored ends in the catch branch.
        String timeStr = Prefs.getString("systemTime", "");

        // The copyright year comes from the stored time, or the current year when it does not parse
        try {
            // The year-only pattern reads a year from the start of the stored text, and Calendar
            // turns the parsed Date back into that year number.
            Date date = new SimpleDateFormat("yyyy").parse(timeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String yearStr = (calendar.get(Calendar.YEAR) + "");
            String year = (yearStr != null && yearStr.trim().length() > 0) ? yearStr : (Calendar.getInstance().get(Calendar.YEAR) + "");
            String copyright = "Copyright©" + year + " All Rights Reserved";
            copyRightTV.setText(copyright);
        } catch (Exception e) {
            // Any parse failure, including the empty default, falls back to the device's current
            // year.
            copyRightTV.setText("Copyright©" + Calendar.getInstance().get(Calendar.YEAR) + " All Rights Reserved");
        }

        findViewById(R.id.rlHelp).setOnClickListener(this);
        findViewById(R.id.rlWelcom).setOnClickListener(this);

        initPayStateLayout();
        findViewById(R.id.copyright_beianText).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_new_version_layout) {
            // The flag is cleared before the check, so the tag stays hidden when initViews runs
            // again on a later opening.
            AppUtils.isDebugMode = false;
            hideNewVersionTag();

            UpdateManager.getInstance().checkUpdateFrom(this);
        } else if (v.getId() == R.id.userProtocal || v.getId() == R.id.privateProtocal) {
            // Each web branch checks the top of ActivityStack first and does nothing when a browse
            // page is already on top, so repeated taps do not push a second one.
            if (ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
                // Both agreement rows load the same endpoint; only key_ui_type differs, with 17
                // for the privacy row and 4 for the user row.
                intent.putExtra("key_url", UrlConfig.getUrlForPath(ApiEndpoint.USER_AGREEMENT));
                if (v.getId() == R.id.privateProtocal) {
                    intent.putExtra("key_ui_type", 17);
                } else {
                    intent.putExtra("key_ui_type", 4);
                }
                intent.putExtra("USERAGREEMENT_TYPE", 3);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.appWeibo) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", "http://weibo.com/1234567890");
                intent.putExtra("key_ui_type", 13);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.copyright_beianText) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", "https://beian.miit.gov.cn/#/home");
                intent.putExtra("key_ui_type", 13);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.rlHelp) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", UrlConfig.getUrlForPath(ApiEndpoint.HELP));
                intent.putExtra("key_ui_type", 6);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.get_pay_state_layout) {
            // Starts a pay-state check through a new UserDataHolder bound to this activity.
            new UserDataHolder(this).checkPayState();
        } else if (v.getId() == R.id.rlWelcom) {
            WelcomeActivity.start(this, false);
        } else if (v.getId() == R.id.ensure_agreement_Tv) {
            if (agreementCheckBox != null) {
                boolean checkState = agreementCheckBox.isChecked();
                agreementCheckBox.setChecked(!checkState);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initTitleBar and initViews, because both look views up by
        // id and would get null otherwise.
        this.setContentView(R.layout.about);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the root layout after the superclass teardown has run.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (agreementCheckBox != null) {
            // The state is read again on each resume, so the box matches the stored agreement
            // state after the user returns from another screen.
            boolean isChecked = Prefs.isAgreementChecked();
            agreementCheckBox.setChecked(isChecked);
        }
    }
}
