/*
 * Lets the user rename, delete and add their groups, then sends the result to GroupManager.
 * onCreate loads the groups in the background, falling back to the local cache on a load error,
 * and handleResult builds one editable row per group in groupContainer, with an "add" row kept as
 * the last child. Rows for loaded groups write edits straight into their GroupInfo as status codes
 * (1 renamed, 2 deleted), while rows added on this screen are tracked as GroupItem entries in
 * customGroups. Saving, from the title bar's right button or the back menu, validates names,
 * builds one list for the request and another for the local cache, and runs saveGroups off the
 * main thread; handleResult then caches the result and finishes.
 */
package com.app.hero.ui.talentspace;

import app.util.AppUtils;
import app.util.MessageHelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import app.dialog.ItemSelectListener;
import app.dialog.ActionMenu;

import menu.MenuItem;

import app.api.GroupManager;

import app.async.WeakAsyncTask;

import exception.DataException;
import exception.NetworkException;

import app.group.GroupInfo;

/**
 * 编辑用户自定义分组
 */
public class UserSpaceEditGroupActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Reassigned by every addGroupItem call, so it holds the EditText of the most recently added
     * row; saveChanges only uses it for a window token to hide the keyboard.
     */
    private EditText nameInput = null;

    /**
     * Values for Message.what produced by loadGroups and saveGroups and dispatched in
     * handleResult; both producers start at -1000, which matches no case there.
     */
    private final int codeLoadOk = 0, codeSaveOk = 1, codeSaveFail = 2, codeNetError = 3,codeLoadError = 5;
    private TextView fullInfoTv = null;
    // 保存分组容器
    private LinearLayout groupContainer = null;
    private LinearLayout progressLayout = null;
    private ScrollView scrollView = null;
    private View topRightLayout = null;

    /**
     * Rows created with the add button, in creation order; each entry's name follows its EditText
     * through bindNameWatcher.
     */
    private ArrayList<GroupItem> customGroups = null;
    /**
     * Groups from the server, or from the local cache after a load error; their names and statuses
     * are changed in place by the row watchers, removeGroupItem and collectChangedGroups.
     */
    private ArrayList<GroupInfo> systemGroups = null;
    // 保存后保留的分组列表，包括未删除的系统分组和新增的分组，用于更新本地缓存
    private ArrayList<GroupInfo> changedGroups = null;
    /**
     * Set by hasReservedName to the matched reserved string so saveChanges can quote it in the
     * warning.
     */
    private String reservedName = null;
    private InputMethodManager inputMethodManager = null;

    /**
     * The add row reuses the group item layout with the name field hidden and tvAdd shown; both
     * the text and the icon call addGroupItem(null). It must stay the last child, because
     * addGroupItem inserts before the last child and isAddItemHidden inspects it.
     */
    private void addAddItem() {

        View itemView = LayoutInflater.from(this).inflate(R.layout.user_space_edit_group_item, null);
        EditText nameInput = itemView.findViewById(R.id.etGroupName);
        nameInput.setVisibility(View.GONE);
        TextView tvAdd = itemView.findViewById(R.id.tvAdd);
        tvAdd.setVisibility(View.VISIBLE);
        tvAdd.setText(AppUtils.getStringRes(R.string.create_group_name_str));
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroupItem(null);
            }
        });
        ImageView deleteBtn = itemView.findViewById(R.id.ivGroupDelete);
        deleteBtn.setBackgroundResource(R.drawable.talent_space_editgroup_item_add);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroupItem(null);
            }
        });
        groupContainer.addView(itemView);
    }

    // 如果group==null那么添加默认项 否则根据group添加
    private void addGroupItem(final GroupInfo group) {
        // 超过数量限制时移除末尾的添加项，并显示分组已满提示
        if (groupContainer.getChildCount() > 10) {
            // More than 10 children means the container is full: the last child is dropped and
            // nothing is added. Example: 10 group rows plus the add row make 11 children, so the
            // next tap removes the add row and shows fullInfoTv; removeGroupItem brings it back.
            groupContainer.removeViewAt(groupContainer.getChildCount() - 1);
            fullInfoTv.setVisibility(View.VISIBLE);
            return;
        }

        // 向容器中添加一个分组项
        final View itemView = LayoutInflater.from(this).inflate(R.layout.user_space_edit_group_item, null);
        nameInput = itemView.findViewById(R.id.etGroupName);
        // A null or blank group name, and every new row, starts with the no_name text, so a new
        // GroupItem's initial name is that text rather than empty.
        if (group != null && group.getName() != null && group.getName().trim().length() > 0) {
            nameInput.setText(group.getName());
        } else {
            nameInput.setText(AppUtils.getStringRes(R.string.no_name));
        }
        // 填入分组名称、绑定处理函数
        ImageView deleteBtn = itemView.findViewById(R.id.ivGroupDelete);
        deleteBtn.setBackgroundResource(R.drawable.talent_space_editgroup_item_delete);
        // The delete handler passes the row's own GroupInfo for loaded groups, which marks it
        // deleted, and null for new rows, which drops the matching customGroups entry.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null) {
                    removeGroupItem(itemView, group);
                } else {
                    removeGroupItem(itemView, null);
                }
            }
        });
        if (customGroups == null) {
            customGroups = new ArrayList<>();
        }
        // Only new rows get a GroupItem; loaded rows have no entry in customGroups and are edited
        // through their GroupInfo.
        if (group == null) {
            GroupItem groupItem = new GroupItem(itemView, nameInput.getText().toString());
            bindNameWatcher(nameInput, groupItem, null);
            customGroups.add(groupItem);
        } else {
            bindNameWatcher(nameInput, null, group);
        }

        // Inserting at childCount - 1 keeps the add row last; in an empty container the index is
        // -1, which ViewGroup treats as appending.
        groupContainer.addView(itemView, groupContainer.getChildCount() - 1);
    }

    /**
     * Turns each non-blank new row into a GroupInfo with id "-1" and adds it to both params and
     * changedGroups; changedGroups must already exist, which saveChanges ensures before calling.
     */
    private void collectNewGroups(ArrayList<GroupInfo> params) {
        if (customGroups != null && customGroups.size() > 0) {
            for (int i = 0; i < customGroups.size(); i++) {
                if (customGroups.get(i).getName().trim().length() > 0) {
                    GroupInfo tmpInfo = new GroupInfo();
                    tmpInfo.setName(customGroups.get(i).getName());
                    tmpInfo.setId("-1");
                    // 3 表示新增
                    tmpInfo.setStatus(3);
                    params.add(tmpInfo);
                    // 添加到修改过的分组列表中用于更新本地缓存
                    changedGroups.add(tmpInfo);
                }
            }
        }
    }

    /**
     * Compares trimmed names of new rows, then of every loaded group whatever its status, against
     * four reserved resource strings; the first match is stored in reservedName and ends the
     * search.
     */
    private boolean hasReservedName() {
        if (customGroups != null && customGroups.size() > 0) {
            for (int i = 0; i < customGroups.size(); i++) {
                if (customGroups.get(i).getName().trim().equals(AppUtils.getStringRes(R.string.all_str))) {
                    reservedName = AppUtils.getStringRes(R.string.all_str);
                    return true;
                }
                if (customGroups.get(i).getName().trim().equals(AppUtils.getStringRes(R.string.my_system))) {
                    reservedName = AppUtils.getStringRes(R.string.my_system);
                    return true;
                }
                if (customGroups.get(i).getName().trim().equals(AppUtils.getStringRes(R.string.my_attent))) {
                    reservedName = AppUtils.getStringRes(R.string.my_attent);
                    return true;
                }
                if (customGroups.get(i).getName().trim().equals(AppUtils.getStringRes(R.string.my_share))) {
                    reservedName = AppUtils.getStringRes(R.string.my_share);
                    return true;
                }
            }
        }

        if (systemGroups != null && systemGroups.size() > 0) {
            for (int i = 0; i < systemGroups.size(); i++) {
                if (systemGroups.get(i).getName().trim().equals(AppUtils.getStringRes(R.string.all_str))) {
                    reservedName = AppUtils.getStringRes(R.string.all_str);
                    return true;
                }

                if (systemGroups.get(i).getName().trim().equals(AppUtils.getStringRes(R.string.my_system))) {
                    reservedName = AppUtils.getStringRes(R.string.my_system);
                    return true;
                }

                if (systemGroups.get(i).getName().trim().equals(AppUtils.getStringRes(R.string.my_attent))) {
                    reservedName = AppUtils.getStringRes(R.string.my_attent);
                    return true;
                }

                if (systemGroups.get(i).getName().trim().equals(AppUtils.getStringRes(R.string.my_share))) {
                    reservedName = AppUtils.getStringRes(R.string.my_share);
                    return true;
                }
            }
        }
        return false;
    }

    // 1.自定义分组名称为空 2.系统分组名称为空 就返回true
    private boolean hasBlankName() {
        // A loaded group cannot be emptied by editing, because the watcher keeps its last
        // non-blank name and marks it deleted instead, so in practice blank names come from new
        // rows.
        if (customGroups != null && customGroups.size() > 0) {
            for (int i = 0; i < customGroups.size(); i++) {
                if (customGroups.get(i).getName().trim().length() <= 0) {
                    return true;
                }
            }
        }

        if (systemGroups != null && systemGroups.size() > 0) {
            for (int i = 0; i < systemGroups.size(); i++) {
                if (systemGroups.get(i).getName().trim().length() <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fails with a warning toast at the first new name longer than 16 bytes in GBK, where a
     * Chinese character takes two bytes and ASCII one (so 8 Chinese or 16 Latin characters fit),
     * or at the first duplicate.
     */
    private boolean checkCustomNames() {
        if (customGroups != null && customGroups.size() > 0) {
            for (int i = 0; i < customGroups.size(); i++) {
                // An exception from getBytes is only logged, and the loop moves on as if that
                // entry passed.
                try {
                    if (customGroups.get(i).getName().trim().getBytes("GBK").length > 16) {
                        MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.enter_group_name_str));
                        return false;
                    }
                    // 只和前面的分组比较是否重名
                    for (int j = 0; j < customGroups.size() && j != i; j++) {
                        // The loop condition stops at j == i, so each name meets only the entries
                        // before it. Example: for names a, b, a, index 2 meets index 0 and fails,
                        // while index 0 is never compared.
                        if (customGroups.get(i).getName().trim().length() > 0
                                && (customGroups.get(j).getName().trim().equals(customGroups.get(i).getName().trim()))) {
                            MessageHelper.showWarningToast(getResources().getString(R.string.group_name_same));
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Checks each loaded group not marked deleted (status 2) against the same 16-byte GBK limit
     * and for equality with any non-blank new name; loaded names are not compared with each other
     * here.
     */
    private boolean checkSystemNames() {
        if (systemGroups != null && systemGroups.size() > 0) {
            for (int i = 0; i < systemGroups.size(); i++) {
                // 1 表示修改，0 表示未改动
                if (systemGroups.get(i).getStatus() == 1 || systemGroups.get(i).getStatus() == 0
                        || systemGroups.get(i).getStatus() == 3) {

                    try {
                        if (systemGroups.get(i).getName().trim().getBytes("GBK").length > 16) {
                            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.enter_group_name_str));
                            return false;
                        }
                        // 显示的分组名称值是否重复
                        if (customGroups != null && customGroups.size() > 0) {
                            for (int j = 0; j < customGroups.size(); j++) {
                                if (customGroups.get(j).getName().trim().length() > 0) {
                                    if (customGroups.get(j).getName().trim().equals(systemGroups.get(i).getName().trim())) {
                                        MessageHelper.showWarningToast(getResources().getString(R.string.group_name_same));
                                        return false;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    // 删除分组条目
    private void removeGroupItem(final View item, GroupInfo remove) {
        // With at most one child, only the add row or a single group row, nothing is removed.
        if (groupContainer.getChildCount() <= 1) {
            return;
        }


        // Exactly 10 children before removal is the full state left by addGroupItem: fullInfoTv is
        // hidden and the add row is appended if the last child is a group row, so after the
        // removal there are 9 group rows plus the add row.
        if (groupContainer.getChildCount() == 10) {
            fullInfoTv.setVisibility(View.GONE);
            if (isAddItemHidden()) {
                addAddItem();
            }
        }

        // Matching below uses the text currently on screen, trimmed.
        EditText temp = item.findViewById(R.id.etGroupName);
        String name = temp.getText().toString();
        // 不是系统分组
        if (remove == null) {
            // New rows are matched by name, searching from the newest entry; the view removed is
            // the one stored in the matched entry, and only that one entry is removed.
            for (int i = customGroups.size() - 1; i >= 0; i--) {

                if (customGroups.get(i).getName().trim().equals(name.trim())) {
                    groupContainer.removeView(customGroups.get(i).getView());
                    customGroups.remove(i);
                    return;
                }
            }
        } else if (remove.getName().trim().equals(name.trim())) {
            // 2 表示删除
            remove.setStatus(2);
            // A loaded row is only removed while its GroupInfo name equals the text; once the
            // field is cleared the watcher has kept the earlier name and set status 2, so the row
            // stays visible but is already marked deleted.
            groupContainer.removeView(item);
        }
    }

    /**
     * Runs on the worker thread from onCreate: fetches groups from the server and writes them to
     * the local cache for codeLoadOk, or returns codeLoadError on a NetworkException or
     * DataException so handleResult reads the cache instead.
     */
    private Message loadGroups() {
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            systemGroups = GroupManager.getInstance().fetchGroups();
            GroupManager.getInstance().saveLocalGroups(systemGroups);
            msg.what = codeLoadOk;
        } catch (NetworkException e) {
            msg.what = codeLoadError;
            e.printStackTrace();

        } catch (DataException e) {
            msg.what = codeLoadError;
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Runs on the worker thread: a true result from updateGroups gives codeSaveOk, false or any
     * non-network exception gives codeSaveFail, and a NetworkException gives codeNetError. The
     * parameter shadows the changedGroups field and holds the full params list.
     */
    private Message saveGroups(ArrayList<GroupInfo> changedGroups) {
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            if (GroupManager.getInstance().updateGroups(changedGroups)) {
                msg.what = codeSaveOk;
            } else {
                msg.what = codeSaveFail;
            }
        } catch (NetworkException ne) {
            msg.what = codeNetError;
        } catch (Exception e) {
            msg.what = codeSaveFail;
        }

        return msg;
    }

    /**
     * The back button goes through handleBack so unsaved edits are offered in a menu; the right
     * button uses this activity as its listener, so onClick saves.
     */
    private void initTitleBar() {
        TextView textView = (TextView) findViewById(R.id.titleTV);
        textView.setText(R.string.edit_group);

        View backBtn = findViewById(R.id.topLeftLayout);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(this);

        TextView rightTV = (TextView) findViewById(R.id.topRightTV);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText(R.string.complete_str);
    }

    /**
     * True when the last child's tvAdd is hidden, meaning the last child is a group row. The
     * container must have at least one child; removeGroupItem only calls it when there are 10.
     */
    private boolean isAddItemHidden() {
        View lastItem = groupContainer.getChildAt(groupContainer.getChildCount() - 1);
        TextView tvAdd = lastItem.findViewById(R.id.tvAdd);
        if (tvAdd.getVisibility() == View.GONE) {
            return true;
        }
        return false;
    }

    /**
     * Any new row counts as a change, even one still holding the default name; loaded groups count
     * once their status is not 0. After a failed save collectChangedGroups has set untouched
     * groups to 3, so this stays true.
     */
    private boolean hasChanges() {
        if (customGroups != null && customGroups.size() > 0) {
            // 添加了新分组
            return true;
        }

        if (systemGroups != null && systemGroups.size() > 0) {
            // 修改或删除了系统分组
            for (int i = 0; i < systemGroups.size(); i++) {
                if (systemGroups.get(i).getStatus() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case codeLoadOk:
                // The add row is created first, and only with fewer than 10 groups or a null list,
                // so the group rows are inserted above it. Example: 4 groups give 5 children with
                // the add row last.
                topRightLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                if (systemGroups == null) {
                    addAddItem();
                }
                if (systemGroups != null && systemGroups.size() < 10) {
                    addAddItem();
                }
                if (systemGroups != null && systemGroups.size() > 0) {
                    addSystemGroups();
                }
                break;
            case codeLoadError:
                topRightLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                // On a load error the locally cached list is shown instead, with the same add-row
                // rule.
                systemGroups = GroupManager.getInstance().loadLocalGroups();
                if (systemGroups == null || (systemGroups != null && systemGroups.size() < 10)) {
                    addAddItem();
                }
                if (systemGroups != null && systemGroups.size() > 0) {
                    addSystemGroups();
                }
                break;
            case codeSaveOk:
                // changedGroups holds the kept loaded groups plus the new ones, so the cache drops
                // deleted groups; the memory cache flag is set before the screen closes.
                GroupManager.getInstance().saveLocalGroups(changedGroups);
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.update_group_succ));
                AppUtils.isMemoryCacheUsed = true;
                finish();
                break;
            case codeSaveFail:
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.update_group_fail));
                break;
            case codeNetError:
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
        }
    }

    /**
     * Builds a menu from the USEG_edit_menu string array, one item per entry with its index as id;
     * position 0 saves, position 1 leaves without saving, and other positions do nothing.
     */
    private void showEditMenu() {
        ItemSelectListener selectClickListener = new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        saveChanges();
                        break;
                    case 1:
                        finish();
                        break;
                }
            }
        };
        ActionMenu menu = new ActionMenu(this, selectClickListener);

        ArrayList<MenuItem> items = new ArrayList<MenuItem>();

        String[] titles = AppUtils.getStringArray2(R.array.USEG_edit_menu);
        for (int i = 0; i < titles.length; i++) {
            items.add(new MenuItem(i, titles[i]));
        }
        menu.setItems(items);
        menu.show();
    }

    /**
     * Leaves at once when hasChanges finds nothing; otherwise asks through showEditMenu.
     */
    private void handleBack() {
        if (hasChanges()) {
            showEditMenu();
        } else {
            finish();
        }
    }

    /**
     * Needs a non-null systemGroups, which both callers check; each group goes through
     * addGroupItem, so the same 10-child limit applies.
     */
    private void addSystemGroups() {
        for (int i = 0; i < systemGroups.size(); i++) {
            addGroupItem(systemGroups.get(i));
        }
    }

    /**
     * Untouched groups are sent with status 3 rather than 0; each group not marked 2 is kept for
     * the cache, and all loaded groups, deleted ones included, go into params so deletions are
     * part of the request. These status changes remain if the save fails.
     */
    private void collectChangedGroups(ArrayList<GroupInfo> params) {
        if (systemGroups != null && systemGroups.size() > 0) {
            for (int i = 0; i < systemGroups.size(); i++) {
                if (systemGroups.get(i).getStatus() == 0) {
                    systemGroups.get(i).setStatus(3);
                }
                if (systemGroups.get(i).getStatus() != 2) {
                    changedGroups.add(systemGroups.get(i));
                }
            }
            params.addAll(systemGroups);
        }
    }

    private void saveChanges() {
        // Checks run in order: blank names, reserved names, then whether anything changed; with no
        // changes it reports success and closes without a request.
        if (hasBlankName()) {
            // 有空名称分组
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.US_group_name_is_null_prompt));
        } else if (hasReservedName()) {
            // 名称不能为默认分组名称
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.US_group_name_prompt) + "\"" + reservedName + "\"");
        } else if (!hasChanges()) {
            MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.update_group_succ));
            finish();
        } else {
            // The service is fetched once and reused; the keyboard is hidden before validation
            // toasts can show.
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

            if (validateInput()) {
                ArrayList<GroupInfo> params = new ArrayList<>();
                // changedGroups is emptied on each attempt so a retry after a failed save does not
                // cache groups twice.
                if (changedGroups == null) {
                    changedGroups = new ArrayList<GroupInfo>();
                } else {
                    changedGroups.clear();
                }
                collectChangedGroups(params);
                collectNewGroups(params);
                // Network work only starts when params is non-empty.
                if (params.size() > 0) {
                    // The pre-execute step shows a progress dialog whose cancel action cancels
                    // this task; the callback works through the activity passed in and skips the
                    // result if that activity is finishing or destroyed.
                    WeakAsyncTask.Builder<UserSpaceEditGroupActivity, Message> task = WeakAsyncTask
                            .Companion
                            .<UserSpaceEditGroupActivity, Message>runAsync(this);
                    // 取消进度框时取消任务
                    task.withPreExecute(activity -> activity.showProgress(() -> task.cancel()))
                            .withAsyncExec(activity -> activity.saveGroups(params))
                            .withCallback((activity, result) -> {
                                if (!activity.isFinishing() && !activity.destroyed) {
                                    activity.dismissProgress();
                                    activity.handleResult(result);
                                }
                            })
                            .start();
                }
            }
        }
    }

    /**
     * Binds the views, sets up the title bar and starts loadGroups in the background; the callback
     * only calls handleResult while the activity is alive, and handleResult hides progressLayout
     * once a load result arrives.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.user_space_edit_group);
        groupContainer = findViewById(R.id.lyRoot);
        fullInfoTv = findViewById(R.id.groupFullInfoTv);
        progressLayout = findViewById(R.id.progressLayout);
        scrollView = findViewById(R.id.svGroupInfo);
        initTitleBar();

        WeakAsyncTask
                .Companion
                .<UserSpaceEditGroupActivity, Message>runAsync(this)
                .withAsyncExec(UserSpaceEditGroupActivity::loadGroups)
                .withCallback((activity, result) -> {
                    if (!activity.isFinishing() && !activity.destroyed) {
                        activity.handleResult(result);
                    }
                })
                .start();
    }

    /**
     * The back key is consumed and routed through handleBack, so it behaves like the title bar's
     * back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pairs a new row's view with its current text; removeGroupItem uses the view and the name
     * checks use the name.
     */
    private class GroupItem {
        // 分组项名称
        private String name;
        private View view;

        public GroupItem(View v, String name) {
            this.view = v;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public View getView() {
            return view;
        }

        public void setName(String new_name) {
            this.name = new_name;
        }
    }

    /**
     * System names are checked before new names, and the && stops at the first failure, so at most
     * one warning toast appears.
     */
    private boolean validateInput() {
        return checkSystemNames() && checkCustomNames();
    }

    /**
     * Exactly one of groupItem and groupInfo is non-null: new rows pass a GroupItem, loaded rows
     * their GroupInfo.
     */
    private void bindNameWatcher(EditText edit, final GroupItem groupItem, final GroupInfo groupInfo) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 修改名称
                if (groupInfo == null) {
                    // A new row stores the raw, untrimmed text; the checks trim it later.
                    groupItem.setName(s.toString());
                } else {
                    // 原来的名称
                    String name = groupInfo.getName();
                    // 修改之后的 名称不可能为null
                    String modify = s.toString();
                    // Example: "Work" edited down to "Wo" gives name "Wo" with status 1; clearing
                    // the field keeps "Wo" with status 2; typing "W" again sets status 1, so the
                    // group is no longer deleted.
                    if (!(modify == null || (modify != null && modify.trim().length() <= 0))) {
                        groupInfo.setName(modify);
                        groupInfo.setStatus(1);
                    } else {
                        // 名称清空时恢复原名并标记为删除
                        groupInfo.setName(name);
                        groupInfo.setStatus(2);
                    }
                }
            }
        });
    }

    /**
     * Only topRightLayout uses this listener, so any click here is the save button.
     */
    @Override
    public void onClick(View v) {
        saveChanges();
    }

}
