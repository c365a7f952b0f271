package download

import app.download.DownloadDefaults
import app.ids.AppContext
import java.io.File

/** Sets the download defaults that need the running app: the folder downloads are saved in. */
class DefaultsInitializer {
    fun initialize() {
        val context = checkNotNull(AppContext.context) { "AppContext.context is not set" }
        val dir = File(context.filesDir, "download")
        dir.mkdirs()
        DownloadDefaults.DEFAULT_SAVE_PATH = dir.absolutePath
    }
}
