/*
 * Wraps the barrage HTTP endpoints. Each public method checks connectivity, builds a form-style
 * parameter string, and sends it either by POST (five through AppUtils.encryptBytes, the shield
 * list as plain UTF-8) or by GET as a query string. It then passes the response text to one of
 * four private parsers, which copy only present, non-null JSON keys into ApiResult,
 * ShieldListResult or BarrageListResult objects. Only an unavailable network surfaces as
 * NetworkException; other failures inside the try give null, or whatever a parser had filled in
 * before it failed.
 */
package app.chorus.download;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.AppUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import model.ApiResult;
import model.BarrageItem;
import model.BarrageListResult;
import model.ShieldListResult;
import model.ShieldedUser;

import exception.NetworkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹幕相关网络服务
 *
 */
public class BarrageApi {
    /**
     * Created on demand by each public method and set back to null in that method's finally block,
     * so every call normally starts with a new HttpClientUtil.
     */
    private HttpClientUtil api = null;

    /**
     * Null or whitespace-only text gives null, and text that is not a JSON object also gives null,
     * because the constructor throws before response is assigned.
     */
    private ShieldListResult parseShieldList(String responseString) {
        ShieldListResult response = null;
        if (responseString == null || responseString.trim().length() == 0) return response;
        try {
            JSONObject json = new JSONObject(responseString);
            response = new ShieldListResult();
            // Each key is read only when present and not JSON null, so absent keys leave the
            // result's own defaults in place.
            if (!json.isNull("o")) {
                response.code = json.optInt("o");
            }
            if (!json.isNull("m")) {
                response.message = json.optString("m");
            }
            if (!json.isNull("b")) {
                response.content = json.optString("b");
            }
            if (!json.isNull("np")) {
                // Any nonzero np marks a next page: np 0 gives false, while np 1 or 2 gives true.
                response.hasNextPage = json.optInt("np") == 0 ? false : true;
            }

            if (!json.isNull("a")) {
                // optJSONArray yields null when a is not an array, so a non-array a leaves items
                // unassigned instead of throwing; an empty array leaves items unassigned too.
                JSONArray msgs = json.optJSONArray("a");
                if (msgs != null && msgs.length() > 0) {
                    ArrayList<ShieldedUser> list = new ArrayList<ShieldedUser>();
                    // An element that is not a JSON object makes getJSONObject throw. The catch
                    // then returns the result with code, message and content set but items
                    // unassigned, since the list is stored only after the loop.
                    for (int i = 0; i < msgs.length(); i++) {
                        JSONObject obj = msgs.getJSONObject(i);
                        if (obj == null) continue;
                        ShieldedUser msg = new ShieldedUser();
                        if (!obj.isNull("a1")) {
                            msg.id = obj.optString("a1");
                        }
                        if (!obj.isNull("a2")) {
                            msg.name = obj.optString("a2");
                        }
                        if (!obj.isNull("a3")) {
                            msg.detail = obj.optString("a3");
                        }

                        list.add(msg);
                    }
                    response.items = list;
                }
            }
        }
        catch (Exception e) {
        }
        return response;
    }

    /**
     * Differs from parseShieldList in taking content from h instead of b, and in using
     * getJSONArray, which throws when a is present but not an array. That exception is caught, and
     * the result comes back with items unassigned.
     */
    private BarrageListResult parseBarrageList(String responseString) {
        BarrageListResult response = null;
        if (responseString == null || responseString.trim().length() == 0) return response;
        try {
            JSONObject json = new JSONObject(responseString);
            response = new BarrageListResult();
            if (!json.isNull("o")) {
                response.code = json.optInt("o");
            }
            if (!json.isNull("m")) {
                response.message = json.optString("m");
            }
            if (!json.isNull("h")) {
                response.content = json.optString("h");
            }
            if (!json.isNull("np")) {
                response.hasNextPage = json.optInt("np") == 0 ? false : true;
            }

            if (!json.isNull("a")) {
                JSONArray msgs = json.getJSONArray("a");
                if (msgs != null && msgs.length() > 0) {
                    ArrayList<BarrageItem> list = new ArrayList<BarrageItem>();
                    for (int i = 0; i < msgs.length(); i++) {
                        JSONObject obj = msgs.getJSONObject(i);
                        if (obj == null) continue;
                        BarrageItem msg = new BarrageItem();
                        if(!obj.isNull("a1")){
                        	msg.id = obj.optString("a1");
                        }
                        if(!obj.isNull("a2")){
                        	msg.text = obj.optString("a2");
                        }
                        if(!obj.isNull("a3")){
                        	msg.detail = obj.optString("a3");
                        }
                        if(!obj.isNull("a4")){
                        	// a4 is read as a long into position; optLong gives 0 when a4 is not
                        	// numeric.
                        	msg.position = obj.optLong("a4");
                        }
                        if(!obj.isNull("a5")){
                        	msg.flag = obj.optInt("a5");
                        }
                        if(!obj.isNull("a6")){
                        	msg.extra = obj.optString("a6");
                        }

                        list.add(msg);
                    }
                    response.items = list;
                }
            }
        }
        catch (JSONException e) {
        }
        return response;
    }

    /**
     * Parses the record barrage list like parseBarrageList, except that np is not read, so
     * hasNextPage keeps its default, and a2 fills two fields.
     */
    private BarrageListResult parseRecordBarrages(String responseString) {
        BarrageListResult response = null;
        if (responseString == null || responseString.trim().length() == 0) return response;
        try {
            JSONObject json = new JSONObject(responseString);
            response = new BarrageListResult();
            if (!json.isNull("o")) {
                response.code = json.optInt("o");
            }
            if (!json.isNull("m")) {
                response.message = json.optString("m");
            }
            if (!json.isNull("h")) {
                response.content = json.optString("h");
            }
            if (!json.isNull("a")) {
                JSONArray msgs = json.getJSONArray("a");
                if (msgs != null && msgs.length() > 0) {
                    ArrayList<BarrageItem> list = new ArrayList<BarrageItem>();
                    for (int i = 0; i < msgs.length(); i++) {
                        JSONObject obj = msgs.getJSONObject(i);
                        if (obj == null) continue;
                        BarrageItem msg = new BarrageItem();
                        if(!obj.isNull("a1")){
                        	msg.id = obj.optString("a1");
                        }
                        if(!obj.isNull("a2")){
                        	// Both fields get the same string, e.g. a2 "hi" sets text and
                        	// recordText to "hi".
                        	msg.text = msg.recordText = obj.optString("a2");
                        }
                        if(!obj.isNull("a3")){
                        	msg.detail = obj.optString("a3");
                        }
                        if(!obj.isNull("a4")){
                        	msg.position = obj.optLong("a4");
                        }
                        if(!obj.isNull("a5")){
                        	msg.flag = obj.optInt("a5");
                        }
                        if(!obj.isNull("a6")){
                        	msg.extra = obj.optString("a6");
                        }

                        list.add(msg);
                    }
                    response.items = list;
                }
            }
        }
        catch (JSONException e) {
        }
        return response;
    }

    /**
     * Generic parser used by every POST method except listShieldedBarrages; it reads only o, m and
     * b and ignores any array in the response.
     */
    private ApiResult parseResult(String responseString) {
        ApiResult response = null;
        if (responseString == null || responseString.trim().length() == 0) return response;
        try {
            JSONObject json = new JSONObject(responseString);
            response = new ApiResult();
            if (!json.isNull("o")) {
                response.code = json.optInt("o");
            }
            if (!json.isNull("m")) {
                response.message = json.optString("m");
            }
            if (!json.isNull("b")) {
                response.content = json.optString("b");
            }
        }
        catch (Exception e) {
        }
        return response;
    }

    /**
     * 发送弹幕
     *
     * @param user_id
     * @param recordid
     * @param content
     * @param position
     * @return
     * @throws NetworkException
     */
    public ApiResult addBarrage(String user_id, String recordid, String content, long position, String verifyCode) throws NetworkException {
        // This connectivity check is the only source of NetworkException; everything after it
        // reports failure by returning null.
        if (!HttpClientUtil.isNetworkAvailable()) throw new NetworkException();
        if (api == null) api = new HttpClientUtil();

        ApiResult ret = null;
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.ADD_BARRAGE);

            // Only content is URL-encoded, so text "a b&c" becomes "a+b%26c" and its & cannot
            // split the form. The ids and verifyCode are concatenated as given, and position is
            // written in decimal, e.g. position=15000.
            String data = "userId=" + user_id + "&recordId=" + recordid + "&content=" + URLEncoder.encode(content, "utf-8") + "&position=" + position + "&verifyCode=" + verifyCode;
            byte[] reqData = AppUtils.encryptBytes(data);
            String rspString = api.sendPostForString(url, reqData);
            ret = parseResult(rspString);
        }
        catch (Exception e) {
        }
        finally {
            // Runs on success and failure alike, so the next call constructs a new client.
            api = null;
        }
        return ret;
    }

    /**
     * 获取屏蔽弹幕用户列表
     *
     * @param recordid
     * @param page
     * @return
     * @throws NetworkException
     */
    public ShieldListResult listShieldedBarrages(String recordid, int page) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) throw new NetworkException();
        if (api == null) api = new HttpClientUtil();

        ShieldListResult ret = null;
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_SHIELD_USRE_BARRAGE_LIST);

            String data = "recordId=" + recordid + "&page=" + page;
            // This body is the plain UTF-8 form; the other POST methods pass theirs through
            // AppUtils.encryptBytes first.
            byte[] reqData = data.getBytes("utf-8");
            String rspString = api.sendPostForString(url, reqData);
            ret = parseShieldList(rspString);
        }
        catch (Exception e) {
        }
        finally {
            api = null;
        }
        return ret;
    }

    /**
     * 获取我在录音下的弹幕列表
     *
     * @param recordid
     * @param page
     * @return
     * @throws NetworkException
     */
    public BarrageListResult getMyRecordBarrages(String recordid, int page) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) throw new NetworkException();
        if (api == null) api = new HttpClientUtil();

        // The URL lookup sits outside the try, so an exception from UrlConfig.getUrlForPath
        // reaches the caller instead of turning into a null result.
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_MY_RECORD_BARRAGE_LIST);
        String data = "recordId=" + recordid + "&page=" + page;
        // Parameters travel as an unencoded query string on a GET, e.g. recordId 42 and page 2
        // give url?recordId=42&page=2.
        url = url + "?" + data;
        BarrageListResult ret = null;
        try {
            String rspString = api.sendGetForString(url);
            // Uses parseBarrageList, so the result carries hasNextPage from np.
            ret = parseBarrageList(rspString);
        }
        catch (Exception e) {
        }
        finally {
            api = null;
        }
        return ret;
    }

    /**
     * 获取录音下的弹幕列表
     *
     * @param recordid
     * @param user_id
     * @param page
     * @return
     * @throws NetworkException
     */
    public BarrageListResult getRecordBarrages(String recordid, String user_id, int page) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) throw new NetworkException();
        if (api == null) api = new HttpClientUtil();

        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_RECORD_BARRAGE_LIST);

        // The page argument is sent under the name type, not page.
        String data = "recordId=" + recordid + "&userId=" + user_id + "&type=" + page;
        url = url + "?" + data;
        BarrageListResult ret = null;
        try {
            String rspString = api.sendGetForString(url);
            // parseRecordBarrages is used here, which fills recordText and does not read np.
            ret = parseRecordBarrages(rspString);
        }
        catch (Exception e) {
        }
        finally {
            api = null;
        }
        return ret;
    }

    /**
     * 删除或举报弹幕
     *
     * @param user_id
     * @param recordid
     * @param record_id
     * @param type
     * @return
     * @throws NetworkException
     */
    public ApiResult deleteOrReport(String user_id, String recordid, String record_id, int type) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) throw new NetworkException();
        if (api == null) api = new HttpClientUtil();

        ApiResult ret = null;
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.DEL_OR_REPORT_BARRAGE);

            // record_id goes out as barrageId and recordid as recordId; type is passed through
            // unchanged as an int.
            String data = "userId=" + user_id + "&recordId=" + recordid + "&barrageId=" + record_id + "&type=" + type;
            byte[] reqData = AppUtils.encryptBytes(data);
            String rspString = api.sendPostForString(url, reqData);
            ret = parseResult(rspString);
        }
        catch (Exception e) {
        }
        finally {
            api = null;
        }
        return ret;
    }

    /**
     * 举报录音
     *
     * @param user_id
     * @param recordid
     * @param content
     * @return
     * @throws NetworkException
     */
    public ApiResult reportRecord(String user_id, String recordid, String content) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) throw new NetworkException();
        if (api == null) api = new HttpClientUtil();

        ApiResult ret = null;
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.REPORT_RECORD);

            // Same encoding rule as addBarrage: only content is URL-encoded.
            String data = "userId=" + user_id + "&recordId=" + recordid + "&content=" + URLEncoder.encode(content, "utf-8");
            byte[] reqData = AppUtils.encryptBytes(data);
            String rspString = api.sendPostForString(url, reqData);
            ret = parseResult(rspString);
        }
        catch (Exception e) {
        }
        finally {
            api = null;
        }
        return ret;
    }

    /**
     * 屏蔽用户弹幕
     *
     * @param recordid
     * @param user_id
     * @param dest_user_id
     * @return
     * @throws NetworkException
     */
    public ApiResult shieldUser(String recordid, String user_id, String dest_user_id) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) throw new NetworkException();
        if (api == null) api = new HttpClientUtil();

        ApiResult ret = null;
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.SHIELD_USRE_BARRAGE);

            // dest_user_id goes out as pingbiUserId; unshieldUser builds the identical form.
            String data = "recordId=" + recordid + "&userId=" + user_id + "&pingbiUserId=" + dest_user_id;
            byte[] reqData = AppUtils.encryptBytes(data);
            String rspString = api.sendPostForString(url, reqData);
            ret = parseResult(rspString);
        }
        catch (Exception e) {
        }
        finally {
            api = null;
        }
        return ret;
    }

    /**
     * 取消屏蔽用户弹幕
     *
     * @param recordid
     * @param user_id
     * @param dest_user_id
     * @return
     * @throws NetworkException
     */
    public ApiResult unshieldUser(String recordid, String user_id, String dest_user_id) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) throw new NetworkException();
        if (api == null) api = new HttpClientUtil();

        ApiResult ret = null;
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.UNSHIELD_USRE_BARRAGE);

            // The form matches shieldUser's exactly; only the endpoint differs.
            String data = "recordId=" + recordid + "&userId=" + user_id + "&pingbiUserId=" + dest_user_id;
            byte[] reqData = AppUtils.encryptBytes(data);
            String rspString = api.sendPostForString(url, reqData);
            ret = parseResult(rspString);
        }
        catch (Exception e) {
        }
        finally {
            api = null;
        }
        return ret;
    }
}
