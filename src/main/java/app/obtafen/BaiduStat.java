/*
 * Reports page and activity events to StatService only after start() has run and while the user's
 * privacy agreement holds. start() turns on crash reporting, authorizes StatService, starts it on
 * the home activity and labels the app channel as a first install or an update. The label is kept
 * in the "installType" preference as "type|versionCode", with 0 for first install and 1 for
 * update, so it follows the app across later launches.
 */
package app.obtafen;

import app.util.DeviceInfo;
import app.util.Logger;
import app.util.Prefs;

import android.app.Activity;
import android.content.Context;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.baidu.mobstat.StatService;

public class BaiduStat {

    private static BaiduStat instance;
    /**
     * Withdraws StatService authorization if the instance is built before agreement; start()
     * grants it again.
     */
    public BaiduStat(){
        if(!Prefs.isPrivacyAgreed()) {
            StatService.setAuthorizedState(HeroApplication.getInstance(), false);
        }
    }

    //false:使用中  true:禁用
    private boolean disabled = false;

    /**
     * Set by start() once consent holds; it blocks a second start and unlocks the four page and
     * lifecycle hooks.
     */
    private boolean initialized = false;

    public static BaiduStat getInstance() {
        if (instance == null) {
            instance = new BaiduStat();
        }
        return instance;
    }

    public void onPageEnd(Context context, String s){
        if (disabled || !initialized)
            return;
        if(!Prefs.isPrivacyAgreed()){ // 返回true,用户未允许开启收集个人信息数据，请停止本次调用
            return;
        }
        StatService.onPageEnd(context,s);
    }

    public void onPageStart(Context context, String s){
        if (disabled || !initialized)
            return;
        if(!Prefs.isPrivacyAgreed()){ // 返回true,用户未允许开启收集个人信息数据，请停止本次调用
            return;
        }
        StatService.onPageStart(context,s);
    }

    public void onPause(Activity activity){
        if (disabled || !initialized)
            return;
        if(!Prefs.isPrivacyAgreed()){ // 返回true,用户未允许开启收集个人信息数据，请停止本次调用
            return;
        }
        StatService.onPause(activity);
    }

    public void onResume(Activity activity){
        if (disabled || !initialized)
            return;
        if(!Prefs.isPrivacyAgreed()){ // 返回true,用户未允许开启收集个人信息数据，请停止本次调用
            return;
        }
        StatService.onResume(activity);
    }

    public void start() {
        if (disabled|| initialized)
            return;
        if(!Prefs.isPrivacyAgreed()){ // 返回true,用户未允许开启收集个人信息数据，请停止本次调用
            return;
        }
        // Set before the home activity lookup, so later start() calls return early whatever that
        // lookup finds.
        initialized = true;
        //初始化CrashHelper
        CrashHelper.getInstance().init();

        HeroApplication parent = HeroApplication.getInstance();
        StatService.setAuthorizedState(parent, true);
        // Without a home activity, StatService is not started and no channel label is set.
        final HomeActivity homeActivity = ActivityStack.getInstance().getHomeActivity();
        if (homeActivity != null) {
            StatService.start(homeActivity);
            Logger.kLog("启动百度统计");
            try {
                String intialType = Prefs.getString("installType", null);
                boolean updateFlag = Prefs.getBoolean("isFirstIn", false);
                // No stored type: the isFirstIn flag picks the label, which is saved with the
                // current version, e.g. "0|57" for a first install at version 57.
                if(intialType==null){
                    if (updateFlag) {
                        StatService.setAppChannel(parent, "更新"+ DeviceInfo.getChannelId(), true);
                        Prefs.putString("installType", "1|" + DeviceInfo.getVersionCode());
                    } else {
                        StatService.setAppChannel(parent, "首装"+ DeviceInfo.getChannelId(), true);
                        Prefs.putString("installType", "0|" + DeviceInfo.getVersionCode());
                    }
                } else {
                    String[] values = intialType.split("\\|");
                    // Exceptions from parseInt are swallowed by the catch below, leaving the
                    // channel unset.
                    if (values != null && values.length == 2) {
                        int type = Integer.parseInt(values[0]);
                        int versionCode = Integer.parseInt(values[1]);
                        if (type == 0) {//首装
                            // Stored "0|57" keeps the first-install label while the version is 57;
                            // at 58 it is rewritten as "1|58" and labelled as an update from then
                            // on.
                            if(DeviceInfo.getVersionCode() == versionCode) {
                                //还没更新
                                StatService.setAppChannel(parent, "首装"+ DeviceInfo.getChannelId(), true);
                            } else {
                                //已经更新
                                Prefs.putString("installType", "1|" + DeviceInfo.getVersionCode());
                                StatService.setAppChannel(parent, "更新"+ DeviceInfo.getChannelId(), true);
                            }
                        } else {//更新
                            Prefs.putString("installType", "1|" + DeviceInfo.getVersionCode());
                            StatService.setAppChannel(parent, "更新"+ DeviceInfo.getChannelId(), true);
                        }
                    }  else {
                        // Values without exactly two parts fall back to the bare channel id with
                        // no label.
                        StatService.setAppChannel(parent, ""+ DeviceInfo.getChannelId(), true);
                    }
                }
            } catch (Exception e){
            }
            Logger.kLog("toCreate 5.3");
        }
    }
}
