/*
 * Builds full URLs for API endpoints and web pages and holds fixed media and page addresses.
 * getUrl picks a base in this order: the test host when test routing is on, a per-path entry from
 * HttpHeaderCache, an optimised URL from ApiUrlCache, and finally the cached base URL of the
 * endpoint's host. Results pass through withServer, which lets ServerHost apply an override taken
 * from Prefs. Test flags and Prefs switches are read on each call, except chatShareFileEnabled.
 */
package app.network;

import app.util.DeviceInfo;
import app.util.Prefs;
import app.util.TextLayout;

public class UrlConfig {
    private static UrlConfig instance;
    public final String albumBaseUrl = "http://media.example/album/u/p";
    public final String imgBaseUrl = "http://media.example/img/u/p";
    public final String LINK_ALBUM_HEADER = albumBaseUrl;
    public final String LINK_PICTURE_HEADER = imgBaseUrl;
    public String bgMusicUrl = "http://sd.alpha.example/mp3/bgmusic/";

    /**
     * Read once when the class loads; a later change in Prefs is not seen here.
     */
    public static boolean chatShareFileEnabled = Prefs.getBoolean("IS_OPEN_CHAT_SHARE_FILE", false);

    public String leadMusicUrl = "http://sd.alpha.example/mp3/lead/";
    public String iconUrl = "http://sd.alpha.example/pic/icon/";
    public String cfUrl = "http://sd.alpha.example/pic/cf/";
    public String krUrl = "http://sd.alpha.example/pic/kr/";
    public String lrcUrl = "http://sd.alpha.example/lyric/lrc/";
    public String nonlineLyricUrl = "http://sd.alpha.example/lyric/nonline/";
    public String essenceUrl = "http://sd.alpha.example/mp3/essence";
    public String giftImageUrl = "http://radio1.alpha.example/main/gift/images";
    public String headUrl = "http://img.alpha.example/image/head";
    public String recChatUrl = "http://img.alpha.example/chat_cache/rec";
    public String voiceUrl = "http://img.alpha.example/chat_cache/voice";
    public String picChatUrl = "http://img.alpha.example/chat_cache/pic";
    public String payInfoUrl = "https://pay.alpha.example:8080/PaySdk/interface/GetPayInfo";

    public String emptyUrl = "";

    public static boolean debugMode;

    public String songListPath = "/Interface/PitchTracking/v3/GetSongList10";

    private String rulesUrl="https://static.alpha.example/community_rules/index.html";

    public String informationUrl="https://go2.alpha.example/InformationList/index.html";


    public String privacyUrl = "https://web.alpha.example/app/android/sdk_privacy.html";

    /**
     * 测试模式
     */
    public static boolean testMode = false;


    public static UrlConfig getInstance() {
        if (instance == null) {
            instance = new UrlConfig();
        }
        return instance;
    }

    /**
     * 获取KUrlPath对应的url
     */
    public static final String getUrl(ApiEndpoint kUrlPath) {
        String urlPath = kUrlPath.getPath();
        // Test routing applies when testMode is set, the SWITCH_APP_PRL pref is on, or the
        // endpoint's host is URL_TEST. The path then goes to the test host, except GIVE_USER_GIFT,
        // which goes to URL_GO_TEST with a fixed v4 path.
        if(testMode || Prefs.getBoolean("SWITCH_APP_PRL", false)||kUrlPath.getHost().getUrl().equals("http://test1.beta.example")) {
            if (urlPath.equals(ApiEndpoint.GIVE_USER_GIFT.getPath())) {
                return withServer(HostUrl.URL_GO_TEST.getUrl() + "/api/v4/GiveUserGift3");
            }
            return withServer(TextLayout.concat("http://test1.beta.example", urlPath));
        }
        String currentUrl = HttpHeaderCache.Companion.getInstance().getHeaderName(urlPath);
        // An empty HttpHeaderCache entry is not null, so it is used as is; only null moves on to
        // the optimised URL and then to the host's base URL.
        if (currentUrl == null) {
            currentUrl = ApiUrlCache.getInstance().getOptimisedUrl(kUrlPath);
            if (!TextLayout.isNotBlank(currentUrl)) {
                currentUrl = getBaseUrl(kUrlPath.getHost());
            }
        }
        if (currentUrl.endsWith("/") && urlPath.startsWith("/")) {
            urlPath = urlPath.substring(1);
        }
        return withServer(TextLayout.concat(currentUrl, urlPath));
    }

    /**
     * 获取urlPath对应的url
     */
    public static final String getUrlForPath(ApiEndpoint eKurlPath) {
        // Same test routing as getUrl, but the fallback skips ApiUrlCache's optimised URLs and
        // does not trim a doubled slash.
        if(testMode || Prefs.getBoolean("SWITCH_APP_PRL", false)||eKurlPath.getHost().getUrl().equals("http://test1.beta.example")) {
            if (eKurlPath.getPath().equals(ApiEndpoint.GIVE_USER_GIFT.getPath())) {
                return withServer(HostUrl.URL_GO_TEST.getUrl() + "/api/v4/GiveUserGift3");
            }
            return withServer(TextLayout.concat("http://test1.beta.example", eKurlPath.getPath()));
        }
        String currentUrl = null;
        String urlPath = eKurlPath.getPath();
        currentUrl = HttpHeaderCache.Companion.getInstance().getHeaderName(urlPath);
        if (currentUrl == null) {
            currentUrl = getBaseUrl(eKurlPath.getHost());
        }
        return withServer(TextLayout.concat(currentUrl, eKurlPath.getPath()));
    }

    public static String getBaseUrl(HostUrl kUrl) {
        if( testMode || Prefs.getBoolean("SWITCH_APP_PRL", false)||kUrl.getUrl().equals("http://test1.beta.example")){
            return withServer("http://test1.beta.example");
        }

        String currentUrl = ApiUrlCache.getInstance().getUrl(kUrl);
        // A blank cached URL falls back to the URL_HEAD_HEROOK entry.
        if(!TextLayout.isNotBlank(currentUrl)){
            currentUrl = ApiUrlCache.getInstance().getUrl(HostUrl.URL_HEAD_HEROOK);

        }
        return withServer(currentUrl);
    }

    public void setRulesUrl(String rulesUrl) {
        // Blank values are ignored, so the previous rules page stays.
        if(TextLayout.isNotBlank(rulesUrl)) {
            this.rulesUrl = rulesUrl;
        }
    }

    public String getRulesUrl(){
        return rulesUrl;
    }

    public static boolean isSdkAtLeast21() {
        return DeviceInfo.getSdkVersion() >= 21;
    }

    public static boolean isTestMode(){
        return testMode;
    }

    /**
     * Always returns false, as does isFlagC.
     */
    public static boolean isFlagB() {
        return false;
    }

    public static boolean isFlagC() {
        return false;
    }
    public static boolean isHttpUrl(String url){
        return url!=null?(url.contains("http://") || url.contains("https://")):false;
    }

    public static String getShopUrl(){
        return TextLayout.concat(getBaseUrl(HostUrl.URL_HEAD_OKEHERO), "/view/android_shop.html");
    }

    public static String getRoomUrl(String roomId){
        return TextLayout.concat(getBaseUrl(HostUrl.URL_HEAD_OKEHERO), "/view/wechat_room.html?roomId=", roomId);
    }


    /**
     * 服务器地址设置（见 ServerHost）：系统属性 hero.server 优先，其次 Prefs 的 SERVER_HOST
     */
    public static String getServerOverride() {
        return ServerHost.get(Prefs.getString("SERVER_HOST", null));
    }

    /**
     * Most builders here pass their result through this method, so the override reaches them.
     */
    public static String withServer(String url) {
        return ServerHost.apply(url, getServerOverride());
    }

    public static String getOptimisedUrl(ApiEndpoint endpoint) {
        // Delegates to getUrl, so the result includes test routing and the HttpHeaderCache lookup,
        // not only optimised URLs.
        return getUrl(endpoint);
    }

    /**
     * 直播服务接口的地址
     */
    public static String getLiveUrl(ApiEndpoint endpoint) {
        // Endpoints on the live host get the full getUrl resolution; any other endpoint's path is
        // joined to the live host's base URL.
        if (endpoint.getHost() == HostUrl.URL_HEAD_OKELIVE) {
            return getUrl(endpoint);
        }
        return withServer(TextLayout.concat(getBaseUrl(HostUrl.URL_HEAD_OKELIVE), endpoint.getPath()));
    }

    /** The player page of a work, in the form AppUtils.isPlayerPageUrl recognises. */
    public static String getPlayerShareUrl(String recId) {
        return withServer(TextLayout.concat("http://share-a.example/player?id=", recId));
    }

    public static String getLiveShareUrl(String roomId) {
        return TextLayout.concat(getBaseUrl(HostUrl.URL_HEAD_OKEHERO), "/view/live_share.html?roomId=", roomId);
    }

    public String getAvatarUrl(String userId) {
        // Example: userId 42 gives headUrl followed by /42.jpg, with the server override then
        // applied.
        return withServer(TextLayout.concat(headUrl, "/", userId, ".jpg"));
    }

    public static boolean isGameEnabled() {
        return Prefs.getBoolean("IS_OPEN_GAME", false);
    }

    public static boolean isChineseVersion() {
        // Only the language of the default locale is checked, so zh-CN and zh-TW both give true.
        return "zh".equals(java.util.Locale.getDefault().getLanguage());
    }
}
