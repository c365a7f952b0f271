/*
 * Keeps one process-wide stack of live activities, with the first pushed at the bottom and the
 * latest at the top, fed by ActivityLifecycleHandler as screens are created, re-entered, finished
 * and destroyed. Callers use it to get the top, bottom, previous or a given screen, to test what
 * kind of screen is on top, and to finish screens singly, by class, above a class or all at once.
 * A finish() in the base activities calls back into remove(), so the loops here re-read the stack
 * after each finish. A lock flag makes removal skip finish().
 */
package com.app.hero.ui.context;

import app.util.AppUtils;
import app.util.DataCache;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;

import android.app.Activity;

import com.app.hero.ui.DownloadSongActivity;
import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.LeadSongListActivity;
import com.app.hero.ui.MyKuroSongActivity;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.SetupChatBackgroundActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.album.AlbumPictureBrowserActivity;
import com.app.hero.ui.album.AlbumShareEditActivity;
import com.app.hero.ui.chat.GroupChatInfoActivity;
import com.app.hero.ui.live.ChooseBackgroundImageActivity;
import com.app.hero.ui.live.LiveGiftTypeActivity;
import com.app.hero.ui.live.LiveKFriendActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.LiveRoomInfoActivity;
import com.app.hero.ui.live.LiveRoomSetupActivity;
import com.app.hero.ui.market.TalentScoutVoteActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayingListActivity;
import com.app.hero.ui.page.live.HostActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.dialog.ConfirmDialog;

import player.PlayerManager;

import app.chorus.download.DownloadManager;

import java.util.Stack;

/**
 * Activity栈管理单例类，用于统一管理App中所有的Activity
 * 维护App中所有Activity的引用，支持按条件查找、销毁和导航
 */
public class ActivityStack {
    /**
     * Created lazily by getInstance() and set back to null by destroyInstance(); the next
     * getInstance() then starts with no stack.
     */
    private static ActivityStack instance = null;
    /**
     * Created on the first push and nulled by destroyInstance, so every reader checks it for null
     * first.
     */
    private Stack<Activity> activityStack;
    /**
     * Set only through setLocked; when true, finishActivity removes the entry without calling
     * finish().
     */
    private boolean keepAlive = false;

    /**
     * 私有构造函数，实现单例模式
     * 防止外部直接实例化，确保全局唯一
     */
    private ActivityStack() {}

    /**
     * 销毁单例实例，释放所有资源
     */
    public static void destroyInstance() {
        if (instance != null) {
            // finishAll runs while the instance is still set, because each finish() calls back
            // into remove() through getInstance(), which would otherwise build a fresh instance.
            instance.finishAll();
            if (instance.activityStack != null) {
                instance.activityStack.clear();
                instance.activityStack = null;
            }
            instance = null;
        }
    }

    /**
     * 获取单例实例，使用懒加载方式创建
     * @return ActivityStack实例
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 将Activity推入栈中
     * @param activity 要添加到栈中的Activity
     */
    public void push(Activity activity) {
        // There is no duplicate check: pushing an activity already present adds a second entry.
        if(activityStack == null)
            activityStack = new Stack<Activity>();
        activityStack.push(activity);
    }

    /**
     * 从栈中移除指定的Activity
     * @param activity 要移除的Activity
     */
    public void remove(Activity activity) {
        if(activity == null || activityStack == null)
            return;
        // Stack.remove(Object) drops only the first equal entry, counting from the bottom.
        activityStack.remove(activity);
    }

    /**
     * 从栈顶开始查找PlayActivity，若其处于K歌模式且不在录制模式下，则销毁该Activity（只销毁一个）
     */
    public void finishPlayActivityInKMode(){
        if (null == activityStack || activityStack.isEmpty()) return;
        Logger.getInstance().debugLog("activityStack.size==== " + activityStack.size());
        // Scans from the top so the most recent qualifying PlayActivity is the one finished; the
        // break stops after one.
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            if (activityStack.get(i) instanceof PlayActivity) {
                PlayActivity tmpPlayActivity = (PlayActivity) activityStack.get(i);
                int tmpCurrentMode = tmpPlayActivity.getCurrentMode();
                int recordMode = tmpPlayActivity.getRecordMode();   //录制模式下，不处理
                //只销毁目标对象
                if ( (recordMode == -1) && AppUtils.isSpecialType(tmpCurrentMode) && !tmpPlayActivity.isFinishing()) {
                    tmpPlayActivity.finish();
                    // If finish() already removed it through the lifecycle callback, this removal
                    // changes nothing.
                    activityStack.remove(tmpPlayActivity);
                    Logger.getInstance().debugLog("移除k歌模式下的playActivity=== " + i);
                    break;
                }
            }
        }
    }

    /**
     * 结束栈中的OnlinePlayerActivity
     */
    public void finishOnlinePlayer() {
        if (null == activityStack || activityStack.isEmpty()) return;
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            Activity tempActivity = activityStack.get(i);
            // Exact class match, so subclasses of OnlinePlayerActivity are not finished here.
            if (tempActivity.getClass().equals(OnlinePlayerActivity.class)) {
                if (!tempActivity.isFinishing()) {
                    // The entry is not removed here, unlike in finishActivityByClass.
                    tempActivity.finish();
                }
                break;
            }
        }
    }


    /**
     * 结束chat相关的所有activity
     */
    public void finishChatActivities() {
        if (null == activityStack || activityStack.isEmpty()) return;

        // Holds the topmost chat screen; it is finished last and keeps its exit animation, while
        // the others have theirs turned off, so only one closing animation plays.
        BaseActivity exitBaseActivity = null;
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            Activity activity = activityStack.get(i);
            boolean isChatActivity = (activity instanceof GroupChatInfoActivity)
                    || (activity instanceof SetupChatBackgroundActivity)
                    || (activity instanceof ChooseBackgroundImageActivity);
            if (isChatActivity) {
                if (null == exitBaseActivity) {
                    // The cast requires each of the three chat classes to extend BaseActivity.
                    exitBaseActivity = (BaseActivity) activity;
                } else {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.setExitAnimEnabled(false);
                    // Removing index i leaves every entry below it in place, so the downward scan
                    // stays valid; the later remove from finish() then finds nothing.
                    activityStack.remove(baseActivity);
                    baseActivity.finish();
                }
            }
        }

        if(null != exitBaseActivity) {
            activityStack.remove(exitBaseActivity);
            exitBaseActivity.finish();
        }
    }

    /**
     * 显示退出应用的确认对话框
     */
    public void showExitDialog() {
        // The dialog is built on whatever screen is on top now; its button result goes to
        // handleExitDialogResult.
        ConfirmDialog dia = new ConfirmDialog(ActivityStack.this.getTopActivity(), ActivityStack.this::handleExitDialogResult);
        dia.setButtonTexts(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),
                HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
        String exitStr = AppUtils.getStringRes(R.string.exit_soft_str);
        dia.setTitleText(exitStr);
        String strExit = AppUtils.getStringRes(R.string.sure_exit_kuro_ok);
        dia.setMessageText(strExit);
        dia.showDialog();
    }

    /**
     * 获取栈顶Activity（最后推入的Activity）
     * @return 栈顶的Activity，如果栈为空则返回null
     */
    public Activity getTopActivity() {
        // Null both when the stack was never created and when it is empty; the top is the last
        // element of the underlying vector.
        if(activityStack == null)
            return null;
        Activity activity = null;
        if (!activityStack.empty())
            activity = activityStack.lastElement();
        return activity;
    }

    /** Event name under which open chat screens hear that the chat background was set. */
    public static final String CHAT_BACKGROUND_CHANGED = "chatBackgroundChanged";

    /** Tells the open screens that the chat background changed, so they redraw it. */
    public void notifyBackgroundChanged() {
        // Posts with a null payload, so listeners learn only that the event happened.
        app.api.EventBus.getInstance().post(CHAT_BACKGROUND_CHANGED, null);
    }

    /** The activity on top; the name Kotlin callers use for getTopActivity(). */
    public Activity currentActivity() {
        return getTopActivity();
    }

    /**
     * 获取前一个Activity（栈中倒数第二个）
     * @return 前一个Activity，如果不存在则返回栈顶Activity
     */
    public Activity getPreviousActivity(){
        if(activityStack == null || activityStack.isEmpty())
            return getTopActivity();

        // Index size-2 is the entry just under the top: with [A, B, C] it is 1, giving B; with one
        // entry it is -1 and the top itself is returned.
        int size = activityStack.size() - 2;
        if(size >= 0)
            return activityStack.get(size);
        return getTopActivity();
    }

    /**
     * 结束栈中所有Activity，清空Activity栈
     */
    public void finishAll() {
        //从栈底开始逐个结束
        while(true) {
            // Takes the bottom entry each pass; finishActivity removes it even when locked and
            // finish() is skipped, so the loop ends once the stack is empty or null.
            Activity activity = getBottomActivity();
            if(activity == null)
                break;
            finishActivity(activity);
        }
    }

    /**
     * 根据Activity类查找栈中的Activity实例（有多个时返回最靠近栈底的一个）
     * @param cls Activity的Class对象
     * @return 找到的Activity实例，如果不存在则返回null
     */
    public Activity findActivity(Class<?> cls) {
        if(activityStack == null || activityStack.isEmpty())
            return null;
        Activity activity = null;
        // Walks from top to bottom without stopping, so the last match written is the one nearest
        // the bottom; e.g. [X1, Y, X2] searched for X returns X1.
        for (int i = activityStack.size() - 1; i >= 0; --i ) {
            Activity tempActivity = activityStack.get(i);
            if(tempActivity.getClass().equals(cls)) {
                activity = tempActivity;
            }
        }
        return activity;
    }

    /**
     * 获取栈底Activity
     * @return 栈底的Activity，如果栈为空则返回null
     */
    public Activity getBottomActivity() {
        if(activityStack == null)
            return null;
        Activity activity = null;
        if (!activityStack.empty())
            activity = activityStack.firstElement();
        return activity;
    }

    /**
     * 获取首页Activity实例
     * 优先从栈底查找，如果不存在则遍历栈查找
     * @return HomeActivity实例，如果不存在则返回null
     */
    public HomeActivity getHomeActivity() {
        if(activityStack == null)
            return null;

        HomeActivity activity = null;
        if (!activityStack.empty()) {
            // Fast path when home is the root; otherwise a bottom-up scan returns the first
            // HomeActivity, and instanceof lets subclasses match.
            Activity act = activityStack.firstElement();
            if(!(act instanceof HomeActivity)) {
                for (int i = 0; i < activityStack.size(); i++) {
                    Activity tempActivity = activityStack.get(i);
                    if(tempActivity != null && (tempActivity instanceof HomeActivity)) {
                        return (HomeActivity) tempActivity;
                    }
                }
            } else {
                activity = (HomeActivity)act;
            }
        }
        return activity;
    }

    /**
     * 获取LiveMainActivity实例
     * 从栈顶遍历查找并返回第一个找到的LiveMainActivity
     * @return LiveMainActivity实例，如果不存在则返回null
     */
    public LiveMainActivity getLiveMainActivity() {
        if (null == activityStack || activityStack.isEmpty()) return null;

        // Top-down with an exact class check, so the most recent LiveMainActivity is returned.
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            if (activityStack.get(i).getClass().equals(LiveMainActivity.class)) {
                return (LiveMainActivity) activityStack.get(i);
            }
        }

        return null;
    }

    /**
     * 获取根Activity（栈底第一个Activity）
     * @return 栈底的Activity，如果栈为空则返回null
     */
    public Activity getRootActivity() {
        // Gives the same result as getBottomActivity.
        if(activityStack == null)
            return null;
        Activity activity = null;
        if (!activityStack.empty())
            activity = activityStack.firstElement(); //栈底
        return activity;
    }

    /**
     * 获取WebViewOfBrowseActivity实例
     * 从栈顶遍历查找并返回第一个找到的WebViewOfBrowseActivity
     * @return WebViewOfBrowseActivity实例，如果不存在则返回null
     */
    public WebViewOfBrowseActivity getWebViewOfBrowseActivity() {
        if (null == activityStack || activityStack.isEmpty()) return null;

        // Top-down exact class match: the most recent WebViewOfBrowseActivity wins.
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            if (activityStack.get(i).getClass().equals(WebViewOfBrowseActivity.class)) {
                return (WebViewOfBrowseActivity) activityStack.get(i);
            }
        }

        return null;
    }

    public void exitApp() {
        // The progress dialog sits on the current top screen and stays up until the posted task
        // runs.
        MessageHelper.showProgress(ActivityStack.this.getTopActivity(), null);
        //退出应用时，指定显示开屏广告
        Prefs.putBoolean("showAd", true);
        // Download shutdown, player release and temp-list clearing run in this order on a separate
        // thread.
        new Thread() {
            @Override
            public void run() {
                DownloadManager.getInstance().shutdown();
                PlayerManager.getInstance().release();
                DataCache.instance.clearTempList();

                // Dismissal and exit are posted back to the main thread, where Android UI calls
                // must run, and happen only after the three releases return.
                HeroApplication.postToMainThread(() -> {
                    MessageHelper.dismissProgress();
                    HeroApplication.getInstance().stopServicesAndExit();
                });
            }
        }.start();
    }

    /**
     * true，顶部activity 是MyKuroSongActivity/DownloadSongActivity
     */
    public boolean isMyKuroSongTop() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return false;
        }
        // Exact class checks: true only for MyKuroSongActivity or DownloadSongActivity on top,
        // false on an empty stack.
        return (activity.getClass().equals(MyKuroSongActivity.class)
                || activity.getClass().equals(DownloadSongActivity.class));
    }

    /** Whether the user's message list is the top screen (exact class, like isHomeTop). */
    public boolean isMessagePageShowing() {
        Activity activity = getTopActivity();
        return activity != null && activity.getClass().equals(com.app.hero.ui.chat.ChatListActivity.class);
    }

    /** Finishes every screen on the stack and starts cls as the new root of the task. */
    public void relaunch(Class<? extends Activity> cls) {
        // Uses the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed; CLEAR_TASK
        // drops anything left in the task.
        android.content.Context context = HeroApplication.getInstance();
        android.content.Intent intent = new android.content.Intent(context, cls);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Emptying the stack first means the new screen's own push in onCreate lands on an empty
        // stack.
        finishAll();
        context.startActivity(intent);
    }

    /**
     * Exact class check, so a HomeActivity subclass on top gives false.
     */
    public boolean isHomeTop() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return false;
        }
        if (activity.getClass().equals(HomeActivity.class)) {
            return true;
        }
        return false;
    }

    public boolean isPlayTop() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return false;
        }
        if (activity.getClass().equals(PlayActivity.class)) {
            return true;
        }
        return false;
    }

    public boolean isOnlinePlayerTop() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return false;
        }
        if (activity.getClass().equals(OnlinePlayerActivity.class)) {
            return true;
        }
        return false;
    }

    /**
     * 栈中是否存在直播相关页面，包括直播整个flow
     */
    public boolean isLiveTopInStack() {
        if (null == activityStack || activityStack.isEmpty()) {
            return false;
        }
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            Activity tmpActivity = activityStack.get(i);
            // HostActivity matches with isAssignableFrom, so any subclass counts, while the other
            // four need the exact class; unlike isLiveTop, LiveGiftTypeActivity is not in this
            // list.
            if (tmpActivity != null && (tmpActivity.getClass().equals(LiveMainActivity.class)
                    || HostActivity.class.isAssignableFrom(tmpActivity.getClass())
                    || tmpActivity.getClass().equals(LiveKFriendActivity.class)
                    || tmpActivity.getClass().equals(LiveRoomInfoActivity.class)
                    || tmpActivity.getClass().equals(LiveRoomSetupActivity.class))) {
                Logger.getInstance().debugLog("888888888888888888888888888activity:" + tmpActivity);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否在播放器全屏情况下
     */
    public boolean isInPlayerScreen() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return false;
        }
        // Also true whenever isLiveTop() is, so each live screen it lists counts as a player
        // screen.
        return activity.getClass().equals(PlayActivity.class)
                || activity.getClass().equals(OnlinePlayerActivity.class)
                || activity.getClass().equals(AlbumPictureBrowserActivity.class)
                || activity.getClass().equals(AlbumShareEditActivity.class)
                || activity.getClass().equals(TalentScoutVoteActivity.class)
                || isLiveTop()
                || activity.getClass().equals(LeadSongListActivity.class)
                || activity.getClass().equals(OnlinePlayingListActivity.class)
                || activity.getClass().equals(LoginShowDialogActivity.class);
    }

    /**
     * 判断是否在搜索结果播放页或者选秀投票页情况下
     */
    public boolean isOnlinePlayerOrTalentVoteTop() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return false;
        }
        return activity.getClass().equals(OnlinePlayerActivity.class)
                || activity.getClass().equals(TalentScoutVoteActivity.class);
    }

    /**
     * 判断是否在直播情况下
     */
    public boolean isLiveTop() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return false;
        }
        return activity.getClass().equals(LiveKFriendActivity.class)
                || activity.getClass().equals(LiveMainActivity.class)
                || HostActivity.class.isAssignableFrom(activity.getClass())
                || activity.getClass().equals(LiveRoomInfoActivity.class)
                || activity.getClass().equals(LiveRoomSetupActivity.class)
                || activity.getClass().equals(LiveGiftTypeActivity.class);
    }

    /**
     * Null is ignored. It finishes only when the screen is not already finishing and the stack is
     * unlocked, then removes the entry either way, so a locked stack forgets a screen that stays
     * open.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (!activity.isFinishing()) {
                if (!keepAlive) {
                    activity.finish();
                }
            }
            if(activityStack != null)
                activityStack.remove(activity);
        }
    }

    public void finishActivityByClass(Class<?> cls) {
        if(null == activityStack || activityStack.isEmpty()) return;

        // Only the topmost exact match is finished and removed; older instances of the same class
        // stay.
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            Activity tempActivity = activityStack.get(i);
            if (tempActivity.getClass().equals(cls)) {
                if (!tempActivity.isFinishing()) {
                    tempActivity.finish();
                    int size = activityStack.size();
                }
                activityStack.remove(tempActivity);
                break;
            }
        }
    }

    /**
     * 结束Activity至某一个Activity之间的所有activity
     *
     * @param dest 目标Activity的类对象
     * @param inclusive
     *                     true：结束该Activity及其后进入的所有Activity；
     *                     false：结束该Activity后进入的所有Activity；
     */
    public void finishToClass(Class<?> dest, boolean inclusive) {
        if (null == activityStack || activityStack.isEmpty()) return;

        int index = -1;
        // The first pass only checks that dest is present; without it the second pass would finish
        // every screen down to the bottom.
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(dest)) {
                index = i;
                break;
            }
        }

        if (-1 != index) {
            // Walks down from the top finishing each other screen until the topmost dest; e.g. [A,
            // B, C, D] with dest B finishes D then C, and B as well when inclusive is true.
            for (int i = activityStack.size() - 1; i >= 0; --i) {
                Activity activity = activityStack.get(i);
                if (activity.getClass().equals(dest)) {
                    if (inclusive) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                        activityStack.remove(activity);
                    }
                    break;
                } else {
                    if (!activity.isFinishing()) {
                        activity.finish();
                        // finish()可能已将其移出栈，从栈顶重新遍历
                        i = activityStack.size();
                    }
                    // Covers screens that were already finishing, which got no finish() call above
                    // and so were not removed by it.
                    activityStack.remove(activity);
                }
            }
        }
    }


    /**
     * 结束某一个Activity之后进入的所有Activity，目标Activity本身保留
     *
     * @param dest 目标Activity的类对象
     * @param inclusive
     *                     true：按默认方式结束；
     *                     false：结束时不播放转场动画；
     */
    public void finishAboveClass(Class dest, boolean inclusive) {
        // A true value delegates to finishToClass(dest, false), which keeps dest and uses the
        // normal exit animation; false runs the same loop here but cancels each transition.
        if (inclusive) {
            finishToClass(dest, false);
            return;
        }

        if (null == activityStack || activityStack.isEmpty()) return;

        int index = -1;
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(dest)) {
                index = i;
                break;
            }
        }

        if (-1 != index) {
            for (int i = activityStack.size() - 1; i >= 0; --i) {
                Activity activity = activityStack.get(i);
                if (activity.getClass().equals(dest)) {
                    break;
                } else {
                    if (!activity.isFinishing()) {
                        activity.finish();
                        // Zero enter and exit animations make each screen close with no
                        // transition.
                        activity.overridePendingTransition(0, 0);
                        // finish()可能已将其移出栈，从栈顶重新遍历
                        i = activityStack.size();
                    }
                    activityStack.remove(activity);
                }
            }
        }
    }

    /**
     * Index 1 exits the app; 0 and any other value do nothing.
     */
    private void handleExitDialogResult(int index) {
        switch (index) {
            case 0:
                break;
            case 1:
                exitApp();
                break;
        }
    }

    /**
     * Set together with keepAlive by setLocked; finishActivity reads only keepAlive, and this
     * value is only reported back by getLocked.
     */
    private boolean locked = false;

    public void setLocked(boolean keep) {
        locked = keep;
        keepAlive = keep;
    }

    public boolean getLocked() {
        return locked;
    }
}
