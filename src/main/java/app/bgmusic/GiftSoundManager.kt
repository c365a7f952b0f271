/*
 * Plays a sound for a gift, preferring a downloaded sound over one bundled in the app's assets.
 * Construction reads a bundled JSON table of gifts, creates the SoundPool and loads a bundled
 * fallback per gift. updateGift attaches a download URL and version, and playGift loads the
 * downloaded file once Prefs records that version. Background threads save the version only after
 * writing the file, and downloadingKeys allows one download per key at a time.
 */
package app.bgmusic

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import app.live.store.SoundSettings
import app.util.DataCache
import app.util.Md5Util
import app.util.Prefs
import app.util.SecureFileUtils
import com.app.hero.ui.context.HeroApplication
import org.json.JSONArray
import org.json.JSONObject
import java.util.Hashtable

class GiftSoundManager {
    private val gifts = Hashtable<String, GiftSound>()
    /**
     * Value 1 marks a download in progress for that MD5 key; the thread removes it when it ends,
     * whether or not it succeeded.
     */
    private val downloadingKeys = Hashtable<String, Int>()
    private var soundPool: SoundPool? = null

    /**
     * soundId is the downloaded sound loaded into the pool, or 0 when there is none. Gifts only in
     * the bundled table keep version 0 and no soundUrl, so they only ever play their fallback.
     */
    class GiftSound {
        var fallbackSoundId: Int = 0
        var name: String? = null
        var soundId: Int = 0
        var soundUrl: String? = null
        var version: Int = 0

    }

    init {
        val plist = SecureFileUtils.readAssetText("gift_sounds/giftSound.plist")
        val giftDict = JSONObject(plist)
        val giftDict2 = giftDict
        giftDict2.length()
        // API 21 and later use the builder with at most 2 streams; older versions use the legacy
        // constructor with 4.
        val soundPool = if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder().setMaxStreams(2).setAudioAttributes(
                AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
            ).build()
        } else {
            SoundPool(4, AudioManager.STREAM_MUSIC, 0)
        }
        this.soundPool = soundPool
        val app = HeroApplication.getInstance()
        // An exception on any entry, such as a missing asset, ends the loop: gifts already added
        // stay, and later ones are not added.
        try {
            for (i in 0 until giftDict.length()) {
                val key = giftDict.names().get(i) as String
                val dict = giftDict.getJSONObject(key)
                val gif = GiftSound()
                gif.name = dict.get("name") as String
                val sounds = dict.get("sound") as JSONArray
                val soundsl = sounds.length()
                var j = 0
                // The first bundled sound that loads becomes the fallback
                while (j < soundsl) {
                    val name = "gift_sounds/" + sounds.get(j).toString()
                    val sndId: Int? = app.getAssets().openFd(name).use { this.soundPool?.load(it, 1) }
                    if (sndId != null) {
                        gif.fallbackSoundId = sndId
                        break
                    }
                    ++j
                }
                val giftId = key
                this.gifts.put(giftId, gif)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unknown gift ids are ignored. Example: after updateGift with version 3 and a finished
     * download, Prefs holds 3 under the key. The first play then loads the file, and later plays
     * reuse soundId. Before that, the fallback plays, or nothing for a gift with no fallback.
     */
    fun playGift(giftId: String) {
        val gif = this.gifts.get(giftId)
        if (gif != null) {
            // The same key names the cached file and the Prefs entry that holds that file's
            // version.
            val key = Md5Util.stringMd5("gift_sound_" + giftId)
            val cache = DataCache
            val file = cache.getAnimPath(key)
            // A cached file of the gift's current version is loaded only once. A failed load (id 0)
            // deletes the file, so a later play downloads it again.
            if (gif.soundId == 0 && cache.isFileExists(file) && Prefs.getInt(key, 0) == gif.version) {
                val sndId: Int? = this.soundPool?.load(file, 1)
                if (sndId != null && sndId != 0) {
                    gif.soundId = sndId
                } else {
                    cache.deleteFile(file)
                }
            } else {
                val l = Prefs.getInt(key, 0)
                if (!cache.isFileExists(file) || l != gif.version) {
                    downloadSound(key, file, gif.soundUrl, gif.version)
                }
            }
            // Prefer the downloaded sound over the bundled fallback
            val gift = gif
            var soundId = gift.fallbackSoundId
            if (gif.soundId != 0) {
                soundId = gif.soundId
            }
            if (soundId != 0) {
                val volume = SoundSettings().getValues().volume
                this.soundPool?.play(soundId, volume, volume, 0, 0, 1.0f)
            }
        }
    }

    private fun downloadSound(key: String, locPath: String, url: String?, fVersion: Int) {
        if (url != null) {
            val downloading = this.downloadingKeys.get(key)
            if (downloading == null || downloading != 1) {
                this.downloadingKeys.put(key, 1)
                downloadInBg(locPath, url, key, fVersion).start()
            }
        }
    }

    private fun downloadInBg(locPath: String, rmtUrl: String, key: String, version: Int): Thread {
        return Thread(Runnable {
            try {
                val newPath = locPath + "_tmp"
                val cache = DataCache
                // The version is saved only after the decrypted data exists at the final path, and
                // that saved version is what lets playGift load the file.
                if (cache.downloadFile(rmtUrl, newPath)) {
                    val data = cache.readDecryptedBytes(newPath)
                    if (data != null) {
                        cache.writeData(locPath, data, false)
                        if (cache.isFileExists(locPath)) {
                            Prefs.saveInt(key, version)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                this.downloadingKeys.remove(key)
            }
        })
    }

    fun updateGift(gId: String, soundUrl: String?, soundVersion: Int) {
        // A version of zero or less removes the gift, including its bundled fallback, so playGift
        // then ignores it.
        if (soundVersion <= 0) {
            this.gifts.remove(gId)
            return
        }
        var gif = this.gifts.get(gId)
        if (gif == null) {
            gif = GiftSound()
            this.gifts.put(gId, gif)
        }
        gif.soundUrl = soundUrl
        // Example: a gift with version 3 loaded is updated to 4. Its sound is unloaded and soundId
        // becomes 0, while Prefs still holds 3, so a download starts. Until it finishes, the
        // fallback plays.
        if (gif.version != soundVersion && gif.soundId != 0) {
            this.soundPool?.unload(gif.soundId)
            gif.soundId = 0
        }
        gif.version = soundVersion
        val fileKey = Md5Util.stringMd5("gift_sound_" + gId)
        val cache = DataCache
        val file = cache.getAnimPath(fileKey)
        val l = Prefs.getInt(fileKey, 0)
        if (!cache.isFileExists(file) || l != gif.version) {
            downloadSound(fileKey, file, gif.soundUrl, gif.version)
        }
    }

    companion object {
        private var instance: GiftSoundManager? = null

        /** Frees the loaded sounds; the next getInstance loads them again. */
        fun release() {
            instance?.soundPool?.release()
            instance = null
        }

        fun getInstance(): GiftSoundManager {
            if (instance == null) {
                instance = GiftSoundManager()
            }
            return instance as GiftSoundManager
        }
    }
}
