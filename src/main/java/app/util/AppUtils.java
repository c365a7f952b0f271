/*
 * Static helpers and shared mutable flags that many screens read and write directly, with no
 * locking except around the cached system-property map. Device checks depend on
 * loadSystemPropertiesAsync having run first: it fills a small map from the getprop command, and
 * getSystemProperty and the ROM and manufacturer tests read that map, returning null or false
 * until it has loaded. Several settings are kept in preferences as pipe-separated text, such as
 * "key|value" pairs, "userId|count" and the thirteen notification switches, and the matching save
 * and load methods must agree on that layout. The audio path helpers try the stored path, then the
 * path with a ".mp3" or ".wav" suffix, decrypt a hit into a temp file and return that path, or
 * return the input unchanged. A clipboard chain runs checkClipboard, then onClipboardRead, then
 * onCodeVerified, then onClipboardReread, passing each step as a Kotlin callback.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.ArrayMap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.note.image.UrlCacheManager;

import app.api.EventBus;
import app.api.LiveApiClient;
import app.api.ServerApi;
import cache.CacheStore;
import app.clipboard.ClipboardHelper;
import collection.CompactSet;
import app.data.LrcParser;
import app.data.LyricLine;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.payment.PaymentManager2;
import score.BeatInfo;
import app.chorus.download.LocalSongStore;
import app.chorus.download.SystemMessageManager;
import app.chorus.download.UserSession;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import model.PrivacyConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import model.AwardData;
import model.LengthValueChunk;

import kotlin.Unit;

public class AppUtils {

    public static int defaultTextSize = 24;
    public static int headerHeight = 36;
    public static int gridColumnCount = 25;
    public static int recordStepOne = 1;
    public static int recordStepTwo = 2;
    public static int pendingSwitchCount = 0;
    public static boolean autoPlayEnabled = true;
    public static boolean isClipboardChecked = false;
    public static boolean isPlayingLocal = false;
    public static boolean isNetworkAvailable = false;
    public static boolean isDebugMode = false;
    public static boolean isMemoryCacheUsed = false;
    public static float scaleLarge = 0.9f;
    public static float scaleMedium = 0.8f;
    public static boolean isTimerRunning = false;
    public static int currentPageIndex = 1;
    public static final String[] emailDomains = new String[]{"163.com", "126.com", "qq.com", "sina.com", "sina.cn", "hotmail.com", "gmail.com", "sohu.com", "yahoo.com", "yahoo.cn", "yahoo.com.cn"};
    public static boolean isRecording = false;
    public static String mainBangVersion = "main_bang_v3";
    public static boolean isCheckingUpdate = false;
    public static boolean isSoundEnabled = true;
    public static boolean isVipUser = false;
    public static boolean isRefreshing = false;
    public static boolean isVibrateOn = true;
    public static boolean isSongTicketSupported = true;
    public static float volumeLow = 0.7f;
    public static float speedHigh = 1.3f;
    public static float fadeRatio = 0.2f;
    public static int koroomWaitingSetting = 0;
    public static int pageOffset = 0;
    public static float zoomMax = 2.0f;
    public static float pitchRatio = 1.2f;
    public static float normalSpeed = 1.0f;
    public static float boostRatio = 1.3f;
    public static float dampingRatio = 0.7f;
    public static float minAlpha = 0.2f;
    public static int notifyVibrateSetting = 0;
    public static int cachedCount = 0;
    public static boolean isLayoutBound = false;
    private static Display cachedDisplay = null;
    public static int countryListFlag = 0;
    public static int pendingCountryFlag = 1;
    public static int invalidIndex = -1;
    public static String defaultValue = "0";
    public static String nickNameKey = "SP_KEY_USER_NICK_NAME";
    public static String albumHeadUrlKey = "SP_KEY_ALBUM_HEAD_URL";
    public static String defaultHeaderKey = "SP_KEY_DEFAULT_HEADER";
    public static String appIconKey = "SP_KEY_APP_ICON";
    public static String internalShareKey = "SP_KEY_INTERNAL_SHARE";
    public static String vipJumpUrlKey = "SP_KEY_VIP_JUMP_URL";
    public static boolean isClipboardMonitorOn = true;
    public static String currentClipboardText = null;
    public static int maxRetryCount = 3;
    public static int maxSongCount = 10;
    /**
     * Wall-clock time of the last clipboard read that checkClipboard allowed; reads within 5000 ms
     * of it are dropped.
     */
    private static long lastClipboardCheckTime = 0;
    /**
     * Last clipboard text sent for verification; onClipboardRead skips identical text, and
     * onClipboardReread compares against it and resets it to "" after clearing the clipboard.
     */
    private static String lastClipboardContent = "";
    private static String pendingLrcUrl = null;
    /**
     * Time of the last click accepted by isClickAllowed; a rejected click leaves it unchanged, so
     * the 500 ms window counts from the last accepted click.
     */
    private static long lastClickTime = 0L;
    /**
     * Eight '0'/'1' flags indexed by type; setRoomWaitingFlag sets one to '1' and
     * resetRoomSettingBits restores all eight to '0'.
     */
    public static String roomSettingBits = "00000000";
    /**
     * Filled only by loadSystemProperties, which swaps in the full new contents while holding this
     * map's monitor; getSystemProperty reads under the same monitor.
     */
    private static Map<String, String> systemPropertyMap = new ArrayMap<>();
    // Rows asked for per page by the paged friend and follow lists.
    public static final int PAGE_SIZE = 20;
    /**
     * Mutable copy of PAGE_SIZE, so callers can change the paging size at run time while the
     * constant keeps the default of 20.
     */
    public static int pageSize = PAGE_SIZE;
    /** Whether one of the app's activities is in front; HeroApplication's lifecycle listener keeps it. */
    public static boolean inForeground = false;
    // One char per message count (comment, fans, notice, message, gift, visitor, like, system):
    // '0' takes the server's count, anything else shows the count as read (0).
    public static String msgCountReadStateStr = "00000000";
    // Player mix settings, applied when the players open and changed by the mixer screen.
    public static float accompVolume = 1.0f;
    public static float vocalVolume = 1.0f;
    public static float reverbGain = 0.0f;
    public static int pitchKey = 0;
    public static float vocalOffset = 0.0f;
    public static float maxVocalVolume = 1.0f;
    public static boolean superEfEnabled = false;
    // Preference keys of the share texts and icons the server config hands out.
    public static final String DEFAULT_SHARE_ICON = "SP_KEY_DEFAULT_SHARE_ICON";
    public static final String LIVE_SHARE_ICON = "SP_KEY_LIVE_SHARE_ICON";
    public static final String ALBUM_SHARE_URL = "SP_KEY_ALBUM_SHARE_URL";
    public static final String ALBUM_SHARE_DESC = "SP_KEY_ALBUM_SHARE_DESC";



    /**
     * 联通手机的sim卡判断
     */

    public static boolean isUnicomSim() {

        // Without READ_PHONE_STATE this returns false before DeviceInfo.getSignature is called.
        // With it, the result is true only for a non-null value starting with "46001", and any
        // exception counts as false.
        if (ContextCompat.checkSelfPermission(HeroApplication.getInstance(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean result = false;
        try {
            String sim = DeviceInfo.getSignature();
            if (sim != null && sim.startsWith("46001")) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // 数据格式：code|value，code 匹配时返回 value
    public static String findPairValue(String key, String code) {
        // Reads a "code|value" preference written by saveKeyValuePair. The value is returned only
        // when the text splits into exactly two parts and the first equals code. For example,
        // "7|abc" with code "7" gives "abc". "7|" splits into one part and gives null, and so does
        // a value that itself contains "|".
        String result = null;
        if (code != null && code.trim().length() > 0) {

            String pair = Prefs.getString(key, null);
            if (pair != null && pair.trim().length() > 0) {

                String[] tmp = pair.split("\\|");
                if (tmp != null && tmp.length == 2) {
                    if (code.equals(tmp[0])) {
                        result = tmp[1];
                    }
                }

            }
        }
        return result;
    }

    /**
     * Last step of the clipboard chain, after the code was verified. If the re-read text is empty,
     * null or unchanged from the verified text, the clipboard is cleared and the stored text reset
     * to "" so the same code can be seen again later. It returns null in place of Unit for the
     * Kotlin callback.
     */
    private static kotlin.Unit onClipboardReread(String content) {
        Logger.kLog("剪贴板 再次读取内容:" + content + " 检测内容:" + lastClipboardContent);
        if (content == null || content.isEmpty() || content.equals(lastClipboardContent)) {
            ClipboardHelper.clearClipboard();
            lastClipboardContent = "";
            Logger.kLog("剪贴板 清理内容");
            return null;
        }
        return null;
    }
    /**
     * Verification callback. Only a true result triggers a second clipboard read through
     * onClipboardReread. The Boolean is unboxed in the if, so a null argument would throw
     * NullPointerException.
     */
    private static Unit onCodeVerified(Boolean condition) {
        Logger.kLog("剪贴板 检测回调:" + condition);
        if (condition) {
            ClipboardHelper.readClipboard(true, AppUtils::onClipboardReread);
        }
        return null;
    }

    /**
     * Adapter index of the first visible row, or 0 for a null list.
     */
    public static int getFirstVisiblePos(ListView listView) {
        if (listView == null)
            return 0;
        return listView.getFirstVisiblePosition();


    }

    /**
     * Pixel top of the first child view, which is negative when that row is partly scrolled off.
     * It gives 0 for a null list or a list with no children, so together with getFirstVisiblePos
     * it describes the scroll state.
     */
    public static int getFirstItemTop(ListView listView) {
        if (listView == null) {
            return 0;
        }
        View childAt = listView.getChildAt(0);
        if (childAt == null) {
            return 0;
        }
        return childAt.getTop();
    }

    /**
     * Second step of the clipboard chain. Text lacking the fixed marker is only logged. Text with
     * the marker that equals lastClipboardContent is skipped. New text is stored first and then
     * sent to ClipboardHelper.verifyCodeAsync, so a repeat read during verification is ignored.
     */
    private static Unit onClipboardRead(String text) {
        if (text != null && text.contains("K歌达人")) {
            if (lastClipboardContent.equals(text)) {
                Logger.kLog("剪贴板内容无变化");
            } else {
                lastClipboardContent = text;
                ClipboardHelper.verifyCodeAsync(text, AppUtils::onCodeVerified);
            }
        } else {
            Logger.kLog("错误口令:" + text);
        }
        return null;
    }

    /**
     * 去掉第一对()及其之间的内容
     */
    public static String removeParentheses(String str) {
        if (str == null) {
            return str;
        }
        int startPos = str.indexOf("(");
        int endPos = str.indexOf(")");

        // Only the first "(" and the first ")" are used. "Song (Live) Mix" becomes "Song  Mix",
        // with both spaces kept. "a)b(c)" stays unchanged because the first ")" comes before the
        // first "(".
        if (startPos != -1 && endPos != -1 && endPos > startPos) {
            str = str.substring(0, startPos) + str.substring(endPos + 1);
        }

        return str;
    }


    /**
     * Runs getprop and keeps only the keys in appProps. Every key that getSystemProperty is asked
     * for but that is missing from this set stays null. Meant to run off the main thread via
     * loadSystemPropertiesAsync.
     */
    private static void loadSystemProperties() {
        Set<String> appProps = new CompactSet<>();
        appProps.add("ro.build.version.emui");
        appProps.add("ro.miui.ui.version.code");
        appProps.add("ro.miui.internal.storage");
        appProps.add("ro.vivo.os.version");
        appProps.add("ro.build.version.opporom");
        appProps.add("ro.smartisan.version");
        appProps.add("ro.product.manufacturer");
        appProps.add("ro.build.fingerprint");
        appProps.add("ro.build.brand");

        Map<String, String> tmpMap = new ArrayMap<String, String>();
        Process process = null;
        BufferedReader reader = null;
        try {
            // Each output line has the form "[key]: [value]". The process is destroyed and the
            // reader closed in finally, even when reading fails partway, and any exception is
            // swallowed, leaving whatever was parsed so far.
            process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream), 8192);
            String line = "";
            int beginPos = -1;
            int delimPos = -1;
            int endPos = -1;
            String key;
            String value;
            while ((line = reader.readLine()) != null) {
                beginPos = line.indexOf('[');
                delimPos = line.indexOf("]: [");
                endPos = line.lastIndexOf(']');
                // ++beginPos moves past '[' and also rejects an empty key. delimPos + 4 is the
                // first value character, so "[k]: []" is skipped because the value is empty. For
                // "[ro.build.brand]: [x]", key is "ro.build.brand" and value is "x".
                if (beginPos < 0 || delimPos < 0 || endPos < 0 || ++beginPos >= delimPos || delimPos + 4 >= endPos) {
                    continue;
                }

                key = line.substring(beginPos, delimPos);
                value = line.substring(delimPos + 4, endPos);
                //only catch what we need
                if (appProps.contains(key)) {
                    Logger.log("system", StringUtils.concat("@@@@@@@ 获取系统属性：", key, "=", value));
                    tmpMap.put(key, value);
                }

            }
        } catch (Exception e) {

        } finally {
            if (process != null) {
                process.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        // The map is cleared and refilled in one locked block, so readers see either the old or
        // the new set, never a half-filled one. A run that fails empties the map.
        synchronized (systemPropertyMap) {
            systemPropertyMap.clear();
            systemPropertyMap.putAll(tmpMap);
        }


    }

    /**
     * Returns the length in seconds from the millisecond duration metadata, for example "185000"
     * becomes 185.0. If setDataSource fails, duration stays "0" and the result is 0.0, and a null
     * metadata value also gives 0. The retriever is released in finally in every case.
     */
    @SuppressLint("NewApi")
    public static double getAudioDuration(String file) {
        String duration = "0";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file);
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception e) {

        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (duration != null ? (Integer.parseInt(duration) * 0.001f) : 0);
    }

    //处理登出
    public static void handleLogout(final String flag, boolean isOverdueOfUserKey) {

        // 如果在过期的情况下直接是登出成功的，否则请求后台登出
        boolean isLogoutSuccess = false;
        // An expired user key counts as logged out without calling the server; otherwise the
        // result of ServerApi.loginOut decides.
        if (isOverdueOfUserKey) {
            isLogoutSuccess = true;
        } else {
            isLogoutSuccess = ServerApi.getInstance().loginOut(flag);
        }
        // On success the logout flag is set to "0" and system messages are cleared. On failure the
        // caller's flag is stored instead.
        if (isLogoutSuccess) {
            Prefs.putString("KURO_OK_LOGOUT_IS_SUCC", "0");
            SystemMessageManager.Companion.getInstance().clearMessages();
        } else {
            Prefs.putString("KURO_OK_LOGOUT_IS_SUCC", flag);
        }
        // Both upload flags are reset whatever the outcome, so uploadClientInfo runs again for the
        // next login.
        Prefs.putBoolean("KURO_OK_ADD_DEV_INFO_IS_SUCC", false);
        Prefs.putBoolean("KURO_OK_PUSHID_UPLOAD_IS_SUCC", false);

    }

    /**
     * 格式化时间格式
     *
     * @param timeMillis 毫秒数
     * @return 返回值格式为xx:xx
     */

    public static String formatDuration(long timeMillis) {
        // Minutes are not capped at 59 and are padded to two digits. 125000 ms gives "02:05",
        // 59999 gives "00:59", and 6000000 gives "100:00".
        StringBuffer sb = new StringBuffer();
        // 分
        sb.append(timeMillis / (1000 * 60) < 10 ? 0 + "" + timeMillis
                / (1000 * 60) : timeMillis / (1000 * 60));
        sb.append(":");
        // 秒
        sb.append(timeMillis % (1000 * 60) / 1000 < 10 ? 0
                + ""
                + timeMillis % (1000 * 60)
                / 1000 : timeMillis % (1000 * 60) / 1000);
        return sb.toString();
    }

    //从保存中获取用户的消息通知设置
    public static PrivacyConfig loadNotificationSettings() {
        // 11个配置 + 默认2位参数（"0|0"）
        String tmpSetting = Prefs.getString("KURO_OK_NOTIFICATION_SET_V2", "1|1|1|1|1|1|1|1|1|1|1") + "|0|0";
        // Default state: switches 1 to 11 on, 12 and 13 off, with sound and vibrate read from
        // their own preferences. The "|0|0" appended above turns the 11-field default into 13
        // fields.
        PrivacyConfig privacyState = new PrivacyConfig(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0);
        privacyState.setNotifySound(getNotifySoundSetting());
        privacyState.setNotifyVibrate(getNotifyVibrateSetting());
        if (tmpSetting != null && tmpSetting.trim().length() > 0) {

            String[] tmpArr = tmpSetting.split("\\|");
            // A string written by saveNotificationSettings already has 13 fields, so with the
            // suffix it has 15, and indexes 11 and 12 still hold the stored values. Any
            // non-numeric field throws NumberFormatException out of this method.
            if (tmpArr != null && tmpArr.length >= 11) {

                privacyState.setNotifySwitch1(Integer.parseInt(tmpArr[0]));
                privacyState.setNotifySwitch2(Integer.parseInt(tmpArr[1]));
                privacyState.setNotifySwitch3(Integer.parseInt(tmpArr[2]));
                privacyState.setNotifySwitch4(Integer.parseInt(tmpArr[3]));
                privacyState.setNotifySwitch5(Integer.parseInt(tmpArr[4]));
                privacyState.setNotifySwitch6(Integer.parseInt(tmpArr[5]));
                privacyState.setNotifySwitch7(Integer.parseInt(tmpArr[6]));
                privacyState.setNotifySwitch8(Integer.parseInt(tmpArr[7]));
                privacyState.setNotifySwitch9(Integer.parseInt(tmpArr[8]));
                privacyState.setNotifySwitch10(Integer.parseInt(tmpArr[9]));
                privacyState.setNotifySwitch11(Integer.parseInt(tmpArr[10]));
                if (tmpArr.length >= 12) {
                    privacyState.setNotifySwitch12(Integer.parseInt(tmpArr[11]));
                } else {
                    privacyState.setNotifySwitch12(0);
                }
                if (tmpArr.length >= 13) {
                    privacyState.setNotifySwitch13(Integer.parseInt(tmpArr[12]));
                } else {
                    privacyState.setNotifySwitch13(0);
                }

            }
        }
        return privacyState;
    }

    //清除所有缓存
    public static void clearAllCaches() {
        // Clears the data cache, temp files, the URL image cache and CacheStore in turn; none of
        // these calls is guarded, so a failure stops the rest.
        DataCache.instance.clearCache();

        SecureFileUtils.cleanTempFiles();

        UrlCacheManager.Factory.getInstance().clearCache();

        CacheStore.INSTANCE.clear();
    }

    //取非1版歌词的地址
    public static String getNotOneLrcUrl() {
        // A non-blank stored URL overrides the nonlineLyricUrl from UrlConfig; null or blank keeps
        // the config value.
        String nodeUrl = Prefs.getString("kURO_OK_NOTONE_LRC_URL", null);
        String baseUrl = UrlConfig.getInstance().nonlineLyricUrl;
        Logger.getInstance().debugLog("**************getNotonLrcUrl:" + nodeUrl);
        if (nodeUrl != null && nodeUrl.trim().length() > 0) {
            baseUrl = nodeUrl;
        }
        return baseUrl;
    }

    //取当前使用的缓存方案，true 为旧方案（OPPO 或三星设备）
    public static boolean logMemoryCacheScheme() {
        // True means the old allocation scheme, chosen when either of the two device checks
        // matches. Both checks read getSystemProperty, so before properties load this returns
        // false.
        boolean needRecycleImages = AppUtils.isOppoRom() || AppUtils.isSamsungDevice();
        String currentScheme = needRecycleImages ? "旧" : "新";


        Logger.log("memory cache", StringUtils.concat("@@@@@@@ 当前使用：", currentScheme, "缓存内存分配方案"));
        return needRecycleImages;
    }

    //按长度前缀拼接各参数的字节
    public static byte[] buildSendPayload(ArrayList<Object> params) {
        // Strings use the platform default charset for getBytes. Strings, bitmaps and byte arrays
        // are each written as a length prefix from ByteUtil.intToBytes followed by their bytes.
        // Integers are written without a prefix.
        List<LengthValueChunk> tmpData = new ArrayList<LengthValueChunk>();
        byte[] data = null;
        int bufferSize = 0;
        for (int i = 0; i < params.size(); i++) {
            byte[] length = null;
            byte[] value = null;
            if (params.get(i) instanceof String) {
                value = ((String) params.get(i)).getBytes();
                length = ByteUtil.intToBytes(value.length, false);
                bufferSize += length.length;
                bufferSize += value.length;
            } else if (params.get(i) instanceof Bitmap) {
                value = ByteUtil.bitmapToBytes((Bitmap) params.get(i));
                length = ByteUtil.intToBytes(value.length, false);
                bufferSize += length.length;
                bufferSize += value.length;
                Logger.log("sendImage", "image文件大小:" + value.length);
            } else if (params.get(i) instanceof Integer) {
                value = ByteUtil.intToBytes(((Integer) params.get(i)).intValue(), false);
                bufferSize += value.length;
            } else if (params.get(i) instanceof byte[]) {
                value = (byte[]) params.get(i);
                length = ByteUtil.intToBytes(value.length, false);
                bufferSize += length.length;
                bufferSize += value.length;
            } else {
                // Any other type, including null, is written as the encoding of 0 with no length
                // prefix, so the receiver still finds one slot for that position.
                value = ByteUtil.intToBytes(0, false);
                bufferSize += value.length;
            }
            tmpData.add(new LengthValueChunk(length, value));
        }
        // The size is summed in the first pass so the result is allocated once. Chunks are then
        // copied in list order, the prefix before the value. For example, ["ab", 5] becomes
        // prefix(2), 'a', 'b', encoding(5).
        data = new byte[bufferSize];
        if (tmpData.size() > 0) {
            int nextPos = 0;
            for (int i = 0; i < tmpData.size(); i++) {
                if (tmpData.get(i).getLengthPrefix() != null) {
                    System.arraycopy(tmpData.get(i).getLengthPrefix(), 0, data, nextPos, tmpData.get(i).getLengthPrefix().length);
                    nextPos += tmpData.get(i).getLengthPrefix().length;
                }
                System.arraycopy(tmpData.get(i).getValue(), 0, data, nextPos, tmpData.get(i).getValue().length);
                nextPos += tmpData.get(i).getValue().length;

            }
        }
        return data;
    }

    /**
     * Stores "keyName|value" under the preference key userId, the layout findPairValue reads. A
     * null or blank keyName writes nothing.
     */
    public static void saveKeyValuePair(String userId, String keyName, String value) {
        if (keyName != null && keyName.trim().length() > 0) {
            Prefs.putString(userId, keyName + "|" + value);
        }
    }


    //获取货币名称
    public static String getCurrencyName(int type) {
        // Type 0 maps to the coin string; every other value maps to the diamond string.
        if (type == 0) {
            return getStringRes(R.string.coin_str);
        }
        return getStringRes(R.string.diamond_str);
    }

    //保存消息通知设置
    public static void saveNotificationSettings(PrivacyConfig privacyState) {
        if (privacyState == null) {
            return;
        }
        // Writes all thirteen switches joined by "|"; loadNotificationSettings reads them back by
        // position, so the order of the getters here fixes the stored format.
        Prefs.putString("KURO_OK_NOTIFICATION_SET_V2", privacyState.getNotifySwitch1() + "|"
                + privacyState.getNotifySwitch2() + "|" + privacyState.getNotifySwitch3() + "|"
                + privacyState.getNotifySwitch4() + "|" + privacyState.getNotifySwitch5() + "|"
                + privacyState.getNotifySwitch6() + "|" + privacyState.getNotifySwitch7() + "|"
                + privacyState.getNotifySwitch8() + "|" + privacyState.getNotifySwitch9() + "|"
                + privacyState.getNotifySwitch10() + "|" + privacyState.getNotifySwitch11() + "|"
                + privacyState.getNotifySwitch12() + "|" + privacyState.getNotifySwitch13());
    }

    //加载宠物图片
    public static Bitmap loadPetBitmap(String imagePath, int sampleSize) {
        // Loads the cached file at pet-icon size, falling back to the default pet image when
        // decoding gives null. The result may still be null if both decodes fail.
        Bitmap bt = null;
        String path = DataCache.instance.getFilePath(imagePath);
        bt = BitmapLoader.decodeBitmap(path, getDimenPixels(R.dimen.new_list_pet_len), getDimenPixels(R.dimen.new_list_pet_len));
        if (bt == null) {//判断图片是否存在，如果没有使用默认的图片
            bt = BitmapLoader.decodeResource(R.drawable.pet_default, getDimenPixels(R.dimen.new_list_pet_len), getDimenPixels(R.dimen.new_list_pet_len));
        }
        if (bt != null) {
            // Only a sampleSize above 1 shrinks the bitmap further; 0 or 1 keeps the decoded size.
            if (sampleSize > 1) {
                bt = BitmapLoader.scaleDown(bt, sampleSize);
            }
        }
        return bt;
    }

    // 保存未读通知评论个数
    public static void saveCommentCount(int count) {
        // The value is keyed by user id and also carries that id, "userId|count", which
        // getCommentCount checks before trusting the count.
        String userId = UserSession.getInstance().getUserId();
        String lastUserId = userId;
        Prefs.putString(lastUserId + "KURO_OK_PUSH_COMMENT_COUNT", userId + "|" + count);

    }

    /**
     * Returns null for any key that loadSystemProperties did not keep or has not yet loaded.
     */
    public static final String getSystemProperty(String key) {
        synchronized (systemPropertyMap) {
            return systemPropertyMap.get(key);
        }
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5 + 0.5, cast to 23.
     */
    public static int dipToPxByContext(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    //获取未读通知评论个数
    public static int getCommentCount() {
        int commentCount = 0;
        String tmpCount = null;
        String userId = UserSession.getInstance().getUserId();
        tmpCount = Prefs.getString(userId + "KURO_OK_PUSH_COMMENT_COUNT", null);
        if (tmpCount != null && tmpCount.trim().length() > 0) {
            // 只取属于当前用户的个数
            String[] tmpValues = tmpCount.split("\\|");
            // The count is used only when the stored user id matches the current one. A
            // non-numeric count makes Integer.parseInt throw.
            if (tmpValues != null && tmpValues.length == 2 && tmpValues[0] != null && tmpValues[0].equals(userId)) {
                commentCount = Integer.parseInt(tmpValues[1]);
            }
        }
        // Negative stored counts are clamped to 0, so callers only ever get 0 or a positive count.
        if (commentCount > 0) {
        } else {
            commentCount = 0;

        }
        return commentCount;
    }

    //回收图片
    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are ignored, so calling twice is harmless.
        if (bitmap == null) {
            return;
        }

        if (!bitmap.isRecycled()) {// 如果图片没有回收，那么回收图片
            bitmap.recycle();
        }
    }

    //回收Drawable
    public static void recycleDrawable(Drawable drawable) {
        // Clearing the callback detaches the drawable from its view. The cast expects a
        // BitmapDrawable, and any other drawable type throws ClassCastException.
        if (drawable == null) {
            return;
        }
        drawable.setCallback(null);

        // The bitmap is recycled only when BitmapLoader.skipRecycle is false, but runGc is
        // requested in both cases.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (!BitmapLoader.skipRecycle && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        runGc();
    }

    //去除多余的空格
    public static String collapseSpaces(String str) {
        // Runs of the characters in the bracket class are replaced by one space. Null or blank
        // input is returned as is, so a whitespace-only string is not collapsed.
        String result = str;
        if (result != null && result.trim().length() > 0) {
            String filter = "[   ]+";
            Pattern p = Pattern.compile(filter);
            Matcher m = p.matcher(result);
            result = m.replaceAll(" ");
        }

        return result;
    }

    //获取字符串数组
    public static String[] getStringArray2(int localId) {
        return HeroApplication.getInstance().getResources().getStringArray(localId);
    }

    //根据系统版本获取颜色
    public static int getColorCompat(int mColorId) {
        // Below Android M the Resources.getColor overload without a theme is used; from M on,
        // ContextCompat.getColor resolves the color.
        int color = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            color = HeroApplication.getInstance().getResources().getColor(mColorId);
        } else {
            color = ContextCompat.getColor(HeroApplication.getInstance(), mColorId);
        }

        return color;
    }

    //回收图片
    public static void recycleBitmaps(Bitmap[] bitmaps) {

        // A null array is ignored; null entries are skipped by recycleBitmap.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                recycleBitmap(bitmaps[i]);
            }

        }
    }

    //获取Dimen中的像素
    public static int getDimenPixels(int id) {
        return HeroApplication.getInstance().getResources().getDimensionPixelSize(id);
    }

    //构建歌词节拍信息
    public static BeatInfo buildBeatInfo(LrcParser parser) {
        // Returns null only for a null parser. A parser with no lines gives an empty BeatInfo
        // whose silenceRanges is left untouched.
        if (parser != null) {

            List<String> fossils = new ArrayList<String>();
            BeatInfo wb_used = new BeatInfo();
            // 歌词行数据数组
            LyricLine[] infos = parser.getLines();
            if (infos != null && infos.length > 0) {
                // 记录上一行结束时间
                long last_end_time = 0;
                for (int i = 0; i < infos.length; i++) {
                    long start_time = infos[i].startTime;
                    // 第一个带文字节拍的行的开始时间
                    if (wb_used.firstStartTime == 0 && infos[i].wordTimes != null && infos[i].wordTimes.length > 0) {
                        wb_used.firstStartTime = start_time;
                    }

                    // 判断是否有大静默
                    if (i > 0) {
                        last_end_time = infos[i - 1].endTime;
                    }
                    // For line i, last_end_time is the end of line i-1; the first line keeps 0 and
                    // is never compared.
                    if (wb_used.firstStartTime != 0 && last_end_time != 0) {
                        if (last_end_time > wb_used.firstStartTime) {
                            // A gap over 3000 ms after the first word-timed line is stored as
                            // "end|start". For example, a line ending at 10000 followed by one
                            // starting at 14500 adds "10000|14500"; a gap of exactly 3000 is not
                            // added.
                            if (start_time - last_end_time > 3000) {
                                fossils.add(last_end_time + "|" + start_time);

                            }
                        }
                    }

                    // 如果到最后一行，记录整首歌的结束时间
                    if (i == infos.length - 1) {
                        wb_used.endTime = infos[i].endTime;
                    }

                }

                // endTime was set from the last line inside the loop.
                wb_used.silenceRanges = fossils;
            }

            return wb_used;
        }

        return null;
    }

    //按int大小解析字符串，如果不是Int型，强转为0
    public static int parseIntOrZero(String source) {
        // Text that isNumeric accepts but that lies outside int range, such as "99999999999",
        // still makes Integer.parseInt throw NumberFormatException.
        int retVal = 0;
        if (AppUtils.isNumeric(source)) {
            retVal = Integer.parseInt(source);
        }

        return retVal;
    }

    //获取GBK编码下字符串的长度
    public static int getGbkLength(String str) {
        int retVal = 0;

        if (str != null && str.trim().length() > 0) {

            try {
                // Decoding the GBK bytes as ISO-8859-1 yields one char per byte, so the length
                // equals the GBK byte count: "ab" plus one Chinese character gives 4. Blank input
                // returns 0, and an encoding failure falls back to the char count.
                retVal = new String(str.getBytes("GBK"), "ISO8859_1").length();
            } catch (Exception e) {
                retVal = str.length();
            }


        }
        return retVal;
    }

    //回收UI
    private static void recycleViewTree(View view) {
        // Detaches background callbacks through the whole tree, children first, then empties each
        // group.
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) view).getChildAt(i));
            }

            // removeAllViews throws on some ViewGroup types such as AdapterView, so the exception
            // is ignored here; unbindDrawables skips those types instead.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
            }
        }
    }

    //获取可播放的MP3路径
    public static String getPlayableMp3Path(String filePath) {
        DataCache dataCache = DataCache.instance;
        // An encrypted file at the exact path wins. Otherwise the ".mp3" variant is tried, with
        // ".mp3" also added to the temp name. If neither exists the input path is returned
        // undecrypted.
        if (dataCache.exists(filePath)) {
            String outputPath = StorageUtil.INSTANCE.getPlayableMp3TempPath();
            FileCipher.decryptFile(filePath, outputPath);
            return outputPath;
        } else if (dataCache.exists(filePath + ".mp3")) {
            String outputPath = StorageUtil.INSTANCE.getPlayableMp3TempPath() + ".mp3";
            FileCipher.decryptFile(filePath + ".mp3", outputPath);
            return outputPath;
        }

        return filePath;
    }

    //解绑布局
    public static void unbindLayout(View rootView) {
        // Recycles the view tree, then asks for a GC. The two log lines bracket the work for the
        // same view; a null root does nothing.
        if (rootView != null) {
            Logger.log("unbindLayout", "回收Layout 1 view:" + rootView.toString());
            recycleViewTree(rootView);
            runGc();
            Logger.log("unbindLayout", "回收Layout 2 view:" + rootView.toString());
        }
    }

    //获取可播放的临时文件路径
    public static String getPlayableTempPath(String filePath) {
        DataCache dataCache = DataCache.instance;
        if (dataCache.exists(filePath)) {
            String outputPath = StorageUtil.INSTANCE.getPlayableTempPath();
            // "_mp3" in the path selects decryptFile and the ".mp3" suffix; any other path is
            // treated as raw and uses decryptFileRaw and the ".wav" suffix.
            if (filePath.contains("_mp3")) {
                FileCipher.decryptFile(filePath, outputPath);
            } else {
                FileCipher.decryptFileRaw(filePath, outputPath);
            }
            return outputPath;
        } else if (dataCache.exists(filePath.contains("_mp3") ? filePath + ".mp3" : filePath + ".wav")) {
            String outputPath;
            if (filePath.contains("_mp3")) {
                outputPath = StorageUtil.INSTANCE.getPlayableTempPath() + ".mp3";
                FileCipher.decryptFile(filePath + ".mp3", outputPath);
            } else {
                outputPath = StorageUtil.INSTANCE.getPlayableTempPath() + ".wav";
                FileCipher.decryptFileRaw(filePath + ".wav", outputPath);
            }
            return outputPath;
        }

        return filePath;
    }

    //将指定位置的标志位置为1
    public static void setRoomWaitingFlag(int utmType) {
        // Indexes past the end are ignored. A negative index throws
        // ArrayIndexOutOfBoundsException. Setting index 2 on "00000000" gives "00100000".
        if (utmType <= roomSettingBits.length() - 1) {
            char[] tmpArr = roomSettingBits.toCharArray();
            tmpArr[utmType] = '1';
            roomSettingBits = String.valueOf(tmpArr);

        }

    }

    //获取有效的解密的MP3路径
    public static String getValidMp3DecryptPath(String orinFilePath) {
        Logger.getInstance().debugLog("*******************getValidMp3PathOfDecrypt");
        String finalMp3Path = "";
        DataCache dataCache = DataCache.instance;
        // Same lookup order as getPlayableMp3Path, but it decrypts to the decrypt temp path, so
        // the two callers' outputs do not share a file.
        if (dataCache.exists(orinFilePath)) {
            finalMp3Path = StorageUtil.INSTANCE.getDecryptMp3TempPath();
            FileCipher.decryptFile(orinFilePath, finalMp3Path);
        } else if (dataCache.exists(orinFilePath + ".mp3")) {
            finalMp3Path = StorageUtil.INSTANCE.getDecryptMp3TempPath() + ".mp3";
            FileCipher.decryptFile(orinFilePath + ".mp3", finalMp3Path);
        } else {
            finalMp3Path = orinFilePath;
        }

        Logger.kLog("mp3Path:" + finalMp3Path);
        return finalMp3Path;
    }

    /**
     * The event payload is the two values joined by "#", for example (2, 1) gives "2#1". It is
     * posted on the main thread whatever thread calls this.
     */
    public static void postBottomNavTag(final int po, final int i) {
        HeroApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                String json = po + "#" + i;
                EventBus.getInstance().post("updateBottomNavigationBarNewTag", json);
            }
        });

    }

    //获取存在的MP3路径
    public static String getMp3PathIfExists(final String filePath) {
        // Returns the ".mp3" variant only when the exact path is missing and the variant exists;
        // nothing is decrypted.
        String finalMp3Path = filePath;
        DataCache dataCache = DataCache.instance;
        if (!dataCache.exists(filePath)) {
            if (dataCache.exists(filePath + ".mp3")) {
                finalMp3Path = filePath + ".mp3";
            }
        }
        return finalMp3Path;
    }

    //上报歌曲下载超时
    public static void reportSongDownloadOvertime(String songId, int source_from, String songUrl) {
        HttpClientUtil hClient = new HttpClientUtil();
        try {
            // Values are joined into a form-style string without URL encoding, then sent
            // encrypted. A null result from encryptBytes or any post failure is swallowed.
            String content = "songId=" + songId
                    + "&type=" + source_from + "&url=" + songUrl;

            hClient.post(UrlConfig.getUrlForPath(ApiEndpoint.SONG_DOWN_OVERTIME), encryptBytes(content));

        } catch (Exception e) {
        }
    }

    //获取直播时间MP3临时文件
    public static String getLiveMp3TempFile(String filePath) {
        Logger.getInstance().debugLog("*******************getLiveMp3TimeTempFile");
        String finalMp3Path = "";
        DataCache dataCache = DataCache.instance;
        if (dataCache.exists(filePath)) {
            finalMp3Path = StorageUtil.INSTANCE.getLiveMp3TempPath();
            FileCipher.decryptFile(filePath, finalMp3Path);
        } else if (dataCache.exists(filePath + ".mp3")) {
            finalMp3Path = StorageUtil.INSTANCE.getLiveMp3TempPath() + ".mp3";
            FileCipher.decryptFile(filePath + ".mp3", finalMp3Path);
        } else {
            finalMp3Path = filePath;
        }

        return finalMp3Path;
    }

    //上报歌曲下载计数
    public static void reportDownloadSongCount(String songId, int songtype) {
        String userId = UserSession.getInstance().getUserId();
        LiveApiClient client = new LiveApiClient();
        HttpClientUtil hClient = new HttpClientUtil();
        try {

            //获取校验码
            String signature = client.getPaySecret();

            // The "yt_" prefix is stripped from the song id, so "yt_123" is sent as "123". The
            // verify code from getPaySecret is fetched before the body is built.
            String content = "user_id=" + userId
                    + "&song_id=" + songId.replace("yt_", "") + "&song_type=" + songtype + "&verifyCode=" + signature;
            // 发送加密后的内容
            hClient.post(UrlConfig.getUrlForPath(ApiEndpoint.DOWNLOAD_SONG_COUNT), encryptBytes(content));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取有效的录音路径
    public static String getValidRecordPath(String orinFilePath) {
        String finalFilePath = "";
        Logger.getInstance().debugLog("******************getValidRecPathOfDecrypt");

        if (DataCache.instance.exists(orinFilePath)) {
            finalFilePath = StorageUtil.INSTANCE.getDecryptRecordTempPath();
            // Same "_mp3" rule as getPlayableTempPath, writing to the record temp path instead.
            if (orinFilePath.contains("_mp3")) {
                FileCipher.decryptFile(orinFilePath, finalFilePath);
            } else {
                FileCipher.decryptFileRaw(orinFilePath, finalFilePath);
            }
        } else if ((orinFilePath.contains("_mp3")) ? DataCache.instance.exists(orinFilePath + ".mp3") : DataCache.instance.exists(orinFilePath + ".wav")) {
            if (orinFilePath.contains("_mp3")) {
                finalFilePath = StorageUtil.INSTANCE.getDecryptRecordTempPath() + ".mp3";
                FileCipher.decryptFile(orinFilePath + ".mp3", finalFilePath);
            } else {
                finalFilePath = StorageUtil.INSTANCE.getDecryptRecordTempPath() + ".wav";
                FileCipher.decryptFileRaw(orinFilePath + ".wav", finalFilePath);
            }
        } else {
            finalFilePath = orinFilePath;
        }
        return finalFilePath;
    }

    //上传客户信息
    public static void uploadClientInfo(String userKey) {
        String _pushId = Prefs.getString("KURO_OK_PUSH_USERID", null);

        // On success the app version code is stored, so the next upload can be skipped for the
        // same version. The push-id flag is set only when a non-blank push id was sent.
        if (ServerApi.getInstance().uploadClientInfo(userKey, _pushId)) {
            Prefs.putInt("KURO_OK_THE_VERSION_OF_UPLOAD_CLIENTINFO", DeviceInfo.getVersionCode());
            Prefs.putBoolean("KURO_OK_ADD_DEV_INFO_IS_SUCC", true);

            //如果pushId不为空，则设置为提交成功
            if (_pushId != null && _pushId.trim().length() > 0) {
                Prefs.putBoolean("KURO_OK_PUSHID_UPLOAD_IS_SUCC", true);
            } else {
                Prefs.putBoolean("KURO_OK_PUSHID_UPLOAD_IS_SUCC", false);
            }

        } else {
            Prefs.putBoolean("KURO_OK_ADD_DEV_INFO_IS_SUCC", false);

        }

    }

    //全角字符串转半角字符串
    public static String toHalfWidth(String QJstr) {
        if (QJstr != null && QJstr.trim().length() > 0) {
            char[] c;
            c = QJstr.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == '\u3000') {
                    c[i] = ' ';
                } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                    c[i] = (char) (c[i] - 65248);


                }

            }
            String strNew = new String(c);

            return strNew;
        }

        return QJstr;
    }

    //获取已经存在的Audio路径
    public static String getExistingAudioPath(String orinFilePath) {
        String finalPath = orinFilePath;
        DataCache dataCache = DataCache.instance;
        if (!dataCache.exists(orinFilePath)) {
            String prefix = ".wav";
            // The suffix tried follows "_mp3" in the path: ".mp3" if present, else ".wav". The
            // original path is returned if neither file exists.
            if (orinFilePath.contains("_mp3"))
                prefix = ".mp3";
            String secMp3Path = orinFilePath + prefix;
            if (dataCache.exists(secMp3Path)) {
                finalPath = secMp3Path;
            }
        }

        return finalPath;
    }

    /**
     * Each byte is masked to 0 to 255 and padded to two lowercase digits, so {0x89, 0x50} gives
     * "8950". Null or empty input returns null.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                String hv = Integer.toHexString(bytes[i] & 0xFF);
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }


            return sb.toString();
        }

        return null;
    }

    /**
     * Starts a new thread on every call; until it finishes, getSystemProperty returns values from
     * the previous load, if any.
     */
    public static void loadSystemPropertiesAsync() {
        new Thread(() -> loadSystemProperties()).start();

    }

    //获取编辑长度错误
    public static String getEditLengthError(AwardData awardData, String audioPath) {
        if (awardData == null)
            return null;
        // A duration under 10 after Clock.toSeconds gives the too-short message. That check comes
        // before the file check, so a short recording reports only that.
        int duration = Clock.toSeconds(awardData.getDuration());
        if (duration < 10) {
            return "抱歉，您的录音长度太短，魔力编辑功能不可用！";
        } else if (!DataCache.instance.exists(audioPath)) {
            return "抱歉“已点唱”列表中没有找到可用的伴奏，请确认是否已删除!";
        }

        return null;
    }

    //构建安装APK的意图
    public static Intent buildInstallApkIntent(String apkPath, Activity context) {
        // The intent is returned in every case, but when the APK is missing it carries no data and
        // nothing is started.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            Toast.makeText(context, "APK文件不存在", Toast.LENGTH_SHORT).show();
            return intent;
        }

        try {
            Uri apkUri;
            // From Android N on, a content URI from FileProvider with authority packageName +
            // ".fileprovider" replaces the file URI. That authority has to match a declared
            // provider, or getUriForFile throws and the catch shows a toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0 及以上使用 FileProvider
                apkUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        apkFile);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                // Android 7.0 以下直接使用文件Uri
                apkUri = Uri.fromFile(apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            }

            // 增加 FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 检查是否有应用可以处理安装
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // The activity is started here, and the returned intent is only for the caller's
                // use.
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到可以安装应用的程序", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "安装失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return intent;
    }

    //获取聊天消息缓存路径
    public static String getChatMessageCachePath(String subDir, String msgId) {
        // A null or empty user id is replaced by "0", so messages seen while logged out share one
        // cache space.
        String userId = UserSession.getInstance().getUserId();
        if (userId != null && userId.length() > 0) {
        } else {
            userId = "0";
        }
        String cacheDirName = Md5Util.stringMd5("chat_" + userId + "_" + msgId);

        // The first two hex characters of the MD5 name pick a subfolder, spreading message folders
        // over up to 256 directories.
        String subDirStr = cacheDirName.substring(0, 2);

        DataCache dataCache = DataCache.instance;
        String baseDir = dataCache.getStoragePath("/ChatMessage/YYData/" + subDirStr + "/" + cacheDirName);
        // The directory is created only when subDir is given; otherwise only the path is returned.
        if (subDir != null) {
            baseDir += "/" + subDir;
            dataCache.createDir(baseDir);
        }
        return baseDir;
    }

    //判断app是否在前台
    public static boolean isAppInForeground(Context context) {
        // Scans running processes for this package at IMPORTANCE_FOREGROUND, a separate check from
        // the inForeground flag kept by HeroApplication. A null process list counts as background.
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo app : processes) {
            if (app.processName.equals(packageName) && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    //装载加载聊天头像链接
    public static void loadChatHeaderUrls() {

        // Each non-blank stored URL overrides the matching UrlConfig field; missing or blank ones
        // leave the config value.
        String tmpUrl = Prefs.getString("CHAT_GIFT_HEADER_URL", null);
        if (tmpUrl != null && tmpUrl.trim().length() > 0) {
            UrlConfig.getInstance().giftImageUrl = tmpUrl;
        }

        tmpUrl = Prefs.getString("CHAT_USER_HEADER_URL", null);
        if (tmpUrl != null && tmpUrl.trim().length() > 0) {
            UrlConfig.getInstance().headUrl = tmpUrl;
        }

        tmpUrl = Prefs.getString("CHAT_REC_VICOE_HEADER_URL", null);
        if (tmpUrl != null && tmpUrl.trim().length() > 0) {
            UrlConfig.getInstance().recChatUrl = tmpUrl;
        }
        tmpUrl = Prefs.getString("CHAT_REC_PHOTO_HEADER_URL", null);
        if (tmpUrl != null && tmpUrl.trim().length() > 0) {
            UrlConfig.getInstance().picChatUrl = tmpUrl;
        }

        // The country-list flag comes from preferences, and pendingCountryFlag is reset to 1 on
        // every load.
        countryListFlag = Prefs.getInt("IS_SHOW_COUNTRY_LIST", 0);
        pendingCountryFlag = 1;
    }

    public static boolean isClickAllowed() {
        // Clicks at 1000 ms and 1300 ms: the second is refused and lastClickTime stays 1000, so a
        // click at 1501 is allowed.
        long currentTime = System.currentTimeMillis();
        // 与上次点击时间比较
        if (currentTime - lastClickTime < 500) {
            return false; // 点击太快，不允许
        }
        lastClickTime = currentTime;
        return true; // 允许点击
    }

    //检查表是否有对应列
    public static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still exposes the column names to getColumnIndex. The
            // table name is placed in the SQL as given, and any query error gives false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            return cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    //移动卡判断
    public static boolean isMobileSim() {

        if (ContextCompat.checkSelfPermission(HeroApplication.getInstance(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean result = false;
        try {

            // True for a non-null value starting with "46000" or "46002"; the permission gate and
            // exception handling match isUnicomSim.
            String sim = DeviceInfo.getSignature();
            if (sim != null) {
                result = sim.startsWith("46000") || sim.startsWith("46002");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //判断是否有足够的内存
    public static boolean hasEnoughMemory(long size) {
        // Runtime.freeMemory counts only unused space in the heap already allocated, not room the
        // heap can still grow into.
        return size <= Runtime.getRuntime().freeMemory();
    }

    //判断是否是gif文件
    public static boolean isGifFile(String fileId) {
        if (fileId == null)
            return false;
        DataCache dataCache = DataCache.instance;
        if (!dataCache.exists(fileId)) {
            return false;
        }

        // The whole file is read to test its first three bytes; the result is true only for a
        // null-free read starting with ASCII "GIF".
        byte[] b = dataCache.readBytes(fileId);
        if (null == b || b.length < 3) {
            return false;
        } //判斷是否是gif
        byte b0 = b[0];
        byte b1 = b[1];
        byte b2 = b[2];
        if (b0 == 'G' && b1 == 'I' && b2 == 'F') {
            System.out.println("格式gif");
            return true;
        }

        return false;
    }

    //检查剪贴板
    public static void checkClipboard() {
        // Reads closer than 5000 ms to the last accepted one are dropped, and the time is stored
        // before the asynchronous read starts.
        if (System.currentTimeMillis() - lastClipboardCheckTime < 5000) {
            Logger.kLog("读取剪贴板检查太频繁");
            return;
        }
        lastClipboardCheckTime= System.currentTimeMillis();
        ClipboardHelper.readClipboard(true, AppUtils::onClipboardRead);
    }

    //获取调音不可用的原因
    public static String getRingtoneError(AwardData awardData, String audioPath, boolean localRec) {
        if (awardData == null)
            return "缺少可用资源文件，暂不支持调音";
        // The file name is marked as accessed in LocalSongStore whether or not the audio is later
        // found.
        String songPath = awardData.getFileName();
        String filePath = audioPath + songPath;
        String songPath2 = getExistingAudioPath(filePath);
        if (songPath != null) {
            LocalSongStore.getInstance().markAccessed(songPath);
        }
        DataCache dataCache = DataCache.instance;
        // Audio is found if either the resolved path or that path plus "_mp3" exists. A cloud
        // recording (source 1) on the local-record path is refused after that check.
        if (!dataCache.exists(songPath2) && !dataCache.exists(songPath2 + "_mp3")) {//缺少录音文件
            return "缺少可用资源文件，暂不支持调音";
        } else {
            if (awardData.getSource() == 1 && localRec) {
                return "云空间下载到本机的录音，暂不支持调音";
            }
        }

        return null;
    }

    //是否支持耳机功能
    public static boolean isErPhoneSupported() {
        // 安卓版本判断，Android 6.0
        if (DeviceInfo.getSdkVersion() < 23 || isAudioVersionOld()) {
            return false;
        }


        // Beyond SDK 23 and a new audio version, the feature needs the stored flag to be exactly
        // 1.
        int isSupport = Prefs.getInt("KURO_SUPPORT_ERPHONE", 0);

        return isSupport == 1;
    }

    //是否是老的音频版本
    public static boolean isAudioVersionOld() {
        int audioFlag;
        // The default differs by SDK: below O a missing value means 1, not old; from O on it means
        // 0, so without a stored value this returns true.
        if (AppUtils.isBelowAndroidO()) {
            audioFlag = Prefs.getInt("KURO_OK_AUDIO_VERSION", 1);
        } else {
            audioFlag = Prefs.getInt("KURO_OK_AUDIO_VERSION", 0);
        }

        if (0 == audioFlag) {
            return true;
        }

        // 安卓版本判断，Android 6.0
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return false;
    }

    //是否是MIUI系统
    public static boolean isMiuiRom() {
        // True when any of the three queried system properties is non-blank; all read from the
        // cache filled by loadSystemProperties.
        if (StringUtils.isNotBlank(getSystemProperty("ro.miui.ui.version.name")) ||
                StringUtils.isNotBlank(getSystemProperty("ro.miui.ui.version.code")) ||
                StringUtils.isNotBlank(getSystemProperty("ro.miui.internal.storage"))) {
            return true;
        }
        return false;
    }


    
    //判断版本是否为新版本
    public static boolean isVersionNewer(String esVersion, String phoneVersion) {
        // Compares dotted numeric versions part by part. "1.2.10" against "1.2.9" gives true.
        // Equal strings give false, and any non-numeric part throws NumberFormatException.
        if (esVersion.equals(phoneVersion)) {
            return false;
        }

        String[] esArray = esVersion.split("\\.");
        String[] phoneArray = phoneVersion.split("\\.");

        int length = Math.min(esArray.length, phoneArray.length);
        int i = 0;
        int num = 0;

        for (; i < length; i++) {
            num = Integer.parseInt(esArray[i]) - Integer.parseInt(phoneArray[i]);
            if (num != 0) {
                break;
            }
        }

        // With an equal shared prefix, a non-zero extra part decides: "1.2.1" against "1.2" gives
        // true. "1.2" against "1.2.0" gives false because a trailing zero counts as equal.
        if (num == 0) {
            for (int j = i; j < esArray.length; j++) {
                if (Integer.parseInt(esArray[j]) > 0) {
                    return true;
                }
            }
            for (int j = i; j < phoneArray.length; j++) {
                if (Integer.parseInt(phoneArray[j]) > 0) {
                    return false;
                }
            }
            return false;
        }
        return num > 0;
    }

    //判断是否是数字
    public static boolean isNumeric(String strInput) {
        if (strInput != null) {
            if (strInput.trim().length() <= 0) {
                return false;
            }
        } else {
            return false;
        }
        // Allows one leading '+' or '-' and then digits only. "+12" matches; " 12" passes the
        // blank check but fails the pattern.
        Pattern pattern = Pattern.compile("^(-|\\+)?\\d+$");
        return pattern.matcher(strInput).matches();
    }

    //非纯数字的id转换为数字形式的字符串
    public static String toNumericId(String songId) {
        String new_audio_id = songId;
        if (new_audio_id != null && new_audio_id.trim().length() > 0) {
            // Digit-only ids are kept. Others become the decimal text of StringHasher.hash, so the
            // same id always maps to the same number. Null or blank ids are returned as is.
            if (new_audio_id.matches("^[0-9]+$")) {
            } else {
                new_audio_id = "" + StringHasher.hash(songId);

            }
        }

        return new_audio_id;
    }

    /**
     * Expects "mm:ss.xx" with the colon and dot at fixed positions. "01:23.45" gives 60000 + 23000
     * + 450 = 83450 ms. Only two fraction digits are read, and a null, short or non-numeric string
     * gives -1.
     */
    public static final long parseLrcTimeMs(String lrcTime) {
        try {
            // timeformat[mm:ss.xx]
            if (':' == lrcTime.charAt(2) && '.' == lrcTime.charAt(5)) {
                String ms = "";
                String ss = "";
                String mm = "";
                mm = lrcTime.substring(0, 2);
                ss = lrcTime.substring(3, 5);
                ms = lrcTime.substring(6, 8);
                return 60 * 1000 * Integer.parseInt(mm) + 1000 * Integer.parseInt(ss) + 10 * Integer.parseInt(ms);
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    // A fresh message-count request shows every count again.
    public static void onMsgCountRefresh() {
        // Resetting every char to '0' makes all eight counts come from the server again.
        msgCountReadStateStr = "00000000";
    }

    /**
     * Only vocalVolume is tested; zero or a negative value counts as muted.
     */
    public static boolean isMuted() {
        return vocalVolume <= 0f;
    }

    public static boolean isSuperEfEnabled() {
        return superEfEnabled;
    }

    // Ids in share links travel as Base64 text.
    public static String encodeId(String id) {
        // UTF-8 bytes go through ByteUtil.encode, and a null id stays null.
        return id == null ? null : ByteUtil.encode(id.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static String decodeId(String encodedId) {
        return ByteUtil.decodeUrl(encodedId);
    }

    //是否是播放页链接
    public static boolean isPlayerPageUrl(String value) {
        // Plain substring test on either of two share hosts' player path; null or blank text is
        // false.
        if (value != null && value.trim().length() > 0) {
            // 检查是否是播放页接口
            return value.contains("share-a.example/player") || value.contains("share-b.example/player");
        }
        return false;
    }

    //复制文本到剪贴板
    public static void clearCacheFile(String filterCmd) {
        // Only copies the given text to the clipboard through ClipboardHelper; no file is touched.
        ClipboardHelper.copyText(filterCmd);

    }


    //判断是否是png文件
    public static boolean isPngFile(File inputFile) {
        boolean isPng = false;
        InputStream fs = null;
        try {
            fs = new FileInputStream(inputFile);
            byte[] b = new byte[2];
            //只读取图片文件的前两个字节并转化为十六进制，在转化为String进行比对。
            fs.read(b);
            // One read call fills at most two bytes. An empty file leaves both zero, giving "0000"
            // and false. Only "8950", the first two PNG signature bytes, gives true.
            String type = bytesToHex(b);
            if ("8950".equals(type)) {
                isPng = true;
            } else {
                isPng = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return isPng;
    }

    public static String decryptToString(byte[] data) {
        String result = null;

        try {
            // Null or empty input returns null without decrypting; a decrypt or decode failure
            // also returns null.
            if (data != null && data.length > 0) {
                data = KCryptor.decrypt(data);

                result = new String(data, "UTF-8");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    //是否是prue歌曲
    public static boolean isPrueSong(String songId) {
        String audioIds = Prefs.getString("KURO_OK_PRUE_SONG_ID", "");
        if (songId != null && songId.trim().length() > 0 && audioIds != null && audioIds.trim().length() > 0) {
            // A plain substring check over the stored text, with no splitting into separate ids.
            return audioIds.contains(songId);
        }
        return false;
    }

    //是否允许编辑录音
    public static boolean isEditRecordAllowed(String wokeId) {
        if (wokeId == null) {
            return false;
        }
        // State 0 treats the stored comma list as the ids allowed to edit. State 1 treats it as
        // the ids refused. Any other state, or no stored list at all, gives false.
        int state = Prefs.getInt(getStringRes(R.string.SP_KEY_RECORD_EDIT_STATE),
                0);
        String str = Prefs.getString(getStringRes(R.string.SP_KEY_EDIT_RECORD_ID), null);
        if (str != null) {
            try {
                String[] strs = str.split(",");
                if (strs != null) {
                    List<String> listIds = Arrays.asList(strs);
                    if (listIds != null) {
                        // 根据动态开关来控制编辑按钮的显示
                        if (state == 0) {
                            if (listIds.contains(wokeId)) {
                                return true;
                            }

                        } else if (state == 1) {
                            if (!listIds.contains(wokeId)) {
                                return true;
                            }

                        }

                    }

                }
            } catch (Exception e) {

            }


        }

        return false;
    }

    /**
     * Null, a missing bitmap or a recycled bitmap all count as recycled. The cast expects a
     * BitmapDrawable.
     */
    public static boolean isDrawableRecycled(Drawable drawable) {
        if (drawable == null) {
            return true;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns the KCryptor ciphertext of the UTF-8 bytes, or null if encryption throws; a null
     * content also ends here as null.
     */
    public static byte[] encryptBytes(String content) {
        byte[] ret = null;
        try {

            ret = KCryptor.encrypt(content.getBytes("UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    //判断当前设备是否是三星系列
    public static boolean isSamsungDevice() {
        // Checks the manufacturer, fingerprint and brand properties and then the default error
        // receiver, each compared in lower case. The first match returns true.
        String product = getSystemProperty("ro.product.manufacturer");
        if (product != null) {
            if (product.toLowerCase().equals("samsung")) {
                //匹配
                return true;
            }
        }

        String finger = getSystemProperty("ro.build.fingerprint");
        if (finger != null) {
            if (finger.toLowerCase().startsWith("samsung")) {
                //匹配
                return true;
            }
        }
        String fingerBrand = getSystemProperty("ro.build.brand");
        if (fingerBrand != null) {
            if (fingerBrand.toLowerCase().startsWith("samsung")) {
                //匹配
                return true;
            }
        }
        String receiverDefault = getSystemProperty("ro.error.receiver.default");
        if (receiverDefault != null) {
            if (receiverDefault.toLowerCase().equals("com.samsung.receiver.error")) {
                //匹配
                return true;
            }
        }

        return false;
    }

    //运行GC
    public static void runGc() {
        // System.gc is only a request to the VM; it may or may not collect at once.
        try {
            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    //歌票功能是否开启（true 为开启）
    public static boolean isSongTicketEnabled() {
        // Three gates in order: bypass-pay mode turns it off, then the static support flag, then
        // the stored switch, which defaults to off.
        if (PaymentManager2.isBypassPay()) {
            return false;
        }
        if (!isSongTicketSupported) {
            return false;
        }

        return Prefs.getBoolean("KURO_OK_SONGTICKET_STATE", false);
    }

    /**
     * The GZIP stream is closed before toByteArray so the trailer is written. A null input throws
     * inside the try and gives null.
     */
    public static byte[] gzipCompress(byte[] data) {
        byte[] result = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzipout = new GZIPOutputStream(baos);
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = bais.read(buf, 0, 4096)) > 0) {
                gzipout.write(buf, 0, len);

            }
            gzipout.close();
            bais.close();
            result = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }
    public static String getChatBackgroundPath(String urlStr) {
        DataCache dataCache = DataCache.instance;
        // A null URL adds the text "null" as the last path segment. The full path, including the
        // MD5 name, is created as a directory.
        String path = dataCache.getStoragePath("/chatBackground/") + (urlStr != null ? Md5Util.stringMd5(urlStr) : null);
        dataCache.createDir(path);
        return path;
    }

    /**
     * 电信手机的sim卡判断
     */

    public static boolean isTelecomSim() {

        if (ContextCompat.checkSelfPermission(HeroApplication.getInstance(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean result = false;
        try {

            // True for a non-null value starting with "46003", behind the same permission gate as
            // the other SIM checks.
            String sim = DeviceInfo.getSignature();
            if (sim != null) {
                result = sim.startsWith("46003");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //格式化资源文件中的字符串
    public static String formatResString(int resId, Object... fillStrings) {
        // Uses String.format with the default locale on the resource text; the arguments must
        // match its placeholders.
        return String.format(getStringRes(resId), fillStrings);
    }

    public static boolean isBelowAndroidM() {
        // 安卓版本判断，Android 6.0
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return false;
    }

    //获取等待开唱设置
    public static int getWaitingSingSetting() {
        // Stored waiting-to-sing setting, 0 when never saved.
        return Prefs.getInt("KURO_OK_KROOM_WIAITING_SING_SET", 0);
    }

    public static String buildChatCacheKey(String stringMd5, String stringMd52, String countryCode, String phoneNumber) {
        // The four parts are joined without separators before hashing, so ("ab", "c") and ("a",
        // "bc") give the same key.
        return Md5Util.stringMd5(stringMd5 + stringMd52+countryCode+phoneNumber);
    }

    //获取通知声音设置
    public static int getNotifySoundSetting() {
        // Sound defaults to 1, on, when never saved.
        int on = Prefs.getInt("KURO_OK_NOTIFICATION_REMIND_SOUND_SET", 1);
        return on;
    }

    public static void noOp() {
    }

    //获取通知震动设置
    public static int getNotifyVibrateSetting() {
        // Vibrate defaults to 0, off, when never saved.
        int on = Prefs.getInt("KURO_OK_NOTIFICATION_REMIND_VIBRATE_SET", 0);
        return on;
    }

    public static void resetPlayerCache() {
        // Deletes the player cache directory reported by StorageUtil through DataCache.
        DataCache.instance.delete(StorageUtil.INSTANCE.getPlayerCacheDir(), true);
    }

    public static int getRecordSongUiStyle() {
        int style = Prefs.getInt("recordSongUIStyle", 0);
        return 0;
    }

    /**
     * Looks a resource up by name in the app's own package; Resources.getIdentifier returns 0 when
     * none exists.
     */
    public static int getResourceId(String name, String type) {
        return HeroApplication.getInstance().getResources().getIdentifier(name, type, HeroApplication.getInstance().getPackageName());
    }

    /**
     * Clears every flag that setRoomWaitingFlag set.
     */
    public static void resetRoomSettingBits() {
        roomSettingBits = "00000000";
    }

    public static String getStringRes(int resId) {
        return HeroApplication.getInstance().getResources().getString(resId);
    }

    public static int dipToPxApp(float dipValue) {
        // 采用手机的分辨率来动态修改显示效果
        return dipToPx(HeroApplication.getInstance(), dipValue);
    }

    /**
     * At density 2.0, 24 dp gives 48.5, truncated to 48.
     */
    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    //判断是否是支持的模式
    public static boolean isSupportedMode(int koroomMode, int vidoeModel, boolean isKroom) {
        // With the current checks this is true only when isKroom is true, the video model is 0 and
        // koroomMode is not 6, 7 or 8.
        return koroomMode != 6 && koroomMode != 7 && koroomMode != 8 && isKroom && (!isKroom || vidoeModel == 0) && vidoeModel != 6;
    }
    /**
     * Types 3, 6 and 7 are treated as special; every other value is not.
     */
    public static boolean isSpecialType(int type) {
        return type == 3 || type == 6 || type == 7;
    }

    public static boolean isErPhoneEnabled() {
        // On only when the stored value is exactly 1; the default is 0.
        int isOpen = Prefs.getInt("KURO_OK_ERPHONE_SET1", 0);
        return isOpen == 1;
    }

    /**
     * True below SDK 26, which is Android O.
     */
    public static boolean isBelowAndroidO() {
        return Build.VERSION.SDK_INT < 26;
    }

    //是否是OPPO系统
    public static boolean isOppoRom() {
        // True when the one queried ROM property is non-blank.
        if (StringUtils.isNotBlank(getSystemProperty("ro.build.version.opporom"))) {
            return true;
        }
        return false;
    }

    /** The Kotlin screens' name for parseIntOrZero. */
    public static int parseIntSafely(String source) {
        return parseIntOrZero(source);
    }

    public static String getString(int resId) {
        return getStringRes(resId);
    }

    /** A count for display: as is below ten thousand, else in ten-thousands with one decimal ("1.2w"). */
    public static String formatNumber(int number) {
        // Values under 10000 are shown as is, negatives included. 12345 gives "1.2w", and 99999
        // rounds to "10.0w". Locale.US keeps the dot as the decimal mark.
        if (number < 10000) {
            return String.valueOf(number);
        }
        return String.format(java.util.Locale.US, "%.1fw", number / 10000f);
    }

    /** Drops the background drawables of a view tree so a closing screen frees its bitmaps. */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws; its children keep their views
        // and are not visited.
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
