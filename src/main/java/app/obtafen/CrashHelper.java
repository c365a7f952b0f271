/*
 * Starts CrashReport crash collection and posts caught exceptions, both only after the user has
 * agreed to the privacy terms; BaiduStat.start() is what calls init().
 */
package app.obtafen;

import app.util.Prefs;

import com.app.hero.ui.context.HeroApplication;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashHelper {

    private static CrashHelper instance;

    public static CrashHelper getInstance() {
        if (instance == null) {
            instance = new CrashHelper();
        }
        return instance;
    }

    /**
     * Registers with the application instance rather than an activity.
     */
    public void init() {
        if(!Prefs.isPrivacyAgreed()){ // 返回true,用户未允许开启收集个人信息数据，请停止本次调用
            return;
        }
        CrashReport.initCrashReport(HeroApplication.getInstance(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * 上报异常
     */
    public void reportException(Throwable t) {
        if(!Prefs.isPrivacyAgreed()){ // 返回true,用户未允许开启收集个人信息数据，请停止本次调用
            return;
        }
        CrashReport.postCatchedException(t);
    }
}
