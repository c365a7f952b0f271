/*
 * Drives small app jobs through Robolectric, each from the screen, broadcast or call that starts
 * it, with user 100001 made active before every test. The picture tests write a real PNG, run the
 * crop screen until it sets a result, and hand that file to the preview screen. Broadcast tests
 * send a boot or push-arrival intent to this package and idle the main looper, so the receivers
 * run before the shadow alarm or notification managers are read. Where a report travels to the
 * server over HTTP, the test polls the server's recorded logs with a deadline instead of reading
 * them at once.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import app.chorus.download.UserSession;
import app.config.ServerConfigManager;
import app.pribetec.AnalyticsLogger;
import app.pribetec.LogManager;
import app.pribetec.PribeTecPoster;
import app.pribetec.RoomEvent;
import app.util.DataCache;
import app.util.DialogManager;
import app.util.Prefs;
import app.util.StorageUtil;
import com.app.hero.ui.cropimage.ClipImageActivity;
import com.app.hero.ui.cropimage.PhotoPreviewActivity;
import server.PayService;

/** The picture, reminder, push and analytics jobs, each from its screen or system event. */
@RunWith(AppTestRunner.class)
public class MiscJobsTest {
    /**
     * Shared by every test as the context for intents, system services and permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts with the same account active, so whatever the jobs store or post belongs to
     * 100001.
     */
    @Before
    public void signIn() {
        UserSession.getInstance().setActiveUser("100001");
    }

    @Test
    public void aPickedPictureIsCroppedAndPreviewed() throws Exception {
        // The file is written under the cache's /pic folder, and only its path reaches the crop
        // screen, through the path extra.
        File picture = new File(DataCache.INSTANCE.getDirPath("/pic"), "picked.png");
        // A 200 by 200 bitmap filled with one colour gives the cropper real pixels to cut.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity crop = Robolectric.buildActivity(ClipImageActivity.class,
                new Intent(app, ClipImageActivity.class).putExtra("path", picture.getPath())).setup().get();
        assertFalse(crop.isFinishing());
        // The top-right button starts the crop. The result intent may not be set at once, so the
        // loop settles up to 20 rounds until it appears.
        crop.findViewById(com.app.hero.ui.R.id.topRightLayout).performClick();
        for (int i = 0; i < 20 && shadowOf(crop).getResultIntent() == null; i++) {
            StartApp.settle();
        }
        // The crop_image extra names the cropped file, and a length above zero shows that bytes
        // were written to it.
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("crop_image");
        assertTrue(new File(cropped).length() > 0);

        Activity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent(app, PhotoPreviewActivity.class).putExtra("imagePath", cropped)).setup().get();
        assertFalse(preview.isFinishing());
        assertTrue(StartApp.describe(preview).contains("预览"));
    }

    @Test
    public void aPictureThatIsNotThereClosesTheCropScreen() {
        // A path with no file behind it makes the crop screen finish during setup instead of
        // showing the cropper.
        Activity crop = Robolectric.buildActivity(ClipImageActivity.class,
                new Intent(app, ClipImageActivity.class).putExtra("path", "/sdcard/none/missing.png")).setup().get();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aFeatureGoesOnOnlyOnceItsPermissionIsGranted() {
        // The permission request is read later from this activity's shadow, so a plain
        // FragmentActivity is set up first and is the screen in front.
        Activity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> runs = new java.util.ArrayList<>();
        // While record audio is not granted, checkFeature returns false and shows an alert. The
        // callback records each button index it is called with.
        assertFalse(DialogManager.checkFeature(DialogManager.Feature.Record, (dialog, which) -> runs.add(which)));
        // Confirming the alert only leads to the permission request, so the feature callback must
        // not have run yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(runs.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The permission is granted on the shadow app before the result is delivered, and then
        // exactly one callback run is expected.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, runs.size());
    }

    @Test
    public void theServerConfigsVersionPromptIsTheUpdateNotice() throws Exception {
        String notice = "<update><versioncode>999</versioncode><title>新版本</title><url>http://main.alpha.example/app.apk</url></update>";
        byte[] xml = notice.getBytes("UTF-8");
        // Little-endian reply: 31 header bytes with byte 0 set to 1, then 16 four-byte fields of
        // which only index 15 holds the XML's byte length, then the XML and 12 trailing zero
        // bytes, making 107 bytes plus the XML.
        java.nio.ByteBuffer reply = java.nio.ByteBuffer.allocate(8 + 16 + 7 + 4 * 16 + xml.length + 4 * 3)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        reply.put(0, (byte) 1).position(8 + 16 + 7);
        for (int field = 0; field < 16; field++) {
            reply.putInt(field == 15 ? xml.length : 0);
        }
        reply.put(xml);
        // parseResponse is private, so it is called by reflection on the singleton. The test then
        // expects the exact XML text to be stored at the update info path.
        java.lang.reflect.Method parse = ServerConfigManager.class.getDeclaredMethod("parseResponse", byte[].class);
        parse.setAccessible(true);
        parse.invoke(ServerConfigManager.getInstance(), (Object) reply.array());
        assertEquals(notice, DataCache.INSTANCE.readInternalText(StorageUtil.instance.getUpdateInfoPath()));
    }

    @Test
    public void aSignReminderIsScheduledAfterBoot() throws Exception {
        // Two slots in b (08:30 and 20:00), an r of 600, a w template containing $time$, and a
        // jump URL in u.
        Prefs.putString("SAVE_SIGN_LIST_JSON",
                "{\"o\":0,\"m\":\"\",\"w\":\"$time$ 该签到了\",\"r\":600,\"u\":\"http://main.alpha.example/sign\",\"b\":\"08:30|20:00\"}");
        // The boot broadcast is limited to this package, and the looper is idled so the receiver
        // has scheduled its alarms before they are read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // One alarm is scheduled per slot. The loop picks the alarm whose saved intent carries id
        // 0 and falls back to the first alarm if none does.
        assertEquals(2, alarms.size());
        ShadowAlarmManager.ScheduledAlarm morning = alarms.get(0);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == 0) {
                morning = alarm;
            }
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(morning.triggerAtTime);
        // The alarm is expected at 08:20, which is 600 seconds (the r value) before the 08:30
        // slot.
        assertEquals(8, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(20, first.get(Calendar.MINUTE));
        Intent reminder = shadowOf(morning.operation).getSavedIntent();
        // $time$ in the template is replaced by the slot time, and u becomes the jumpUrl extra.
        assertEquals("08:30 该签到了", reminder.getStringExtra("content"));
        assertEquals("http://main.alpha.example/sign", reminder.getStringExtra("jumpUrl"));
    }

    @Test
    public void anArrivingPushIsShown() throws Exception {
        // The description holds three pipe-separated parts, and only the third is expected as the
        // notification's text.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.ARRIVED")
                .setPackage(app.getPackageName())
                .putExtra("title", "K歌达人")
                .putExtra("description", "1001|新歌上线|快来唱一首"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("快来唱一首", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void anAnalyticsEventIsKeptAndARoomReportPosted() throws Exception {
        // The event is built through a Kotlin lambda, which has to return Unit. A disconnect
        // report follows for user 100001 in room 7.
        LogManager log = new LogManager(new PribeTecPoster());
        log.logEvent(AnalyticsLogger.Event.EnterRoom, builder -> {
            builder.put(AnalyticsLogger.Key.ROOM_ID, 7);
            return kotlin.Unit.INSTANCE;
        });
        log.report(100001L, 7, new RoomEvent.Disconnected(1500L, null));
        // The event and the report both become lines in the log file under the cache's /log
        // folder.
        String kept = DataCache.INSTANCE.readText(DataCache.INSTANCE.getDirPath("/log") + "/" + LogManager.LOG_FILE);
        assertTrue(kept.contains("enter_room {room_id=7}"));
        assertTrue(kept.contains("room disconnected user=100001 room=7"));
        // The report reaches the server apart from this call, so the test checks every 100 ms for
        // up to 10 seconds until the server has logged one.
        long end = System.currentTimeMillis() + 10000;
        while (PayService.logs("/api/KliveLog2").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(PayService.logs("/api/KliveLog2").get(0).contains("code=disconnected"));
    }

    @Test
    public void anSpSizeSpanFollowsTheFontScale() {
        // At a font scale of 1.3, a 14sp span must size the paint exactly as TypedValue does for
        // 14sp. That is 18.2 times density, above the unscaled 14 times density plus one pixel.
        RuntimeEnvironment.setFontScale(1.3f);
        android.text.TextPaint paint = new android.text.TextPaint();
        new app.util.SpSizeSpan(app, 14).updateDrawState(paint);
        android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 14, metrics), paint.getTextSize(), 0.01f);
        assertTrue(paint.getTextSize() > 14 * metrics.density + 1);
        // The font scale is set back so that later tests run at the default.
        RuntimeEnvironment.setFontScale(1f);
    }

    @Test
    public void aRemovedSideIconIsNoLongerTapped() {
        com.app.hero.ui.customview.CustomAutoCompleteTextView input = new com.app.hero.ui.customview.CustomAutoCompleteTextView(app, null);
        android.graphics.drawable.ColorDrawable icon = new android.graphics.drawable.ColorDrawable(Color.RED);
        icon.setBounds(0, 0, 40, 40);
        List<Object> sides = new java.util.ArrayList<>();
        input.setDrawableClickListener(sides::add);
        // The icon is set and then cleared. A touch at (10,10), inside where the 40 by 40 icon
        // was, must not reach the side click listener.
        input.setCompoundDrawables(icon, null, null, null);
        input.setCompoundDrawables(null, null, null, null);
        input.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(sides.isEmpty());
    }
}
