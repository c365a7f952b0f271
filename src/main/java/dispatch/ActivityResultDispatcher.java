package dispatch;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import activity.ActivityResultHandler;
import app.chorus.download.UserSession;
import app.database.AccountBindingDbHelper;
import app.util.DeviceInfo;

import com.app.hero.ui.context.HeroApplication;

import java.lang.ref.WeakReference;

/**
 * Sina Weibo sign-in and sharing through the Weibo app. The sign-in (SSO) answers in
 * onActivityResult with request code 32973; its token is kept in the account binding table
 * DB_SINA_OAUTH_TWO_ACCOUNT_TABLE. Shares go to the Weibo app, whose answer arrives as a new intent
 * that the screen hands to dispatch.
 */
public class ActivityResultDispatcher {

    public static final int REQUEST_CODE_SSO = 32973;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String OAUTH_TABLE = "DB_SINA_OAUTH_TWO_ACCOUNT_TABLE";
    /** Extra the Weibo app sets on the intent that answers a share. */
    private static final String EXTRA_SHARE_RESULT = "_weibo_resp_errcode";

    private static ActivityResultDispatcher instance = null;

    private WeakReference<ActivityResultHandler> pendingHandler = null;

    public static synchronized ActivityResultDispatcher getInstance() {
        if (instance == null) {
            instance = new ActivityResultDispatcher();
        }
        return instance;
    }

    /** A Weibo token is stored. */
    public boolean isAuthorized() {
        String[] account = UserSession.getInstance().queryTable(OAUTH_TABLE);
        // Columns: screenName, access_token, expires_in, uid.
        return account != null && account.length > 1 && account[1] != null && account[1].trim().length() > 0;
    }

    public boolean hasSinaAuth() {
        return isAuthorized();
    }

    /**
     * Starts the Weibo app's sign-in; handler hears the result through handleActivityResult. Without
     * the Weibo app installed nothing starts and false is returned.
     */
    public boolean authorize(Activity activity, ActivityResultHandler handler) {
        if (activity == null || !isWeiboInstalled()) {
            return false;
        }
        pendingHandler = new WeakReference<>(handler);
        Intent intent = new Intent();
        intent.setClassName(WEIBO_PACKAGE, "com.sina.weibo.SSOActivity");
        intent.putExtra("appKey", DeviceInfo.getMetaData("WEIBO_APPKEY"));
        intent.putExtra("redirectUri", DeviceInfo.getMetaData("WEIBO_REDIRECT_URL"));
        intent.putExtra("packagename", activity.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SSO);
            return true;
        } catch (Exception e) {
            pendingHandler = null;
            return false;
        }
    }

    /**
     * The sign-in's answer: a granted token is stored, and the handler given to authorize hears the
     * result either way.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            saveToken(data.getStringExtra("userName"), data.getStringExtra("access_token"),
                    data.getStringExtra("expires_in"), data.getStringExtra("uid"));
        }
        ActivityResultHandler handler = pendingHandler != null ? pendingHandler.get() : null;
        pendingHandler = null;
        if (handler != null) {
            handler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hands text, link and image to the Weibo app's composer; the flags say which parts to send.
     */
    public void share(String text, String title, String url, Bitmap image, boolean withText,
                      boolean withImage, boolean withLink) {
        StringBuilder content = new StringBuilder();
        if (withText && text != null) {
            content.append(text);
        }
        if (title != null && title.length() > 0) {
            content.append(content.length() > 0 ? " " : "").append(title);
        }
        if (withLink && url != null) {
            content.append(content.length() > 0 ? " " : "").append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        intent.setType("text/plain");
        if (withImage && image != null) {
            String path = MediaStore.Images.Media.insertImage(HeroApplication.getInstance().getContentResolver(),
                    image, "weibo_share", null);
            if (path != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                intent.setType("image/*");
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            HeroApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** True when the intent is the Weibo app's answer to a share; screens skip such intents. */
    public boolean dispatch(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_SHARE_RESULT);
    }

    public void dispatchResult(Intent intent) {
        dispatch(intent);
    }

    private boolean isWeiboInstalled() {
        try {
            HeroApplication.getInstance().getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void saveToken(String screenName, String token, String expiresIn, String uid) {
        SQLiteDatabase db = new AccountBindingDbHelper(HeroApplication.getInstance()).getWritableDatabase();
        try {
            db.delete(OAUTH_TABLE, null, null);
            ContentValues values = new ContentValues();
            values.put("screenName", screenName);
            values.put("access_token", token);
            values.put("expires_in", expiresIn);
            values.put("uid", uid);
            db.insert(OAUTH_TABLE, null, values);
        } finally {
            db.close();
        }
    }
}
