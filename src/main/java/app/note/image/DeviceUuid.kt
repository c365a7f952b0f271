/*
 * Returns an identifier string kept in private shared preferences, deriving and storing one on
 * first use. Each step runs inside runCatching, so any failure yields an empty string instead of
 * an exception.
 */
package app.note.image

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.SecureRandom
import java.util.UUID

class DeviceUuid {

    companion object DeviceUuidHelper {

        private fun createAndStoreUuid(context: Context): String {
            return runCatching {
                val newUuid = getDeviceSeed(context)
                // apply() writes to disk asynchronously, but the in-memory preferences are updated
                // at once, so the new value is returned and visible to later reads immediately.
                context.getSharedPreferences("__device_uuid", Context.MODE_PRIVATE)
                    .edit()
                    .putString("uuid", newUuid)
                    .apply()
                newUuid
            }.getOrDefault("") // 极端情况下返回空字符串
        }

        @SuppressLint("HardwareIds")
        private fun getDeviceSeed(context: Context): String {
            val androidId = runCatching {
                // Below API 26 the Android ID is skipped, and an ID shorter than ten characters is
                // discarded, so both cases use the fallback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) null
                else Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    ?.takeIf { it.length >= 10 }
            }.getOrNull()

            return androidId ?: generateFallbackId()
        }

        private fun generateFallbackId(): String {
            return runCatching {
                val hardwareFingerprint = listOf(
                    Build.BOARD, Build.BRAND, Build.DEVICE,
                    Build.MANUFACTURER, Build.MODEL, Build.PRODUCT,
                    Build.getRadioVersion() ?: ""
                ).joinToString("#")

                // Only the high 64 bits of the name-based UUID are kept, so this half is the same
                // for identical build fields, while the low half is random on each call.
                val deterministicPart = UUID.nameUUIDFromBytes(
                    hardwareFingerprint.toByteArray(Charsets.UTF_8)
                ).mostSignificantBits

                val randomPart = SecureRandom().nextLong()

                UUID(deterministicPart, randomPart).toString()
            }.getOrDefault("")
        }

        fun getDeviceUuid(context: Context): String = runCatching {
            val prefs = context.getSharedPreferences("__device_uuid", Context.MODE_PRIVATE)
            prefs.getString("uuid", null) ?: createAndStoreUuid(context)
        }.getOrDefault("")
    }
}
