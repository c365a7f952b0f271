package app.di

import android.content.Context
import app.network.HostUrl
import app.network.HttpClientUtil
import app.query.ApiService
import app.query.CacheControl
import app.query.CacheProvider
import app.query.RetryPolicy
import app.util.DeviceInfo
import app.util.Prefs
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import om.e0_2
import om.x_2

object NetworkModule {

    /**
     * Each call builds a new ApiService against the HEROOK host with debug output off.
     */
    fun provideHttpApi(context: Context): ApiService {
        val builder = ApiService.Builder(
            HeroApplication.getInstance(),
            HostUrl.URL_HEAD_HEROOK.getUrl()
        )
        builder.setDebug(false)
        builder.add(x_2.asOkHttp(HeaderInterceptor()))
        // The lambda lets RetryPolicy check network availability whenever it calls it, not once at
        // build time.
        builder.add(RetryPolicy { HttpClientUtil.isNetworkAvailable() })
        builder.setCacheControl(CacheControl())
        return builder.build()
    }

    private class HeaderInterceptor : x_2 {
        /**
         * Read once when the interceptor is created and reused for every request.
         */
        private val userAgent = CacheProvider.getUserAgent()
        private val systemInfo =
            DeviceInfo.getSystemDisplay() + " " + DeviceInfo.getSdkVersion()

        override fun intercept(chain: x_2.a_2): e0_2 {
            val request = chain.D()
            val newBuilder =
                request.i()
            // Each value goes out twice, under a snake_case name and a camelCase or unseparated
            // name, so keep the pairs in step when editing.
            newBuilder.a("version", DeviceInfo.getVersionName())
                .a("real_version", DeviceInfo.getVersionName())
                .a("realVersion", DeviceInfo.getVersionName())
                .a("client_token", DeviceInfo.getSignature())
                .a("clienttoken", DeviceInfo.getSignature())
                .a("platform", "" + DeviceInfo.getPlatformCode())
                .a("channel_id", "" + DeviceInfo.getChannelId())
                .a("appChannelId", "" + DeviceInfo.getChannelId())
                .a("c_user_id", DeviceInfo.getEncryptedUserId())
                .a("cUserId", DeviceInfo.getEncryptedUserId())
                .a("c_client_token", DeviceInfo.getEncryptedSignature())
                .a("cclienttoken", DeviceInfo.getEncryptedSignature())
                .a("device", DeviceInfo.getHandsetType())
                .a("system", systemInfo)
                .a(
                    "kuro_app_WH",
                    ScreenAdapter.screenWidth.toString() + "x" + ScreenAdapter.screenHeight
                )
                .a(
                    "kuroAppWH",
                    ScreenAdapter.screenWidth.toString() + "x" + ScreenAdapter.screenHeight
                )
            // The "0" also serves as the youngsters-mode off value below.
            val default = "0"
            val device_token = Prefs.getString(
                "KURO_OK_PUSH_USERID",
                default
            )
            // A missing preference yields "0", which is still sent; only a stored empty string
            // skips both token entries.
            if (device_token != null && !device_token.isEmpty()) {
                newBuilder.a(
                    "device_token",
                    device_token
                ).a("deviceToken", device_token)
            }
            newBuilder.a(
                "device_emulator_ex",
                HeroApplication.getInstance().isEmulator.toString()
            )
                .a(
                    "deviceEmulatorEX",
                    HeroApplication.getInstance().isEmulator.toString()
                )
                .a(
                    "isYoungstersMode",
                    if (Prefs.getBoolean(
                            "YOUNGSTERS_MODE_STATUS",
                            false
                        ))  "1" else default
                ).g("User-Agent", userAgent)
            // Passes on the request rebuilt from newBuilder, not the original.
            return chain.a(newBuilder.b())
        }
    }
}
