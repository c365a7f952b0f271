package app.query

import android.content.Context
import android.os.Build
import android.util.Base64
import com.welrafen.kcrypt.KCryptor
import okhttp3.Cache
import java.io.File

/**
 * The HTTP cache, the User-Agent of the app's requests, and the text encoding of data handed to
 * web pages.
 */
object CacheProvider {
    private const val CACHE_SIZE = 20L * 1024 * 1024

    @Volatile
    private var cache: Cache? = null

    @JvmStatic
    fun create(context: Context): Cache =
        cache ?: synchronized(this) {
            cache ?: Cache(File(context.cacheDir, "http"), CACHE_SIZE).also { cache = it }
        }

    @JvmStatic
    fun getUserAgent(): String =
        System.getProperty("http.agent")
            ?: "Hero (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /** UTF-8 text encrypted with KCryptor, as Base64. */
    @JvmStatic
    fun encrypt(text: String): String =
        Base64.encodeToString(KCryptor.encrypt(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

    /** Reverse of [encrypt]; text that is not such Base64 comes back as given. */
    @JvmStatic
    fun decrypt(text: String): String =
        try {
            val bytes = Base64.decode(text, Base64.NO_WRAP)
            if (KCryptor.isEncrypted(bytes)) String(KCryptor.decrypt(bytes), Charsets.UTF_8) else text
        } catch (e: IllegalArgumentException) {
            text
        }
}
