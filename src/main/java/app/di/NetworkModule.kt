/*
 * Assembles the HTTP API client. provideHttpApi sets up an ApiService builder for the application
 * instance and base URL, adds a header interceptor, a retry policy and cache control, and then
 * builds it. HeaderInterceptor rebuilds every outgoing request, stamping it with version, device,
 * channel, user and screen data before passing it down the chain.
 */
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
import okhttp3.Interceptor
import okhttp3.Response

object NetworkModule {

    fun provideHttpApi(context: Context): ApiService {
        val builder = ApiService.Builder(
            HeroApplication.getInstance(),
            HostUrl.URL_HEAD_HEROOK.getUrl()
        )
        builder.setDebug(false)
        builder.add(HeaderInterceptor())
        // The lambda queries network availability again each time RetryPolicy invokes it.
        builder.add(RetryPolicy { HttpClientUtil.isNetworkAvailable() })
        builder.setCacheControl(CacheControl())
        return builder.build()
    }

    private class HeaderInterceptor : Interceptor {
        /**
         * The User-Agent and system string are read once, when the interceptor is constructed; the
         * other values are read again for each request.
         */
        private val userAgent = CacheProvider.getUserAgent()
        private val systemInfo =
            DeviceInfo.getSystemDisplay() + " " + DeviceInfo.getSdkVersion()

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val newBuilder =
                request.newBuilder()
            // addHeader appends rather than replaces, so each value goes out under both a
            // snake_case and a camelCase name, and screen size is sent as width x height, e.g.
            // 1080x2400.
            newBuilder.addHeader("version", DeviceInfo.getVersionName())
                .addHeader("real_version", DeviceInfo.getVersionName())
                .addHeader("realVersion", DeviceInfo.getVersionName())
                .addHeader("client_token", DeviceInfo.getSignature())
                .addHeader("clienttoken", DeviceInfo.getSignature())
                .addHeader("platform", "" + DeviceInfo.getPlatformCode())
                .addHeader("channel_id", "" + DeviceInfo.getChannelId())
                .addHeader("appChannelId", "" + DeviceInfo.getChannelId())
                .addHeader("c_user_id", DeviceInfo.getEncryptedUserId())
                .addHeader("cUserId", DeviceInfo.getEncryptedUserId())
                .addHeader("c_client_token", DeviceInfo.getEncryptedSignature())
                .addHeader("cclienttoken", DeviceInfo.getEncryptedSignature())
                .addHeader("device", DeviceInfo.getHandsetType())
                .addHeader("system", systemInfo)
                .addHeader(
                    "kuro_app_WH",
                    ScreenAdapter.screenWidth.toString() + "x" + ScreenAdapter.screenHeight
                )
                .addHeader(
                    "kuroAppWH",
                    ScreenAdapter.screenWidth.toString() + "x" + ScreenAdapter.screenHeight
                )
            // The fallback "0" is non-empty, so when the push key is absent both token headers
            // still go out carrying "0". The same string also marks youngsters mode as off.
            val default = "0"
            val device_token = Prefs.getString(
                "KURO_OK_PUSH_USERID",
                default
            )
            // Only a null or empty stored token skips the two token headers.
            if (device_token != null && !device_token.isEmpty()) {
                newBuilder.addHeader(
                    "device_token",
                    device_token
                ).addHeader("deviceToken", device_token)
            }
            // The emulator flag is sent as "true" or "false", and youngsters mode as "1" when the
            // stored flag is set. User-Agent uses header(), which replaces any value already on
            // the request instead of adding another.
            newBuilder.addHeader(
                "device_emulator_ex",
                HeroApplication.getInstance().isEmulator.toString()
            )
                .addHeader(
                    "deviceEmulatorEX",
                    HeroApplication.getInstance().isEmulator.toString()
                )
                .addHeader(
                    "isYoungstersMode",
                    if (Prefs.getBoolean(
                            "YOUNGSTERS_MODE_STATUS",
                            false
                        ))  "1" else default
                ).header("User-Agent", userAgent)
            // The rebuilt request, not the original, continues down the chain.
            return chain.proceed(newBuilder.build())
        }
    }
}
