/*
 * Talks to the figure-show server and keeps the figure state that the rest of the app reads
 * through one shared instance. Each request method checks the network and lazily creates the
 * shared HttpClientUtil. It then encrypts a query-style parameter string, posts it, decrypts the
 * reply and hands it to a matching parse method, which turns the JSON into model objects or a
 * positional Object array. Loading the figure list also updates shared state: the image base path,
 * the current theme and the has-more flag, which later feed image paths and the theme archive
 * download. Every request method catches its exceptions and returns null when anything fails.
 */
package app.fashion;

import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.DataCache;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.SecureFileUtils;
import app.util.StorageUtil;
import app.util.StringUtils;
import app.download3.SongDownloader;
import figuredata.FigureBgListResult;
import figuredata.FigureListResult;
import figuredata.FigureTheme;
import exception.NetworkException;

import java.util.ArrayList;

import model.CardItem;
import model.FigureDrawInfo;
import model.FigureInfo;
import figuremodel.FigureItem;
import model.PayMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

public class FigureManager {
    /**
     * Created by getInstance on first use; every instance field below lives on this one object.
     */
    private static FigureManager instance;
    /**
     * Stays null until the first request method runs, which creates it; every later request reuses
     * the same client.
     */
    private HttpClientUtil httpClient = null;

    /**
     * Local static path for the current figure's assets. It is set from the list reply's "c" field
     * in parseFigureList or by setCurrentFigure, and read by getImagePath and downloadAndExtract
     * to build file paths.
     */
    private String baseUrl = null;
    /**
     * Holds the theme whose id matched the current theme id in the last parsed list, or the one
     * passed to setCurrentFigure. It keeps its old value when a new list has no matching theme.
     */
    private FigureTheme currentFigure = null;

    /**
     * Only setSavedText and getSavedText touch this value; no other method here reads it.
     */
    private String savedText = null;
    /**
     * Reset to false at the start of every getFigureList call, then set from the parsed theme list
     * or by setCurrentFigure.
     */
    private boolean hasMore = false;


    /**
     * Returns the single shared manager, creating it on the first call.
     */
    public static FigureManager getInstance() {
        if (instance == null) {
            instance = new FigureManager();
        }
        return instance;
    }

    /**
     * Download progress. A listener takes either pair: onProgress(progress, state, delay) with
     * onStep(progress), or onStepProgress(limit, interval, delay) with onProgress(progress); each
     * call of one pair reaches the other.
     */
    public interface Callback {
        default void onProgress(int progress, int state, long delay) {
            onStepProgress(progress, state, delay);
        }

        default void onStep(int progress) {
            onProgress(progress);
        }

        /**
         * Both receiving methods are empty by default, so a listener that overrides neither
         * onStepProgress nor onProgress(int) gets no progress at all.
         */
        default void onStepProgress(int limit, int interval, long delay) {
        }

        default void onProgress(int progress) {
        }
    }


    /**
     * Fetches the theme archive at url and unpacks it under the current base path, reporting
     * progress along the way. It reads baseUrl from the shared instance, so a list load or
     * setCurrentFigure must have set it first. A blank url does nothing and sends no callback.
     * Progress runs 87 with state 2, then 90, 95, 97 and 100 through onStep, or is a single 100
     * with state 1 when the files are already present.
     */
    private static void downloadAndExtract(String url, Callback callback) {
        if (StringUtils.isNotBlank(url)) {
            FigureManager manager = FigureManager.getInstance();

            String baseUrl = manager.getBaseUrl();

            // For a base path such as /data/t5 the files used are /data/t5/ (the unpacked folder),
            // /data/t5.zip (the archive) and, below, /data/t5.tmp (the download target). The check
            // that follows needs both the folder and the archive, so a folder left behind after a
            // failed unzip deleted the archive triggers a new download.
            String folderPath = StringUtils.concat(baseUrl, "/");
            String archivePath = StringUtils.concat(baseUrl, ".zip");
            DataCache dataCache = DataCache.INSTANCE;

            // already extracted: nothing to download
            if (dataCache.isFileExists(folderPath) && dataCache.isFileExists(archivePath)) {
                if (callback != null) {
                    callback.onProgress(100, 1, 10L);
                    return;
                }
                return;
            }

            if (callback != null) {
                // Sent before the storage root is cleared and the download starts; 87 with state 2
                // marks this not-present path, against 100 with state 1 in the early return above.
                callback.onProgress(87, 2, 30L);
            }

            // Clears the storage root directory and then recreates the base folder, so the unzip
            // target exists before extraction.
            dataCache.clearDir(StorageUtil.Holder.INSTANCE.getRootPath(), true);
            dataCache.createFileDir(baseUrl);
            String tmpPath = StringUtils.concat(baseUrl, ".tmp");
            // Removes any temp file left from an earlier attempt, so fetchFile writes into an
            // empty target.
            dataCache.deleteFile(tmpPath);

            SongDownloader downloader = new SongDownloader(null);
            try {
                // Only a result of 1 goes on to copy, clean up and unzip; any other value skips
                // straight to the final onStep(100) with nothing unpacked.
                int downloadResult = downloader.fetchFile(url, tmpPath);
                if (downloadResult == 1) {
                    if (callback != null) {
                        callback.onStep(90);
                    }

                    // The archive name only receives data after fetchFile has reported 1, so a
                    // partial download stays under the .tmp name.
                    SecureFileUtils.copyBytesToFile(tmpPath, archivePath);
                    if (callback != null) {
                        callback.onStep(95);
                    }

                    dataCache.deleteFile(tmpPath);
                    if (callback != null) {
                        callback.onStep(97);
                    }

                    // A failed unzip drops the archive, so the next call downloads again.
                    if (!dataCache.unzipTo(archivePath, baseUrl, "")) {
                        dataCache.deleteFile(archivePath);
                    }
                }
            } catch (Exception exception) {
                // A failure in the fetch, copy, delete or unzip removes the archive, so the
                // presence check fails on the next call; the listener still gets onStep(100)
                // below.
                exception.printStackTrace();
                dataCache.deleteFile(archivePath);
            }

            if (callback != null) {
                // Sent after success and after failure alike, so progress alone does not tell a
                // listener whether the files were unpacked.
                callback.onStep(100);
            }
        }
    }

    /**
     * Posts userId, figure id and type to the convert endpoint. It returns parseConvertResult's
     * array [id, isSucceed, message], or null when offline, on an empty reply or on any error.
     */
    public Object[] convertFigure(String userId, int id, int type) {
        Object[] result = null;
        try {
            // NetworkException is thrown only so the catch below handles it; being offline
            // therefore ends in a null result, like any other failure.
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }

            String urlForPath = UrlConfig.getUrlForPath(ApiEndpoint.CONVERT_FIGURE);
            // With userId "u1", id 5 and type 2, the plain body is userId=u1&id=5&type=2; it is
            // encrypted before posting, and the reply is decrypted with the matching helper.
            String params = "userId=" + userId + "&id=" + id + "&type=" + type;

            byte[] bytes = AppUtils.encryptBytes(params);
            byte[] responseBytes = httpClient.sendPostForBytes(urlForPath, bytes);
            if (responseBytes != null) {
                String responseString = AppUtils.decryptToString(responseBytes);
                result = parseConvertResult(responseString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads the draw page for a theme by posting userId and themeId. It returns the FigureDrawInfo
     * built by parseDrawInfo, or null when offline, when the reply is unusable or on any error.
     */
    public FigureDrawInfo getDrawPage(String userId, int themeId) {
        FigureDrawInfo figureDrawInfo = null;
        try {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (this.httpClient == null) {
                this.httpClient = new HttpClientUtil();
            }

            String urlForPath = UrlConfig.getUrlForPath(ApiEndpoint.GET_DRAW_PAGE_FIGURE);
            String params = StringUtils.concat("userId=", userId, "&themeId=", themeId);
            Logger.log("figure", "形象秀抽奖界面:", urlForPath, "?", params);

            byte[] encryptedBytes = AppUtils.encryptBytes(params);
            byte[] responseBytes = this.httpClient.sendPostForBytes(urlForPath, encryptedBytes);
            if (responseBytes != null) {
                String decryptedString = AppUtils.decryptToString(responseBytes);
                figureDrawInfo = parseDrawInfo(decryptedString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return figureDrawInfo;
    }

    /**
     * Performs a draw at the given price for a theme. It returns parseDrawResult's [isSucceed,
     * drawNum, figures, message], or null on any failure.
     */
    public Object[] drawFigure(String userId, int price, int themeId) {
        Object[] result = null;
        try {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (this.httpClient == null) {
                this.httpClient = new HttpClientUtil();
            }

            String urlForPath = UrlConfig.getUrlForPath(ApiEndpoint.GET_DRAW_RESULT_FIGURE);
            String params = StringUtils.concat("userId=", userId, "&price=", price, "&themeId=", themeId);

            byte[] encryptedBytes = AppUtils.encryptBytes(params);
            byte[] responseBytes = this.httpClient.sendPostForBytes(urlForPath, encryptedBytes);
            if (responseBytes != null) {
                String decryptedString = AppUtils.decryptToString(responseBytes);
                result = parseDrawResult(decryptedString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the card purchase list into [cards, payModes]; each is an ArrayList, or null when its
     * key is missing. A null or blank response, or a rejected "o", returns null. JSON errors reach
     * the caller, since this method declares throws Exception.
     */
    public Object[] parseCardBuyList(String response) throws Exception {
        ArrayList payModes = null;
        if (response != null && response.trim().length() > 0) {
            Logger.getInstance().debugLog("获取形象秀次卡购买列表 : " + response);
            JSONObject json = new JSONObject(response);
            // Every parser here uses the same gate: the reply is accepted when "o" is missing or
            // null, or reads as the string "0". Any other value, such as "1", yields null.
            if (json.isNull("o") || "0".equals(json.getString("o"))) {
                ArrayList cards;
                if (json.isNull("cardList")) {
                    cards = null;
                } else {
                    cards = new ArrayList();
                    JSONArray cardArray = json.getJSONArray("cardList");
                    for (int i = 0; i < cardArray.length(); i++) {
                        JSONObject cardJson = cardArray.getJSONObject(i);
                        // Keys that are missing or null leave the CardItem at its defaults; each
                        // array entry still produces one item.
                        CardItem cardItem = new CardItem();
                        if (!cardJson.isNull("Id")) {
                            cardItem.setId(cardJson.getInt("Id"));
                        }
                        if (!cardJson.isNull("ProductId")) {
                            cardItem.setProductId(cardJson.getString("ProductId"));
                        }
                        if (!cardJson.isNull("Num")) {
                            cardItem.setNum(cardJson.getInt("Num"));
                        }
                        if (!cardJson.isNull("Price")) {
                            cardItem.setPrice(cardJson.getInt("Price"));
                        }
                        cards.add(cardItem);
                    }
                }
                if (!json.isNull("payModeList")) {
                    payModes = new ArrayList();
                    JSONArray payModeArray = json.getJSONArray("payModeList");
                    for (int i = 0; i < payModeArray.length(); i++) {
                        PayMode payMode = new PayMode();
                        JSONObject payModeJson = payModeArray.getJSONObject(i);
                        if (!payModeJson.isNull("img")) {
                            payMode.setImg(payModeJson.getString("img"));
                        }
                        if (!payModeJson.isNull("url")) {
                            payMode.setUrl(payModeJson.getString("url"));
                        }
                        payModes.add(payMode);
                    }
                }
                // Cards and pay modes are read independently, so a reply with only payModeList
                // gives [null, list].
                return new Object[]{cards, payModes};
            }
            return null;
        }
        return null;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public FigureTheme getCurrentFigure() {
        return this.currentFigure;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    /**
     * Parses a convert reply into [Integer id, Integer isSucceed, String message]. Missing numbers
     * become 0 and a missing message becomes null, so {"isSucceed":1} gives [0, 1, null]. Returns
     * null for empty input or a rejected "o".
     */
    public Object[] parseConvertResult(String response) throws Exception {
        Object[] result = null;
        if (response != null && response.trim().length() > 0) {
            Logger.getInstance().debugLog("兑换形象秀协议信息 : " + response);
            JSONObject json = new JSONObject(response);
            if (json.isNull("o") || "0".equals(json.getString("o"))) {
                int id;
                int isSucceed;
                if (json.isNull("id")) {
                    id = 0;
                } else {
                    id = json.getInt("id");
                }
                if (json.isNull("isSucceed")) {
                    isSucceed = 0;
                } else {
                    isSucceed = json.getInt("isSucceed");
                }
                String message = null;
                if (!json.isNull("m")) {
                    message = json.getString("m");
                }
                result = new Object[]{Integer.valueOf(id), Integer.valueOf(isSucceed), message};
            }
        }
        return result;
    }

    /**
     * Builds draw page info by copying only the keys that are present and non-null. Returns null
     * for empty input or a rejected "o".
     */
    public FigureDrawInfo parseDrawInfo(String response) throws Exception {
        if (response != null && response.trim().length() > 0) {
            Logger.log("figure", "形象秀抽奖:", response);
            JSONObject json = new JSONObject(response);
            if (json.isNull("o") || "0".equals(json.getString("o"))) {
                FigureDrawInfo figureDrawInfo = new FigureDrawInfo();
                if (!json.isNull("intro")) {
                    figureDrawInfo.setIntro(json.getString("intro"));
                }
                if (!json.isNull("freeLottery")) {
                    figureDrawInfo.setFreeLottery(json.getInt("freeLottery"));
                }
                if (!json.isNull("freeS")) {
                    figureDrawInfo.setFreeS(json.getInt("freeS"));
                }
                if (!json.isNull("freeTime")) {
                    figureDrawInfo.setFreeTime(json.getInt("freeTime"));
                }
                if (!json.isNull("vipLevel")) {
                    figureDrawInfo.setVipLevel(json.getInt("vipLevel"));
                }
                if (!json.isNull("tenPrice")) {
                    figureDrawInfo.setTenPrice(json.getInt("tenPrice"));
                }
                if (!json.isNull("onePrice")) {
                    figureDrawInfo.setOnePrice(json.getInt("onePrice"));
                }
                if (!json.isNull("imgHeadUrl")) {
                    figureDrawInfo.setImgHeadUrl(json.getString("imgHeadUrl"));
                }
                if (!json.isNull("imgName")) {
                    figureDrawInfo.setImgName(json.getString("imgName"));
                }
                if (!json.isNull("residueCardNum")) {
                    figureDrawInfo.setResidueCardNum(json.getInt("residueCardNum"));
                }
                // drawType has to be stored before the drawNum check below, which reads it back
                // from the object.
                if (!json.isNull("drawType")) {
                    figureDrawInfo.setDrawType(JsonUtil.optIntValue(json, "drawType"));
                }
                // drawNum is ignored when the stored drawType is 1. So {"drawType":1,"drawNum":10}
                // leaves drawNum unset, while {"drawType":2,"drawNum":10} stores 10.
                if (!json.isNull("drawNum") && figureDrawInfo.getDrawType() != 1) {
                    figureDrawInfo.setDrawNum(JsonUtil.optIntValue(json, "drawNum"));
                }
                return figureDrawInfo;
            }
            return null;
        }
        return null;
    }

    /**
     * Fetches one figure's detail by id and returns parseFigureDetail's FigureInfo, or null on any
     * failure.
     */
    public FigureInfo getFigureInfo(String userId, int id) {
        FigureInfo figureInfo = null;
        try {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (this.httpClient == null) {
                this.httpClient = new HttpClientUtil();
            }

            String urlForPath = UrlConfig.getUrlForPath(ApiEndpoint.GET_FIGURE_INFO);
            String params = "userId=" + userId + "&id=" + id;

            byte[] encryptedBytes = AppUtils.encryptBytes(params);
            byte[] responseBytes = this.httpClient.sendPostForBytes(urlForPath, encryptedBytes);
            if (responseBytes != null) {
                String decryptedString = AppUtils.decryptToString(responseBytes);
                figureInfo = parseFigureDetail(decryptedString);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return figureInfo;
    }

    /**
     * Get figure list from server
     */
    public FigureListResult getFigureList(String userId, int themeId) {
        // Besides returning the list, this call updates baseUrl, currentFigure and hasMore through
        // parseFigureList, so later getImagePath and downloadAndExtract calls use the new theme's
        // paths.
        FigureListResult figureListResult = null;
        // Cleared first so that a failed request, or a reply without a theme list, leaves hasMore
        // false.
        this.hasMore = false;
        try {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (this.httpClient == null) {
                this.httpClient = new HttpClientUtil();
            }

            String urlForPath = UrlConfig.getUrlForPath(ApiEndpoint.GET_FIGURE_LIST);
            String userParam = StringUtils.concat("userId=", userId);
            String params;

            // A themeId of -1 asks for theme 1; any other value, including 0, is sent as given.
            if (themeId != -1) {
                params = StringUtils.concat(userParam, "&themeId=", themeId);
            } else {
                params = StringUtils.concat(userParam, "&themeId=1");
            }

            Logger.log("figure", "形象秀列表:", urlForPath, "?", params);

            // The inner catch handles encryption, transport and parse errors, and the outer one
            // covers the network check and the steps before the post. Both leave the result null.
            try {
                byte[] encryptedParams = AppUtils.encryptBytes(params);
                byte[] response = this.httpClient.sendPostForBytes(urlForPath, encryptedParams);

                if (response != null) {
                    String responseStr = AppUtils.decryptToString(response);
                    Logger.log("figure", "形象秀列表:", responseStr);
                    figureListResult = parseFigureList(responseStr);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return figureListResult;
    }

    /**
     * Joins baseUrl and name with a slash, so base /data/t5 and "a.png" give /data/t5/a.png. A
     * blank name returns an empty string rather than the bare folder.
     */
    public String getImagePath(String name) {
        return StringUtils.isNotBlank(name) ? StringUtils.concat(this.baseUrl, "/", name) : "";
    }

    /**
     * Loads the background list for a theme and returns parseBgList's result. It returns null on
     * any failure, including a non-numeric alreadyPutOnId entry.
     */
    public FigureBgListResult getFigureBgList(String userId, int themeId) {
        FigureBgListResult bgListResult = null;
        try {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (this.httpClient == null) {
                this.httpClient = new HttpClientUtil();
            }

            String urlForPath = UrlConfig.getUrlForPath(ApiEndpoint.GET_FIGURE_BGLIST);
            String params = StringUtils.concat("userId=", userId, "&themeId=", themeId);
            Logger.log("figure", "形象秀背景列表url:", urlForPath, "?", params);

            try {
                byte[] encryptedParams = AppUtils.encryptBytes(params);
                byte[] response = this.httpClient.sendPostForBytes(urlForPath, encryptedParams);
                if (response != null) {
                    bgListResult = parseBgList(AppUtils.decryptToString(response));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bgListResult;
    }

    /**
     * Parses a dress reply into [Integer isSucceed, nowImgUrl, name, Integer dynamicImgType,
     * alreadyPutOnId, message]. Missing numbers become 0 and missing strings null. The exception
     * is alreadyPutOnId, which stays an unsplit string.
     */
    public Object[] parseDressResult(String response) throws Exception {
        Object[] result = null;
        if (response != null && response.trim().length() > 0) {
            Logger.log("figure", "装扮形象秀/背景协议信息:", response);
            JSONObject json = new JSONObject(response);
            if (json.isNull("o") || "0".equals(json.getString("o"))) {
                int isSucceed;
                String message;
                String nowImgUrl;
                String name;
                int dynamicImgType;
                String alreadyPutOnId;
                if (json.isNull("isSucceed")) {
                    isSucceed = 0;
                } else {
                    isSucceed = json.getInt("isSucceed");
                }
                message = json.isNull("m") ? null : json.getString("m");
                if (json.isNull("nowImgUrl")) {
                    nowImgUrl = null;
                } else {
                    nowImgUrl = json.getString("nowImgUrl");
                }
                if (json.isNull("name")) {
                    name = null;
                } else {
                    name = json.getString("name");
                }
                if (json.isNull("dynamicImgType")) {
                    dynamicImgType = 0;
                } else {
                    dynamicImgType = json.getInt("dynamicImgType");
                }
                alreadyPutOnId = AppUtilsKt.optString(json, "alreadyPutOnId");
                // A blank id is replaced by "0", so the returned array never holds a blank
                // alreadyPutOnId.
                if (!StringUtils.isNotBlank(alreadyPutOnId)) {
                    alreadyPutOnId = "0";
                }
                result = new Object[]{Integer.valueOf(isSucceed), nowImgUrl, name, Integer.valueOf(dynamicImgType), alreadyPutOnId, message};
            }
        }
        return result;
    }

    /**
     * Parses a draw result into [isSucceed, drawNum, figures, message], with the numbers boxed as
     * Integers. drawNum defaults to -1 rather than 0 when missing. figures is null when "a" is
     * absent but an empty list when "a" is an empty array.
     */
    public Object[] parseDrawResult(String response) throws Exception {
        if (response != null && response.trim().length() > 0) {
            Logger.getInstance().debugLog("获取形象秀抽奖结果 : " + response);
            Logger.log("figure", "形象秀抽奖结果:", response);
            JSONObject json = new JSONObject(response);
            if (json.isNull("o") || "0".equals(json.getString("o"))) {
                ArrayList figures;
                int isSucceed;
                if (json.isNull("isSucceed")) {
                    isSucceed = 0;
                } else {
                    isSucceed = json.getInt("isSucceed");
                }
                int drawNum;
                if (json.isNull("drawNum")) {
                    drawNum = -1;
                } else {
                    drawNum = json.getInt("drawNum");
                }
                String message;
                if (json.isNull("a")) {
                    figures = null;
                } else {
                    figures = new ArrayList();
                    JSONArray figureArray = json.getJSONArray("a");
                    for (int i = 0; i < figureArray.length(); i++) {//获取形象秀的主要信息：id，url，类型等
                        JSONObject figureJson = figureArray.getJSONObject(i);
                        // Each entry becomes one FigureInfo with only its present keys copied;
                        // imageUrl goes to setImageUrl here, not to setDetailImageUrl as in
                        // parseFigureDetail.
                        FigureInfo figureInfo = new FigureInfo();
                        if (!figureJson.isNull("id")) {
                            figureInfo.setId(figureJson.getInt("id"));
                        }

                        if (!figureJson.isNull("imageUrl")) {
                            figureInfo.setImageUrl(figureJson.getString("imageUrl"));
                        }

                        if (!figureJson.isNull("sex")) {
                            figureInfo.setSex(figureJson.getInt("sex"));
                        }

                        if (!figureJson.isNull("intro")) {
                            figureInfo.setIntro(figureJson.getString("intro"));
                        }

                        if (!figureJson.isNull("name")) {
                            figureInfo.setName(figureJson.getString("name"));
                        }
                        if (!figureJson.isNull("typeName")) {
                            figureInfo.setTypeName(figureJson.getString("typeName"));
                        }
                        if (!figureJson.isNull("type")) {
                            figureInfo.setType(figureJson.getInt("type"));
                        }
                        if (!figureJson.isNull("iconUrl")) {
                            figureInfo.setIconUrl(figureJson.getString("iconUrl"));
                        }
                        figures.add(figureInfo);
                    }
                }
                if (json.isNull("m")) {
                    message = null;
                } else {
                    message = json.getString("m");
                }
                Object[] result = new Object[]{isSucceed, drawNum, figures, message};
                return result;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Parses one figure's detail. Unlike the other parsers, it catches JSONException itself and
     * returns null, so malformed JSON never reaches getFigureInfo's catch; other exceptions still
     * reach the caller.
     */
    public FigureInfo parseFigureDetail(String response) throws Exception {
        if (response != null && response.trim().length() > 0) {
            Logger.log("figure", "形象秀详情:", response);
            JSONObject json;
            FigureInfo figureInfo;
            try {
                json = new JSONObject(response);
                if (json.isNull("o") || "0".equals(json.getString("o"))) {
                    if (!json.isNull("m")) {
                        json.getString("m");
                    }
                    figureInfo = new FigureInfo();
                    if (!json.isNull("id")) {
                        figureInfo.setId(json.getInt("id"));
                    }

                    if (!json.isNull("name")) {
                        figureInfo.setName(json.getString("name"));
                    }

                    if (!json.isNull("intro")) {
                        figureInfo.setIntro(json.getString("intro"));
                    }
                    if (!json.isNull("imageUrl")) {
                        // The reply's imageUrl is stored as the detail image, not as the list
                        // image that parseFigureList and parseDrawResult set.
                        figureInfo.setDetailImageUrl(json.getString("imageUrl"));
                    }

                    if (!json.isNull("type")) {
                        figureInfo.setType(json.getInt("type"));
                    }
                    if (!json.isNull("hadScrap")) {
                        figureInfo.setHadScrap(json.getInt("hadScrap"));
                    }
                    if (!json.isNull("priceScrap")) {
                        figureInfo.setPriceScrap(json.getInt("priceScrap"));
                    }
                    if (!json.isNull("wearType")) {
                        figureInfo.setWearType(json.getInt("wearType"));
                    }
                    if (!json.isNull("integral")) {
                        figureInfo.setIntegral(json.getInt("integral"));
                    }
                    if (!json.isNull("vipLevel")) {
                        // vipLevel is read as a string here, while parseDrawInfo reads the same
                        // key as an int.
                        figureInfo.setVipLevel(json.getString("vipLevel"));
                    }
                    if (!json.isNull("multiple")) {
                        figureInfo.setMultiple(json.getInt("multiple"));
                    }
                    return figureInfo;
                }
                return null;
            } catch (JSONException ex) {
                ex.printStackTrace();
                figureInfo = null;
                return figureInfo;
            }
        }
        return null;
    }


    /**
     * Builds a FigureListResult from a list reply. As side effects on this manager, it sets
     * baseUrl from "c", currentFigure from the matching theme in "b", and hasMore. Returns null
     * for empty input or a rejected "o"; JSON and number errors go up to getFigureList.
     */
    private FigureListResult parseFigureList(String data) throws Exception {
        if (data != null && data.trim().length() > 0) {
            JSONObject jo = new JSONObject(data);

            if (jo.isNull("o") || "0".equals(jo.getString("o"))) {
                FigureListResult result = new FigureListResult();


                // alreadyPutOnId is a "|"-separated id list. "3|7" adds 3 and 7, and a blank value
                // becomes "0" and adds 0. A non-numeric part such as "3|x" throws
                // NumberFormatException, which makes getFigureList return null.
                if (!jo.isNull("alreadyPutOnId")) {
                    String putOnIds = AppUtilsKt.optString(jo, "alreadyPutOnId");
                    if (!StringUtils.isNotBlank(putOnIds)) {
                        putOnIds = "0";
                    }

                    String[] parts = putOnIds.split("\\|");
                    for (String id : parts) {
                        result.addAlreadyPutOnId(Integer.parseInt(id));
                    }
                }


                if (!jo.isNull("figureShowSex")) {
                    result.setFigureShowSex(JsonUtil.optIntValue(jo, "figureShowSex"));
                }


                if (!jo.isNull("tip")) {
                    result.setTip(AppUtilsKt.optString(jo, "tip"));
                }


                if (!jo.isNull("c")) {
                    result.setCurrentImage(AppUtilsKt.optString(jo, "c"));
                    // Only a present "c" updates baseUrl; a reply without it keeps the path from
                    // the previous list or from setCurrentFigure.
                    if (result.getCurrentImage() != null) {
                        baseUrl = DataCache.INSTANCE.getStaticPath(result.getCurrentImage());
                    }
                }


                if (!jo.isNull("d")) {
                    result.setShowFlag(JsonUtil.optIntValue(jo, "d"));
                }

                // The theme the list belongs to; its entry in "b" becomes the current figure.
                if (!jo.isNull("themeId")) {
                    result.setThemeId(JsonUtil.optIntValue(jo, "themeId"));
                    // The current theme id comes from themeId alone; without that key it stays at
                    // the result's default, and the theme loop below compares against that
                    // default.
                    result.setCurrentThemeId(result.getThemeId());
                }


                if (!jo.isNull("m")) {
                    jo.getString("m");
                }


                // Every entry in "a" is added whatever its id, each with only its present keys
                // copied.
                if (!jo.isNull("a")) {
                    JSONArray figureArray = jo.getJSONArray("a");
                    for (int i = 0; i < figureArray.length(); ++i) {
                        JSONObject figureJson = figureArray.getJSONObject(i);
                        FigureInfo figure = new FigureInfo();

                        // id
                        if (!figureJson.isNull("id")) {
                            figure.setId(figureJson.getInt("id"));
                        }
                        // imageUrl
                        if (!figureJson.isNull("imageUrl")) {
                            figure.setImageUrl(figureJson.getString("imageUrl"));
                        }
                        // type
                        if (!figureJson.isNull("type")) {
                            figure.setType(figureJson.getInt("type"));
                        }
                        // typeName
                        if (!figureJson.isNull("typeName")) {
                            figure.setTypeName(figureJson.getString("typeName"));
                        }
                        // iconUrl
                        if (!figureJson.isNull("iconUrl")) {
                            figure.setIconUrl(figureJson.getString("iconUrl"));
                        }
                        // name
                        if (!figureJson.isNull("name")) {
                            figure.setName(figureJson.getString("name"));
                        }
                        // hadScrap
                        if (!figureJson.isNull("hadScrap")) {
                            figure.setHadScrap(figureJson.getInt("hadScrap"));
                        }
                        // priceScrap
                        if (!figureJson.isNull("priceScrap")) {
                            figure.setPriceScrap(figureJson.getInt("priceScrap"));
                        }
                        // wearType
                        if (!figureJson.isNull("wearType")) {
                            figure.setWearType(figureJson.getInt("wearType"));
                        }
                        // sex
                        if (!figureJson.isNull("sex")) {
                            figure.setSex(figureJson.getInt("sex"));
                        }

                        result.addFigure(figure);
                    }
                }


                if (!jo.isNull("b")) {
                    JSONArray themeArray = jo.getJSONArray("b");
                    for (int i = 0; i < themeArray.length(); ++i) {
                        JSONObject themeJson = themeArray.getJSONObject(i);
                        FigureTheme theme = new FigureTheme();


                        if (!themeJson.isNull("b1")) {
                            theme.setId(JsonUtil.optIntValue(themeJson, "b1"));
                        }

                        if (!themeJson.isNull("b2")) {
                            theme.setName(AppUtilsKt.optString(themeJson, "b2"));
                        }

                        if (!themeJson.isNull("b3")) {
                            theme.setImageUrl(AppUtilsKt.optString(themeJson, "b3"));
                        }

                        if (!themeJson.isNull("b4")) {
                            theme.setBgUrl(AppUtilsKt.optString(themeJson, "b4"));
                        }

                        if (!themeJson.isNull("b5")) {
                            theme.setMusicUrl(AppUtilsKt.optString(themeJson, "b5"));
                        }

                        if (!themeJson.isNull("b6")) {
                            theme.setLrcUrl(AppUtilsKt.optString(themeJson, "b6"));
                        }

                        if (!themeJson.isNull("b7")) {
                            theme.setPreviewUrl(AppUtilsKt.optString(themeJson, "b7"));
                        }

                        // Unlike b1 to b7, b8 is read without an isNull check; what a missing key
                        // gives depends on AppUtilsKt.optInt.
                        theme.kind = AppUtilsKt.optInt(themeJson, "b8");

                        result.addTheme(theme);


                        // When several themes carry the current id, the last one wins; when none
                        // does, currentFigure keeps its earlier value.
                        if (theme.getId() == result.getCurrentThemeId()) {
                            currentFigure = theme;
                        }
                    }

                    // hasMore is only updated when "b" exists; otherwise it stays false from
                    // getFigureList's reset.
                    hasMore = result.hasMore();
                }

                return result;
            }
        }
        return null;
    }

    /**
     * Parses a background list into a FigureBgListResult and marks which items the "e" entries
     * name. Returns null for empty input or a rejected "o"; JSON and number errors reach
     * getFigureBgList.
     */
    public FigureBgListResult parseBgList(String data) throws Exception {
        if (data != null && data.trim().length() > 0) {

            Logger.log("figure", "形象秀背景列表:", data);
            FigureBgListResult result = new FigureBgListResult();
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.isNull("o") || "0".equals(jsonObject.getString("o"))) {
                String alreadyPutOnId;
                if (!jsonObject.isNull("alreadyPutOnId")) {

                    alreadyPutOnId = AppUtilsKt.optString(jsonObject, "alreadyPutOnId");
                    if (!StringUtils.isNotBlank(alreadyPutOnId)) {
                        alreadyPutOnId = "0";
                    }

                    // Uses the same "|" split as parseFigureList: "4|9" adds 4 and 9, a blank
                    // value adds 0, and a non-numeric part throws.
                    String[] arr = alreadyPutOnId.split("\\|");
                    for (int i = 0; i < arr.length; i++) {
                        result.addAlreadyPutOnId(Integer.parseInt(arr[i]));
                    }
                }

                if (!jsonObject.isNull("nowImgUrl")) {
                    result.setNowImgUrl(AppUtilsKt.optString(jsonObject, "nowImgUrl"));
                }

                if (!jsonObject.isNull("tip")) {
                    result.setTip(AppUtilsKt.optString(jsonObject, "tip"));
                }


                if (!jsonObject.isNull("m")) {
                    jsonObject.getString("m");
                }

                ArrayList<FigureItem> items = new ArrayList<>();
                JSONArray array;
                if (!jsonObject.isNull("a")) {
                    array = jsonObject.getJSONArray("a");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject bgObject = array.getJSONObject(i);
                        FigureItem item = new FigureItem();

                        if (!bgObject.isNull("id")) {
                            item.setId(bgObject.getInt("id"));
                        }

                        if (!bgObject.isNull("dynamicImgType")) {
                            item.setDynamicImgType(bgObject.getInt("dynamicImgType"));
                        }

                        if (!bgObject.isNull("imageUrl")) {
                            item.setImageUrl(bgObject.getString("imageUrl"));
                        }

                        if (!bgObject.isNull("dynamicImgUrl")) {
                            item.setDynamicImgUrl(bgObject.getString("dynamicImgUrl"));
                        }

                        if (!bgObject.isNull("name")) {
                            item.setName(bgObject.getString("name"));
                        }

                        if (!bgObject.isNull("showType")) {
                            item.setShowType(bgObject.getInt("showType"));
                        }

                        if (!bgObject.isNull("figureShowBigImg")) {
                            item.setBigImgUrl(bgObject.getString("figureShowBigImg"));
                        }

                        if (!bgObject.isNull("figureShowSmallImg")) {
                            item.setSmallImgUrl(bgObject.getString("figureShowSmallImg"));
                        }

                        if (!bgObject.isNull("intro")) {
                            item.setIntro(bgObject.getString("intro"));
                        }

                        if (!bgObject.isNull("hadScrap")) {
                            item.setHadScrap(bgObject.getInt("hadScrap"));
                        }

                        if (!bgObject.isNull("type")) {
                            item.setType(bgObject.getInt("type"));
                        }

                        if (!bgObject.isNull("priceScrap")) {
                            item.setPriceScrap(bgObject.getInt("priceScrap"));
                        }

                        if (!bgObject.isNull("wearType")) {
                            item.setWearType(bgObject.getInt("wearType"));
                        }

                        // Every item starts at state 0; only a match in "e" below sets state 1.
                        item.setPutOnState(0);
                        // Items with id 0 are dropped here, so they never reach the result or the
                        // "e" matching.
                        if (item.getId() != 0) {
                            items.add(item);
                        }
                    }
                }

                // The "e" entries are skipped when no item survived, since there is nothing to
                // mark.
                if (!jsonObject.isNull("e") && items.size() > 0) {
                    array = jsonObject.getJSONArray("e");
                    new ArrayList<FigureItem>();

                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject e = array.getJSONObject(i);
                        if (!e.isNull("e1") && !e.isNull("e2") && !e.isNull("e3")) {
                            // An entry is used only when e1, e2 and e3 are all present. e1 holds
                            // "|"-separated ids, and e2 and e3 are passed unchanged to
                            // setExtraInfo.
                            String[] idArray = AppUtilsKt.optString(e, "e1").split("\\|");
                            String puttingOnTime = AppUtilsKt.optString(e, "e2");
                            String putOffTime = AppUtilsKt.optString(e, "e3");
                            if (idArray.length > 0) {
                                for (int k = 0; k < idArray.length; k++) {
                                    for (FigureItem item : items) {
                                        // Ids match as strings. With e1 "12|15" and items 12, 15
                                        // and 20, items 12 and 15 get the e2 and e3 values and
                                        // state 1, while 20 stays at 0. A padded id such as "012"
                                        // matches nothing.
                                        if (String.valueOf(item.getId()).equals(idArray[k])) {
                                            item.setExtraInfo(puttingOnTime, putOffTime);
                                            item.setPutOnState(1);
                                            // The break stops at the first item with that id, so
                                            // when the list holds the same id twice, only the
                                            // first copy is marked.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Items at state 0 and state 1 are returned together, in reply order.
                result.setItems(items);
                return result;
            }
        }
        return null;
    }

    /**
     * Parses a recycle reply into [Integer isSucceed, tip, message], with isSucceed 0 and the
     * strings null when missing. Returns null for empty input or a rejected "o".
     */
    public Object[] parseRecycleResult(String data) throws Exception {
        if (data != null && data.trim().length() > 0) {
            Logger.getInstance().debugLog("回收形象秀碎片协议 : " + data);

            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.isNull("o") || "0".equals(jsonObject.getString("o"))) {
                int isSucceed = !jsonObject.isNull("isSucceed") ? jsonObject.getInt("isSucceed") : 0;
                String tip = !jsonObject.isNull("tip") ? jsonObject.getString("tip") : null;
                String msg = !jsonObject.isNull("m") ? jsonObject.getString("m") : null;
                return new Object[]{isSucceed, tip, msg};
            }
        }
        return null;
    }

    /**
     * Parses a sex-update reply into [Integer sex, figureShowImgUrl, message]. A missing sex gives
     * 0 and missing strings give null; empty input or a rejected "o" gives null.
     */
    public Object[] parseSexResult(String response) throws Exception {
        Object[] result = null;
        if (response != null && response.trim().length() > 0) {
            Logger.getInstance().debugLog("更新性别协议 : " + response);
            JSONObject json = new JSONObject(response);
            if (json.isNull("o") || "0".equals(json.getString("o"))) {
                int sex;
                String imgUrl;
                if (json.isNull("sex")) {
                    sex = 0;
                } else {
                    sex = json.getInt("sex");
                }
                if (json.isNull("figureShowImgUrl")) {
                    imgUrl = null;
                } else {
                    imgUrl = json.getString("figureShowImgUrl");
                }
                String message = null;
                if (!json.isNull("m")) {
                    message = json.getString("m");
                }
                result = new Object[]{Integer.valueOf(sex), imgUrl, message};
            }
        }
        return result;
    }

    /**
     * Posts userId, id and num to the recycle endpoint and returns parseRecycleResult's array, or
     * null when offline or on any failure.
     */
    public Object[] recycleFigure(String userId, int id, int num) {
        Object[] result = null;
        try {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (this.httpClient == null) {
                this.httpClient = new HttpClientUtil();
            }

            // 2. 获取URL并加密参数
            String urlForPath = UrlConfig.getUrlForPath(ApiEndpoint.RECYCLE_FIGURE);
            // With userId "u1", id 8 and num 3, the plain body is userId=u1&id=8&num=3 before
            // encryption.
            String params = "userId=" + userId + "&id=" + id + "&num=" + num;

            // 3. 发送请求并获取响应
            byte[] encryptedBytes = AppUtils.encryptBytes(params);
            byte[] responseBytes = this.httpClient.sendPostForBytes(urlForPath, encryptedBytes);
            if (responseBytes != null) {
                String decryptedString = AppUtils.decryptToString(responseBytes);

                // 5. 解析返回结果
                result = parseRecycleResult(decryptedString);
            }
        } catch (Exception exception) {
            // 6. 异常处理
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the current theme directly, outside a list request. figure must be non-null; its id is
     * read last, after baseUrl and currentFigure have already changed. hasMore becomes true for
     * any id other than 1, so theme 1 gives false and theme 4 gives true. baseUrl goes through
     * getStaticPath, the same mapping parseFigureList applies to "c".
     */
    public void setCurrentFigure(FigureTheme figure, String baseUrl) {
        DataCache dataCache = DataCache.INSTANCE;

        this.baseUrl = dataCache.getStaticPath(baseUrl);
        this.currentFigure = figure;
        this.hasMore = figure.getId() != 1;
    }

    public void setSavedText(String savedText) {
        this.savedText = savedText;
    }

    public String getSavedText() {
        return this.savedText;
    }

    /**
     * 装扮形象秀/背景
     */
    public Object[] dressFigure(String userId, int id, int type) {

        // Posts userId, id and type to the dress endpoint and returns parseDressResult's
        // six-element array, or null when offline, on an empty reply or on any error.
        Object[] result = null;
        try {
            // 1. 检查网络可用性并初始化HTTP客户端
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }

            if (this.httpClient == null) {
                this.httpClient = new HttpClientUtil();
            }

            // 2. 获取URL并加密参数
            String urlForPath = UrlConfig.getUrlForPath(ApiEndpoint.DRESS_FIGURE_OR_BG);
            // With userId "u1", id 5 and type 1, the plain body is userId=u1&id=5&type=1.
            String params = "userId=" + userId + "&id=" + id + "&type=" + type;

            // 3. 发送请求并获取响应
            byte[] encryptedBytes = AppUtils.encryptBytes(params);
            byte[] responseBytes = this.httpClient.sendPostForBytes(urlForPath, encryptedBytes);
            if (responseBytes != null) {
                String decryptedString = AppUtils.decryptToString(responseBytes);
                // 5. 解析返回结果
                result = parseDressResult(decryptedString);
            }
        } catch (Exception exception) {
            // 6. 异常处理
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * Runs downloadAndExtract on a new thread and returns at once, so every Callback method is
     * invoked on that background thread, not on the caller's.
     */
    public void downloadAsync(String url, Callback callback) {
        new Thread(() -> downloadAndExtract(url, callback)).start();
    }
}
