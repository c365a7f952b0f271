/*
 * Lets the owner edit a live room's settings, holding them in a RoomInfo received through the
 * launching intent and returning the edited object as the activity result. Row taps open editor
 * screens whose results come back through onActivityResult. Toggles and the head picker change
 * roomInfo in place and set the dirty flag. Saving runs on a WeakAsyncTask: a progress view is
 * shown, the remote update runs through static helpers, and a guarded callback shows a result
 * dialog. Switching the server setting has its own menu, confirmation and async request, and
 * closes the screen on success.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.TalentEditInfoActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity;

import app.api.RoomApi;
import app.async.WeakAsyncTask;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import exception.DataException;
import exception.NetworkException;
import image.ImageLoader2;
import menu.MenuItem;
import app.gift2.RoomInfo;
import app.callback.TaskCallback;
import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;
import app.util.BitmapLoader;
import app.util.DataCache;
import util.Logger;
import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * 直播间设置
 */
public class LiveRoomSetupActivity extends SwipeBackActivity implements View.OnClickListener, ItemSelectListener {

    /**
     * Request codes passed to the editor screen and matched again in onActivityResult; they must
     * differ from the avatar picker's codes, because unmatched codes are forwarded to the picker.
     */
    private final int REQUEST_ROOM_NAME = 1109;//房间名称
    private final int REQUEST_ROOM_SIGN = 1110;//房间公告
    private final int REQUEST_ROOM_PWD = 1111;//房间密码
    /**
     * Value stored in roomInfo.serverSetIndex for the second server option; the first option is
     * index 0.
     */
    private final int SERVER_MENU_INDEX_B = 1;
    private RoomInfo roomInfo = null;//直播间实体
    /**
     * Set by the field, toggle and head-image edits; decides whether leaving asks to save and
     * whether the complete button submits or just closes.
     */
    private boolean dirty = false;//是否有修改
    /**
     * Result dialog after a save, rebuilt for each result and dismissed in onDestroy; exitDialog
     * below is built once and reused.
     */
    private ConfirmDialog promptDialog = null;
    private ConfirmDialog exitDialog = null;

    /**
     * Created lazily by whichever background call needs it first.
     */
    private RoomApi liveRoomService = null;//直播service
    private TextView roomNameTV = null;
    private TextView introTV = null;
    private TextView pwdTV = null;
    private ImageView startToggleImg = null;
    private RelativeLayout pwdLayout = null;
    private ImageView headImg = null;

    private AvatarPicker imagePicker = null;

    private ExecutorService executor = null;

    private ActionMenu serverSetMenu = null;

    /**
     * Runs off the UI thread and packs the outcome into Message.what for handleSaveResult. The
     * code is 4 when the server returns a non-blank string, 5 for a null or blank reply or a
     * DataException, and 1 for a NetworkException. Only on success are serverSetIndex and
     * linkResult written into roomInfo, so a failed switch leaves the previous choice in place.
     */
    private Message buildServerSetMessage(int setIndex) {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            if (liveRoomService == null) {
                liveRoomService = new RoomApi();
            }
            String res = liveRoomService.updateLiverLink(UserSession.current().userId(), roomInfo.roomId, setIndex);
            if (res != null && res.trim().length() > 0) {
                roomInfo.serverSetIndex = setIndex;
                roomInfo.linkResult = res;
                message.what = 4;
            } else {
                message.what = 5;
            }
        } catch (NetworkException e) {
            message.what = 1;
        } catch (DataException e) {
            message.what = 5;
        }
        return message;
    }

    /**
     * Returns the current roomInfo, including any unsaved field edits, under INTENT_RESULT_DATA
     * with RESULT_OK, then closes the screen.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("INTENT_RESULT_DATA", roomInfo);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Menu item ids given to the ActionMenu and matched in onItemSelected; id 4 maps to server
     * index 0 and id 5 to index 1.
     */
    private static final int SERVER_MENU_ID_A = 4;
    private static final int SERVER_MENU_ID_B = 5;
    private static final int SERVER_MENU_VALUE_A = 4;
    private static final int SERVER_MENU_VALUE_B = 5;

    /**
     * Builds the two server choices from the first two entries of the family_server_set_menu
     * array, so that array needs at least two entries.
     */
    private ArrayList<MenuItem> buildServerMenuItems() {
        ArrayList<MenuItem> items = new ArrayList<>();
        String[] labels = ResourceTextHelper.getStringArray2(R.array.family_server_set_menu);
        items.add(new MenuItem(SERVER_MENU_ID_A, labels[0]));
        items.add(new MenuItem(SERVER_MENU_ID_B, labels[1]));
        return items;
    }

    /**
     * Any index other than 0 shows the second label; for example serverSetIndex 1 gives labels[1],
     * and so would 7.
     */
    private String getServerSetLabel(int index) {
        String[] labels = ResourceTextHelper.getStringArray2(R.array.family_server_set_menu);
        return index == 0 ? labels[0] : labels[1];
    }

    /**
     * Turns the code from buildServerSetMessage into feedback. On code 4 the label is refreshed
     * and the screen finishes with the new serverSetIndex in its result. Codes 1 and 5 only show a
     * toast and leave the screen open.
     */
    private void handleSaveResult(Message msg) {
        if (destroyed) return;
        if (msg == null) return;
        switch (msg.what) {
            case 1:
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
                break;
            case 4:
                refreshServerSetText();
                finishWithResult();
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.family_setver_set_succ));
                break;
            case 5:
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.family_setver_set_fail));
                break;
        }
    }

    /**
     * 初始化topbar
     */
    private void initTopBar() {
        // The right-hand complete button is handled in onClick; the left area goes through
        // confirmExit, the same path as the back key.
        View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(this);
        TextView rightTV = (TextView) findViewById(R.id.topRightTV);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText(R.string.complete_str);
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.setup_live_room);
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmExit();
            }
        });
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        ((LinearLayout) findViewById(R.id.llHead)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rlRoomName)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rlSign)).setOnClickListener(this);
        // Kept as a field because the start toggle shows or hides this password row.
        pwdLayout = (RelativeLayout) findViewById(R.id.rlPwd);
        pwdLayout.setOnClickListener(this);
        roomNameTV = (TextView) findViewById(R.id.tvRoomName);//房间名
        introTV = (TextView) findViewById(R.id.personalIntroEdit);//房间简介
        pwdTV = (TextView) findViewById(R.id.tvPwd);//房间密码
        ((TextView) findViewById(R.id.tvRoomId)).setText(roomInfo.roomId);//房间id
        // roomInfo must already be non-null here; initData reads it from the intent just before
        // calling this.
        roomNameTV.setText(roomInfo.roomName);
        introTV.setText(roomInfo.intro);
        pwdTV.setText(roomInfo.password);
        // Also assigns headImg, which the avatar picker's callback later writes into.
        refreshHeadImage();
        startToggleImg = (ImageView) findViewById(R.id.startWidgetBtn);
        startToggleImg.setOnClickListener(this);
        // The password row is visible only while the room is started; onClick keeps the same rule
        // when the toggle flips.
        if (roomInfo.started) {
            startToggleImg.setImageResource(R.drawable.online_player_on);
            pwdLayout.setVisibility(View.VISIBLE);
        } else {
            startToggleImg.setImageResource(R.drawable.online_player_off);
            pwdLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.serverSetLayout).setOnClickListener(this);
        findViewById(R.id.honourSetBtn).setOnClickListener(this);
        findViewById(R.id.switch_backgrounds).setOnClickListener(this);

        // The server-setting row appears only when roomInfo allows it; its click listener is set
        // either way.
        if (roomInfo.serverSetVisible) {
            findViewById(R.id.serverSetLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.serverSetLayout).setVisibility(View.GONE);
        }
        refreshHonourSwitch();
        refreshServerSetText();
    }

    /**
     * Async body for submitRoomInfo, taking the activity as an argument. A NetworkException is
     * logged and reported as false, the same as an update the server refuses.
     */
    private static Boolean saveRoomInfo(LiveRoomSetupActivity activity) {
        boolean succ = false;
        try {
            if (activity.liveRoomService == null) {
                activity.liveRoomService = new RoomApi();
            }
            succ = activity.liveRoomService.updateRoomInfo(activity.roomInfo);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
        return succ;
    }

    /**
     * Skipped once the activity is finishing or destroyed, so no dialog is shown on a dead window.
     * On success the dialog's OK button closes the screen with the result. On failure it only
     * closes the dialog, which leaves the edits in place for another try.
     */
    private static void onSaveFinished(LiveRoomSetupActivity activity, Boolean succ) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissProgress();
        if (succ)
            activity.showResultDialog(ResourceTextHelper.getStringRes(R.string.live_update_succ), true);
        else
            activity.showResultDialog(ResourceTextHelper.getStringRes(R.string.live_update_fail), false);
    }

    private void submitRoomInfo() {
        // The pre-execute step shows progress through runSaveProgress, passing an action that
        // calls execute() on this same builder; the body and the callback are the static
        // saveRoomInfo and onSaveFinished.
        WeakAsyncTask.Builder<LiveRoomSetupActivity, Boolean> task = WeakAsyncTask.Companion.runAsync(this);
        task.withPreExecute((TaskCallback<LiveRoomSetupActivity>) it -> runSaveProgress(task, it))
                .withAsyncExec(LiveRoomSetupActivity::saveRoomInfo)
                .withCallback(LiveRoomSetupActivity::onSaveFinished)
                .start();
    }

    /**
     * Reads the switch image from the layout each time and mirrors roomInfo.honourSwitch; call it
     * after changing that flag.
     */
    private void refreshHonourSwitch() {
        ImageView honourSetBtn = (ImageView) findViewById(R.id.honourSetBtn);
        if (roomInfo.honourSwitch) {
            honourSetBtn.setImageResource(R.drawable.online_player_on);
        } else {
            honourSetBtn.setImageResource(R.drawable.online_player_off);
        }
    }

    private void refreshHeadImage() {
        headImg = (ImageView) findViewById(R.id.headImg);
        String imgUrl = roomInfo.headUrl;//房间头像
        // The local cache path derived from the URL is passed to the loader together with the URL,
        // with the square default picture as the fallback resource.
        String filePath = DataCache.ImageUrlBuilder.getImagePathByUrl(imgUrl);
        ImageLoader2.load(headImg, imgUrl, filePath, R.drawable.square_default_pic);
        Logger.kLog("$$$ room");
    }

    /**
     * Same guard as onSaveFinished; progress is dismissed before handleSaveResult, which may
     * finish the screen.
     */
    private static void onServerSetFinished(LiveRoomSetupActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissProgress();
        activity.handleSaveResult(message);
    }

    /**
     * setIndex is captured by the async lambda, so the request carries the index confirmed in
     * confirmServerSet.
     */
    private void requestServerSet(int setIndex) {
        WeakAsyncTask.Builder<LiveRoomSetupActivity, Message> task = WeakAsyncTask.Companion.runAsync(this);
        task.withPreExecute((TaskCallback<LiveRoomSetupActivity>) it -> runServerSetProgress(task, it))
                .withAsyncExec(it -> fetchServerSetMessage(setIndex, it))
                .withCallback(LiveRoomSetupActivity::onServerSetFinished)
                .start();
    }


    /**
     * Shows the label for the current serverSetIndex; called at start-up and after a successful
     * switch.
     */
    private void refreshServerSetText() {
        ((TextView) findViewById(R.id.serverSetTextView)).setText(getServerSetLabel(roomInfo.serverSetIndex));
    }

    /**
     * Built once and reused; the chosen item arrives in onItemSelected.
     */
    private void showServerSetMenu() {
        if (serverSetMenu == null) {
            serverSetMenu = new ActionMenu(this, this);
            serverSetMenu.setItems(buildServerMenuItems());
        }
        serverSetMenu.show();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent rcvIntent = getIntent();
        // The RoomInfo sent by start(). Every later edit changes this object in place, and
        // finishWithResult returns this same object.
        roomInfo = (RoomInfo) rcvIntent.getSerializableExtra("INTENT_DATA");
        initTopBar();
        initViews();
    }

    /**
     * 提示消息
     */
    private void showResultDialog(String msg, final boolean result) {
        // A result dialog already on screen blocks another one.
        if (promptDialog != null && promptDialog.isShowing()) {
            return;
        }
        // A new dialog each time, so its button acts on this result (a refused save followed by a
        // saved one still closes the screen).
        promptDialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int button) {
                if (button == 1) {
                    if (result) {
                        finishWithResult();
                    }
                }
            }
        });
        promptDialog.setTitle(ResourceTextHelper.getStringRes(R.string.dia_prompt_str));
        promptDialog.setMessage(msg);
        promptDialog.setButtons(ResourceTextHelper.getStringRes(R.string.dia_ok_str), null);
        // Not shown once the activity is destroyed, since a dialog needs a live window.
        if (destroyed) return;
        promptDialog.show();
    }

    /**
     * 确定退出
     */
    private void confirmExit() {
        // Without changes the screen closes with no result set, so the caller gets
        // RESULT_CANCELED.
        if (dirty) {
            if (exitDialog != null && exitDialog.isShowing()) {
                return;
            }
            // Built once because its buttons always mean the same thing: button 1 saves through
            // submitRoomInfo, and any other button finishes and drops the edits.
            if (exitDialog == null) {
                exitDialog = new ConfirmDialog(LiveRoomSetupActivity.this, new DialogClickListener() {
                    @Override
                    public void onClick(int button) {
                        if (button != 1) {
                            finish();
                        } else {
                            submitRoomInfo();
                        }
                    }
                });
            }
            exitDialog.setTitle(ResourceTextHelper.getStringRes(R.string.dia_prompt_str));
            exitDialog.setMessage(ResourceTextHelper.getStringRes(R.string.save_live_room_info));
            exitDialog.setButtons(ResourceTextHelper.getStringRes(R.string.save_btn_str), ResourceTextHelper.getStringRes(R.string.dia_cancel_str));
            if (destroyed) return;
            exitDialog.show();
        } else {
            finish();
        }
    }

    /**
     * 修改头像
     */
    private void pickHeadImage() {
        // The picker is kept in a field so that onActivityResult can forward unmatched request
        // codes to it.
        if (imagePicker == null) {
            imagePicker = new AvatarPicker(this, new AvatarPicker.AvatarPickListener() {
                @Override
                public void onPicked(String image) {
                    Bitmap bmp = BitmapLoader.decodeFile(image);
                    // A file that fails to decode is ignored: the preview does not change,
                    // pickedHeadPath is not set, and dirty stays as it was.
                    if (bmp != null) {
                        headImg.setImageBitmap(bmp);
                        roomInfo.pickedHeadPath = image;
                        dirty = true;
                    }
                }
            });
        }
        imagePicker.open();
    }

    /**
     * A fresh confirmation for each choice; only button 1 sends the request, carrying the index
     * chosen from the menu.
     */
    private void confirmServerSet(final int index) {
        ConfirmDialog dialog = new ConfirmDialog(LiveRoomSetupActivity.this, new DialogClickListener() {
            @Override
            public void onClick(int button) {
                if (button == 1) {
                    requestServerSet(index);
                }
            }
        });
        dialog.setButtons(ResourceTextHelper.getStringRes(R.string.family_setver_set_tip2), ResourceTextHelper.getStringRes(R.string.dia_cancel_str));
        dialog.setTitle(ResourceTextHelper.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(ResourceTextHelper.getStringRes(R.string.family_setver_set_tip3));
        dialog.show();
    }

    /**
     * Sends roomInfo as INTENT_DATA and starts for a result, so the caller receives the edited
     * room in its onActivityResult under the given requestCode.
     */
    public static void start(Activity activity, RoomInfo roomInfo, int requestCode) {
        Intent intent = new Intent(activity, LiveRoomSetupActivity.class);
        intent.putExtra("INTENT_DATA", roomInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onItemSelected(int menu) {
        // Choosing the option already in effect does nothing. For example, with serverSetIndex 0,
        // picking id 4 is ignored, while id 5 asks to switch to index 1.
        switch (menu) {
            case SERVER_MENU_ID_A:
                if (roomInfo.serverSetIndex != 0) {
                    confirmServerSet(0);
                }
                break;
            case SERVER_MENU_ID_B:
                if (roomInfo.serverSetIndex != 1) {
                    confirmServerSet(SERVER_MENU_INDEX_B);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Besides RESULT_OK, result code 4 is also accepted; any other code, such as a cancelled
        // editor, changes nothing.
        if (resultCode != Activity.RESULT_OK && resultCode != 4) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ROOM_NAME: {
                // For the three edit codes, data and its extras must be non-null. The text under
                // RESULT_EDIT_INFO is shown and stored as it comes.
                Bundle bundle = data.getExtras();
                String result = bundle.getString("RESULT_EDIT_INFO");
                roomNameTV.setText(result);
                roomInfo.roomName = result;
                dirty = true;
                break;
            }
            case REQUEST_ROOM_SIGN: {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("RESULT_EDIT_INFO");
                introTV.setText(result);
                roomInfo.intro = result;
                dirty = true;
                break;
            }
            case REQUEST_ROOM_PWD: {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("RESULT_EDIT_INFO");
                pwdTV.setText(result);
                roomInfo.password = result;
                dirty = true;
                break;
            }
            default: {
                // Any other request code is handed to the avatar picker with the raw result.
                if (imagePicker != null) {
                    imagePicker.handleActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Checked before the switch; the background screen is opened without a result and does not
        // mark the room dirty.
        if (v.getId() == R.id.switch_backgrounds) {
            startActivity(new Intent(this, LiveBackgroundSetActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.llHead:
                pickHeadImage();
                break;
            case R.id.rlRoomName:
                // Each editor gets the current value and its own request code; the number
                // arguments differ per field (15, 140 and 8).
                TalentEditInfoActivity.startForResult(LiveRoomSetupActivity.this, "",
                        ResourceTextHelper.getStringRes(R.string.update_room_name),
                        15, roomInfo.roomName, REQUEST_ROOM_NAME, 0, 0);
                break;
            case R.id.rlSign:
                TalentEditInfoActivity.startForResult(LiveRoomSetupActivity.this, "",
                        ResourceTextHelper.getStringRes(R.string.update_room_announcement),
                        140, roomInfo.intro, REQUEST_ROOM_SIGN, 1, 0);
                break;
            case R.id.rlPwd:
                TalentEditInfoActivity.startForResult(LiveRoomSetupActivity.this, "",
                        ResourceTextHelper.getStringRes(R.string.setup_room_pwd),
                        8, roomInfo.password, REQUEST_ROOM_PWD, 0, 0);
                break;
            case R.id.startWidgetBtn:
                // Flips started and shows the password row only while started, matching initViews.
                if (roomInfo.started) {
                    startToggleImg.setImageResource(R.drawable.online_player_off);
                    pwdLayout.setVisibility(View.GONE);
                    roomInfo.started = false;
                } else {
                    startToggleImg.setImageResource(R.drawable.online_player_on);
                    pwdLayout.setVisibility(View.VISIBLE);
                    roomInfo.started = true;
                }
                dirty = true;
                break;
            case R.id.topRightLayout:
                // With no changes the screen just closes and the network save is skipped.
                if (dirty) {
                    submitRoomInfo();
                } else {
                    finish();
                }
                break;
            case R.id.serverSetLayout:
                showServerSetMenu();
                break;
            case R.id.honourSetBtn:
                if (roomInfo.honourSwitch) {
                    roomInfo.honourSwitch = false;
                } else {
                    roomInfo.honourSwitch = true;
                }
                refreshHonourSwitch();
                dirty = true;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_setup_layout);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Only the result dialog is dismissed here; exitDialog is not.
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed through confirmExit, so unsaved edits bring up the
        // save prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Action that runSaveProgress gives to showProgress; it calls execute() on the save task's
     * builder.
     */
    private static void hideSaveProgress(WeakAsyncTask.Builder task) {
        task.execute();
    }

    /**
     * Pre-execute step of the save task; shows progress with hideSaveProgress attached.
     */
    private static void runSaveProgress(WeakAsyncTask.Builder task, LiveRoomSetupActivity it) {
        it.showProgress(() -> hideSaveProgress(task));
    }

    /**
     * Action that runServerSetProgress gives to showProgress; it calls execute() on the server-set
     * task's builder.
     */
    private static void hideServerSetProgress(WeakAsyncTask.Builder task) {
        task.execute();
    }

    private static void runServerSetProgress(WeakAsyncTask.Builder task, LiveRoomSetupActivity it) {
        it.showProgress(() -> hideServerSetProgress(task));
    }

    /**
     * Async body for requestServerSet; runs buildServerSetMessage off the UI thread.
     */
    private static Message fetchServerSetMessage(int setIndex, LiveRoomSetupActivity it) {
        return it.buildServerSetMessage(setIndex);
    }
}
