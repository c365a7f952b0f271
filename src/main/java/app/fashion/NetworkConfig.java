/*
 * Supplies the two OkHttp interceptors that ApiClientFactory installs. One logs full requests and
 * responses to Logger's debug log. The other copies each outgoing request and adds headers for the
 * app version, signature, platform, channel, user, device, screen size, push token, emulator flag
 * and a youngsters-mode flag. Header values are read on every request, so changes in DeviceInfo,
 * Prefs or ScreenAdapter show up on the next call.
 */
package app.fashion;

import app.util.DeviceInfo;
import util.Logger;
import app.util.Prefs;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class NetworkConfig {
    
    public static HttpLoggingInterceptor createLoggingInterceptor() {
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.getInstance().debugLog("日志拦截器  " + message);
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);
    }
    
    public static Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // Setting Accept-Encoding explicitly keeps OkHttp from adding gzip and
                // decompressing transparently; identity asks the server for an uncompressed body.
                builder.addHeader("Accept-Encoding", "identity");
                // Most values go out twice, under a snake_case and a camelCase name. addHeader
                // appends, so a header the request already carries is sent alongside the new one,
                // not replaced.
                builder.addHeader("real_version", DeviceInfo.getVersionName());
                builder.addHeader("realVersion", DeviceInfo.getVersionName());
                builder.addHeader("version", DeviceInfo.getVersionName());
                builder.addHeader("client_token", DeviceInfo.getSignature());
                builder.addHeader("clienttoken", DeviceInfo.getSignature());
                builder.addHeader("platform", DeviceInfo.getPlatformCode() + "");
                builder.addHeader("channel_id", DeviceInfo.getChannelId() + "");
                builder.addHeader("appChannelId", DeviceInfo.getChannelId() + "");
                builder.addHeader("c_user_id", DeviceInfo.getEncryptedUserId());
                builder.addHeader("cUserId", DeviceInfo.getEncryptedUserId());
                builder.addHeader("c_client_token", DeviceInfo.getEncryptedSignature());
                builder.addHeader("cclienttoken", DeviceInfo.getEncryptedSignature());
                builder.addHeader("device", DeviceInfo.getHandsetType());
                builder.addHeader("system", DeviceInfo.getSystemDisplay() + " " + DeviceInfo.getSdkVersion());
                builder.addHeader("kuro_app_WH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
                builder.addHeader("kuroAppWH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
                
                String token = Prefs.getString("KURO_OK_PUSH_USERID", "0");
                // Both device token headers are left out when Prefs returns null.
                if (token != null) {
                    builder.addHeader("device_token", token);
                    builder.addHeader("deviceToken", token);
                }
                builder.addHeader("device_emulator_ex", String.valueOf(HeroApplication.getInstance().isEmulator));
                builder.addHeader("deviceEmulatorEX", String.valueOf(HeroApplication.getInstance().isEmulator));
                // Sent as 1 when the YOUNGSTERS_MODE_STATUS preference is true, else 0.
                builder.addHeader("isYoungstersMode", (Prefs.getBoolean("YOUNGSTERS_MODE_STATUS", false) ? "1" : "0"));
                
                return chain.proceed(builder.build());
            }
        };
    }
}
