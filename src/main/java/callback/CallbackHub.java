package callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.app.hero.ui.MainActivity;
import com.app.hero.ui.WelcomeActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.BaseAnimActivity;
import com.app.hero.ui.context.LegacyBaseActivity;

/**
 * Keeps ActivityStack in step with the screens that do not push themselves onto it: those outside
 * the app's base activities, such as the live room's HostActivity screens, which the stack's
 * live-room checks look for.
 */
public final class CallbackHub {

    private CallbackHub() {
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!tracksItself(activity)) {
                    ActivityStack.getInstance().push(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (!tracksItself(activity)) {
                    ActivityStack.getInstance().remove(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    // These push and remove themselves through ActivityLifecycleHandler or their own code.
    private static boolean tracksItself(Activity activity) {
        return activity instanceof BaseActivity || activity instanceof BaseAnimActivity
                || activity instanceof LegacyBaseActivity || activity instanceof MainActivity
                || activity instanceof WelcomeActivity;
    }
}
