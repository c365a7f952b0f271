package pm

import okhttp3.internal.closeQuietly
import java.io.Closeable

/** OkHttp's internal utilities under the short name its callers use: m closes quietly. */
object d_2 {
    /** closeQuietly */
    fun m(closeable: Closeable?) {
        closeable?.closeQuietly()
    }
}
