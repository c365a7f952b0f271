package util

import app.util.StorageUtil

/**
 * Folder names of the live room's downloaded resources, and the camera's temporary photo.
 */
class StoragePaths private constructor() {

    /** Songs cached for lead singing. */
    object Song {
        fun cachePath(songId: String?): String = StorageUtil.PathEncoder.encode(songId)
    }

    companion object {
        fun resourcePath(): String = "/resource"

        fun mediaPath(): String = "/media"

        fun getCameraTempPath(): String = StorageUtil.ContextProvider.getCameraPhotoPath()
    }
}
