/*
 * Lets a signed-in user set a chat background from a built-in picker, the phone album or the
 * camera, either for one conversation or as the default for all chats. onCreate reads the current
 * user and the intent extras (peer id, family id, background type, caller mode) into fields that
 * the click and result handlers consult later. Each click starts a picker with its own request
 * code. onActivityResult copies any returned image into the chat cache directory and records its
 * path through ChatBackgroundStore. The caller mode then decides whether the screen finishes with
 * RESULT_OK or stays open and shows a toast.
 */
package com.app.hero.ui;

import app.util.DataCache;
import app.util.BitmapLoader;
import util.StoragePaths;
import util.ToastHelper;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.chat.ChatBackgroundStore;

import common.BackPressDispatcher;

import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.live.ChooseBackgroundImageActivity;

import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;

import app.login.ActivityNavigator;

import media.UriResolver;

public class SetupChatBackgroundActivity extends BaseActivity implements View.OnClickListener
{
   
    /**
     * Request codes that tell the three pickers apart when their results arrive in
     * onActivityResult, so the three values must stay distinct.
     */
    private final int requestChooseBackground = 1;
    
    private final int requestCamera = 2;
    
    private final int requestAlbum = 3;
    
    /**
     * Logged-in user; it is read again in onResume so that a login finished on another screen is
     * seen on return.
     */
    private String userId = null;
    
    private String chatUserId = null;
    
    private String familyId = null;
    
    /**
     * A value of 2 targets one conversation: the peer if chatUserId is set, otherwise the family
     * group. A value of 1 targets the user's default for all chats. Any other value, including the
     * default -1, stores nothing after a camera or album pick.
     */
    private int backgroundType = -1;
    
    /**
     * Caller mode: 1 notifies the activity stack and finishes with RESULT_OK after a pick, and 2
     * stays open and shows a success or failure toast. Any other value does neither.
     */
    private int requestActivity = -1;
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setup_chat_background_layout);
        userId = UserSession.getInstance().getUserId();
        chatUserId = this.getIntent().getStringExtra("userId");
        familyId = this.getIntent().getStringExtra("familyId");
        backgroundType = this.getIntent().getIntExtra("background_type", -1);
        requestActivity = this.getIntent().getIntExtra("request_activity", -1);
        initTitleBar();
        initViews();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, with no toast and no finish.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == requestCamera || requestCode == requestAlbum)
            {
                String filePath = null;
                String fileName = null;
                if (requestCode == requestCamera)
                {
                    // The camera wrote to the fixed temp path prepared in openCamera. The
                    // millisecond suffix gives each copy its own name in the chat directory, so
                    // earlier copies are not overwritten.
                    filePath = StoragePaths.Companion.getCameraTempPath();
                    fileName = "chatBackgroundTemp" + System.currentTimeMillis();
                }
                else
                {
                    // An album image keeps its own file name, taken from its resolved path.
                    filePath = UriResolver.getInstance().getPath(data.getData());
                    fileName = DataCache.instance.getUrlFileName(filePath);
                }

                // Copy the picked image into the chat background directory
                String chatBackgroundPath = DataCache.instance.getDirPath("/chat/") + fileName;
                // The target directory is created before the copy so that the copy has somewhere
                // to write.
                DataCache.instance.createFileDir(chatBackgroundPath);
                BitmapLoader.copyFile(chatBackgroundPath, filePath);
                boolean isSuccess = false;
                // The existence check confirms the copy worked. isSuccess stays false if the check
                // fails, if type 2 has neither a peer nor a family id, or if the type is neither 1
                // nor 2.
                if (chatBackgroundPath != null && DataCache.instance.fileExists(chatBackgroundPath))
                {
                    if (backgroundType == 2)
                    {
                        if (chatUserId != null)
                        {
                            ChatBackgroundStore.setUserPairBackground(userId, chatUserId, chatBackgroundPath);
                            isSuccess = true;
                        }
                        else if (familyId != null)
                        {
                            ChatBackgroundStore.setGroupChatBackground(userId, familyId, chatBackgroundPath);
                            isSuccess = true;
                        }
                    }
                    else if (backgroundType == 1)
                    {
                        ChatBackgroundStore.setUserChatBackground(userId, chatBackgroundPath);
                        isSuccess = true;
                    }

                }
                // In mode 1 the screen notifies the stack and finishes whether or not the store
                // step succeeded.
                if (requestActivity == 1)
                {
                    ActivityStack.getInstance().notifyBackgroundChanged();
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                }
                else if (requestActivity == 2)
                {
                    if (isSuccess)
                    {
                        ToastHelper.showSuccess(AppUtils.getStringRes(R.string.set_chat_background_succ));
                    }
                    else
                    {
                        ToastHelper.showError(AppUtils.getStringRes(R.string.set_chat_background_fail));
                    }

                }
            }
            else if (requestCode == requestChooseBackground)
            {
                // ChooseBackgroundImageActivity stores the background itself, so here the outcome
                // is only passed on to the caller or the user.
                if (requestActivity == 1)
                {
                    ActivityStack.getInstance().notifyBackgroundChanged();
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                }
                else if (requestActivity == 2)
                {
                    // In mode 2 the toast follows the picker's boolean "result" extra. If that
                    // extra is missing, no toast is shown.
                    if (data != null && data.hasExtra("result"))
                    {
                        boolean result = data.getBooleanExtra("result", false);
                        if (result)
                        {
                            ToastHelper.showSuccess(AppUtils.getStringRes(R.string.set_chat_background_succ));
                        }
                        else
                        {
                            ToastHelper.showError(AppUtils.getStringRes(R.string.set_chat_background_fail));
                        }
                    }
                }

            }
        }
    }
    
    private void initViews()
    {
        this.findViewById(R.id.select_chat_background_layout).setOnClickListener(this);
        this.findViewById(R.id.phone_album_layout).setOnClickListener(this);
        this.findViewById(R.id.camera_layout).setOnClickListener(this);
        final TextView all_chat_background_tv = (TextView)this.findViewById(R.id.all_chat_background_tv);
        final View setup_to_all_chat_layout = this.findViewById(R.id.setup_to_all_chat_layout);
        setup_to_all_chat_layout.setOnClickListener(this);
        // The apply-to-all row only makes sense for a single conversation, so it appears only for
        // type 2. Every other type shows the all-chats text instead.
        if (backgroundType == 2)
        {
            all_chat_background_tv.setVisibility(View.GONE);
        }
        else
        {
            setup_to_all_chat_layout.setVisibility(View.GONE);
        }
    }
    
    private void initTitleBar()
    {
        ((TextView)this.findViewById(R.id.titleTV)).setText("\u804a\u5929\u80cc\u666f");
        final View topLeftLayout = this.findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        // The title-bar back button finishes directly and skips the BackPressDispatcher check used
        // in onKeyDown.
        topLeftLayout.setOnClickListener(view -> onBackClick(view));
    }
    
    private void onBackClick(final View v)
    {
        this.finish();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // 4 is KeyEvent.KEYCODE_BACK. The dispatcher gets the first chance, and if it consumes the
        // press the activity stays open.
        if (keyCode == 4)
        {
            if (BackPressDispatcher.getInstance().handleBackPress())
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    // Applies this chat's background as the default for all chats
    private void applyToAllChats()
    {
        // Only the stored path is copied into the all-chats setting, not the image file. If the
        // conversation has no background of its own, the current default is read and written back.
        // Success is therefore reported whenever either path exists, and failure is reported when
        // neither does.
        if (userId != null && backgroundType == 2)
        {
            boolean isSuccess = false;
            String srcPath = null;
            if (chatUserId != null)
            {
                srcPath = ChatBackgroundStore.getUserPairBackground(userId, chatUserId);
            }
            else if (familyId != null)
            {
                srcPath = ChatBackgroundStore.getGroupChatBackground(userId, familyId);
            }

            if (srcPath == null)
            {
                srcPath = ChatBackgroundStore.getUserChatBackground(userId);
            }

            if (srcPath != null)
            {
                ChatBackgroundStore.setUserChatBackground(userId, srcPath);
                isSuccess = true;
            }
            if (isSuccess)
            {
                ToastHelper.showSuccess(AppUtils.getStringRes(R.string.set_chat_background_to_all_succ));
            }
            else
            {
                ToastHelper.showError(AppUtils.getStringRes(R.string.set_chat_background_to_all_fail));
            }

        }
        else
        {
            ToastHelper.showError(AppUtils.getStringRes(R.string.set_chat_background_to_all_fail));
        }
    }
    
    private void openAlbum()
    {
        AvatarPicker.pickFromAlbum(this, requestAlbum);
    }
    
    private void openCamera()
    {
        // The parent directory is created and any earlier capture at the temp path is deleted
        // before the camera is asked to write there.
        DataCache.instance.createFileDir(StoragePaths.Companion.getCameraTempPath());
        DataCache.instance.deleteFile(StoragePaths.Companion.getCameraTempPath());
        AvatarPicker.takePhoto(this, StoragePaths.Companion.getCameraTempPath(), requestCamera);
    }
    
    @Override
    public void onClick(final View view)
    {
        // A null, empty or whitespace-only id counts as logged out. The login screen opens unless
        // it is already on top, which stops repeated taps from stacking login screens, and the tap
        // does nothing else.
        if (userId == null || userId.trim().length() <= 0)
        {
            if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class)
            {
                new ActivityNavigator(this).showLogin(false);
            }
            return;
        }
        switch (view.getId())
        {
            case R.id.select_chat_background_layout:
                // Checking the top activity keeps a quick second tap from opening a second picker.
                if (ActivityStack.getInstance().getTopActivity().getClass() != ChooseBackgroundImageActivity.class)
                {
                    final Intent intent = new Intent(this, ChooseBackgroundImageActivity.class);
                    // The picker's type is 2 plus chatUserId for a peer, 3 plus chatFamilyId for a
                    // family group, and 1 otherwise. When this screen is type 2 but has neither
                    // id, no backgroundType extra is sent.
                    if (backgroundType == 2)
                    {
                        if (chatUserId != null)
                        {
                            intent.putExtra("backgroundType", 2);
                            intent.putExtra("chatUserId", chatUserId);
                        }
                        else if (familyId != null)
                        {
                            intent.putExtra("backgroundType", 3);
                            intent.putExtra("chatFamilyId", familyId);
                        }
                    }
                    else
                    {
                        intent.putExtra("backgroundType", 1);
                    }
                    // The caller mode is passed on so that the picker can report back in the way
                    // this screen expects.
                    intent.putExtra("request_activity", requestActivity);
                    this.startActivityForResult(intent, requestChooseBackground);
                    break;
                }
                break;
            case R.id.phone_album_layout:
                this.openAlbum();
                break;
            case R.id.camera_layout:
                this.openCamera();
                break;
            case R.id.setup_to_all_chat_layout:
                this.applyToAllChats();
                break;
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        userId = UserSession.getInstance().getUserId();
    }
    
    @Override
    public void finish()
    {
       
        super.finish();
    }
}
