/*
 * Filters chat text through three lists of regex patterns (block, mask and flag) plus one extra
 * replacement pattern. The lists are loaded from a parsed, possibly encrypted cache on disk, or
 * from a bundled asset when that cache is missing. updateFilterWords finds a versioned raw rule
 * file on disk, or downloads it, on a background thread. parseExcel then splits that file into
 * lists, saves the parsed cache and swaps the lists in under the write lock. filterSend and
 * filterReceive read the lists under the read lock and keep small per-direction result caches, and
 * recordLog reports a filtered send at most once while its result stays cached.
 */
package app.filter

import android.content.res.AssetManager
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.DataCache
import app.util.Logger
import app.util.Md5Util
import app.util.Prefs
import com.app.hero.ui.context.HeroApplication
import com.welrafen.kcrypt.KCryptor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.util.Hashtable
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern

class FilterWords {

    companion object {
        /**
         * Created lazily by get(), which fills the lists from the parsed cache or the bundled
         * asset before first returning the instance.
         */
        private var instance: FilterWords? = null

        @JvmStatic
        fun get(): FilterWords {
            if (instance == null) {
                instance = FilterWords()
                instance!!.readParsedCache()
            }
            return instance!!
        }

        @JvmStatic
        fun getInstance(): FilterWords = get()

        /**
         * The raw file lives at FilterWords/Excel/<md5 of FilterWords_version>.data, the same path
         * downloadFile writes for this version. If it exists, it is only re-parsed when the prefs
         * key is non-empty; parseExcel sets that key on entry and clears it at its end, so a
         * non-empty value means an earlier parse never reached its last step. Every exception is
         * swallowed.
         */
        private fun loadOrDownload(version: String, filterWords: FilterWords, downloadUrl: String) {
            try {
                val fileName = "FilterWords_$version"
                val dirPath = "FilterWords/Excel"
                val fullPath = dirPath + "/" + Md5Util.stringMd5(fileName) + ".data"
                val dataCache: DataCache = DataCache.getInstance()
                if (dataCache.isRootFileExists(fullPath)) {
                    // Parses the name stored by parseExcel, not the versioned name built above.
                    val fileName: String? = Prefs.getString("FILTERWORDSPARSEREXCELNAME", "")
                    if (fileName != null && fileName.length > 0) {
                        filterWords.parseExcel(fileName)
                    }
                }
                else {
                    Logger.kLog("filterWords start download " + version + " - " + downloadUrl)
                    filterWords.downloadFile(downloadUrl, fileName)
                }
            }
            catch (e: Exception) {}
        }

        /**
         * Builds the body userId|text|modifyType|lv, adding |rcvUserId when that is non-empty; for
         * example "42|hi|2|5|7". It then posts the body as UTF-8 to the log endpoint, blocking
         * until the reply, so callers run it on a worker thread.
         */
        private fun writeLog(userId: String, string: String, modifyType: Int, lv: Int, rcvUserId: String?) {
            val stringBuilder = StringBuilder()
            stringBuilder.append(userId + "|" + string + "|" + modifyType + "|" + lv)
            if (rcvUserId != null && rcvUserId.length > 0) {
                stringBuilder.append("|$rcvUserId")
            }
            val bodyStr = stringBuilder.toString()
            val bodyBytes = bodyStr.toByteArray(Charsets.UTF_8)
            val result = HttpClientUtil().sendPostForString(
                UrlConfig.getUrl(ApiEndpoint.Filter_Words_LogURL), bodyBytes
            )

            Logger.kLog("filterWords log $result")
        }
    }

    /**
     * Readers are filterSend and filterReceive; readParsedCache and parseExcel take the write lock
     * to replace all four rule fields together.
     */
    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()

    /**
     * Each entry is a chunk of a '|'-separated rule group, used as one regex; any match anywhere
     * blocks a send.
     */
    private lateinit var blockWords: ArrayList<String>
    /**
     * Matches of these patterns are replaced with "***".
     */
    private lateinit var maskWords: ArrayList<String>
    /**
     * Consulted only by filterSend, and only when masking left the text unchanged.
     */
    private lateinit var flagWords: ArrayList<String>
    /**
     * Built from the header of the raw rule file; an empty value turns this step off.
     */
    private lateinit var extraPattern: String

    /**
     * Makes a second downloadFile call return at once while one is running.
     */
    private var downloading: Boolean = false

    /**
     * Keys are the text plus "_send" or "_send_log"; each value is [filtered text, tag].
     */
    private var sendCache: Hashtable<String, Array<String>> = Hashtable<String, Array<String>>()
    private var receiveCache: Hashtable<String, String> = Hashtable<String, String>()

    constructor() {
        blockWords = ArrayList<String>()
        maskWords = ArrayList<String>()
        flagWords = ArrayList<String>()
        extraPattern = ""

        downloading = false
    }

    /**
     * Ignores a call where either argument is empty; the rest runs on a new thread because it may
     * touch files and the network.
     */
    fun updateFilterWords(downloadUrl: String, version: String) {
        if (downloadUrl == "" || version == "") { return }

        val filterWords = this
        Thread {
            loadOrDownload(version, filterWords, downloadUrl)
        }.start()
    }

    /**
     * The first call for a cached text moves its result from the "_send" key to the "_send_log"
     * key, so later calls return without logging. If the text is not cached at all, every call
     * logs it.
     */
    @JvmOverloads
    fun recordLog(string: String, modifyType: Int, userId: String, lv: Int, rcvUserId: String? = null) {
        if (sendCache[string + "_send_log"] != null) { return }
        if (sendCache[string + "_send"] != null) {
            val datas = sendCache[string + "_send"]
            sendCache.remove(string + "_send")
            sendCache[string + "_send_log"] = datas!!
        }
        Thread{
            writeLog(userId, string, modifyType, lv, rcvUserId)
        }.start()
    }

    /**
     * Returns [text, tag]. The tag is "1" with empty text when a block pattern matches, "2" when
     * masking changed the text, "3" when the text is unchanged but a flag pattern matches, and "0"
     * otherwise. For example, with mask pattern bad, "a bad day" gives ["a *** day", "2"].
     */
    fun filterSend(string: String) : Array<String>? {

        lock.readLock().lock()
        try {
        // Empty input, or no rules at all, returns [input, "0"] at once and is not cached.
        var datas: Array<String>? = if ((string.count() <= 0 || blockWords.size + maskWords.size + flagWords.size + extraPattern.length <= 0)) arrayOf(string, "0") else null
        if (datas == null) {
            datas = sendCache["${string}_send"]
        }
        if (datas == null) {
            datas = sendCache["${string}_send_log"]
        }
        if (datas == null) {

            //first, check block list
            for (blockStr in blockWords) {
                // Patterns are compiled again on every call; find() matches anywhere in the text,
                // not only the whole text.
                val blockHit = Pattern.compile(blockStr).matcher(string).find()
                if (blockHit) {
                    datas = arrayOf("", "1")
                    break
                }
            }

            if (datas == null) {
                //check mask list
                var maskFilterStr = string
                for (maskStr in maskWords) {
                    val m = Pattern.compile(maskStr)
                    maskFilterStr = m.matcher(maskFilterStr).replaceAll("***")
                }

                //2: masked by mask list, 3: not masked but hit by flag list
                var tag = 0
                // Any change made by a mask pattern selects tag 2, so flag patterns are tried only
                // on untouched text.
                if (maskFilterStr == string) {
                    //check flag list
                    for (flagStr in flagWords) {
                        val flagHit = Pattern.compile(flagStr).matcher(maskFilterStr).find()

                        if (flagHit) {
                            tag = 3
                            break
                        }
                    }
                }
                else {
                    tag = 2
                }

                //force replace by the extra pattern
                if (extraPattern.length > 0) {
                    val e = Pattern.compile(extraPattern)
                    maskFilterStr = e.matcher(maskFilterStr).replaceAll("***")
                }

                datas = arrayOf(maskFilterStr, "$tag")
            }

            // Hashtable keys have no insertion order, so the entry removed is whichever the key
            // set yields first, not the oldest.
            if (sendCache.size >= 3) {
                val firstKey = sendCache.keys.first()
                sendCache.remove(firstKey)
            }
            sendCache["${string}_send"] = datas!!
        }

        return datas
        } finally {
            lock.readLock().unlock()
        }
    }

    /**
     * Unlike filterSend, block patterns mask matches here instead of dropping the text, and flag
     * patterns are ignored. For example, with block pattern bad, "a bad day" returns "a *** day".
     */
    fun filterReceive(string: String) : String? {

        lock.readLock().lock()
        try {
        // The rule count here leaves out flagWords, which this method never uses.
        var datas: String? = if ((string.count() <= 0 || blockWords.size + maskWords.size + extraPattern.length <= 0)) string else null
        if (datas == null) {
            datas = receiveCache["${string}_receive"]
        }
        if (datas == null) {
            Logger.kLog("filterWords no cache")
            //replace by block and mask list
            var maskFilterStr = string
            for (maskStr in blockWords) {
                val m = Pattern.compile(maskStr)
                maskFilterStr = m.matcher(maskFilterStr).replaceAll("***")
            }

            for (maskStr in maskWords) {
                val m = Pattern.compile(maskStr)
                maskFilterStr = m.matcher(maskFilterStr).replaceAll("***")
            }

            //force replace by the extra pattern
            if (extraPattern.count() > 0) {
                val e = Pattern.compile(extraPattern)
                maskFilterStr = e.matcher(maskFilterStr).replaceAll("***")
            }

            datas = maskFilterStr

            if (receiveCache.size >= 3) {
                val firstKey = receiveCache.keys.first()
                receiveCache.remove(firstKey)
            }
            receiveCache["${string}_receive"] = datas
        }

        return datas
        } finally {
            lock.readLock().unlock()
        }
    }

    /**
     * Reads FilterWords/Parsed/<md5 of FilterWordsParsed>.data as written by parseExcel, or the
     * bundled asset if that file is absent or empty. It decrypts the bytes when needed and
     * deserializes them. The current lists are kept when any step throws or the result is not a
     * usable list.
     */
    private fun readParsedCache() {
        var buffUtf8: ByteArray? = null
        var parsedObj: ArrayList<*>? = null

        var ois: ObjectInputStream? = null
        try {
            val fileName = "FilterWordsParsed"
            val dirPath = "FilterWords/Parsed"
            val fullPath = dirPath + "/" + Md5Util.stringMd5(fileName) + ".data"
            val dataCache: DataCache = DataCache.getInstance()
            if (dataCache.isRootFileExists(fullPath)) {
                buffUtf8 = dataCache.readRootBytes(fullPath)
                Logger.kLog("filterWords init DataCache")
            }

            //if local data not exist or empty, use system default
            if (buffUtf8 == null || buffUtf8.size == 0) {
                val context: HeroApplication = HeroApplication.getInstance()
                val assets: AssetManager = context.getAssets()
                val path = "filterWords/filterWords.data"
                val inputStream: InputStream = assets.open(path)
                // Treats available() as the whole asset size and fills the buffer with a single
                // read.
                buffUtf8 = ByteArray(inputStream.available())
                inputStream.read(buffUtf8)
                inputStream.close()

                Logger.kLog("filterWords init systerm data")
            }
            else {
                Logger.kLog("filterWords init download data")
            }

            // Either source may be plain or encrypted, so the check runs on whichever buffer was
            // loaded.
            val needDecrypt = KCryptor.isEncrypted(buffUtf8!!)
            val decryptBytes = if(needDecrypt) KCryptor.decrypt(buffUtf8!!) else buffUtf8

            val byteInputStream = ByteArrayInputStream(decryptBytes)
            ois = ObjectInputStream(byteInputStream)

            val readObj = ois.readObject()
            if (readObj is ArrayList<*>) {
                parsedObj = readObj
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        finally {
            if (ois != null) {
                ois.close()
            }
        }

        // Only a list of at least four parts is accepted: three pattern lists, then a list whose
        // first string becomes extraPattern.
        if (parsedObj != null && parsedObj.size >= 4) {
            lock.writeLock().lock()
            blockWords.clear()
            maskWords.clear()
            flagWords.clear()

            blockWords.addAll(parsedObj.get(0) as Collection<String>)
            maskWords.addAll(parsedObj.get(1) as Collection<String>)
            flagWords.addAll(parsedObj.get(2) as Collection<String>)
            extraPattern = (parsedObj.get(3) as List<String>).first()
            lock.writeLock().unlock()
        }
        Logger.kLog("filterWords init parserd " + blockWords.size + " + " + maskWords.size + " + " + flagWords.size + " + " + extraPattern)
    }

    /**
     * The raw text starts with a header of characters, then three rule groups; unescaped '+'
     * characters separate the header and the groups. Each group is cut into '|'-separated chunks,
     * and the result is encrypted, saved as the parsed cache and loaded into the fields.
     */
    private fun parseExcel(fileName: String) {
        Prefs.putString("FILTERWORDSPARSEREXCELNAME", fileName)

        val listObject: ArrayList<Any?> = ArrayList<Any?>()
        try {
            var buffUtf8: ByteArray?
            val dirPath = "FilterWords/Excel"
            val fullPath = dirPath + "/" + Md5Util.stringMd5(fileName) + ".data"
            val dataCache: DataCache? = DataCache.getInstance()
            buffUtf8 = if (dataCache!!.isRootFileExists(fullPath)) dataCache.readRootBytes(fullPath) else null
            if (buffUtf8 == null || buffUtf8.size <= 0) {
                return
            }
            // handle excel
            val totalStr = String(buffUtf8, Charsets.UTF_8)
            if (totalStr.length <= 0) {
                return
            }
            // Matches a '+' preceded by a non-backslash character and an even number of
            // backslashes, so "\+" is skipped but "\\+" counts; each match range ends on the '+'.
            val keyMatchs = Regex("[^\\\\](\\\\{2})*\\+").findAll(totalStr)

            //first is special mask key
            val firstRange = keyMatchs.first().range
            // The header is everything before the first separating '+'.
            val specialStr = totalStr.substring(0, firstRange.last)
            // The header characters become a one-or-more character class. If the header holds 映,
            // that character is left out of the class and allowed as optional runs on either side.
            val specialPattern = if (specialStr.contains("映")) "映*[${specialStr.replace("映", "")}]+映*" else "[${specialStr}]+"
            var nextStartIndex = firstRange.last + 1

            var groupArr: ArrayList<String> = arrayListOf()
            for (item in keyMatchs) {

                val range = item.range
                // Skips the header's own separator by comparing start offsets.
                if (firstRange.first == range.first) {
                    continue
                }
                var lastIndex = range.last - 1
                // A group spans from just after the previous separator up to, but not including,
                // this '+'.
                var group = totalStr.substring(nextStartIndex, lastIndex + 1)
                nextStartIndex = range.last + 1

                groupArr.add(group)

                //the rest after the second key is the third group
                if (groupArr.size == 2) {
                    group = totalStr.substring(nextStartIndex)
                    groupArr.add(group)
                }
            }


            // With fewer than three groups, nothing is saved and the lists are unchanged.
            if (groupArr.size < 3) {
                return
            }

            //first 3 is compute word rule
            for (index in 0..2) {
                val rule = groupArr[index]

                var singIndex = 0
                var lastIndex = 0
                var rule1 = ""

                // Splits on unescaped '|' the same way. Each chunk ends just before every 169th
                // separator, so 400 words with 399 separators become chunks of 169, 169 and 62
                // words.
                val singMatchs = Regex("[^\\\\](\\\\{2})*\\|").findAll(rule)
                val worlds = ArrayList<String>()
                for (singItem in singMatchs) {
                    singIndex++

                    if (singIndex >= 169) {
                        //匹配到每 169 条后做一次分割
                        rule1 = rule.substring(lastIndex, singItem.range.last)
                        worlds.add(rule1)
                        lastIndex = singItem.range.last + 1
                        singIndex = 0
                    }
                }

                // 剩余数量不足 169 则自动为一组
                if (singIndex > 0 || lastIndex < rule.length) {
                    rule1 = rule.substring(lastIndex)
                    worlds.add(rule1)
                }
                listObject.add(worlds)
            }


            // Wrapped in a list as the fourth part, matching the shape readParsedCache expects.
            listObject.add(arrayListOf(specialPattern))

            //save parsed data
            var bos: ByteArrayOutputStream? = null
            var oos: ObjectOutputStream? = null
            try {
                bos = ByteArrayOutputStream()
                oos = ObjectOutputStream(bos)
                oos.writeObject(listObject)
                oos.flush()
                val data = KCryptor.encrypt(bos.toByteArray())
                // Old files in the parsed folder are deleted before the new encrypted data is
                // written.
                deleteRecursively(dataCache.getRootFilePath("FilterWords/Parsed"))
                val parsedPath = "FilterWords/Parsed/" + Md5Util.stringMd5("FilterWordsParsed") + ".data"
                dataCache.writeRootBytes(parsedPath, data)
                Logger.kLog("filterWords parserd save ok")
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
            finally {
                if (bos != null) {
                    bos.close()
                }
                if (oos != null) {
                    oos.close()
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        // The lists are replaced even when saving the parsed cache failed, as long as all four
        // parts were built.
        if (listObject.size >= 4) {
            lock.writeLock().lock()
            blockWords.clear()
            maskWords.clear()
            flagWords.clear()

            blockWords.addAll(listObject.get(0) as Collection<String>)
            maskWords.addAll(listObject.get(1) as Collection<String>)
            flagWords.addAll(listObject.get(2) as Collection<String>)
            extraPattern = (listObject.get(3) as List<String>).first()
            lock.writeLock().unlock()
        }

        // Reached after a normal parse or a caught exception, but not after the early returns
        // above.
        Prefs.putString("FILTERWORDSPARSEREXCELNAME", "")
    }

    /**
     * Streams the URL into a temporary root file, then copies a non-empty result into the Excel
     * folder under the md5 of fileName, deletes the temporary file and parses it. On a failure or
     * an empty download, nothing is parsed.
     */
    private fun downloadFile(downloadUrl: String, fileName: String) {
        if (downloading) {
            return
        }
        downloading = true

        val path = DataCache.getInstance()!!.getRootFilePath("tmpFilterWords.data")
        var succ = false
        var outputStream: OutputStream? = null
        var inputStream: InputStream? = null
        try {
            val excelFile = File(path)
            if (excelFile.exists()) {
                excelFile.delete()
            }

            val excelFileDir = excelFile.getParentFile()
            if (excelFileDir != null && !excelFileDir.exists()) {
                excelFileDir.mkdirs()
            }
            // A null connection throws at the next line, and the catch below leaves succ false.
            val conn: HttpURLConnection? = HttpClientUtil.openConnection2(HttpClientUtil.normalizeUrl(downloadUrl), false)
            inputStream = conn!!.getInputStream()
            outputStream = FileOutputStream(excelFile)
            val buffer = ByteArray(1024)
            var e = 0
            while (inputStream.read(buffer).also { e = it } != -1) {
                outputStream.write(buffer, 0, e)
            }
            outputStream.flush()
            outputStream.close()
            inputStream.close()
            succ = true
        }
        catch (e: Exception) {
            e.printStackTrace()
            if (outputStream != null) {
                outputStream.close()
            }
            if (inputStream != null) {
                inputStream.close()
            }
        }

        if (succ) {
            val tmpFile = File(path)
            if (tmpFile.exists()) {
                val fis = FileInputStream(tmpFile)
                // Uses available() as the file length when copying the downloaded bytes.
                val length = fis.available()
                val buffer2 = ByteArray(length)
                fis.read(buffer2, 0, length)
                fis.close()
                if (length != 0) {
                    //save excel data
                    val dataCache: DataCache? = DataCache.getInstance()
                    // Clearing the folder first leaves only this version's raw file, which is what
                    // loadOrDownload looks for.
                    deleteRecursively(dataCache!!.getRootFilePath("FilterWords/Excel"))
                    val dirPath = "FilterWords/Excel"
                    dataCache.writeRootBytes(dirPath + "/" + Md5Util.stringMd5(fileName) + ".data", buffer2)
                    tmpFile.delete()

                    parseExcel(fileName)
                }
            }

        }
        downloading = false
    }

    /**
     * Returns the result of the last delete tried and stops at the first one that fails. A missing
     * path or an empty folder returns false.
     */
    fun deleteRecursively(path: String): Boolean {
        var succ = false
        try {
            val file = File(path)
            if (file.exists()) {
                if (file.isFile) {
                    succ = file.delete()
                }
                else {
                    val files: Array<out File>? = file.listFiles()
                    if (files != null && files.size > 0) {
                        // only the plain files directly inside the folder are deleted
                        for (i in files.indices) {
                            val item = files[i]
                            if (item.isFile) {
                                succ = item.delete()
                                if (!succ) {
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return succ
    }

}
