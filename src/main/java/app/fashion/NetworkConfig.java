package app.fashion;

import app.util.DeviceInfo;
import util.Logger;
import app.util.Prefs;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import java.io.IOException;

import om.c0_2;
import om.e0_2;
import om.x_2;

public class NetworkConfig {
    
    /**
     * Every log line goes to Logger.debugLog with a fixed prefix. BODY is the level passed in.
     */
    public static dn.a_2 createLoggingInterceptor() {
        return new dn.a_2(new dn.a_2.b_2() {
            @Override
            public void log(String message) {
                Logger.getInstance().debugLog("日志拦截器  " + message);
            }
        }).d(dn.a_2.a_3.BODY);
    }
    
    /**
     * Runs on each request, so version, tokens, screen size and modes are read at send time, not
     * cached.
     */
    public static x_2 createHeaderInterceptor() {
        return new x_2() {
            @Override
            public e0_2 intercept(x_2.a_2 chain) throws IOException {
                c0_2 request = chain.D();
                c0_2.a_2 builder = request.i();
                // Asks for an uncompressed response body.
                builder.a("Accept-Encoding", "identity");
                // Most values go out under two spellings, snake and camel case, and version under
                // three. Change every spelling together when renaming.
                builder.a("real_version", DeviceInfo.getVersionName());
                builder.a("realVersion", DeviceInfo.getVersionName());
                builder.a("version", DeviceInfo.getVersionName());
                builder.a("client_token", DeviceInfo.getSignature());
                builder.a("clienttoken", DeviceInfo.getSignature());
                builder.a("platform", DeviceInfo.getPlatformCode() + "");
                builder.a("channel_id", DeviceInfo.getChannelId() + "");
                builder.a("appChannelId", DeviceInfo.getChannelId() + "");
                builder.a("c_user_id", DeviceInfo.getEncryptedUserId());
                builder.a("cUserId", DeviceInfo.getEncryptedUserId());
                builder.a("c_client_token", DeviceInfo.getEncryptedSignature());
                builder.a("cclienttoken", DeviceInfo.getEncryptedSignature());
                builder.a("device", DeviceInfo.getHandsetType());
                builder.a("system", DeviceInfo.getSystemDisplay() + " " + DeviceInfo.getSdkVersion());
                // Width and height are joined by "x", so 1080 and 2340 give "1080x2340".
                builder.a("kuro_app_WH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
                builder.a("kuroAppWH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
                
                // Falls back to "0" when nothing is stored.
                String token = Prefs.getString("KURO_OK_PUSH_USERID", "0");
                if (token != null) {
                    builder.a("device_token", token);
                    builder.a("deviceToken", token);
                }
                // Flags are sent as text: the emulator flag as "true"/"false", youngsters mode as
                // "1"/"0".
                builder.a("device_emulator_ex", String.valueOf(HeroApplication.getInstance().isEmulator));
                builder.a("deviceEmulatorEX", String.valueOf(HeroApplication.getInstance().isEmulator));
                builder.a("isYoungstersMode", (Prefs.getBoolean("YOUNGSTERS_MODE_STATUS", false) ? "1" : "0"));
                
                return chain.a(builder.b());
            }
        };
    }
}
