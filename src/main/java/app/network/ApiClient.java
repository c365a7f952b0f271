/*
 * Runs blocking OkHttp GET and POST requests and returns the response body as bytes or a string.
 * Every instance builds its client from one static builder with fixed timeouts. Each request
 * method follows the same path: build the request, register the call in a shared list so cancelAll
 * can abort it, execute it on the calling thread, unregister it, record the elapsed time, and then
 * either report and throw on a non-2xx code or read the body. All request methods except
 * getBytesWithParams attach the common device and app headers from addHeaders.
 */
package app.network;

import app.obtafen.CrashHelper;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.Prefs;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * API client，封装网络请求方法
 */
public class ApiClient {
    /**
     * Content type sent with every POST body; the bytes go out exactly as given, so callers must
     * pass data that is already form-encoded.
     */
    public final static MediaType FORM_TYPE = MediaType.get("application/x-www-form-urlencoded");
    /**
     * 连接时间
     */
    private final int connectTimeout = 30;
    /**
     * 读取时间
     */
    private final int readTimeout = 60;
    /**
     * 消息写时间
     */
    private final int writeTimeout = 60;
    /**
     * Static, so every ApiClient shares one builder; getClientBuilder creates it on first use, and
     * buildClient sets its timeouts on each construction before building.
     */
    private static OkHttpClient.Builder builder = null;
    /**
     * Calls that are executing now, guarded by synchronizing on the list itself; each request adds
     * its call before execute and removes it in a finally block.
     */
    private final ArrayList<Call> activeCalls = new ArrayList<Call>();
    /**
     * Http client
     */
    private OkHttpClient client = null;

    /**
     * The client is ready when the constructor returns, and every request method uses client
     * directly.
     */
    public ApiClient() {
        buildClient(getClientBuilder());
    }

    /**
     * Header values are read fresh on each request, so a change in prefs or device info shows up
     * on the next call. Most values are sent twice, under a snake_case name and a camelCase name.
     */
    private void addHeaders(Request.Builder builder) {
        builder.addHeader("Accept-Language", "zh-CN");
        builder.addHeader("real_version", DeviceInfo.getVersionName());
        builder.addHeader("realVersion", DeviceInfo.getVersionName());
        builder.addHeader("version", DeviceInfo.getVersionName());
        builder.addHeader("client_token", DeviceInfo.getSignature());
        builder.addHeader("clienttoken", DeviceInfo.getSignature());
        builder.addHeader("platform", "" + DeviceInfo.getPlatformCode());
        builder.addHeader("channel_id", "" + DeviceInfo.getChannelId());
        builder.addHeader("appChannelId", "" + DeviceInfo.getChannelId());
        builder.addHeader("c_user_id", DeviceInfo.getEncryptedUserId());
        builder.addHeader("cUserId", DeviceInfo.getEncryptedUserId());
        builder.addHeader("c_client_token", DeviceInfo.getEncryptedSignature());
        builder.addHeader("cclienttoken", DeviceInfo.getEncryptedSignature());
        String system = DeviceInfo.getSystemDisplay() + " " + DeviceInfo.getSdkVersion();
        builder.addHeader("device", DeviceInfo.getHandsetType());
        builder.addHeader("system", system);
        // Screen size is sent as width x height, for example 1080x2400.
        builder.addHeader("kuro_app_WH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
        builder.addHeader("kuroAppWH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
        String pushToken = Prefs.getString("KURO_OK_PUSH_USERID", "0");
        if (pushToken != null) {
            builder.addHeader("device_token", pushToken);
            builder.addHeader("deviceToken", pushToken);
        }
        builder.addHeader("device_emulator_ex", String.valueOf(HeroApplication.getInstance().isEmulator));
        builder.addHeader("deviceEmulatorEX", String.valueOf(HeroApplication.getInstance().isEmulator));
        // The youngsters-mode flag is sent as 1 or 0, not as true or false.
        builder.addHeader("isYoungstersMode", "" + (Prefs.getBoolean("YOUNGSTERS_MODE_STATUS", false) ? 1 : 0));
    }

    /**
     * Cancels every in-flight call and empties the list. A thread blocked in execute on a
     * cancelled call gets an IOException from OkHttp, and its finally block then removes a call
     * that is already gone, where ArrayList.remove just returns false.
     */
    public void cancelAll() {
        synchronized (activeCalls) {
            for (Call call : activeCalls) {
                call.cancel();
            }
            activeCalls.clear();
        }
    }

    /**
     * 创建一个Builder
     */
    public OkHttpClient.Builder getClientBuilder() {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        return builder;
    }

    /**
     * Get request, response to bytes
     *
     * @param url request path
     * @return bytes
     * @throws Exception
     */
    public byte[] getBytes(String url) throws Exception {
        Logger.getInstance().debugLog("getRequestToBytes url:" + url);

        // Wall-clock start in milliseconds; the difference from endTime goes to
        // HttpLowIntervalMonitor together with the original, unencoded url.
        double startTime=System.currentTimeMillis();

        // Only pipes are percent-encoded before the URL is parsed, so a|b becomes a%7Cb; all other
        // characters are left as they are.
        String encodedUrl = url.replace("|", URLEncoder.encode("|", "utf-8"));

        Request.Builder builder = new Request.Builder();
        addHeaders(builder);
        Request httpRequest = builder.url(encodedUrl).get().build();

        Call call = client.newCall(httpRequest);

        // The call is registered before execute blocks, so cancelAll can reach it while it is
        // running.
        synchronized (activeCalls) {
            activeCalls.add(call);
        }
        Response res;
        try {
            res = call.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.getInstance().debugLog("httpGet res code " + res.code());
        double endTime=System.currentTimeMillis();
        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime-startTime, res.code());

        // Any code outside 200-299 is reported to CrashHelper, the body is closed to release the
        // connection, and an IOException carrying the response description is thrown.
        if (!res.isSuccessful()) {
            CrashHelper.getInstance().reportException(new Exception(url+" resCode:"+res));

            if (res.body() != null) {
                res.body().close();
            }
            throw new IOException("Unexpected code " + res);
        }
        if (res.body() != null) {
            // bytes() reads the whole body into memory and closes it.
            return res.body().bytes();
        } else {
            return null;
        }
    }

    /**
     * Follows the getBytes flow, but it sends only the headers in paramMap and none of the common
     * ones from addHeaders. A null paramMap sends no headers at all, and the logged and timed url
     * leaves out params.
     */
    public byte[] getBytesWithParams(String url, String params, Map<String, String> paramMap) throws Exception {
        Logger.getInstance().debugLog("getRequestToBytes url:" + url);

        double startTime=System.currentTimeMillis();

        String encodedUrl = url.replace("|", URLEncoder.encode("|", "utf-8"));

        Request.Builder builder = new Request.Builder();
        if (paramMap!=null){
            for (Map.Entry<String,String> entry:paramMap.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request httpRequest = builder.url(encodedUrl+"?"+params).get().build();

        Call call = client.newCall(httpRequest);

        synchronized (activeCalls) {
            activeCalls.add(call);
        }
        Response res;
        try {
            res = call.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.getInstance().debugLog("httpGet res code " + res.code());
        double endTime = System.currentTimeMillis();
        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime-startTime, res.code());

        if (!res.isSuccessful()) {
            CrashHelper.getInstance().reportException(new Exception(url+" resCode:"+res));

            if (res.body() != null) {
                res.body().close();
            }
            throw new IOException("Unexpected code " + res);
        }
        if (res.body() != null) {
            return res.body().bytes();
        } else {
            return null;
        }
    }

    /**
     * Get request, response to String
     *
     * @param url request path
     * @return String
     * @throws Exception
     */
    public String getString(String url) throws Exception {
        // Follows the getBytes flow; string() decodes using the charset from the response
        // Content-Type and falls back to UTF-8 when none is given.
        Logger.getInstance().debugLog("getRequestToString url:" + url);
        double startTime=System.currentTimeMillis();
        String encodedUrl = url.replace("|", URLEncoder.encode("|", "utf-8"));

        Request.Builder builder = new Request.Builder();
        addHeaders(builder);
        Request httpRequest = builder.url(encodedUrl).get().build();

        Call call = client.newCall(httpRequest);

        synchronized (activeCalls) {
            activeCalls.add(call);
        }
        Response res;
        try {
            res = call.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.getInstance().debugLog("httpGet res code " + res.code());
        double endTime=System.currentTimeMillis();

        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime-startTime, res.code());

        if (!res.isSuccessful()) {
            CrashHelper.getInstance().reportException(new Exception(url+" resCode:"+res));

            if (res.body() != null) {
                res.body().close();
            }
            throw new IOException("Unexpected code " + res);
        }
        if (res.body() != null) {
            return res.body().string();
        } else {
            return null;
        }
    }

    /**
     * Post a request, response to String
     *
     * @param url    request path
     * @param bodies request Content
     * @return string
     * @throws Exception
     */
    public String postString(String url, byte[] bodies) throws Exception {
        // Unlike the GET methods, it does no pipe encoding, so the url is used exactly as given.
        Logger.getInstance().debugLog("postRequest url:" + url);
        double startTime=System.currentTimeMillis();
        RequestBody body = RequestBody.create(bodies, FORM_TYPE);

        Request.Builder builder = new Request.Builder();
        addHeaders(builder);
        Request httpRequest = builder.url(url).post(body).build();

        Call call = client.newCall(httpRequest);

        synchronized (activeCalls) {
            activeCalls.add(call);
        }
        Response res;
        try {
            res = call.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.kLog("httpPost res code " + res.code());
        double endTime=System.currentTimeMillis();
        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime-startTime, res.code());

        if (!res.isSuccessful()) {
            CrashHelper.getInstance().reportException(new Exception(url+" resCode:"+res));

            if (res.body() != null) {
                res.body().close();
            }
            throw new IOException("Unexpected code " + res);
        }

        // A missing body yields null, not an exception, and the full response text is then logged.
        String result = res.body() != null ? res.body().string() : null;
        Logger.kLog("httpPost res " + result);
        return result;
    }

    /**
     * Post a request, response to bytes
     *
     * @param url    请求的url
     * @param bodies request 的请求数据
     * @return bytes
     * @throws Exception
     */
    public byte[] postBytes(String url, byte[] bodies) throws Exception {
        // Follows the postString flow but returns raw bytes and logs only their length.
        Logger.kLog("postRequestToBytes url:" + url);
        double st = System.currentTimeMillis();

        RequestBody body = RequestBody.create(bodies, FORM_TYPE);
        Request.Builder builder = new Request.Builder();
        addHeaders(builder);
        Request httpRequest = builder.url(url).post(body).build();


        Call call = client.newCall(httpRequest);

        synchronized (activeCalls) {
            activeCalls.add(call);
        }

        Response res;
        try {
            res = call.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.kLog("httpPost res code:" + res.code());
        double et = System.currentTimeMillis();
        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, et - st, res.code());

        if (!res.isSuccessful()) {
            CrashHelper.getInstance().reportException(new Exception(url + " resCode:" + res));
            if (res.body() != null) {
                res.body().close();
            }
            throw new IOException("Unexpected code " + res);
        }

        byte[] resBytes = res.body() != null ? res.body().bytes() : null;
        if (resBytes == null) {
            Logger.kLog("httpPost url:" + url + ", res resBytes null");
        } else {
            Logger.kLog("httpPost url:" + url + ", res resBytes len:" + resBytes.length);
        }
        return resBytes;
    }

    /**
     * Applies the three timeouts to the given builder and replaces client. A null builder leaves
     * client unchanged, which is still null on first construction.
     */
    public void buildClient(OkHttpClient.Builder buider){

        if(buider!=null) {
            client = buider
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .build();
        }
    }
}
