package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does: the backend's replacement (stubs/server) is started and
 * Robolectric builds the manifest's Application, then the launcher activity is created, started and
 * resumed. -Dstart.activity (with -Dstart.extras=key=value,...) begins behind the launcher's
 * signature check, as the app goes on once it passes: HeroApplication.initApp(), then that activity.
 * Each activity started in turn is launched the same way, the main looper run until the app's
 * background requests are done. Prints the activity on top with the ids and texts of its visible
 * views and writes the window to target/start-&lt;Activity&gt;.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity top = launch(System.getProperty("start.activity", ""), System.getProperty("start.extras", ""));
        System.out.println(describe(top));
        System.out.println("PNG: " + writePng(top));
    }

    /** Launches the named activity (the launcher when blank) and follows the activities it starts. */
    static Activity launch(String activity, String extras) throws Exception {
        // External storage as a phone has it: mounted, with its folder.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (!activity.isEmpty()) {
            // What MainActivity does once its check passes and the user agrees to the terms.
            com.app.hero.ui.context.HeroApplication hero = (com.app.hero.ui.context.HeroApplication) app;
            hero.ready = true;
            Prefs.setPolicyAccepted(true);
            // The crash reporter, which the agreement switches on, reports to the local server too.
            com.tencent.bugly.crashreport.CrashReport.setServerUrl(server.Server.base() + "/crash");
            hero.initApp();
            settle();
        }
        Intent intent = activity.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activity);
        for (String pair : extras.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        Activity top = null;
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            intent = shadowOf(top).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return top;
    }

    /**
     * Runs the main looper, and starts the services the app asks for, every 50 ms until the app's
     * background requests are answered and none has come for 0.6 s, neither since the last answer
     * nor since the call (at most 20 seconds). Measured here, also on two cores: a request that a
     * tap or an answer leads to reaches the server within about 0.35 s.
     */
    public static void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long end = start + 20000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            Thread.sleep(50);
            quiet = Math.min(server.Server.quietFor(), System.currentTimeMillis() - start) > 600 ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and starts each service that the app has asked to start, as Android would. */
    private static void startServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ReflectiveOperationException | RuntimeException e) {
                System.out.println("service " + intent + " did not start: " + e);
            }
        }
    }

    /** The activity's class and, one per line, the id and text of each view on screen. */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Top activity: " + activity.getClass().getName() + "\n");
        appendViews(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void appendViews(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(id);
            out.append(text.isEmpty() ? "" : " \"" + text + "\"").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendViews(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return "@id/" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(view.getId());
        }
    }

    static File writePng(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file.getAbsoluteFile();
    }
}
