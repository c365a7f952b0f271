/*
 * Builds the app's file paths in three forms. dir() makes absolute folders under DataCache's data
 * folder, dirInCache() makes absolute folders under its cache folder, and plain strings such as
 * "/cache/gift_list" are keys relative to the data folder that touch no disk. Folder-building
 * calls create the folder and its parents on every call. Each song's files share one base path,
 * PathEncoder.encode(id), with a suffix per kind, and deleteSongFiles and hasCachedMp3 rely on
 * that layout. Per-user keys append the current UserSession id, and DataCache is looked up anew on
 * every access.
 */
package app.util

import app.chorus.download.UserSession
import java.io.File

/**
 * Where the app keeps each kind of file. Absolute paths are built on DataCache's folders; the
 * cache keys that DataCache reads and writes are paths relative to its data folder.
 */
class StorageUtil private constructor() {

    fun getAccountId(): String = currentUserId()

    /**
     * resolvePath turns the relative name into a path under the data folder; unlike dir(), nothing
     * here makes the config folder.
     */
    fun getUpdateInfoPath(): String = cache.resolvePath("/config/update_info.xml")

    fun getServerConfigPath(): String = cache.resolvePath("/config/server_config")

    fun getLocalConfigPath(): String = getServerConfigPath()

    fun getLevelJsonPath(): String = cache.resolvePath("/config/level.json")

    /**
     * Returns a relative key, not an absolute path, like the other bare "/config/..." strings in
     * this class.
     */
    fun getCustomPath(): String = "/config/custom"

    fun getAvatarPath(): String = cache.getAvatarPath()

    /** The lyric file beside a music file: same name, ".lrc" extension. */
    fun encodeLegacy(musicPath: String?): String {
        // A dot counts as an extension only when it lies after the last slash. "/m/x.mp3" gives
        // "/m/x.lrc", "/m/a.b/song" gives "/m/a.b/song.lrc", and null gives ".lrc".
        val path = musicPath ?: ""
        val slash = path.lastIndexOf('/')
        val dot = path.lastIndexOf('.')
        return (if (dot > slash) path.substring(0, dot) else path) + ".lrc"
    }

    /** The lyric file of a music file in the app's lyric folder. */
    fun encodeDefault(musicPath: String?): String =
        PathEncoder.encodeName(File(encodeLegacy(musicPath)).name)

    /**
     * Each temp method has its own fixed file name, so repeated calls to one method return the
     * same file, and a new use overwrites the previous one.
     */
    fun getPlayableTempPath(): String = tempFile("playable")

    fun getPlayableMp3TempPath(): String = tempFile("playable_mp3")

    fun getDecryptRecordTempPath(): String = tempFile("decrypt_record")

    fun getDecryptMp3TempPath(): String = tempFile("decrypt_mp3")

    fun getLiveMp3TempPath(): String = tempFile("live_mp3")

    fun getPlayerCacheDir(): String = cache.getCacheFilePath("/player")

    /**
     * Returns a relative key under the data folder's config; nothing is created on disk.
     */
    fun getCacheDir(): String = "/config/optimised_urls"

    /**
     * The key ends with the current UserSession id, so each account has its own entry.
     */
    fun getCacheKey(): String = "/cache/web_browse_" + currentUserId()

    fun userLevelInfoKey(): String = "/cache/user_level_info"

    fun roomTypeListKey(): String = "/cache/room_type_list"

    fun getFileName(url: String?): String = cache.encodeUrlName(url)

    fun download(url: String?, path: String?): Boolean = cache.downloadFile(url, path)

    /** The folder dir under the data folder, made when missing. */
    fun getDirPath(dir: String?): String = cache.getDirPath(dir)

    /** Where the downloaded resource at url is kept. */
    fun getFilePath(url: String?): String = join(getDirPath("/resource"), cache.encodeUrlName(url))

    /** Where the downloaded media file at url is kept. */
    fun getMediaFilePath(url: String?): String = join(getDirPath("/media"), cache.encodeUrlName(url))

    /**
     * Makes the cache's temp folder first, so the returned file's folder exists; the file itself
     * is not created here.
     */
    private fun tempFile(name: String): String {
        cache.createDir(cache.getCacheFilePath("/temp"))
        return cache.getCacheFilePath("/temp/$name")
    }

    /** Paths of songs, lyrics and recordings, by id. */
    object PathEncoder {
        @JvmField
        val instance = this

        @JvmField
        val builder = PathBuilder()

        /**
         * Gives the base path of a song's files: the id joined to the song folder, so id "12"
         * gives song/12 under the data folder. PathBuilder adds suffixes such as "_word" to this
         * base. A null or empty id gives the song folder itself.
         */
        @JvmStatic
        fun encode(songId: String?): String = join(getSongDirPath(null), songId)

        @JvmStatic
        fun encodePath(recordId: String?): String = join(getLocalRecordDirPath(null), recordId)

        /**
         * The name is used as given; PathBuilder.lrcPath first passes it through encodeUrlName.
         */
        @JvmStatic
        fun encodeName(name: String?): String = join(dir("/lrc"), name)

        @JvmStatic
        fun getSongDirPath(sub: String?): String = join(dir("/song"), sub)

        @JvmStatic
        fun getLocalRecordDirPath(sub: String?): String = join(dir("/record"), sub)

        /** The list file of the recordings kept on this device. */
        @JvmStatic
        fun getLocalRecordPath(sub: String?): String = join(getLocalRecordDirPath(null), sub ?: "local_records")

        /**
         * Most methods return encode(songId) or encodePath(recordId), either alone or with a fixed
         * suffix. Every per-song file therefore sits next to the others under one base name, and
         * deleteSongFiles removes them together. For example, id "12" gives 12, 12_word,
         * 12_tonedata, 12_totalscore, 12_wordscore and 12_aux in the song folder.
         */
        class PathBuilder {
            fun tonePath(songId: String?): String = encode(songId)

            fun wordPath(songId: String?): String = encode(songId) + "_word"

            // encodeUrlName turns the name into a file name before it is placed in the lyric
            // folder; lrcFilePath skips that step.
            fun lrcPath(name: String?): String = encodeName(cache.encodeUrlName(name))

            fun lrcFilePath(name: String?): String = encodeName(name)

            fun tempPrefixPath(songId: String?): String = getCacheBase(songId)

            fun getBasePath(songId: String?): String = encode(songId)

            fun getMp3Base(songId: String?): String = encode(songId)

            fun getRingBasePath(songId: String?): String = encode(songId)

            fun getToneDataPath(songId: String?): String = encode(songId) + "_tonedata"

            fun getTotalScorePath(songId: String?): String = encode(songId) + "_totalscore"

            fun getWordScorePath(songId: String?): String = encode(songId) + "_wordscore"

            fun getAuxPath(songId: String?): String = encode(songId) + "_aux"

            fun getAudioPath(recordId: String?): String = encodePath(recordId)

            fun getRecordPath(recordId: String?): String = encodePath(recordId)

            // Builds its path under the cache folder's record directory, made on each call,
            // whereas encodePath builds under the data folder.
            fun getCacheBase(id: String?): String {
                val base = cache.getCacheFilePath("/record")
                File(base).mkdirs()
                return join(base, id)
            }
        }
    }

    /** Paths of pictures and temporary files. */
    object ContextProvider {
        /**
         * An empty sub gives the data folder itself, and no folder is made.
         */
        @JvmStatic
        fun getRootPath(): String = cache.resolvePath("")

        @JvmStatic
        fun getCacheDirPath(): String = cache.getCacheFilePath("")

        /** The file a cropped picture is written to. */
        @JvmStatic
        fun getTempPath(): String = join(dirInCache("/temp"), "clip.jpg")

        /**
         * Each image path below is a fixed file name in this folder, so a later file of the same
         * kind replaces the earlier one.
         */
        @JvmStatic
        fun getTempImageDir(): String = dirInCache("/temp_image")

        @JvmStatic
        fun getTempImagePath(): String = join(getTempImageDir(), "temp.jpg")

        @JvmStatic
        fun getCachePath(): String = join(getTempImageDir(), "crop.jpg")

        @JvmStatic
        fun getSelectedPath(): String = join(getTempImageDir(), "selected.jpg")

        @JvmStatic
        fun getCameraPhotoPath(): String = join(getTempImageDir(), "camera.jpg")

        /** Where a photo taken with the camera is written. */
        @JvmStatic
        fun getContext(): String = getCameraPhotoPath()

        @JvmStatic
        fun getShareImagePath(): String = join(getTempImageDir(), "share.jpg")

        @JvmStatic
        fun getPath(): String = join(getTempImageDir(), "live_cover.jpg")

        @JvmStatic
        fun getPicPath(): String = dir("/pic")

        @JvmStatic
        fun getTempEffectPath(): String = dirInCache("/effect")

        @JvmStatic
        fun getStatusCacheDir(): String = dirInCache("/status")

        /**
         * Returns a relative key, not an absolute path.
         */
        @JvmStatic
        fun getAgreementPath(): String = "/config/agreement"

        @JvmStatic
        fun getAuctionCacheName(): String = "/songlist/auction"

        /**
         * Per user, like getCacheKey.
         */
        @JvmStatic
        fun getRecommendCacheFile(): String = "/cache/recommend_" + currentUserId()

        /** The box type list that RoomApi.getRoomTypeList caches under roomTypeListKey(). */
        @JvmStatic
        fun getRoomListCachePath(): String = INSTANCE.roomTypeListKey()

        @JvmStatic
        fun getUserId(): String = currentUserId()

        @JvmStatic
        fun getUserKey(): String = currentUserId()
    }

    /**
     * Implemented by ResourcePathsImpl, whose shared instance is resourcePaths.
     */
    interface ResourcePaths {
        fun getDefaultIcon(): String
        fun getQrCodeImage(): String
        fun getPosterImage(): String
        fun getHotSearchPrefix(): String
        fun getKRoomInfoPath(): String
        fun getKRoomHostMicPath(): String
        fun getKRoomYtPath(): String
        fun getKRoomYtHostMicPath(): String
        fun getMeInfoPath(): String
        fun getMsgCountPath(): String
        fun getWebUrlsPath(): String
        fun getRankCacheKey(): String
        fun getRecommendCacheKey(): String
    }

    /** Cache files of server resources, as paths relative to DataCache's data folder. */
    class ResourcePathsImpl : ResourcePaths {
        override fun getDefaultIcon() = "/image/default_icon.png"
        override fun getQrCodeImage() = "/image/qr_code.png"
        override fun getPosterImage() = "/image/poster.png"
        override fun getHotSearchPrefix() = "/cache/hot_search_"
        override fun getKRoomInfoPath() = "/cache/kroom_info"
        override fun getKRoomHostMicPath() = "/cache/kroom_host_mic"
        override fun getKRoomYtPath() = "/cache/kroom_yt"
        override fun getKRoomYtHostMicPath() = "/cache/kroom_yt_host_mic"
        /**
         * This key and getMsgCountPath are the only per-user keys here; the other resource keys
         * are shared by all accounts on the device.
         */
        override fun getMeInfoPath() = "/cache/me_info_" + currentUserId()
        override fun getMsgCountPath() = "/cache/msg_count_" + currentUserId()
        override fun getWebUrlsPath() = "/config/web_urls"
        override fun getRankCacheKey() = "/cache/family_rank"
        override fun getRecommendCacheKey() = "/cache/family_recommend"
    }

    /** Named paths of the magic-edit pieces. */
    class Paths {
        companion object {
            /**
             * A null or empty name gives the magic-edit folder itself.
             */
            fun getPath(name: String?): String = join(dir("/magic_edit"), name)
        }
    }

    /** Cached lyrics of room songs, by room and song. */
    object PribeTecHelper {
        /**
         * Kotlin writes a null id as the text "null", so room "r1" with a null song gives
         * "/pribe_tec/r1_null".
         */
        fun cacheKey(roomId: String?, songId: String?): String = "/pribe_tec/${roomId}_$songId"

        /**
         * Returns the key only; nothing is written here.
         */
        fun save(roomId: String?, songId: String?): String = cacheKey(roomId, songId)
    }

    object Holder {
        fun getRootPath(): String = dir("/figure")

        object PribeTecHelper {
            // The returned path ends with '/', so a file name can be appended directly.
            @JvmStatic
            fun getDirPath(): String = dir("/export") + "/"
        }
    }

    /** Accompaniment files that the user added. */
    object Accompaniment {
        /**
         * Returns null, not the folder, for a null or empty name.
         */
        fun buildPath(name: String?): String? = if (name.isNullOrEmpty()) null else join(dir("/accompaniment"), name)
    }

    companion object {
        /**
         * Declared as a getter, not a stored field, so DataCache.instance is read on every use.
         */
        private val cache: DataCache
            get() = DataCache.instance

        @JvmField
        val instance = StorageUtil()

        /**
         * The same object as instance, under a second name.
         */
        @JvmField
        val INSTANCE = instance

        /**
         * ResourcePathsImpl has no state, so this one instance serves all callers.
         */
        @JvmField
        val resourcePaths = ResourcePathsImpl()

        @JvmField
        val provider = ContextProvider

        /**
         * provider and contextProvider both name the same ContextProvider object.
         */
        @JvmField
        val contextProvider = ContextProvider

        /**
         * The id is read from UserSession each time, so per-user keys follow the account that is
         * logged in when they are built.
         */
        private fun currentUserId(): String = UserSession.getInstance().userId

        /**
         * mkdirs also makes missing parents and leaves an existing folder as it is; the path is
         * returned whether or not creation succeeded.
         */
        private fun dir(sub: String): String {
            val path = cache.resolvePath(sub)
            File(path).mkdirs()
            return path
        }

        /**
         * Same as dir(), but under DataCache's cache folder.
         */
        private fun dirInCache(sub: String): String {
            val path = cache.getCacheFilePath(sub)
            File(path).mkdirs()
            return path
        }

        /**
         * Joins with exactly one slash at the seam, so ("/d/song/", "/12") gives "/d/song/12". A
         * null or empty name returns dir unchanged, which is how callers passing a null sub get
         * the folder itself.
         */
        private fun join(dir: String, name: String?): String =
            if (name.isNullOrEmpty()) dir else dir.trimEnd('/') + "/" + name.trimStart('/')

        fun getUserId(): String = currentUserId()

        fun getQrCodePath(): String = "/image/qr_code_" + currentUserId()

        fun getImageDir(): String = cache.getImageDir()

        fun getSplashAdCachePath(): String = "/cache/splash_ad"

        fun getTalentAdCachePath(): String = "/cache/talent_ad"

        fun getRecommendCachePath(): String = "/cache/recommend"

        fun getHomePageCachePath(): String = "/cache/home_page_"

        fun getGiftCachePath(): String = "/cache/gift_list"

        fun getCurrentUserKey(): String = "/cache/kroom_ad_" + currentUserId()

        /** The folder of cached data that a fresh login clears. */
        fun getContext(): String = cache.getCacheFilePath("/data")

        fun getCacheDir2(): String = "/cache/live_resource"

        /** Deletes every file of the song: audio, tone and score data. */
        @JvmStatic
        fun deleteSongFiles(songId: String?) {
            // Returns at once for a null or empty id, since encode would then give the song folder
            // itself rather than a file base.
            if (songId.isNullOrEmpty()) return
            val base = PathEncoder.encode(songId)
            // Deletes the base file and every sibling whose name continues with "_" or ".". For id
            // "12" it removes 12, 12_word and 12.mp3 but keeps 123. A missing folder yields no
            // list, and the results of delete() are not used.
            File(base).parentFile?.listFiles { f -> f.path == base || f.path.startsWith(base + "_") || f.path.startsWith("$base.") }
                ?.forEach { it.delete() }
        }

        /**
         * True when the base file or the same path with ".mp3" added exists, such as 12 or 12.mp3
         * in the song folder; calling encode also makes the song folder.
         */
        @JvmStatic
        fun hasCachedMp3(songId: String?): Boolean =
            !songId.isNullOrEmpty() && File(PathEncoder.encode(songId)).let { it.exists() || File(it.path + ".mp3").exists() }
    }
}
