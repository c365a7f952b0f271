package app.util

/** Keys of the app's own config files, as DataCache reads and deletes them (relative to its data folder). */
object AppFiles {

    fun getOptimisedUrlsPath(): String = "/config/optimised_urls"
}
