/*
 * Shows the accounts saved in UserSession in five fixed slots and lets the user switch to one,
 * delete entries in edit mode, add an account or log out. Each resume runs refreshAccountList,
 * which reloads the account and connection lists, lets cleanAndLoadAccounts prune and enrich them,
 * and then binds the slots, the title-bar state and the selection mark. Switch, delete and logout
 * run their work through a WeakAsyncTask; each worker method returns a Message whose what code
 * handleResult dispatches on the UI thread, mostly ending in another refresh. accountList,
 * connectionList, isEditMode and lastUsedUserId are the state these steps share.
 */
package com.app.hero.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.AccountApi;
import app.api.ChatManager;
import app.api.GroupManager;
import app.async.WeakAsyncTask;
import app.chat.ChatMsgStore;
import app.chorus.download.SystemMessageManager;
import app.chorus.download.UserSession;
import app.dialog.DialogClickListener;
import image.ImageLoader2;
import app.live.LiveManager;
import app.login.ActivityNavigator;
import model.AccountInfo;
import model.ServerInfo;
import exception.NetworkException;
import app.notify.MessageManager;
import app.callback.TaskCallback;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.dialog.ConfirmDialog;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.ArrayList;

/**
 * 账号管理 主界面
 */
public class AccountManagerActivity extends SwipeBackActivity implements View.OnClickListener, DialogClickListener {
    /**
     * Number of account slots in the layout (acc1 to acc5). bindAccountItem and
     * highlightSelectedAccount handle only indexes 0 to 4, and cleanAndLoadAccounts deletes
     * leading entries once the list grows past this count.
     */
    private final int MAX_ACCOUNTS = 5;

    /**
     * Message codes returned by the background workers and read by handleResult. logoutWorker uses
     * the literal -99 instead, so none of these codes may take that value.
     */
    private final int MSG_REFRESH = 1;
    private final int STATE_SWITCHING = 2;
    private final int RESULT_FAILED = 4;
    private final int MSG_LOGOUT = 7; //退出本地账号
    private final int MSG_SWITCH = 8; //切换账号

    /**
     * userId of the connection with the greatest lastUseTime, set in cleanAndLoadAccounts.
     * bindAccountItem shows the last-use tag on that account only while nobody is logged in and
     * edit mode is off. A refresh that finds no connections leaves the old value in place.
     */
    private String lastUsedUserId = null;

    /**
     * Built on first use in showLogoutDialog and reused afterwards; onDestroy dismisses it so the
     * dialog window does not outlive the activity.
     */
    private Dialog coverDialog = null;
    private View coverDialogView = null;

    /**
     * Toggled by the top-right button. While true, the slot buttons become delete buttons, item
     * clicks are ignored, and both the add button and the logout button are hidden.
     */
    private boolean isEditMode = false;

    /**
     * Accounts from UserSession in display order, where index i fills slot i + 1.
     * cleanAndLoadAccounts writes connection data into these entries and may append the current
     * user's local record.
     */
    private ArrayList<ServerInfo> accountList = null;
    /**
     * Per-user login records (account, password, type, area code, last use time). They supply
     * display data for the slots and the credentials switchAccount logs in with.
     */
    private ArrayList<AccountInfo> connectionList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slot, button and title views are looked up by id and cast without null checks,
        // except the logout button, so this layout must contain all of them.
        setContentView(R.layout.account_binding_layout);

        // Only the title bar is set up here; the account slots are filled in onResume so that they
        // are rebuilt every time the screen returns from a login page.
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy while the window is still attached.
        if (coverDialog != null && coverDialog.isShowing()) {
            coverDialog.dismiss();
        }
        super.onDestroy();

        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A refresh on every resume picks up accounts that another screen, such as the login page
        // opened from here, added or removed.
        refreshAccountList();
    }


    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(AppUtils.getStringRes(R.string.manage_account));
        View btnLayout = findViewById(R.id.topLeftLayout);
        btnLayout.setVisibility(View.VISIBLE);
        btnLayout.setOnClickListener(v -> {
            AccountManagerActivity.this.finish();
        });

        // updateTopRightState sets both the edit label and the logout button's visibility, so it
        // runs before any account is shown.
        updateTopRightState();
    }


    /**
     * Rebuilds the whole screen from UserSession. When cleanAndLoadAccounts deletes entries it
     * runs a nested refresh and returns; this outer call then carries on and binds again from the
     * fields that the nested call reloaded.
     */
    private void refreshAccountList() {
        accountList = UserSession.getInstance().getAccountList();
        connectionList = UserSession.getInstance().getConnectionList();

        cleanAndLoadAccounts();
        // Evaluated after cleaning, because deleting or appending entries changes the size that is
        // compared against MAX_ACCOUNTS.
        updateAddButtonVisibility();

        // All five slots are hidden first and only the bound ones shown again, so slots left over
        // from a longer earlier list disappear.
        hideAccountItems();

        if (accountList != null && accountList.size() > 0) {
            // Both bounds apply: with seven entries only indexes 0 to 4 are bound, and the
            // remaining two stay in accountList without being shown.
            for (int index = 0; index < accountList.size() && index < MAX_ACCOUNTS; index++) {
                bindAccountItem(index);
            }
            RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.logout_button);
            if (logoutLayout != null) {
                // Only the click listener is attached here; updateTopRightState decides afterwards
                // whether the button is visible.
                logoutLayout.setOnClickListener(this);
            }

        } else {
            RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.logout_button);
            if (logoutLayout != null) {
                logoutLayout.setVisibility(View.GONE);
            }
            isEditMode = false;//没有账号则一定 不是编辑状态
            // Runs again because edit mode was just forced off, which can bring the add button
            // back.
            updateAddButtonVisibility();
        }

        // Runs after the branch above, so when edit mode is off and a user is logged in, the
        // logout button becomes visible again even with an empty list.
        updateTopRightState();

        // Runs last because the icons depend on the final isEditMode value and on the list that
        // was just loaded.
        updateSelectedHighlight();
    }


    private void hideAccountItems() {
        LinearLayout acc1Layout = (LinearLayout) findViewById(R.id.acc1_layout);
        LinearLayout acc2Layout = (LinearLayout) findViewById(R.id.acc2_layout);
        LinearLayout acc3Layout = (LinearLayout) findViewById(R.id.acc3_layout);
        LinearLayout acc4Layout = (LinearLayout) findViewById(R.id.acc4_layout);
        LinearLayout acc5Layout = (LinearLayout) findViewById(R.id.acc5_layout);

        acc1Layout.setVisibility(View.GONE);
        acc2Layout.setVisibility(View.GONE);
        acc3Layout.setVisibility(View.GONE);
        acc4Layout.setVisibility(View.GONE);
        acc5Layout.setVisibility(View.GONE);
    }

    /**
     * The divider above the add button is shown only when at least one account slot sits above it.
     */
    private void showAddAccountButton() {
        LinearLayout addAccLayout = (LinearLayout) findViewById(R.id.account_add_layout);
        addAccLayout.setVisibility(View.VISIBLE);
        addAccLayout.setOnClickListener(this);

        ImageView addAccLine = (ImageView) findViewById(R.id.add_account_line);
        if (accountList == null || accountList.size() == 0) {
            addAccLine.setVisibility(View.GONE);
        } else {
            addAccLine.setVisibility(View.VISIBLE);
        }
    }

    private void hideAddAccountButton() {
        LinearLayout addAccLayout = (LinearLayout) findViewById(R.id.account_add_layout);
        addAccLayout.setVisibility(View.GONE);
    }

    /**
     * Passing -1 first resets every slot to the arrow icon, then the first entry whose userId
     * equals the session's user gets the selected icon. A match at index 5 or beyond falls into
     * the arrow-only branch, so no slot is marked.
     */
    private void updateSelectedHighlight() {
        highlightSelectedAccount(-1);
        String currentUserId = UserSession.getInstance().getUserId();
        if (accountList != null && accountList.size() > 0) {
            for (int index = 0; index < accountList.size(); index++) {
                if (currentUserId != null && currentUserId.equals(accountList.get(index).userId)) {
                    highlightSelectedAccount(index);
                    break;
                }
            }
        }
    }

    /**
     * Makes the top-right button visible and clickable every time, and switches its label between
     * the two edit texts. The logout button is shown only when edit mode is off and UserSession
     * reports a login.
     */
    private void updateTopRightState() {
        View topRight = findViewById(R.id.topRightLayout);
        topRight.setVisibility(View.VISIBLE);
        topRight.setOnClickListener(this);

        TextView topRightTV = (TextView) findViewById(R.id.topRightTV);
        topRightTV.setVisibility(View.VISIBLE);

        RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.logout_button);
        Logger.kLog(" logoutLayout" + "     " + (logoutLayout == null) + "          isEditAccount" + "       " + isEditMode);

        if (isEditMode) {
            if (logoutLayout != null) {
                logoutLayout.setVisibility(View.GONE);
            }
            topRightTV.setText(R.string.edit_over);

        } else {
            if (logoutLayout != null) {
                if (UserSession.getInstance().isLoggedIn()) {
                    logoutLayout.setVisibility(View.VISIBLE);
                } else {
                    logoutLayout.setVisibility(View.GONE);
                }
            }
            topRightTV.setText(R.string.edit_info);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindAccountItem(int index) {
        ServerInfo acc = accountList.get(index);

        LinearLayout accLayout = null;
        MyCircleImageView accountIcon = null;
        TextView accountId = null;
        TextView accountName = null;
        TextView lastUseTag = null;

        if (index == 0) {
            accLayout = (LinearLayout) findViewById(R.id.acc1_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc1_icon);
            accountId = (TextView) findViewById(R.id.acc1_account);
            accountName = (TextView) findViewById(R.id.acc1_name);
            lastUseTag = (TextView) findViewById(R.id.last_use_tag1);
        } else if (index == 1) {
            accLayout = (LinearLayout) findViewById(R.id.acc2_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc2_icon);
            accountId = (TextView) findViewById(R.id.acc2_account);
            accountName = (TextView) findViewById(R.id.acc2_name);
            lastUseTag = (TextView) findViewById(R.id.last_use_tag2);
        } else if (index == 2) {
            accLayout = (LinearLayout) findViewById(R.id.acc3_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc3_icon);
            accountId = (TextView) findViewById(R.id.acc3_account);
            accountName = (TextView) findViewById(R.id.acc3_name);
            lastUseTag = (TextView) findViewById(R.id.last_use_tag3);
        } else if (index == 3) {
            accLayout = (LinearLayout) findViewById(R.id.acc4_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc4_icon);
            accountId = (TextView) findViewById(R.id.acc4_account);
            accountName = (TextView) findViewById(R.id.acc4_name);
            lastUseTag = (TextView) findViewById(R.id.last_use_tag4);
        } else if (index == 4) {
            accLayout = (LinearLayout) findViewById(R.id.acc5_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc5_icon);
            accountId = (TextView) findViewById(R.id.acc5_account);
            accountName = (TextView) findViewById(R.id.acc5_name);
            lastUseTag = (TextView) findViewById(R.id.last_use_tag5);
        }
        if (null == accLayout) {
            return;
        }

        // The last-use tag is hidden while a user is logged in or while editing; otherwise it
        // appears only on the account whose userId equals lastUsedUserId.
        if (UserSession.getInstance().isLoggedIn()) {
            lastUseTag.setVisibility(View.GONE);
        } else if (isEditMode) {
            lastUseTag.setVisibility(View.GONE);
        } else {
            if (null != lastUsedUserId) {
                if (lastUsedUserId.equals(acc.userId)) {
                    lastUseTag.setVisibility(View.VISIBLE);
                } else {
                    lastUseTag.setVisibility(View.GONE);
                }
            } else {
                lastUseTag.setVisibility(View.GONE);
            }
        }
        accLayout.setVisibility(View.VISIBLE);
        // Each slot has its own view id, and onClick maps that id back to its list index.
        accLayout.setOnClickListener(this);
        // Slots are reused across refreshes, and an earlier binding may have hidden this view, so
        // it is made visible before its text is chosen.
        accountId.setVisibility(View.VISIBLE);

        loadAvatar(accountIcon, accountList.get(index).avatarUrl);
        accountName.setText(accountList.get(index).userName);
        Logger.kLog("AccountManagerActivity     userName" + "   " + accountList.get(index).userName + "      accountType      " + accountList.get(index).accountType);

        // Type strings are "1" to "5", or values that contain "0", optionally with an "|ID" or
        // "|Email" suffix; null is treated as "0". For type "5" with area code "86" and login name
        // "123", the slot shows "+86 123".
        String strLoginType = accountList.get(index).accountType;
        if (strLoginType == null) {
            strLoginType = "0";
        }

        if ("1".equals(strLoginType)) {
            accountId.setText("QQ登录");
        } else if ("2".equals(strLoginType)) {
            accountId.setText("Facebook登录");
        } else if ("3".equals(strLoginType) || "4".equals(strLoginType)) {
            accountId.setText("微信登录");
        } else if ("5".equals(strLoginType)) {
            ServerInfo si = accountList.get(index);
            if (null != si.areaCode && null != si.loginName) {
                accountId.setText("+" + si.areaCode + " " + si.loginName);
            } else {
                accountId.setText(si.loginName);
            }
        } else if (strLoginType.contains("0")) {
            ServerInfo acInfo = accountList.get(index);
            // The pipe is escaped because split takes a regex. "0|Email" splits into "0" and
            // "Email" and shows the login name; a suffix other than ID or Email leaves the text
            // unchanged.
            String[] strories = strLoginType.split("\\|");
            if (strories.length > 1) {
                String checkStr = strories[1];
                if ("ID".equals(checkStr)) {
                    if (null != acInfo.displayId && !acInfo.displayId.isEmpty()) {
                        accountId.setText("ID:" + acInfo.displayId);
                    } else {
                        accountId.setVisibility(View.GONE);
                    }
                } else if ("Email".equals(checkStr)) {
                    if (null != acInfo.loginName) {
                        accountId.setText(acInfo.loginName);
                    } else {
                        accountId.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no suffix the display ID is preferred, prefixed with "ID:", and the login
                // name is used only when no display ID is present.
                if (null != acInfo.displayId && !acInfo.displayId.isEmpty()) {
                    accountId.setText("ID:" + acInfo.displayId);
                } else if (null != acInfo.loginName) {
                    accountId.setText(acInfo.loginName);
                } else {
                    accountId.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * In edit mode all five buttons get the delete icon and a click listener whatever the index.
     * Those listeners stay attached after edit mode ends, which is why startDeleteAccount checks
     * isEditMode again. Outside edit mode only the icons change, with the slot equal to index
     * marked.
     */
    private void highlightSelectedAccount(int index) {
        ImageView img1 = (ImageView) findViewById(R.id.acc1_btn);
        ImageView img2 = (ImageView) findViewById(R.id.acc2_btn);
        ImageView img3 = (ImageView) findViewById(R.id.acc3_btn);
        ImageView img4 = (ImageView) findViewById(R.id.acc4_btn);
        ImageView img5 = (ImageView) findViewById(R.id.acc5_btn);

        if (isEditMode) {
            img1.setBackgroundResource(R.drawable.account_del);
            img2.setBackgroundResource(R.drawable.account_del);
            img3.setBackgroundResource(R.drawable.account_del);
            img4.setBackgroundResource(R.drawable.account_del);
            img5.setBackgroundResource(R.drawable.account_del);
            img1.setOnClickListener(this);
            img2.setOnClickListener(this);
            img3.setOnClickListener(this);
            img4.setOnClickListener(this);
            img5.setOnClickListener(this);
        } else {
            if (index == 0) {
                img1.setBackgroundResource(R.drawable.account_sel);
                img2.setBackgroundResource(R.drawable.account_arrow);
                img3.setBackgroundResource(R.drawable.account_arrow);
                img4.setBackgroundResource(R.drawable.account_arrow);
                img5.setBackgroundResource(R.drawable.account_arrow);
            } else if (index == 1) {
                img1.setBackgroundResource(R.drawable.account_arrow);
                img2.setBackgroundResource(R.drawable.account_sel);
                img3.setBackgroundResource(R.drawable.account_arrow);
                img4.setBackgroundResource(R.drawable.account_arrow);
                img5.setBackgroundResource(R.drawable.account_arrow);
            } else if (index == 2) {
                img1.setBackgroundResource(R.drawable.account_arrow);
                img2.setBackgroundResource(R.drawable.account_arrow);
                img3.setBackgroundResource(R.drawable.account_sel);
                img4.setBackgroundResource(R.drawable.account_arrow);
                img5.setBackgroundResource(R.drawable.account_arrow);
            } else if (index == 3) {
                img1.setBackgroundResource(R.drawable.account_arrow);
                img2.setBackgroundResource(R.drawable.account_arrow);
                img3.setBackgroundResource(R.drawable.account_arrow);
                img4.setBackgroundResource(R.drawable.account_sel);
                img5.setBackgroundResource(R.drawable.account_arrow);
            } else if (index == 4) {
                img1.setBackgroundResource(R.drawable.account_arrow);
                img2.setBackgroundResource(R.drawable.account_arrow);
                img3.setBackgroundResource(R.drawable.account_arrow);
                img4.setBackgroundResource(R.drawable.account_arrow);
                img5.setBackgroundResource(R.drawable.account_sel);
            } else {
                img1.setBackgroundResource(R.drawable.account_arrow);
                img2.setBackgroundResource(R.drawable.account_arrow);
                img3.setBackgroundResource(R.drawable.account_arrow);
                img4.setBackgroundResource(R.drawable.account_arrow);
                img5.setBackgroundResource(R.drawable.account_arrow);
            }
        }
    }

    private void updateAddButtonVisibility() {
        // The add button is hidden once the list holds MAX_ACCOUNTS or more entries, and also
        // while editing; a null list counts as room for more.
        if ((accountList != null && accountList.size() >= MAX_ACCOUNTS) || isEditMode) {
            hideAddAccountButton();
        } else {
            showAddAccountButton();
        }
    }


    /**
     * The dialog cannot be dismissed by back or by touching outside, only by its own buttons. Its
     * listeners are attached again on every show, which replaces the earlier ones on the same
     * views.
     */
    private void showLogoutDialog() {
        if (null == coverDialog) {
            coverDialogView = LayoutInflater.from(this).inflate(R.layout.cover_old_recode_dialog, null, false);
            coverDialog = new Dialog(this, R.style.PlayerDialogStyle);
            coverDialog.setCancelable(false);
            coverDialog.setCanceledOnTouchOutside(false);

            coverDialog.setContentView(coverDialogView);
        }

        TextView recodTips = (TextView) coverDialogView.findViewById(R.id.cover_tips);
        recodTips.setText("确认退出登录吗？");
        Button ensureBtn = (Button) coverDialogView.findViewById(R.id.ensure_cover_record_btn);
        ensureBtn.setOnClickListener(view -> {
            coverDialog.dismiss();
            // The dialog is dismissed before logout starts its progress indicator, so the two
            // never overlap.
            logout();
        });

        Button cancelBtn = (Button) coverDialogView.findViewById(R.id.cancle_cover_record_btn);
        cancelBtn.setOnClickListener(view -> {
            coverDialog.dismiss();
        });

        View cancelLayout = coverDialogView.findViewById(R.id.cancle_rel);
        cancelLayout.setOnClickListener(view -> {
            coverDialog.dismiss();
        });

        coverDialog.show();
        // The width is applied after show(): screen width minus a scaled margin of 100, read from
        // the dialog window's current attributes.
        WindowManager.LayoutParams lyParams = coverDialog.getWindow().getAttributes();
        lyParams.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleInt(100);
        coverDialog.getWindow().setAttributes(lyParams);
    }


    private void loadAvatar(MyCircleImageView imageView, String avatarUrl) {
        // Looks up any locally cached path for this URL and passes it to the loader together with
        // the URL, with the default user icon as the fallback image.
        String localCacheId = DataCache.instance.getImagePathByUrl(avatarUrl);

        ImageLoader2.load(imageView, avatarUrl, localCacheId, R.drawable.user_default_icon);
    }

    /**
     * Works in stages. Entries with an invalid userId are deleted and the refresh restarted. When
     * both lists are non-empty, extra entries are trimmed or the current user is made sure to be
     * present. Then each entry is enriched from its connection record, and lastUsedUserId is
     * chosen.
     */
    private void cleanAndLoadAccounts() {
        boolean needRefresh = false;
        if (accountList != null && accountList.size() > 0) {
            for (ServerInfo lsi : accountList) {
                String checkId = lsi.userId;
                // An id counts as invalid when it is null, empty, or exactly "0".
                if (checkId == null || (checkId != null && (checkId.length() == 0 || lsi.userId.equals("0")))) {
                    Logger.kLog("Delete UserId   checkId   " + lsi.userId + "  accountType  " + lsi.accountType);
                    // Deletion goes through UserSession; this list is not edited here, and the
                    // nested refresh below reloads it.
                    UserSession.getInstance().deleteAccount(lsi.userId);
                    needRefresh = true;
                }
            }
            if (needRefresh) {
                // The nested refresh redraws the whole screen from the reloaded lists, and the
                // return skips the merge below, which that call already ran.
                refreshAccountList();
                return;
            }
        }

        Logger.kLog("Delete UserId" + "   initUserAccountData   out accList" + "   " + accountList + "   aConnectionList   " + connectionList);

        // The merge and the last-use search need both lists to be non-empty; otherwise every slot
        // keeps only its stored account data.
        if (accountList != null && accountList.size() > 0
                && connectionList != null && connectionList.size() > 0) {
            Logger.kLog("Delete UserId" + "   initUserAccountData" + "   in ");
            if (accountList.size() > MAX_ACCOUNTS) {
                // Deletes among the first size minus MAX_ACCOUNTS entries, skipping the session's
                // current user. With seven entries, indexes 0 and 1 are checked; if index 1 is the
                // current user only index 0 goes, and the nested refresh then checks just index 0
                // (now the current user), deletes nothing and keeps six entries.
                for (int index = 0; index < accountList.size() - MAX_ACCOUNTS; index++) {
                    String checkId = accountList.get(index).userId;
                    Logger.kLog("AccountManagerActivity" + "   accList" + "    (" + checkId + "," + accountList.get(index).userName + ")");
                    // checkId cannot be null here, because the first stage returns whenever it
                    // deletes a null or empty id.
                    if ((!checkId.equals(UserSession.getInstance().getUserId()))) {
                        UserSession.getInstance().deleteAccount(checkId);
                        needRefresh = true;
                    }
                }

                if (needRefresh) {
                    refreshAccountList();
                    return;
                }
            } else {
                if (needRefresh) {
                    refreshAccountList();
                    return;
                }
                boolean isNetAccount = false;
                // If the current user is missing from the list, its local record is appended when
                // both a connection and a local record exist. Otherwise setLoginState(false) is
                // called instead.
                for (ServerInfo lsi : accountList) {
                    if (lsi.userId != null && lsi.userId.equals(UserSession.getInstance().getUserId())) {
                        isNetAccount = true;
                    }
                }

                if (!isNetAccount) {
                    ServerInfo dao = UserSession.getInstance().getLocalAccount(UserSession.getInstance().getUserId());
                    if (UserSession.getInstance().getConnection(UserSession.getInstance().getUserId()) == null || dao == null) {
                        UserSession.getInstance().setLoginState(false);
                    } else {
                        // The record is appended to the in-memory list, so the merge and the slot
                        // binding below include the current user.
                        accountList.add(dao);
                    }
                }
            }

            // Each account takes its data from the first connection with the same userId.
            // displayId and areaCode are copied only when not null, so values that are already
            // stored survive a connection that lacks them.
            for (ServerInfo lsi : accountList) {
                String checkId = lsi.userId;
                for (AccountInfo ai : connectionList) {
                    String checkConnectionId = ai.userId;
                    if (checkId != null && checkId.equals(checkConnectionId)) {
                        lsi.accountType = ai.accountType;
                        // Only the exact type "0" keeps the stored login name; "0|Email" and every
                        // other type take the connection's account string.
                        if (!"0".equals(lsi.accountType)) {
                            lsi.loginName = ai.account;
                        }

                        if (null != ai.displayId) {
                            lsi.displayId = ai.displayId;
                        }

                        if (null != ai.areaCode) {
                            lsi.areaCode = ai.areaCode;
                        }
                        break;
                    }
                }
            }

            // lastUseTime is compared as a string, so every value must be non-null, and the order
            // is chronological only when all values share one fixed-width format. Starting from ""
            // lets any non-empty time win; on a tie the earlier connection is kept.
            String lastUse = "";
            for (AccountInfo ai : connectionList) {
                if (ai.lastUseTime.compareTo(lastUse) > 0) {
                    lastUse = ai.lastUseTime;
                    lastUsedUserId = ai.userId;
                }
            }
        }
    }

    /**
     * Runs on the worker thread after a switch succeeds. It uploads client info for the new id,
     * saves push settings, initialises the chat store for the id, fetches new message counts,
     * points the live manager and the session at the id, and resets the system message URL to its
     * default.
     */
    private void applyLoginAccount(String uId) {
        AppUtils.uploadClientInfo(uId);

        saveCurrentUserId();
        ChatMsgStore.getInstance().init(uId);
        MessageManager.getInstance().fetchNewMsgCount();

        LiveManager.getInstance().userId = uId;
        UserSession.getInstance().switchUser(uId);

        String defaultUrl = SystemMessageManager.Companion.get().getDefaultUrl();
        SystemMessageManager.Companion.get().updateUrl(defaultUrl);
    }

    /**
     * Runs on the worker thread. Deleting the logged-in user first clears the login state. An
     * entry without a userId is deleted by its user name instead. MSG_REFRESH is returned whether
     * or not anything was deleted.
     */
    private Message removeAccount(ServerInfo back) {
        String delUserId = back.userId;
        if (delUserId != null && delUserId.equals(UserSession.getInstance().getUserId())) {
            UserSession.getInstance().setLoginState(false);
        }
        Logger.kLog("AccountManagerActivity" + "    delUserId" + "    " + delUserId);
        if (delUserId == null) {
            UserSession.getInstance().deleteAccountByName(back.userName);
        } else {
            UserSession.getInstance().deleteAccount(delUserId);
        }

        Message msg = Message.obtain();
        msg.what = MSG_REFRESH;
        return msg;
    }

    /**
     * Runs on the worker thread and decides how to sign in as back. Expired accounts and accounts
     * that fail the device check are deleted and return MSG_LOGOUT; phone accounts without quick
     * login return MSG_SWITCH; failed logins return RESULT_FAILED. Every other path clears the
     * session and switches to back.userId.
     */
    private Message switchAccount(ServerInfo back) {
        Message msg = null;
        if (!destroyed && back != null) {
            AccountApi accountApi = new AccountApi();

            AccountInfo acConnectionInfo = null;
            // The loop does not break, so when several connections share the id, the last match is
            // used.
            if (connectionList != null && !connectionList.isEmpty()) {
                for (AccountInfo info : connectionList) {
                    String checkId = back.userId;
                    if (checkId != null && checkId.equals(info.userId)) {
                        acConnectionInfo = info;
                    }
                }
            }

            msg = Message.obtain();
            if (UserSession.getInstance().isAccountExpired(back.userId)) {
                // This runs on a worker thread, so the warning dialog is posted to the UI thread,
                // while the deletion continues here.
                runOnUiThread(() -> {
                    MessageHelper.showWarningDialog(AccountManagerActivity.this, "账号已过期，请重新登录");
                });
                UserSession.getInstance().deleteAccount(back.userId);

                msg.what = MSG_LOGOUT;
                msg.obj = acConnectionInfo;
                return msg;
            } else if (acConnectionInfo != null) {
                // A true result is handled like expiry: the account is deleted, and handleResult
                // then refreshes the list and opens the login screen.
                if (accountApi.validateLoginDevice(back.userId, acConnectionInfo.accountType)) {
                    UserSession.getInstance().deleteAccount(back.userId);

                    msg.what = MSG_LOGOUT;
                    msg.obj = acConnectionInfo;
                    return msg;
                } else {
                    String accountType = acConnectionInfo.accountType;
                    Logger.kLog("acConnectionInfo.accountType   " + acConnectionInfo.accountType);
                    if (accountType == null) {
                        accountType = "0";
                    }

                    // Suffixed zero types are mapped to plain codes: "0|ID" becomes "6" and
                    // "0|Email" becomes "4". Neither result contains a zero, so both skip the next
                    // branch and go on to password or third-party login.
                    if (accountType.equals("0|ID")) {
                        accountType = "6";
                    } else if (accountType.equals("0|Email")) {
                        accountType = "4";
                    }

                    // Any type that still contains a zero gets no network login; the session is
                    // cleared locally and the switch to back.userId below goes ahead.
                    if (accountType.contains("0")) {
                        UserSession.getInstance().setLoginState(false);
                        MessageManager.getInstance().logout();

                    } else if ("5".equals(accountType)) {
                        if (!acConnectionInfo.canQuickLogin()) {
                            // phone account that cannot log in directly: open the phone login page
                            msg.what = MSG_SWITCH;
                            msg.obj = back;
                            return msg;

                        } else {
                            // The current session is cleared before the network login, so a failed
                            // login leaves nobody logged in.
                            UserSession.getInstance().setLoginState(false);
                            MessageManager.getInstance().logout();

                            try {
                                // Phone login with the stored area code. A non-zero result becomes
                                // RESULT_FAILED with a generic text. A thrown exception, such as
                                // the NetworkException carrying the server's message, becomes
                                // RESULT_FAILED with that message.
                                int result = loginAccountRequest(acConnectionInfo.account, "99999999",
                                        accountApi, true, acConnectionInfo.areaCode);
                                if (result != 0) {
                                    msg.what = RESULT_FAILED;
                                    msg.obj = "切换账号失败";
                                    return msg;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                                msg.what = RESULT_FAILED;
                                msg.obj = e.getMessage();
                                return msg;
                            }
                        }
                    } else {
                        String userAcc = acConnectionInfo.account;
                        String userPwd = acConnectionInfo.password;
                        // A stored account and password, both non-empty, select a password login.
                        // Otherwise the third-party tokens saved on back are used.
                        if (userAcc != null && !("".equals(userAcc))
                                && userPwd != null && !("".equals(userPwd))) {
                            UserSession.getInstance().setLoginState(false);
                            MessageManager.getInstance().logout();

                            try {
                                int result = loginAccountRequest(acConnectionInfo.account, acConnectionInfo.password,
                                        accountApi, false, "");
                                if (result != 0) {
                                    msg.what = RESULT_FAILED;
                                    msg.obj = "切换账号失败";
                                    return msg;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                msg.what = RESULT_FAILED;
                                msg.obj = e.getMessage();
                                return msg;
                            }
                        } else {
                            UserSession.getInstance().setLoginState(false);
                            MessageManager.getInstance().logout();
                            try {
                                // Uses the mapped type, so a "0|Email" connection logs in with
                                // "4", and that mapped type is what gets saved on success. A null
                                // result or an exception returns RESULT_FAILED with no text, and
                                // handleResult then shows its default toast.
                                ServerInfo si = accountApi.thirdPartyLogin(accountType, back.userId,
                                        back.userName, back.openId, back.accessToken, back.refreshToken, back.unionId,
                                        back.avatarUrl, 1, false);
                                if (si == null) {
                                    msg.what = RESULT_FAILED;
                                    return msg;
                                } else {
                                    UserSession.getInstance().saveAccountType(back.userId, accountType);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg.what = RESULT_FAILED;
                                return msg;
                            }
                        }


                    }
                }

            } else {
                // With no connection record for back, the session is cleared and the switch
                // happens without any network login.
                UserSession.getInstance().setLoginState(false);
                MessageManager.getInstance().logout();
            }
            // Reached by the zero types, by successful quick, password and third-party logins, and
            // by the case with no connection record.
            UserSession.getInstance().setCurrentAccount(back.userId);
            applyLoginAccount(back.userId);
        }

        // Every path that did not return early ends here, including a destroyed activity or a null
        // back. STATE_SWITCHING only makes handleResult refresh the list.
        msg = Message.obtain();
        msg.what = STATE_SWITCHING;
        return msg;
    }

    /**
     * Returns 0 on success and 1 on failure, or throws NetworkException when the server reports an
     * error with a message. Phone logins send type "3|" plus the area code, defaulting to "86"
     * when the code is empty; all others send "1".
     */
    private int loginAccountRequest(String userName, String pwd, AccountApi accountApi,
                                    boolean isPhoneNumber, String pCode) throws NetworkException {
        Logger.kLog("======================>切换账号 传输账号 " + userName + " " + pCode);

        Object[] resultArray;
        if (isPhoneNumber) {
            String countryCode = "86";
            if (null != pCode && !pCode.isEmpty()) {
                countryCode = pCode;
            }
            resultArray = accountApi.talentLogin(userName, pwd, "3|" + countryCode, 1);
        } else {
            resultArray = accountApi.talentLogin(userName, pwd, "1", 1);
        }
        if (resultArray != null && resultArray.length > 0) {
            int result = 0;
            String rspStr = (String) resultArray[0];
            if (rspStr != null && rspStr.length() > 0) {
                // The first element is a pipe-separated response. "0|u1|a|b|7" stores token 7 for
                // u1 and returns 0; "0|u1" has fewer than five fields and returns 1; "2|bad"
                // throws NetworkException("bad").
                String[] datas = rspStr.split("\\|");
                if (datas != null && datas.length > 0) {
                    String statusCode = datas[0];
                    if (statusCode != null && statusCode.length() > 0) {
                        if ("0".equals(statusCode)) {
                            if (datas.length >= 5) { //成功
                                String userId = datas[1];
                                String uToken = datas[4];
                                if (uToken != null && uToken.trim().length() > 0) {
                                    // The token must be numeric: a non-numeric value makes
                                    // Integer.parseInt throw, and switchAccount's catch turns that
                                    // into RESULT_FAILED.
                                    UserSession.getInstance().saveLoginToken(userId, Integer.parseInt(uToken), 0); //默认0
                                }
                            } else {
                                //失败 code|msg
                                result = 1;
                            }
                        } else {
                            //失败 code|msg
                            if (datas.length >= 2) {
                                String errorMsg = datas[1];
                                if (null != errorMsg && !errorMsg.isEmpty()) {
                                    Logger.kLog("登录失败 " + errorMsg);
                                    throw new NetworkException(errorMsg);
                                }
                            }
                            result = 1;
                        }
                    } else {
                        result = 1;
                    }
                } else {
                    result = 1;
                }
            } else {
                result = 1;
            }

            // Group data in the second element is saved even when result is 1; a thrown
            // NetworkException skips this step.
            if (resultArray.length >= 2) {
                if (resultArray[1] instanceof ArrayList) {
                    GroupManager.getInstance().saveLocalGroups((ArrayList) resultArray[1]);
                }
            }
            return result;
        }
        // A null or empty response array counts as failure.
        return 1;
    }

    /**
     * Runs on the worker thread. The session is cleared only when uId is still the current user,
     * so a logout captured before another change does not sign out someone else. It always returns
     * -99, which handleResult treats as logout success.
     */
    private Message logoutWorker(String uId) {
        if (uId != null && uId.equals(UserSession.getInstance().getUserId())) {
            UserSession.getInstance().setLoginState(false);
        }

        if (uId != null && uId.equals(UserSession.getInstance().getUserId())) {
            MessageManager.getInstance().logout();
        }

        Message msg = Message.obtain();
        msg.what = -99;
        return msg;
    }

    private void logout() {
        // The user id is read on the UI thread when the dialog is confirmed, not later inside the
        // worker.
        String uId = UserSession.getInstance().getUserId();

        WeakAsyncTask.Builder<AccountManagerActivity, Message> blder = WeakAsyncTask.Companion.runAsync(this);
        blder.withPreExecute((TaskCallback<AccountManagerActivity>) actv -> {
            // execute is called from the progress callback, so the background work starts only
            // after showProgress invokes it.
            actv.showProgress(() -> {
                blder.execute();
            });
        }).withAsyncExec(
                (actv) -> { //Async Thread
                    return actv.logoutWorker(uId);
                }
        ).withCallback(
                (actv, msg) -> { //UI Thread
                    // The activity may have finished while the worker ran, and then no view is
                    // touched.
                    if (actv.isFinishing() || actv.destroyed) return;
                    actv.dismissProgress();
                    actv.handleResult(msg);
                }
        ).start();
    }

    private void startDeleteAccount(ServerInfo back) {
        // Delete buttons keep their listeners after edit mode ends, so this guard turns clicks
        // outside edit mode into no-ops.
        if (isEditMode) {
            DataCache.instance.clearCache();

            WeakAsyncTask.Builder<AccountManagerActivity, Message> blder = WeakAsyncTask.Companion.runAsync(this);
            blder.withPreExecute((TaskCallback<AccountManagerActivity>) actv -> {
                actv.showProgress(() -> {
                    blder.execute();
                });
            }).withAsyncExec(
                    (actv) -> { //Async Thread
                        return actv.removeAccount(back);
                    }
            ).withCallback(
                    (actv, msg) -> { //UI Thread
                        if (actv.isFinishing() || actv.destroyed) return;
                        actv.dismissProgress();
                        actv.handleResult(msg);
                    }
            ).start();
        }
    }

    private void beginSwitchAccount(ServerInfo back) {
        // The cache, the room setting bits and the stored status key are cleared before the switch
        // starts, and they stay cleared even if the switch then fails.
        DataCache.instance.clearCache();

        AppUtils.resetRoomSettingBits();
        Prefs.remove(AppUtils.getStringRes(R.string.SP_KEY_STATUS_BANG));

        WeakAsyncTask.Builder<AccountManagerActivity, Message> blder = WeakAsyncTask.Companion.runAsync(this);
        blder.withPreExecute((TaskCallback<AccountManagerActivity>) actv -> {
            actv.showProgress(() -> {
                blder.execute();
            });
        }).withAsyncExec(
                (actv) -> { //Async Thread
                    return actv.switchAccount(back);
                }
        ).withCallback(
                (actv, msg) -> { //UI Thread
                    if (actv.isFinishing() || actv.destroyed) return;
                    actv.dismissProgress();
                    actv.handleResult(msg);
                }
        ).start();
    }


    private void onConfirmSwitch(ServerInfo back, Boolean confirm) {
        // The listener must pass a non-null Boolean, because unboxing null would throw here.
        if (confirm.booleanValue()) {
            beginSwitchAccount(back);
        }
    }

    private void onAccountItemClick(ServerInfo info) {
        // No switch is offered while editing, for an account without a userId, or for the account
        // already in use.
        if (isEditMode) return;

        if (info == null || info.userId == null)
            return;

        if (info.userId.equals(UserSession.getInstance().getUserId())) {
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setOnConfirmListener(confirm -> this.onConfirmSwitch(info, confirm));
        confirmDialog.show();
    }

    /**
     * Runs on the UI thread with the worker's Message. A null message is ignored, and unknown
     * codes fall through the switch without any effect.
     */
    private void handleResult(Message msg) {
        if (msg == null) return;

        switch (msg.what) {
            case -99: //logout success
            {
                refreshAccountList();
                break;
            }
            case MSG_SWITCH:
                Activity ac = ActivityStack.getInstance().getTopActivity();
                // The top activity must not be null. If the phone login page is already on top, no
                // second copy is opened.
                if (ac.getClass() == TePhoneNewLoginActivity.class) {
                    break;
                }
                ServerInfo bundle = (ServerInfo) msg.obj;
                Intent intent = new Intent(this, TePhoneNewLoginActivity.class);
                String bundle_areaCode = bundle.areaCode;
                String bundle_phoneNumber = bundle.loginName;
                // Details are prefilled only for area code "86" or no area code, and only for an
                // 11-character number. Any other account opens the page empty.
                if (null == bundle_areaCode || (null != bundle_areaCode && bundle_areaCode.equals("86"))) {
                    if (null != bundle_phoneNumber && bundle_phoneNumber.length() == 11) {
                        intent.putExtra("phone", bundle.loginName);
                        intent.putExtra("areaCode", "86");
                        intent.putExtra("area", "中国大陆");
                    }
                }
                startActivity(intent);
                break;
            case MSG_LOGOUT:
                // The list is refreshed first so the deleted account disappears, and then the
                // login screen opens unless the login dialog activity is already on top.
                refreshAccountList();
                ac = ActivityStack.getInstance().getTopActivity();
                if (ac.getClass() == LoginShowDialogActivity.class) {
                    break;
                }
                ActivityNavigator nav2 = new ActivityNavigator(AccountManagerActivity.this);
                nav2.putExtra("start_activity_state", true);
                nav2.launch(false, 200);
                break;

            case MSG_REFRESH:
                // accountList is reloaded here, and refreshAccountList then reloads it again
                // together with connectionList.
                accountList = UserSession.getInstance().getAccountList();
                if (accountList != null) {
                    for (int index = 0; index < accountList.size(); index++) {
                        String accId = accountList.get(index).userId;
                        String accName = accountList.get(index).userName;
                    }
                }
                refreshAccountList();
                break;

            case STATE_SWITCHING:
                refreshAccountList();
                break;
            case RESULT_FAILED:
                refreshAccountList();
                // msg.obj holds either the server's error text or a fixed message; a missing or
                // empty value falls back to the default failure toast.
                if (msg.obj instanceof String && !((String) msg.obj).isEmpty()) {
                    String tips = (String) msg.obj;
                    MessageHelper.showFailToast(tips);
                } else {
                    MessageHelper.showFailToast("切换账号失败！");
                }
                break;
        }
    }

    private void saveCurrentUserId() {
        // Fetches push settings for the session's current userId through ChatManager and stores
        // them with AppUtils; applyLoginAccount calls it before switchUser.
        AppUtils.saveNotificationSettings(new ChatManager().getUserPushSet(UserSession.getInstance().getUserId()));
    }

    @Override
    public void onClick(View v) {
        int btn_id = v.getId();
        if (btn_id == R.id.topRightLayout) {
            // Toggling edit mode and then refreshing rebinds the slots, so tags, icons, the logout
            // button and the add button all follow the new mode.
            isEditMode = !(isEditMode);

            updateTopRightState();

            refreshAccountList();

            updateAddButtonVisibility();
            return;
        }

        if (btn_id == R.id.account_add_layout) {
            // Opens the login screen for an extra account, unless the login dialog activity is
            // already on top.
            ActivityNavigator nav = new ActivityNavigator(AccountManagerActivity.this);
            nav.putExtra("start_activity_state", true);
            Activity ac = ActivityStack.getInstance().getTopActivity();
            if (ac.getClass() != LoginShowDialogActivity.class) {
                nav.launch(true, 200);
            }
        } else if (btn_id == R.id.acc1_layout) {
            // Slot n maps to index n - 1, and the size check guards against a click on a slot left
            // over from an earlier, longer list.
            if (accountList != null && accountList.size() > 0) {
                onAccountItemClick(accountList.get(0));
            }
        } else if (btn_id == R.id.acc2_layout) {
            if (accountList != null && accountList.size() > 1) {
                onAccountItemClick(accountList.get(1));
            }
        } else if (btn_id == R.id.acc3_layout) {
            if (accountList != null && accountList.size() > 2) {
                onAccountItemClick(accountList.get(2));
            }
        } else if (btn_id == R.id.acc4_layout) {
            if (accountList != null && accountList.size() > 3) {
                onAccountItemClick(accountList.get(3));
            }
        } else if (btn_id == R.id.acc5_layout) {
            if (accountList != null && accountList.size() > 4) {
                onAccountItemClick(accountList.get(4));
            }
        } else if (btn_id == R.id.acc1_btn) {
            // Delete buttons use the same index mapping; startDeleteAccount itself ignores clicks
            // made outside edit mode.
            if (accountList != null && accountList.size() > 0) {
                startDeleteAccount(accountList.get(0));
            }
        } else if (btn_id == R.id.acc2_btn) {
            if (accountList != null && accountList.size() > 1) {
                startDeleteAccount(accountList.get(1));
            }
        } else if (btn_id == R.id.acc3_btn) {
            if (accountList != null && accountList.size() > 2) {
                startDeleteAccount(accountList.get(2));
            }
        } else if (btn_id == R.id.acc4_btn) {
            if (accountList != null && accountList.size() > 3) {
                startDeleteAccount(accountList.get(3));
            }
        } else if (btn_id == R.id.acc5_btn) {
            if (accountList != null && accountList.size() > 4) {
                startDeleteAccount(accountList.get(4));
            }
        } else if (btn_id == R.id.logout_button) {
            showLogoutDialog();
        }
    }

    @Override
    public void onClick(int index) {
        if (index == 1) {
            Activity ac = ActivityStack.getInstance().getTopActivity();
            if (ac.getClass() != LoginShowDialogActivity.class) {
                ActivityNavigator nav = new ActivityNavigator(AccountManagerActivity.this);
                nav.putExtra("start_activity_state", true);
                nav.launch(false, 200);
            }
        }
    }
}
