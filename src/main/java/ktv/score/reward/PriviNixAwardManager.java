/*
 * Fetches karaoke-score rewards from the server on background threads, turns each JSON reply into
 * a string map, and hands that map to the registered RewardCallback on the root activity's UI
 * thread. requestAward first gets a per-request secret from fetchAwardSecret and then posts the
 * sing result. drawReward instead uses a pay secret and a different endpoint. The single shared
 * instance also holds extra-reward state: a flag and two styled text lines. Both lines are built
 * on the main thread, with coin and diamond placeholders replaced by inline icons, and reset()
 * clears them at the start of each requestAward.
 */
package ktv.score.reward;

import app.util.DeviceInfo;
import app.util.JsonUtil;
import util.Logger;
import app.util.AppUtils;
import app.util.StringUtils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import model.AwardData;
import model.SongInfo;

import org.json.JSONObject;


import app.api.LiveApiClient;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import app.chorus.download.UserSession;

public class PriviNixAwardManager {
    /**
     * Created lazily by getInstance and shared by every caller, so the callback, texts and flag
     * are global to the process.
     */
    private static PriviNixAwardManager instance;
    /**
     * Read on the worker thread only after the reply is parsed, so whichever callback is set at
     * that moment receives the result; when it is null the result is dropped.
     */
    private RewardCallback callback = null;

    /**
     * Tokens that replacePlaceholder swaps for inline icons; each token is 8 characters long,
     * which is the length every icon span covers.
     */
    private String jbImgPlaceholder = "${jbImg}";//金币图
    private String bsImgPlaceholder = "${bsImg}";//钻石图

    /**
     * Assigned only by buildTexts on the main thread; null before that, after reset, or when the
     * source string is empty.
     */
    private SpannableString primaryText = null;
    private SpannableString secondaryText = null;

    /**
     * Set from the requestAward worker thread when the reply has "h" equal to 1, and forced to
     * true by markExtraReward.
     */
    private boolean extraRewardFlag = false;

    public String extraText = "";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PriviNixAwardManager getInstance() {
        if (instance == null) {
            instance = new PriviNixAwardManager();
        }
        return instance;
    }
    /**
     * Returns the "a" string of the reply when "o" is 0. Returns null with no network, when either
     * key is missing, when "o" is non-zero, or on any logged exception. It does blocking network
     * I/O, so it runs on requestAward's worker thread.
     */
    private String fetchAwardSecret(String songId, String userId) {

        if(HttpClientUtil.isNetworkAvailable()){
            String param1 = StringUtils.concat("userId=", userId, "&songId=", songId, "&platform=", DeviceInfo.getPlatformCode());
            HttpClientUtil httpClientUtil = new HttpClientUtil();
            try {
                byte[] bytes = httpClientUtil.sendPostForBytes(UrlConfig.getUrl(ApiEndpoint.GET_K_SONG_AWARD_SECRET), KCryptor.encrypt(param1.getBytes(StandardCharsets.UTF_8)));
                // The reply is decrypted only when KCryptor recognizes it as encrypted; plain
                // bytes are parsed as they are. A null body makes the String constructor throw,
                // and the catch turns that into a null result.
                if (bytes != null && KCryptor.isEncrypted(bytes)) {
                    bytes = KCryptor.decrypt(bytes);
                }
                String data = new String(bytes, StandardCharsets.UTF_8);
                JSONObject jobj = new JSONObject(data);
                if (!jobj.isNull("o") && jobj.getInt("o") == 0) {
                    if (!jobj.isNull("a")) {
                        return jobj.getString("a");
                    }
                }
            } catch (Exception e) {
                Logger.kLog("getPriviNixAwardSecret err:" + e.getLocalizedMessage());
            }
        }

        return null;
    }


    /**
     * Reached through buildTextsLater on the main thread. Any exception is swallowed, so one line
     * can be set while the other keeps its old value; hasTexts then stays false.
     */
    private void buildTexts(final String str1, final String str2) {
        try {

            // 第一行, 第二行字色
            int primaryColor = 0xff000000;
            // The first line is opaque black (alpha ff) and the second a grey, so the lower line
            // reads as secondary.
            int secondaryColor = Color.parseColor("#B4B2AA");

            // 第一行
            primaryText = this.buildSpannable(str1, primaryColor);
            // 第二行
            secondaryText = this.buildSpannable(str2, secondaryColor);
        } catch (Exception e) {
        }
    }

    /**
     * Colors the whole string, then swaps every coin and diamond placeholder for a 13dp icon. Null
     * or empty input returns null, which keeps hasTexts false.
     */
    private SpannableString buildSpannable(String str, int fontColor) {
        if (str != null && str.length() > 0) {
            // 字色
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(fontColor);

            // 完整字符串
            SpannableString spannableString = new SpannableString(str);

            // 字色(全文)
            spannableString.setSpan(fgcspan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 金币图
            replacePlaceholder(str, spannableString, jbImgPlaceholder, R.drawable.gold_small, fgcspan);
            // 钻石图
            replacePlaceholder(str, spannableString, bsImgPlaceholder, R.drawable.diamond_small, fgcspan);
            return spannableString;
        }

        return null;
    }

    /**
     * Clears the old extra-reward state right away, then on a new thread fetches a secret, posts
     * the sing result to CHECK_K_SONG_AWARD and reports the parsed map. No callback fires if an
     * argument is null, the secret is null, the body is null or decrypts to null, or any exception
     * occurs.
     */
    public void requestAward(AwardData result, SongInfo songInfo) {

        // Runs before the null check, so even a rejected call wipes texts left over from an
        // earlier song.
        this.reset();

        // (入参确认)
        if (result == null || songInfo == null) {
            return;
        }

        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // 用户ID
                    String userId = UserSession.getInstance().getUserId();
                    String awardSecret = fetchAwardSecret(songInfo.getSongId(), userId);
                    if(awardSecret == null){
                        return;
                    }
                    // 歌曲ID
                    String songId = songInfo.getSongId();
                    // (录音取回)
                    String ologSoungId = "0";
                    // Only sing type 3 sends the original recording id; every other type sends
                    // "0".
                    if (result.getSingType() == 3) {
                        ologSoungId = result.getOrgRecId();
                    }
                    // 类型转换
                    int singType = 0;
                    // Maps AwardData sing types to request values: 2 becomes 1, 3 becomes 2, and
                    // anything else becomes 0. For example, type 3 sends singType=2 together with
                    // its orgRecId.
                    if (result.getSingType() == 2) {
                        singType = 1;
                    }
                    else if (result.getSingType() == 3) {
                        singType = 2;
                    }
                    // 请求参数
                    String param = StringUtils.concat("code=", awardSecret, "&userId=", userId, "&songId=", songId, "&songName=", result.getSongName(), "&singType=", singType, "&orgRecId=", ologSoungId, "&score=", result.getScore(), "&singTime=", result.singTime, "&songTime=", result.songTime, "&beginSongTime=", result.beginSongTime);
                    // （日志）
                    Logger.getInstance().debugLog("award--->>> " + param.replace(awardSecret, "***"));
                    // 请求对象取回
                    HttpClientUtil httpClientUtil = new HttpClientUtil();
                    // 请求调用
                    byte[] bytes = httpClientUtil.sendPostForBytes(UrlConfig.getUrlForPath(ApiEndpoint.CHECK_K_SONG_AWARD), AppUtils.encryptBytes(param));

                    // (返回实体)
                    if (bytes != null) {

                        // (返回解密转码)
                        String str = AppUtils.decryptToString(bytes);
                        // (日志)
                        Logger.getInstance().debugLog("award--->>> res: " + str);

                        // (对象实例化)
                        if(str != null) {
                            // (JSON对象)
                            JSONObject jsonObj = new JSONObject(str);
                            // (返回结果MAP)
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Stays 0 when "o" is missing or non-zero, so lotteryOk is "0" for
                            // failed replies as well as for losing ones.
                            int lottery = 0;

                            // (0:正常)
                            if(!jsonObj.isNull("o") && JsonUtil.getInt(jsonObj,"o") == 0) {

                                // (1:中奖)
                                lottery = JsonUtil.getInt(jsonObj, "b");
                                // Only a "b" of exactly 1 counts as a win and fills the share and
                                // title fields. Missing share fields get fixed defaults, and
                                // missing titles and reward text get empty strings.
                                if(lottery == 1) {

                                    // （分享标题）
                                    String s_t = JsonUtil.getString(jsonObj, "s_t");
                                    map.put("shareTitle", s_t == null? "K歌达人" : s_t);
                                    // （分享内容）
                                    String s_m = JsonUtil.getString(jsonObj, "s_m");
                                    map.put("shareMessage", s_m == null? "唱歌有红包，速速来围观" : s_m);
                                    //（分享链接）
                                    String s_l = JsonUtil.getString(jsonObj, "s_l");
                                    map.put("shareLinkUrl", s_l == null? "http://www.share-site.example" : s_l);

                                    String c = JsonUtil.getString(jsonObj, "c");
                                    map.put("lotteryTitle1", c == null? "" : c);

                                    String d = JsonUtil.getString(jsonObj, "d");
                                    map.put("lotteryTitle2", d == null? "" : d);

                                    String f = JsonUtil.getString(jsonObj, "f");
                                    map.put("lotteryTitle3", f == null? "" : f);
                                    String g = JsonUtil.getString(jsonObj, "g");
                                    map.put("lotteryTitle4", g == null? "" : g);

                                    // （奖励文本）
                                    String e = JsonUtil.getString(jsonObj, "e");
                                    map.put("lottery", e == null? "" : e);
                                    // Also stored on the AwardData, where
                                    // RewardResultDialog.showResult reads it for the reward line.
                                    result.lotteryText = e == null? "" : e;
                                }

                                // Read only on a successful reply and independent of the win flag.
                                // The flag follows whether "j" is present, and the two lines come
                                // from "i"."a" and "i"."b" only when both exist.
                                if(!jsonObj.isNull("h") && jsonObj.getInt("h") == 1) {
                                    // （额外奖励标识）
                                    extraRewardFlag = !jsonObj.isNull("j");
                                    // （额外奖励文本）
                                    if(!jsonObj.isNull("i")) {
                                        JSONObject jobj = jsonObj.getJSONObject("i");
                                        if(!jobj.isNull("a")
                                                && !jobj.isNull("b")) {
                                            // The lines are built later on the main thread, in a
                                            // post separate from the callback's runOnUiThread, so
                                            // hasTexts tells when both lines are ready.
                                            buildTextsLater(jobj.getString("a"), jobj.getString("b"));
                                        }
                                    }
                                }
                            }

                            // （奖励标识）
                            map.put("lotteryOk", "" + lottery);
                            // A missing or blank value is replaced by a fixed default, so the map
                            // always carries a non-blank notLotteryStr.
                            String notLotteryStr = JsonUtil.getString(jsonObj, "notLotteryStr");
                            if(notLotteryStr == null || notLotteryStr.trim().length() == 0){
                                notLotteryStr = "真遗憾没有中奖~";
                            }
                            // （失败返回文字）
                            map.put("notLotteryStr", notLotteryStr);

                            // （返回）
                            if(callback != null) {
                                // The callback runs on the root activity's UI thread and receives
                                // the map built above.
                                ActivityStack.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onRewardResult(map);
                                    }
                                });
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Covers every occurrence of placeholder in str with an ImageSpan, and the text between
     * occurrences with color spans. str must hold the same text as container, because indices
     * found in str are applied to container.
     */
    public void replacePlaceholder(String str, SpannableString container, String placeholder, int imageResId, ForegroundColorSpan fgcspan) {

        // 取首次位置
        int index_start = str.indexOf(placeholder);
        // 不存在跳出
        if(index_start == -1) {
            return;
        }
        // 图大小
        int d = AppUtils.dipToPxApp(13.0F);
        // 字符尺寸
        int len = placeholder.length();
        // 取结尾位置
        int index_end = index_start + len;

        Drawable drawable = null;
        // The overload that takes a theme exists from Lollipop on; older versions use the
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = HeroApplication.getInstance().getResources().getDrawable(imageResId, null);
        } else {
            drawable = HeroApplication.getInstance().getResources().getDrawable(imageResId);
        }
        // 一般颜色起始位置
        int start = 0;
        drawable.setBounds(0, 0, d, d);
        // 图片文字
        ImageSpan imagespan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

        // index_found is absolute on the first pass (equal to index_start) and relative to strleft
        // after that, so start += index_found + len always lands just past the current token.
        // Example: "a${jbImg}b" gets color 0–1 and icon 1–9, then start becomes 9.
        int index_found = index_start;
        String strleft;
        do {
            // 普通颜色
            container.setSpan(new ForegroundColorSpan(fgcspan.getForegroundColor()), start, index_start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 图片加载
            container.setSpan(imagespan, index_start, index_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 取起始位置
            start += index_found + len;
            // Defaults to the end of the string, so once no further token is found the trailing
            // color span runs from start to str.length().
            index_start = str.length();
            // 剩余文字
            strleft = str.substring(start);
            index_found = strleft.indexOf(placeholder);
            if (index_found >= 0) {
                index_start = start + index_found;
                index_end = index_start + len;
                // Each occurrence needs a fresh ImageSpan, because setting a span object that is
                // already attached to a Spannable moves it instead of adding a second one.
                imagespan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            }
        } while (index_found != -1);

        // (剩余文字设置)
        if (!strleft.isEmpty()) {
            // 一般颜色
            container.setSpan(new ForegroundColorSpan(fgcspan.getForegroundColor()), start, index_start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * Follows the same request, parse and callback path as requestAward, but uses the pay secret
     * from LiveApiClient and the SING_COMPLAT_REWARD endpoint. It sends no beginSongTime, reads no
     * extra-reward fields and does not call reset.
     */
    public void drawReward(AwardData result, SongInfo sInfo) {

        if (result == null || sInfo == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    LiveApiClient apiClient = new LiveApiClient();
                    String code = apiClient.getPaySecret();
                    if (code == null) {
                        return;
                    }
                    // 用户ID
                    String userId = UserSession.getInstance().getUserId();
                    // 歌曲ID
                    String songId = sInfo.getSongId();
                    // Song status 1 or -1 sends songId "-1" and status 3 sends "-2"; any other
                    // status sends the real song id.
                    if (sInfo.getStatus() == 1 || sInfo.getStatus() == -1) {
                        songId = "-1";
                    } else if (sInfo.getStatus() == 3) {
                        songId = "-2";
                    }
                    // 录音取回
                    String ologSoungId = "0";
                    if (result.getSingType() == 3) {
                        ologSoungId = result.getOrgRecId();
                    }
                    // 类型转换
                    int singType = 0;
                    if (result.getSingType() == 2) {
                        singType = 1;
                    }
                    else if (result.getSingType() == 3) {
                        singType = 2;

                    }

                    // 请求参数
                    String param = "code="+code + "&userId=" + userId + "&songId=" + songId + "&songName=" + result.getSongName() + "&singType=" + singType + "&orgRecId=" + ologSoungId + "&score=" + result.getScore() + "&singTime=" + result.singTime + "&songTime=" + result.songTime;
                    // （日志）
                    Logger.getInstance().debugLog("抽奖 == " + param.replace(code, "***"));
                    // 请求对象取回
                    HttpClientUtil httpClientUtil = new HttpClientUtil();
                    // 请求调用
                    byte[] bytes = httpClientUtil.sendPostForBytes(UrlConfig.getUrlForPath(ApiEndpoint.SING_COMPLAT_REWARD), AppUtils.encryptBytes(param));

                    // (返回实体)
                    if (bytes != null) {
                        // (返回解密转码)
                        String str = AppUtils.decryptToString(bytes);
                        // (日志)
                        Logger.getInstance().debugLog("抽奖结果 === " + str);
                        // (对象实例化)
                        if (str != null) {
                            // (JSON对象)
                            JSONObject jsonObj = new JSONObject(str);
                            // (返回结果MAP)
                            HashMap<String, String> map = new HashMap<String, String>();
                            int lottery = 0;
                            if (!jsonObj.isNull("o") && JsonUtil.getInt(jsonObj,"o") == 0) {

                                // (1:中奖)
                                lottery = JsonUtil.getInt(jsonObj, "b");
                                if (lottery == 1) {
                                    // （分享标题）
                                    String s_t = JsonUtil.getString(jsonObj, "s_t");
                                    map.put("shareTitle", s_t == null ? "K歌达人" : s_t);
                                    // （分享内容）
                                    String s_m = JsonUtil.getString(jsonObj, "s_m");
                                    map.put("shareMessage", s_m == null ? "唱歌有红包，速速来围观" : s_m);
                                    //（分享链接）
                                    String s_l = JsonUtil.getString(jsonObj, "s_l");
                                    map.put("shareLinkUrl", s_l == null ? "http://www.share-site.example" : s_l);
                                    String c = JsonUtil.getString(jsonObj, "c");
                                    map.put("lotteryTitle1", c == null ? "" : c);
                                    String d = JsonUtil.getString(jsonObj, "d");
                                    map.put("lotteryTitle2", d == null ? "" : d);
                                    String f = JsonUtil.getString(jsonObj, "f");
                                    map.put("lotteryTitle3", f == null ? "" : f);
                                    String g = JsonUtil.getString(jsonObj, "g");
                                    map.put("lotteryTitle4", g == null ? "" : g);
                                    // （奖励文本）
                                    String e = JsonUtil.getString(jsonObj, "e");
                                    map.put("lottery", e == null ? "" : e);
                                    result.lotteryText = e == null ? "" : e;
                                }
                            }
                            // （奖励标识）
                            map.put("lotteryOk", "" + lottery);
                            String notLotteryStr = JsonUtil.getString(jsonObj, "notLotteryStr");
                            if (notLotteryStr == null || notLotteryStr.trim().length() == 0) {
                                notLotteryStr = "真遗憾没有中奖~";
                            }
                            // （失败返回文字）
                            map.put("notLotteryStr", notLotteryStr);

                            if (callback != null) {
                                ActivityStack.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onRewardResult(map);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clears both lines and the flag. requestAward calls it first, and the result dialog calls it
     * after a successful receive.
     */
    public void reset() {
        this.primaryText = null;
        this.secondaryText = null;
        this.extraRewardFlag = false;
    }

    // 在主线程生成文本
    private void buildTextsLater(final String str1, final String str2) {
        // str1 becomes the first (black) line and str2 the second (grey) line once the post runs.
        HeroApplication.postToMainThread(() -> {
            buildTexts(str1, str2);
        });
    }


    /**
     * The dialog calls this right after reset on a successful receive, so the flag reads true
     * while both texts are null.
     */
    public void markExtraReward() {
        this.extraRewardFlag = true;
    }

    public SpannableString getPrimaryText() {
        return this.primaryText;
    }
    public SpannableString getSecondaryText() {
        return this.secondaryText;
    }


    /**
     * True only once both lines have been built from non-empty strings.
     */
    public boolean hasTexts(){
        return (primaryText != null && secondaryText != null);
    }
    public boolean isExtraReward(){
        return this.extraRewardFlag;
    }


    /**
     * Sets the callback on the shared instance and returns it for chaining, e.g.
     * getInstance().setCallback(cb).requestAward(result, song).
     */
    public PriviNixAwardManager setCallback(RewardCallback callback) {
        instance.callback = callback;
        return instance;
    }
}
