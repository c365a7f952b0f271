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

import om.a0_2;
import om.c0_2;
import om.d0_2;
import om.e0_2;
import om.e_2;
import om.y_2;

/**
 * API client，封装网络请求方法
 */
public class ApiClient {
    public final static y_2 FORM_TYPE = y_2.g("application/x-www-form-urlencoded");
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
    private static a0_2.a_2 builder = null;
    private final ArrayList<e_2> activeCalls = new ArrayList<e_2>();
    /**
     * Http client
     */
    private a0_2 client = null;

    public ApiClient() {
        buildClient(getClientBuilder());
    }

    private void addHeaders(c0_2.a_2 builder) {
        builder.a("Accept-Language", "zh-CN");
        builder.a("real_version", DeviceInfo.getVersionName());
        builder.a("realVersion", DeviceInfo.getVersionName());
        builder.a("version", DeviceInfo.getVersionName());
        builder.a("client_token", DeviceInfo.getSignature());
        builder.a("clienttoken", DeviceInfo.getSignature());
        builder.a("platform", "" + DeviceInfo.getPlatformCode());
        builder.a("channel_id", "" + DeviceInfo.getChannelId());
        builder.a("appChannelId", "" + DeviceInfo.getChannelId());
        builder.a("c_user_id", DeviceInfo.getEncryptedUserId());
        builder.a("cUserId", DeviceInfo.getEncryptedUserId());
        builder.a("c_client_token", DeviceInfo.getEncryptedSignature());
        builder.a("cclienttoken", DeviceInfo.getEncryptedSignature());
        String system = DeviceInfo.getSystemDisplay() + " " + DeviceInfo.getSdkVersion();
        builder.a("device", DeviceInfo.getHandsetType());
        builder.a("system", system);
        builder.a("kuro_app_WH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
        builder.a("kuroAppWH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
        String pushToken = Prefs.getString("KURO_OK_PUSH_USERID", "0");
        if (pushToken != null) {
            builder.a("device_token", pushToken);
            builder.a("deviceToken", pushToken);
        }
        builder.a("device_emulator_ex", String.valueOf(HeroApplication.getInstance().isEmulator));
        builder.a("deviceEmulatorEX", String.valueOf(HeroApplication.getInstance().isEmulator));
        builder.a("isYoungstersMode", "" + (Prefs.getBoolean("YOUNGSTERS_MODE_STATUS", false) ? 1 : 0));
    }

    public void cancelAll() {
        synchronized (activeCalls) {
            for (e_2 call : activeCalls) {
                call.cancel();
            }
            activeCalls.clear();
        }
    }

    /**
     * 创建一个Builder
     */
    public a0_2.a_2 getClientBuilder() {
        if (builder == null) {
            builder = new a0_2.a_2();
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

        double startTime=System.currentTimeMillis();

        String encodedUrl = url.replace("|", URLEncoder.encode("|", "utf-8"));

        c0_2.a_2 builder = new c0_2.a_2();
        addHeaders(builder);
        c0_2 httpRequest = builder.r(encodedUrl).d().b();

        e_2 call = client.b(httpRequest);

        synchronized (activeCalls) {
            activeCalls.add(call);
        }
        e0_2 res;
        try {
            res = call.F();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.getInstance().debugLog("httpGet res code " + res.j());
        double endTime=System.currentTimeMillis();
        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime-startTime, res.j());

        if (!res.u()) {
            CrashHelper.getInstance().reportException(new Exception(url+" resCode:"+res));

            if (res.e() != null) {
                res.e().close();
            }
            throw new IOException("Unexpected code " + res);
        }
        if (res.e() != null) {
            return res.e().bytes();
        } else {
            return null;
        }
    }

    public byte[] getBytesWithParams(String url, String params, Map<String, String> paramMap) throws Exception {
        Logger.getInstance().debugLog("getRequestToBytes url:" + url);

        double startTime=System.currentTimeMillis();

        String encodedUrl = url.replace("|", URLEncoder.encode("|", "utf-8"));

        c0_2.a_2 builder = new c0_2.a_2();
        if (paramMap!=null){
            for (Map.Entry<String,String> entry:paramMap.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        c0_2 httpRequest = builder.r(encodedUrl+"?"+params).d().b();

        e_2 call = client.b(httpRequest);

        synchronized (activeCalls) {
            activeCalls.add(call);
        }
        e0_2 res;
        try {
            res = call.F();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.getInstance().debugLog("httpGet res code " + res.j());
        double endTime = System.currentTimeMillis();
        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime-startTime, res.j());

        if (!res.u()) {
            CrashHelper.getInstance().reportException(new Exception(url+" resCode:"+res));

            if (res.e() != null) {
                res.e().close();
            }
            throw new IOException("Unexpected code " + res);
        }
        if (res.e() != null) {
            return res.e().bytes();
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
        Logger.getInstance().debugLog("getRequestToString url:" + url);
        double startTime=System.currentTimeMillis();
        String encodedUrl = url.replace("|", URLEncoder.encode("|", "utf-8"));

        c0_2.a_2 builder = new c0_2.a_2();
        addHeaders(builder);
        c0_2 httpRequest = builder.r(encodedUrl).d().b();

        e_2 call = client.b(httpRequest);

        synchronized (activeCalls) {
            activeCalls.add(call);
        }
        e0_2 res;
        try {
            res = call.F();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.getInstance().debugLog("httpGet res code " + res.j());
        double endTime=System.currentTimeMillis();

        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime-startTime, res.j());

        if (!res.u()) {
            CrashHelper.getInstance().reportException(new Exception(url+" resCode:"+res));

            if (res.e() != null) {
                res.e().close();
            }
            throw new IOException("Unexpected code " + res);
        }
        if (res.e() != null) {
            return res.e().string();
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
        Logger.getInstance().debugLog("postRequest url:" + url);
        double startTime=System.currentTimeMillis();
        d0_2 body = d0_2.create(FORM_TYPE, bodies);

        c0_2.a_2 builder = new c0_2.a_2();
        addHeaders(builder);
        c0_2 httpRequest = builder.r(url).j(body).b();

        e_2 call = client.b(httpRequest);

        synchronized (activeCalls) {
            activeCalls.add(call);
        }
        e0_2 res;
        try {
            res = call.F();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.kLog("httpPost res code " + res.j());
        double endTime=System.currentTimeMillis();
        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime-startTime, res.j());

        if (!res.u()) {
            CrashHelper.getInstance().reportException(new Exception(url+" resCode:"+res));

            if (res.e() != null) {
                res.e().close();
            }
            throw new IOException("Unexpected code " + res);
        }

        String result = res.e() != null ? res.e().string() : null;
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
        Logger.kLog("postRequestToBytes url:" + url);
        double st = System.currentTimeMillis();

        d0_2 body = d0_2.create(FORM_TYPE, bodies);
        c0_2.a_2 builder = new c0_2.a_2();
        addHeaders(builder);
        c0_2 httpRequest = builder.r(url).j(body).b();


        e_2 call = client.b(httpRequest);

        synchronized (activeCalls) {
            activeCalls.add(call);
        }

        e0_2 res;
        try {
            res = call.F();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(call);
            }
        }

        Logger.kLog("httpPost res code:" + res.j());
        double et = System.currentTimeMillis();
        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, et - st, res.j());

        if (!res.u()) {
            CrashHelper.getInstance().reportException(new Exception(url + " resCode:" + res));
            if (res.e() != null) {
                res.e().close();
            }
            throw new IOException("Unexpected code " + res);
        }

        byte[] resBytes = res.e() != null ? res.e().bytes() : null;
        if (resBytes == null) {
            Logger.kLog("httpPost url:" + url + ", res resBytes null");
        } else {
            Logger.kLog("httpPost url:" + url + ", res resBytes len:" + resBytes.length);
        }
        return resBytes;
    }

    public void buildClient(a0_2.a_2 buider){

        if(buider!=null) {
            client = buider
                    .f(connectTimeout, TimeUnit.SECONDS)
                    .N(readTimeout, TimeUnit.SECONDS)
                    .d0(writeTimeout, TimeUnit.SECONDS)
                    .c();
        }
    }
}
