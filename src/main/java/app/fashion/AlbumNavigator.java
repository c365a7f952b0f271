/*
 * Starts the album and profile-editing screens from a given activity, checking ActivityStack's top
 * activity so the same screen is not pushed twice. openAlbum opens AlbumHomeActivity for a user;
 * openPersonalInfoEdit opens the edit page for a result when the session accepts the user, and
 * otherwise raises the login dialog.
 */
package app.fashion;

import app.chorus.download.UserSession;
import app.login.ActivityNavigator;
import util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.TalentPersonalInfoEditActivity;
import com.app.hero.ui.album.AlbumHomeActivity;
import com.app.hero.ui.context.ActivityStack;

/**
 * 相册导航处理器
 */
public class AlbumNavigator {
    
    /**
     * 打开相册
     */
    public void openAlbum(Activity activity, String userId) {
        // Skips the launch when the album home is already on top, so repeated taps don't stack
        // copies.
        if (ActivityStack.getInstance().getTopActivity().getClass() != AlbumHomeActivity.class) {
            Intent intent = new Intent(activity, AlbumHomeActivity.class);
            intent.putExtra("user_id", userId);
            activity.startActivity(intent);
        }
    }
    
    /**
     * 打开个人信息编辑页
     */
    public void openPersonalInfoEdit(Activity activity, String userId, int requestCode) {
        Logger.kLog("MeMainManager   in");
        if (UserSession.getInstance().isUserDefaultAndActivate(userId)) {
            Logger.kLog("MeMainManager   isUserDefaultAndActivate");
            Intent intent = new Intent(activity, TalentPersonalInfoEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("loginUserId", userId);
            intent.putExtras(bundle);
            // The result comes back to the given activity's onActivityResult with this
            // requestCode.
            activity.startActivityForResult(intent, requestCode);
        } else if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
            Logger.kLog("MeMainManager   activity");
            ActivityNavigator navigator = new ActivityNavigator(activity);
            navigator.showLoginDialog(false);
        }
    }
}
