/*
 * Extension flag that is true only for DownloadResult.Success results.
 */
package app.download

val DownloadResult.isSuccess: Boolean
    get() {
        return this is DownloadResult.Success
    }
