/*
 * Collects device, app, network and screen facts for the rest of the app, caching most of them in
 * static fields the first time they are read. Values come from Build, system services, package
 * metadata, system properties read by reflection and a getprop process, and failures fall back to
 * fixed defaults instead of throwing. getSignature derives the device identity once and also sets
 * deviceId, and the encrypted getters hex-encode KCryptor output. postScreenMetrics runs
 * updateScreenMetrics on the UI thread, which fills the static ScreenAdapter sizes, calls
 * initScale and then lets loadCanvasSize apply a saved surface size.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;

import app.note.image.DeviceUuid;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.welrafen.kcrypt.KCryptor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.chorus.download.UserSession;

public class DeviceInfo {
    // 应用版本信息
    private static String versionName = null;
    /**
     * -1 marks the code as not yet read; getVersionCode replaces it only when package info is
     * found.
     */
    private static int versionCode = -1;

    /**
     * Null until loadCpuAbi runs, which happens only inside the first getChannelId call that
     * resolves a channel; afterwards it holds one of x86, armeabi-v7a or armeabi.
     */
    public static String cpuAbi;
    /**
     * Stays null until the first getSignature call; any non-null value means the signature
     * computation has already been attempted and must not run again.
     */
    private static final AtomicReference<Boolean> signatureInitialized = new AtomicReference<Boolean>();

    private static String handsetType = null;
    private static String systemDisplay = null;
    /**
     * -1 means not yet read, in the same way that null does for the string caches.
     */
    private static int sdkVersion = -1;
    private static String osVersion = null;

    /**
     * 0 means not yet resolved; every path in getChannelId assigns a non-zero id, so the mapping
     * runs once per process.
     */
    private static int channelId = 0;

    private static String deviceSignature = null;

    // 检测模拟器特征，非模拟器时返回 null
    public static String getEmulatorInfo() {
        // Any one of four checks is enough: the hardware property contains goldfish, the qemu
        // kernel property is non-empty, the model is sdk, or the baseband property is null, empty
        // or contains one of two marker strings.
        try {
            boolean goldfish = getSystemProperty("ro.hardware").contains("goldfish");
            boolean emu = getSystemProperty("ro.kernel.qemu").length() > 0 ? true : false;
            boolean sdk = getSystemProperty("ro.product.model").equals("sdk");
            String su = getSystemProperty("gsm.version.baseband");
            boolean noBaseBand = su == null || su.length() == 0 || su.contains("1.0.0.0") || su.contains("xxLyyx");
            // The baseband check can trigger a report but is not part of the string, so an empty
            // baseband alone yields goldfish(false),emu(false),sdk(false); a reflection failure is
            // caught and null is returned.
            if (emu || goldfish || sdk || noBaseBand) {
                return "goldfish(" + goldfish + "),emu(" + emu + "),sdk(" + sdk + ")";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getSystemProperty(String propName) throws Exception {
        // SystemProperties is a hidden platform class, so its static get(String) is looked up and
        // invoked by reflection; the receiver argument is ignored for a static method, and any
        // lookup failure propagates to the caller.
        Class clazz = Class.forName("android.os.SystemProperties");
        Method methodGet = clazz.getMethod("get", String.class);
        String result = (String) methodGet.invoke(clazz, propName);
        return result;
    }

    private static void loadCanvasSize(Activity activity) {
        // The saved value is expected as width&height, e.g. 720&1184 sets the surface to 720 by
        // 1184; any other number of parts leaves the current surface size untouched.
        String screenSize = Prefs.getString("KURO_OK_SURFACEVIEW_WIDTH_HEIGHT_V3", null);
        if (screenSize != null && screenSize.trim().length() > 0) {
            String[] splitWH = screenSize.split("&");
            if (splitWH != null && splitWH.length == 2) {
                ScreenAdapter.surfaceWidth = Integer.parseInt(splitWH[0]);
                ScreenAdapter.surfaceHeight = Integer.parseInt(splitWH[1]);
            }
        }
        // If either dimension is still 0, both fall back together to the screen width and the
        // screen height minus the status bar, e.g. 1280 - 48 = 1232.
        if (ScreenAdapter.surfaceWidth == 0 || ScreenAdapter.surfaceHeight == 0) {
            ScreenAdapter.surfaceWidth = ScreenAdapter.screenWidth;
            ScreenAdapter.surfaceHeight = (ScreenAdapter.screenHeight - getStatusBarHeight(activity));
        }
        Logger.getInstance().debugLog("SCREEN_CANVAS_WIDTH:" + ScreenAdapter.surfaceWidth + ", SCREEN_CANVAS_HEIGHT:" + ScreenAdapter.surfaceHeight);
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId() {
        return Settings.Secure.getString(HeroApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getBatteryLevel() {
        // -1 is returned when the service is missing, the SDK is below Lollipop or the call
        // throws; otherwise the capacity property gives the charge as a percentage.
        int level = -1;
        try {
            //BatteryManager对象
            BatteryManager batteryManager = (BatteryManager) HeroApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                //如果大于5.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //获取电量
                    level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    public static int getChannelId() {
        // After the first call the cached id is returned without touching the package manager or
        // CPU detection again.
        if (channelId == 0) {
            try {
                String currChannel = "";
                Context context = HeroApplication.getInstance();
                String pkg = "com.app.hero.ui";
                // The package name is fixed here rather than taken from the context, so this reads
                // the meta-data of that named package.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                // 渠道名在 manifest 的 meta-data 中配置
                currChannel = bundle.getString("herooke_channel");
                Logger.kLog("currChannel:" + currChannel);
                // Each known channel name maps to a fixed id, and an unknown name gives 109155. A
                // null bundle or a missing meta-data key throws inside the try and also lands on
                // 109155.
                if (currChannel.equals("google")) {
                    channelId = 109140;
                } else if (currChannel.equals("baidu")) {
                    channelId = 109164;
                } else if (currChannel.equals("huawei")) {
                    channelId = 109145;
                } else if (currChannel.equals("xiaomi")) {
                    channelId = 109177;
                } else if (currChannel.equals("c360")) {
                    channelId = 109158;
                } else if (currChannel.equals("tncent")) {
                    channelId = 109157;
                } else if (currChannel.equals("web")) {
                    channelId = 109155;
                } else if (currChannel.equals("other")) {
                    channelId = 109144;
                } else {
                    channelId = 109155;
                }

                System.out.println("herooke_channel = " + currChannel);
            } catch (Exception e) {
                e.printStackTrace();
                channelId = 109155;
            }
            // CPU ABI detection rides on the first channel lookup, which is the only place in this
            // class that fills cpuAbi.
            loadCpuAbi();
            String cpuAbiInfo = "\u5f53\u524dCPU\u67b6\u6784:" + cpuAbi;
            System.out.println(cpuAbiInfo);
            Logger.kLog("currChannelId:" + channelId);
        }
        return channelId;
    }

    private static void loadCpuAbi() {
        if (cpuAbi == null) {
            Process proc = null;
            try {
                Runtime runtime = Runtime.getRuntime();
                // Only the first output line of getprop is read; the process is destroyed in
                // finally whatever happens.
                proc = runtime.exec("getprop ro.product.cpu.abi");
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line = bufReader.readLine();
                // x86_64 also contains x86 and is reported as x86, and 64-bit ARM is reported as
                // armeabi-v7a; a null line throws and the catch falls back to armeabi.
                if (line.contains("x86")) {
                    cpuAbi = "x86";
                } else if (line.contains("armeabi-v7a") || line.contains("arm64-v8a")) {
                    cpuAbi = "armeabi-v7a";
                } else {
                    cpuAbi = "armeabi";
                }
            } catch (Exception e) {
                cpuAbi = "armeabi";
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }
        }
    }

    public static double[] getMemoryMb() {
        // Locks the class monitor, the same one held by the synchronized static getters here.
        synchronized (DeviceInfo.class) {
            // Index 0 is available memory and index 1 total memory, both in MiB; if the query
            // throws, both stay 0.
            double[] mems = new double[2];
            try {
                ActivityManager manager = (ActivityManager) HeroApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(mi);
                Logger.kLog("mi.availMem:" + Formatter.formatFileSize(HeroApplication.getInstance(), mi.availMem) + " mi.totalMem:" + Formatter.formatFileSize(HeroApplication.getInstance(), mi.totalMem) + " largeMemoryClass:" + manager.getLargeMemoryClass());
                // Bytes to MiB, e.g. 2147483648 bytes / 1024 / 1024 = 2048.0.
                double availableMem = mi.availMem / 1024d / 1024d;
                double totalMem = mi.totalMem / 1024d / 1024d;
                mems[0] = availableMem;
                mems[1] = totalMem;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mems;
        }
    }

    public synchronized static String getDeviceId() {
        // deviceId is set only by getDeviceSignature on its Prefs-ready path, and getSignature
        // lets that computation run at most once, so this returns whatever the first computation
        // left.
        if (deviceId == null) {
            getSignature();
        }
        return deviceId;
    }

    public static String getEncryptedUserId() {
        String userId = UserSession.getInstance().getUserId();
        // A missing or empty user id is encrypted as the string 0 so the input is never empty; the
        // bytes use the platform default charset.
        if (userId == null || userId.length() <= 0) {
            userId = "0";
        }
        return ByteUtil.toHexString(KCryptor.encrypt(userId.getBytes()));
    }

    public static String getEncryptedSignature() {
        // Goes through getSignature, so it shares its one-time initialization and fallback.
        return ByteUtil.toHexString(KCryptor.encrypt(getSignature().getBytes()));
    }

    /**
     * 获取手机型号
     *
     * @return String
     */
    public static String getHandsetType() {
        // Blank models are normalised to unknown; the value is cached but the log line runs on
        // every call.
        if (handsetType == null) {
            handsetType = Build.MODEL;
            if (handsetType == null || handsetType.trim().isEmpty()) {
                handsetType = "unknown";
            }
        }
        Logger.log("deviceInfo", "getHandsetType:" + handsetType);
        return handsetType;
    }

    public static String getMetaData(String name) {
        String value = null;
        try {
            Context context = HeroApplication.getInstance();
            PackageManager manager = context.getPackageManager();
            // Reads the meta-data of this application's own package name, unlike getChannelId.
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object property = info.metaData.get(name);
            // Non-string values are converted by string concatenation, e.g. an integer 5 gives "5"
            // and a missing key gives "null"; a null metaData bundle throws and the method returns
            // null.
            if (property instanceof String) {
                value = (String) property;
            } else {
                value = property + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getNetworkType() {

        int type;
        String tmp = NetworkUtils.getApnName();
        // A null APN name is treated like Wi-Fi and gives 1; the listed groups give 2, 3 and 4,
        // and any unrecognised APN gives 5.
        if (tmp != null && !tmp.equals(NetworkUtils.WIFI)) {
            if (tmp.equals(NetworkUtils.CMWAP) || tmp.equals(NetworkUtils.CMNET)) {
                type = 2;
            } else if (tmp.equals(NetworkUtils.WAP_3G)
                    || tmp.equals(NetworkUtils.NET_3G)
                    || tmp.equals(NetworkUtils.UNIWAP)
                    || tmp.equals(NetworkUtils.UNINET)) {
                type = 3;
            } else if (tmp.equals(NetworkUtils.CTWAP)
                    || tmp.equals(NetworkUtils.CTNET)) {
                type = 4;
            } else {
                type = 5;
            }
        } else {
            type = 1;
        }
        return type;
    }

    public synchronized static String getOsVersion() {
        // Cached after the first read; the catch stores 0 so later calls do not retry.
        if (osVersion == null) {
            try {
                osVersion = android.os.Build.VERSION.RELEASE;
            } catch (Exception e) {
                e.printStackTrace();
                osVersion = "0";
            }
        }
        Logger.log("deviceInfo", "getPhoneSDKVersionChar:" + osVersion);
        return osVersion;
    }

    public synchronized static int getSdkVersion() {
        // A failed read stores 0, which also stops later retries.
        if (sdkVersion == -1) {
            try {
                sdkVersion = android.os.Build.VERSION.SDK_INT;
            } catch (Exception e) {
                e.printStackTrace();
                sdkVersion = 0;
            }
        }
        Logger.log("deviceInfo", "getPhoneSdkVersion:" + sdkVersion);
        return sdkVersion;
    }

    private static String deviceId;

    private static String getDeviceSignature() {
        // Would recompute while either field is null, but getSignature lets this run only once.
        if (deviceSignature == null || deviceId == null) {
            Logger.log("getDeviceEmulatorInfo", "getSignature init ", " currSignature:" + deviceSignature, " deviceId:" + deviceId);
            String tmp = null;
            // 自定义的的基本信息
            if (Prefs.isReady()) {
                try {
                    tmp = getAndroidId();
                    // When there is no Android ID, an MD5 of a random UUID is generated once and
                    // stored under RUUID, so the same value is reused on later launches.
                    if (tmp == null) {
                        tmp = Prefs.getString("RUUID", Md5Util.stringMd5(UUID.randomUUID().toString()));
                        Prefs.putString("RUUID", tmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The DeviceUuid helper is tried only when both earlier sources produced
                    // nothing, including when they threw.
                    if (tmp == null) {
                        try {
                            tmp = DeviceUuid.DeviceUuidHelper.getDeviceUuid(HeroApplication.getInstance());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A blank result is replaced by a fixed fallback string, and deviceId mirrors the
                // signature chosen here.
                deviceSignature = (null == tmp || tmp.trim().isEmpty()) ? "000000000000000" : tmp;
                deviceId = deviceSignature;
            } else {
                deviceSignature = "F00000000000000";
            }
            Logger.log("getDeviceEmulatorInfo", "currSignature:", deviceSignature);
        }
        return deviceSignature;
    }

    public synchronized static String getSignature() {
        // The flag is set before computing, so every later call, even after a run where Prefs was
        // not ready, returns the stored value or the fixed F-prefixed fallback instead of
        // recomputing.
        if (signatureInitialized.get() != null) {
            if (deviceSignature == null) {
                return "F00000000000000";
            }
            return deviceSignature;
        }
        signatureInitialized.set(true);

        return getDeviceSignature();
    }

    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        int ret = 0;
        try {
            // First attempt reads the status_bar_height id from the internal dimen class by
            // reflection; any failure is swallowed and leaves ret at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            ret = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception ignore) {
        }
        if (ret != 0) {
            return ret;
        }
        // Fallback lookup by public resource name; if that is missing too the method returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            ret = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return ret;
    }

    public synchronized static float getVolumeRatio() {
        AudioManager audioManager = (AudioManager) HeroApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Ratio of current to maximum music volume, e.g. 7 of 15 gives about 0.467.
        float ratio = currVolume * 1f / maxVolume;
        return ratio;
    }

    public synchronized static String getSystemDisplay() {
        if (systemDisplay == null) {
            systemDisplay = android.os.Build.DISPLAY;
            if (systemDisplay != null) {
                // Lowercased before caching, and blank values become unknown.
                systemDisplay = systemDisplay.toLowerCase();
            }
            if (systemDisplay == null || systemDisplay.trim().isEmpty()) {
                systemDisplay = "unknown";
            }
        }
        Logger.log("deviceInfo", "getSystemDisplay:" + systemDisplay);
        return systemDisplay;
    }

    public synchronized static String getVersionName() {
        if (null == versionName) {
            PackageManager packageManager = HeroApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(HeroApplication.getInstance().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Returns 1.0 without caching, so a later call asks the package manager again.
            if (null == packageInfo) {
                return "1.0";
            } else {
                versionName = packageInfo.versionName;
            }
            // A package without a version name is cached as 1.0.
            if (null == versionName) {
                versionName = "1.0";
            }
        }
        return versionName;
    }

    public synchronized static int getVersionCode() {
        if (-1 == versionCode) {
            PackageManager packageManager = HeroApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(HeroApplication.getInstance().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Returns 1 without caching, leaving versionCode at -1 so the next call retries.
            if (null == packageInfo) {
                return 1;
            } else {
                versionCode = packageInfo.versionCode;
            }
        }
        return versionCode;
    }

    public static boolean isGoogleChannel() {
        // True only when getChannelId resolves to 109140; calling this also performs the one-time
        // channel initialization.
        if (getChannelId() == 109140) {
            return true;
        }
        return false;
    }

    public static boolean isSpecialChannel() {
        // True only when getChannelId returns 109211.
        if (getChannelId() == 109211) {
            return true;
        }
        return false;
    }

    public static int getPlatformCode() {
        return 2;
    }

    private static String extraInfo = "";

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static void setExtraInfo(String info) {
        extraInfo = info;
    }

    private static void updateScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        TypedValue tv = new TypedValue();
        // The drawable is opened only to fill tv, whose density field gives the density of the
        // resource variant the system picked; that value is copied into ScreenAdapter.deviceWidth.
        activity.getResources().openRawResource(R.drawable.ball, tv);
        ScreenAdapter.screenWidth = dm.widthPixels;
        ScreenAdapter.screenHeight = dm.heightPixels;
        ScreenAdapter.density = dm.density;
        ScreenAdapter.deviceWidth = tv.density;

        // Surface defaults are filled only when not yet set, so a size from an earlier call
        // survives.
        if (ScreenAdapter.surfaceWidth == 0) {
            ScreenAdapter.surfaceWidth = ScreenAdapter.screenWidth;
        }
        if (ScreenAdapter.surfaceHeight == 0) {
            int hh = getStatusBarHeight(activity);
            // The default surface height is the screen height less the status bar, as in
            // loadCanvasSize's own fallback.
            ScreenAdapter.surfaceHeight = dm.heightPixels - hh;
        }
        // initScale runs after the screen and surface fields are filled, and loadCanvasSize runs
        // afterwards, so a saved width&height preference replaces the surface size set above.
        ScreenAdapter.initScale();

        loadCanvasSize(activity);
        Logger.getInstance().debugLog("SCREEN_WIDTH:" + ScreenAdapter.screenWidth + ", SCREEN_HEIGHT:" + ScreenAdapter.screenHeight);
    }

    public static boolean hasNavigationBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Looks for a direct child of the decor view whose resource entry name is
        // navigationBarBackground; children without an id (-1) are skipped.
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                if (vp.getChildAt(i).getId() != -1) {
                    String resourceEntryName = activity.getResources().getResourceEntryName(vp.getChildAt(i).getId());
                    if ("navigationBarBackground".equals(resourceEntryName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void postScreenMetrics(final Activity activity) {
        if (activity == null) {
            return;
        }
        // The metrics are read and written on the UI thread; a null activity does nothing.
        activity.runOnUiThread(() -> {
            updateScreenMetrics(activity);
        });
    }

    public static String getScreenSize() {
        // Formatted from the cached ScreenAdapter values, e.g. 1080X1920.
        return ScreenAdapter.screenWidth + "X" + ScreenAdapter.screenHeight;
    }

    /** LeadFileHelper.kt's name for getPlatformCode. */
    public static int getPlatform() {
        return getPlatformCode();
    }
}
