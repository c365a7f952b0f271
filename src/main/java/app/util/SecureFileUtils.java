/*
 * Reads, writes, copies, checks and deletes the app's local song, score and asset files, with most
 * path building and existence checks handed to StorageUtil.PathEncoder.builder, AppUtils and
 * DataCache.instance. The U, R and V entry files share one layout: a 10-byte header whose bytes 2
 * to 5 hold the payload length, then fixed-size records. The save methods write that layout and
 * then pass the file through KCryptor, and the read methods decrypt and parse it back. Encryption
 * is recognised by handing the first 16 bytes to KCryptor.isEncrypted, so anything shorter than 16
 * bytes is treated as plain. The check methods choose which files must exist from mode and type
 * numbers, and try several path variants in a fixed order before deciding. Most methods print or
 * swallow exceptions and report failure through null, false or the callback instead of throwing.
 */
package app.util;

import android.os.Environment;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import crypto.Md5Encoder;
import app.chorus.download.LocalSongStore;
import app.score.DecibelPoint;
import app.score.ScoreEntry;
import app.score.TimeEntry;
import svga.SvgaParser2;
import svga.SvgaVideoItem;

/**
 * 文件与资源的读取、保存、拷贝与删除工具。
 */
public class SecureFileUtils {

    /**
     * 将文件拷贝为临时文件后交给 SvgaParser2 解析，回调结束后删除临时文件。
     */
    public static void copyAndProcess(final String inputPath,final SvgaParser2.LoadCallback callback) {
         try {
               // The copy path is the input path with "copy_" and the current time in milliseconds
               // appended directly, with no separator, so each call writes a fresh file in the
               // same directory. The bytes written come from DataCache.readDecryptedBytes, so the
               // parser receives decrypted content.
               final String outputPath = inputPath.concat("copy_"+System.currentTimeMillis());
               // If the copy does not exist after writing, nothing is parsed and the callback
               // receives onError.
               DataCache.instance.writeData(outputPath,DataCache.instance.readDecryptedBytes(inputPath),false);
               if (DataCache.instance.exists(outputPath)){
                   FileInputStream inputStream = new FileInputStream(outputPath);
                   SvgaParser2 svgaParser= new SvgaParser2(HeroApplication.getInstance());
                   // The cache key handed to the parser is the MD5 of the temporary path, and
                   // since that path carries a timestamp, the key differs on every call.
                   String urlKey = Md5Util.stringMd5(outputPath);
                   // The wrapper forwards each result to the caller's callback when one was given
                   // and then deletes the temporary copy, so the copy is removed after a
                   // successful parse and after a parse error alike.
                   svgaParser.parse(inputStream, urlKey, new SvgaParser2.LoadCallback() {
                       @Override
                       public void onComplete(SvgaVideoItem videoItem) {
                           if(callback != null){
                               callback.onComplete(videoItem);
                           }
                           // Deletion comes after the caller's callback, so the file is still in
                           // place while the caller handles the result.
                           DataCache.instance.deleteFile(outputPath);
                       }

                       @Override
                       public void onError() {
                           if(callback != null){
                               callback.onError();
                           }
                           DataCache.instance.deleteFile(outputPath);
                       }
                   },  true, null,null);
               } else if (callback != null) {
                   callback.onError();
               }
            } catch (Exception e) {
               // Errors here are printed and reported to the callback.
               e.printStackTrace();
               if (callback != null) {
                   callback.onError();
               }
           }
    }

    /** 读取 assets 下的文本：若为加密内容先解密再转 UTF-8 返回（未加密则直接转换）。 */
    public static String readAssetText(String assetName) {
        InputStream inputStream = null;
        String content=null;
        try {
            inputStream = HeroApplication.getInstance().getAssets().open(assetName);//文件名
            // The value from available() is taken as the full asset length and read with a single
            // call. content keeps its initial null when the asset can't be opened or read, so
            // callers must handle a null result.
            int lenght = inputStream.available();
            byte[] buffer = new byte[lenght];
            inputStream.read(buffer);
            // 内容可能是明文或已加密内容，加密时先解密
            byte[] plain = KCryptor.isEncrypted(buffer) ? KCryptor.decrypt(buffer) : buffer;
            content=new String(plain,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if (inputStream!=null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;

    }

    // 读取 assets 资源为 byte[]（不解密，直接读取）。
    public static byte[] readAssetBytes(String name) {
        InputStream inputStream = null;
        byte[] buffer = null;
        try {
            inputStream = HeroApplication.getInstance().getAssets().open(name);//文件名
            // Same single-read approach as readAssetText, but the bytes are returned exactly as
            // stored, even if encrypted; the result is null when the asset can't be opened.
            int lenght = inputStream.available();
            buffer = new byte[lenght];
            inputStream.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if (inputStream!=null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    /** 读取 "U" 实体数据文件（解密后解析）。*/
    public static DecibelPoint[] readUEntries(String uFileName){
        byte[] lenght = new byte[4];
        byte[] header = new byte[10];
        byte[] raw;
        InputStream in = null;
        try {
            in = new FileInputStream(uFileName);
            // The whole file is loaded into memory first, sized by available(), because both the
            // encryption check and KCryptor.decrypt work on the complete byte array.
            int totalSize = in.available();
            raw = new byte[totalSize];
            in.read(raw,0,totalSize);
            InputStream io;
            // Only the first 16 bytes go to isEncrypted. Files under 16 bytes skip the check and
            // are parsed as plain, which matches encryptFileInPlace leaving such short files
            // unencrypted.
            if(totalSize >= 16 && KCryptor.isEncrypted(new byte[]{raw[0], raw[1], raw[2], raw[3], raw[4], raw[5], raw[6], raw[7], raw[8],raw[9],raw[10],raw[11],raw[12],raw[13],raw[14],raw[15]})) {
                byte[] bytes = KCryptor.decrypt(raw);
                in.close();
                io = new ByteArrayInputStream(bytes);
            } else {
                in.close();
                io = new ByteArrayInputStream(raw);
            }

            // Header bytes 0, 1 and 6 to 9 are skipped. Bytes 2 to 5 are decoded as the payload
            // length with the same false flag that getHeadBytes uses when writing it.
            io.read(header,0,10);
            System.arraycopy(header,2,lenght,0,4);
            int len=ByteUtils.bytesToInt(lenght,false);
            // Each record is a 4-byte time followed by a 4-byte decibel field, so a header length
            // of 800 yields 100 points. Leftover bytes are dropped by the integer division, so 805
            // still gives 100.
            int size = len / 8; //每个点占 8 字节，记录了时间和声音
            // A zero or negative payload length gives null instead of an empty array; saveUEntries
            // writes a length of 0 for an empty list.
            if (size <= 0) {
                return null;
            }
            DecibelPoint[] search_entries = new DecibelPoint[size];
            for(int j=0; j<size; j++){
                // lenght is reused as the 4-byte scratch buffer for every field of every record.
                io.read(lenght, 0, 4);

                int time = ByteUtils.bytesToInt(lenght, false);
                io.read(lenght, 0, 4);

                // The decibel value comes from ByteUtils.bytesToShort applied to the 4 bytes of
                // the second field.
                short decibel = ByteUtils.bytesToShort(lenght);
                search_entries[j] = new DecibelPoint(time,decibel);

            }
            io.close();
            return search_entries;
        } catch (Exception e) {
            // Any read, decrypt or parse failure returns null. Only the file stream needs closing
            // here, since the other stream is backed by a byte array.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /** 读取 "R" 实体数据文件（解密后解析，compact 表示每条 5 字节的紧凑格式）。*/
    public static ScoreEntry[] readREntries(String rFileName,boolean compact){
        byte[] lenght = new byte[4];
        byte[] high = new byte[10];
        byte[] singleBuff = new byte[1];
        byte[] raw;
        InputStream in = null;
        try {
            in = new FileInputStream(rFileName);
            int totalSize = in.available();
            raw = new byte[totalSize];
            in.read(raw,0,totalSize);
            InputStream io;
            // Same 16-byte encryption check and in-memory parsing as readUEntries.
            if(totalSize >= 16 && KCryptor.isEncrypted(new byte[]{raw[0], raw[1], raw[2], raw[3], raw[4], raw[5], raw[6], raw[7], raw[8],raw[9],raw[10],raw[11],raw[12],raw[13],raw[14],raw[15]})) {
                byte[] bytes = KCryptor.decrypt(raw);
                in.close();
                io = new ByteArrayInputStream(bytes);
            } else {
                in.close();
                io = new ByteArrayInputStream(raw);
            }
            io.read(high,0,10);
            System.arraycopy(high,2,lenght,0,4);
            int len=ByteUtils.bytesToInt(lenght,false);
            int size;
            // Record size depends on compact: a 4-byte id plus a 1-byte value, or a 4-byte id plus
            // a 4-byte value, matching saveREntries. A length of 50 gives 10 compact records or 6
            // regular ones.
            if (compact) {
                size = len / 5; //每个点占 5 字节
            } else {
                size = len / 8; //每个点占 8 字节
            }
            if (size <= 0) {
                io.close();
                return null;
            }

            ScoreEntry[] search_entries = new ScoreEntry[size];

            for(int j=0;j<size;j++){
                //id
                io.read(lenght, 0, 4);
                int id = ByteUtils.bytesToInt(lenght, false);
                //value
                int value;

                if (compact) {
                    io.read(singleBuff, 0, 1);
                    // The single byte is widened as a signed value, so stored bytes 128 to 255
                    // come back as -128 to -1. Compact records therefore round-trip only values
                    // from -128 to 127.
                    value = singleBuff[0];
                } else {
                    io.read(lenght, 0, 4);
                    value = ByteUtils.bytesToInt(lenght, false);
                }

                search_entries[j] = new ScoreEntry(id,value);
            }
            io.close();
            return search_entries;
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /** 读取 "V" 实体数据文件（解密后解析）。*/
    public static TimeEntry[] readVEntries(String vFileName){
        byte[] lenght = new byte[4];
        byte[] header = new byte[10];
        byte[] raw;
        InputStream in = null;
        try {
            in = new FileInputStream(vFileName);
            int totalSize = in.available();
            raw = new byte[totalSize];
            in.read(raw,0,totalSize);
            InputStream io;
            if(totalSize >= 16 && KCryptor.isEncrypted(new byte[]{raw[0], raw[1], raw[2], raw[3], raw[4], raw[5], raw[6], raw[7], raw[8],raw[9],raw[10],raw[11],raw[12],raw[13],raw[14],raw[15]})) {
                byte[] bytes = KCryptor.decrypt(raw);
                in.close();
                io = new ByteArrayInputStream(bytes);
            } else {
                in.close();
                io = new ByteArrayInputStream(raw);
            }

            // Parses exactly like readUEntries: header bytes 2 to 5 give the length, and each
            // record takes 8 bytes.
            io.read(header,0,10);
            System.arraycopy(header,2,lenght,0,4);
            int len=ByteUtils.bytesToInt(lenght,false);
            int size = len / 8; //每个点占 8 字节
            if (size <= 0) {
                return null;
            }
            TimeEntry[] search_entries = new TimeEntry[size];
            for(int j=0; j<size; j++){
                io.read(lenght, 0, 4);
                int time = ByteUtils.bytesToInt(lenght, false);
                io.read(lenght, 0, 4);
                // The second field is decoded with bytesToShort, as in readUEntries, and becomes
                // the TimeEntry's second value, which saveVEntries writes from getTone().
                short decibel = ByteUtils.bytesToShort(lenght);
                search_entries[j] = new TimeEntry(time,decibel);

            }
            io.close();
            return search_entries;
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /** 将源路径解密读取后，写到目标路径（写明文）。*/
    public static void copyBytesToFile(String src,String purse) {
        try {
            // Reads through DataCache's decrypting reader and writes the result to purse. When no
            // data comes back nothing is written, and any exception is printed and swallowed.
            byte[] data = DataCache.instance.readDecryptedBytes(src);
            if (data != null) {
                DataCache.instance.writeData(purse, data, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the stream in 4096-byte chunks until read returns -1 and returns everything
     * collected. The stream is left open, so closing it stays with the caller, and read errors
     * propagate as IOException.
     */
    public static byte[] readStreamFully(InputStream inputStream) throws IOException{
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];

        int len = 0;
        while(-1 != (len=inputStream.read(buff))){
            bout.write(buff,0,len);
        }

        return bout.toByteArray();
    }

    /** 判断歌曲本地是否已具备可播放所需文件。 */
    public static boolean isAudioReady(String totalScorePath, String voicePath, int mode, int recordScoreMode, boolean isRead, String lyricPath, int number) {
        boolean isReady = false;
        // The audio file is looked for first under voicePath with "_mp3" appended, and only when
        // that is missing under voicePath itself; each candidate passes through
        // AppUtils.getExistingAudioPath.
        String mp3Path = StorageUtil.PathEncoder.builder.getAudioPath(voicePath + "_mp3");
        mp3Path = AppUtils.getExistingAudioPath(mp3Path);
        if (!DataCache.instance.exists(mp3Path)) {
            mp3Path = StorageUtil.PathEncoder.builder.getAudioPath(voicePath);
            mp3Path = AppUtils.getExistingAudioPath(mp3Path);
        }
        // Every branch except recordScoreMode 0 with isRead needs only the resolved audio file.
        // That one case instead needs the base file for lyricPath and the "_temptone" audio file
        // for voicePath. Because this test comes first, number 3 with mode 2 checks only the audio
        // file even when recordScoreMode is 0 and isRead is set.
        if (number == 3 && mode == 2) {
            isReady = DataCache.instance.exists(mp3Path);
        } else if (recordScoreMode == 4) {
            isReady = DataCache.instance.exists(mp3Path);
        } else if (recordScoreMode == 0 && isRead) {
            String temptoneFilePath = StorageUtil.PathEncoder.builder.getBasePath(lyricPath);
            String recordFilePath = StorageUtil.PathEncoder.builder.getAudioPath(voicePath + "_temptone");
            isReady = DataCache.instance.exists(temptoneFilePath) && DataCache.instance.exists(recordFilePath);
        } else {
            isReady = DataCache.instance.exists(mp3Path);
        }
        return isReady;
    }

    /** 检查总分 mp3 是否已缓存。 */
    public static boolean hasCachedMp3(String totalScorePath) {
        // The total-score path is resolved to its existing mp3 variant by getMp3PathIfExists
        // before the existence check.
        String mp3Path = StorageUtil.PathEncoder.builder.getTotalScorePath(totalScorePath);
        mp3Path = AppUtils.getMp3PathIfExists(mp3Path);
        return DataCache.instance.exists(mp3Path);
    }

    /** 校验 mp3 及 tone 数据文件是否齐备（依次尝试 _mp3、原路径、_mix）。*/
    private static boolean checkFilesReady(String totalScorePath, String voicePath, int mode, int number){
        // Candidates are tried in order: the cache base with "_mp3", the bare cache base, then
        // "_mix", each through getExistingAudioPath. The last candidate is kept even if it is also
        // missing, so the checks below then report false.
        String cachePath = StorageUtil.PathEncoder.builder.getCacheBase(voicePath);
        String mp3Path = AppUtils.getExistingAudioPath(cachePath + "_mp3");
        if (!DataCache.instance.exists(mp3Path)) {
            mp3Path = AppUtils.getExistingAudioPath(cachePath);
        }
        if (!DataCache.instance.exists(mp3Path)){
            mp3Path = AppUtils.getExistingAudioPath(cachePath + "_mix");
        }
        boolean fileExist = true;
        // number 3 or mode 4 needs only the audio file; every other case also needs the tone data
        // file built from totalScorePath. checkFilesExist passes its filePath argument in as mode.
        if (number == 3) {
            fileExist = DataCache.instance.exists(mp3Path);
        }else {
            if (mode == 4) {
                fileExist = DataCache.instance.exists(mp3Path);
            }else {
                String filePath = StorageUtil.PathEncoder.builder.getToneDataPath(totalScorePath);
                fileExist = DataCache.instance.exists(mp3Path);
                fileExist = fileExist && DataCache.instance.exists(filePath);
            }
        }
        return fileExist;
    }

    /** mode 不为 4 时检查 tone 数据文件是否存在，mode 为 4 时直接返回 true。*/
    public static boolean hasWordScoreFile(String toneData, int mode) {
        boolean isReady = true;
        // mode 4 needs no tone data, so it reports ready without touching storage.
        if (mode != 4) {
            String toneDataFilePath = StorageUtil.PathEncoder.builder.getToneDataPath(toneData);
            isReady = DataCache.instance.exists(toneDataFilePath);
        }
        return isReady;
    }

    /** score mp3 是否已存在。*/
    public static boolean hasTotalScoreFile(String scoreMp3) {
        // Builds the mp3 base path for scoreMp3, lets getMp3PathIfExists pick the existing
        // variant, and checks that path.
        String mp3Path = StorageUtil.PathEncoder.builder.getMp3Base(scoreMp3);
        mp3Path = AppUtils.getMp3PathIfExists(mp3Path);
        return DataCache.instance.exists(mp3Path);
    }

    /** 检查存储可用性及对应模式所需对象是否存在，不满足时提示并返回 false。 */
    public static final boolean canUseSong(Object filePath, Object creationTimeArray, int mode) {
        // Storage availability is checked first, with a warning toast on failure. Modes 3, 6 and 7
        // must then also pass DataCache.checkStorageAvailable, and this method shows no toast of
        // its own when that check fails.
        if (!isStorageAvailable()) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
            return false;
        }else if ((mode == 3 || mode == 6 || mode == 7)) {
            if (!DataCache.instance.checkStorageAvailable()) {
                return false;
            }
        }
        // Modes 3 and 6 need filePath, and modes 7 and 8 need creationTimeArray. Mode 8 with a
        // null array passes the storage checks, skips the DataCache check, then fails here with
        // the song_no_exit toast. Any other mode returns true once storage is available.
        if ((mode == 3 || mode == 6) && filePath == null) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
            return false;
        } else if ((mode == 7 || mode == 8) && creationTimeArray == null) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
            return false;
        }
        return true;
    }

    /**
     * 文件是否可读：accompanimentPath 已下载时返回对应本地文件是否存在，否则返回 true。
     */
    public static boolean isFileReadable(String totalScorePath, String accompanimentPath, int number, int doodleMode, String recordScorePath) {
        // An accompaniment that LocalSongStore does not report as downloaded counts as readable
        // without any file check.
        if(!LocalSongStore.getInstance().isDownloaded(accompanimentPath))return true;
        String mp3Path = StorageUtil.PathEncoder.builder.getRingBasePath(totalScorePath);
        // doodleMode 3 is tested before number 3, so it wins when both hold. Its path comes from
        // recordScorePath, while the others come from totalScorePath, with the ring base path as
        // the default.
        if (doodleMode == 3) {
            mp3Path = StorageUtil.PathEncoder.builder.getTotalScorePath(recordScorePath);
        } else if (number == 3) {
            mp3Path = StorageUtil.PathEncoder.builder.getWordScorePath(totalScorePath);
        }
        return DataCache.instance.exists(mp3Path);
    }

    /** 检查本地 mp3 及 _temp* 文件是否齐全。 */
    private static boolean checkLocalFilesExist(int filePath, String totalScorePath, String ktempP, boolean isRead) {
        boolean isReady = false;
        // Only the "_mp3" candidate goes through getExistingAudioPath; the bare cache base and the
        // "_mix" fallback are used as plain strings.
        String cachePath = StorageUtil.PathEncoder.builder.getCacheBase(ktempP);
        String mp3Path = AppUtils.getExistingAudioPath(cachePath + "_mp3");
        if (!DataCache.instance.exists(mp3Path)) {
            mp3Path = cachePath;
        }
        if (!DataCache.instance.exists(mp3Path)){
            mp3Path = cachePath + "_mix";
        }

        try {
            File mp3File = new File(mp3Path);
            // filePath is a mode number here. 4 needs only the audio file. 0 with isRead needs the
            // audio file, the tone data for totalScorePath, and the "_temptone", "_temptotalscore"
            // and "_tempwordscore" files next to the cache base. Anything else needs only the
            // audio file.
            if (filePath == 4) {
                if (mp3File.exists()) {
                    isReady = true;
                }else {
                    isReady = false;
                }
            }else if (filePath == 0 && isRead) {
                String tempStream = cachePath + "_temptone";
                String tempTotalScorePath = cachePath + "_temptotalscore";
                String tempWordScorePath = cachePath + "_tempwordscore";
                File KPFile = new File(StorageUtil.PathEncoder.builder.getToneDataPath(totalScorePath));
                File streamFile = new File(tempStream);
                File score1File = new File(tempTotalScorePath);
                File score2File = new File(tempWordScorePath);
                if (KPFile.exists() && mp3File.exists() && streamFile.exists() && score1File.exists() && score2File.exists()) {
                    isReady = true;
                }else {
                    isReady = false;
                }
            } else {
                if (mp3File.exists()) {
                    isReady = true;
                }else {
                    isReady = false;
                }
            }

        } catch (Exception e) {
            isReady = false;
        }
        return isReady;
    }

    /** 某路径下指定录制类型的保存文件是否存在。*/
    public static boolean hasSavedFile(String path, int type) {
        boolean exist;
        String mp3Path;
        // Type 3 checks the word-score path as built. Other types check the ring base path after
        // getMp3PathIfExists resolves its variant.
        if (type == 3) {
            mp3Path = StorageUtil.PathEncoder.builder.getWordScorePath(path);
            exist = DataCache.instance.exists(mp3Path);
        } else {
            mp3Path = StorageUtil.PathEncoder.builder.getRingBasePath(path);
            mp3Path = AppUtils.getMp3PathIfExists( mp3Path);
            exist = DataCache.instance.exists(mp3Path);
        }
        return exist;
    }

    /** 文件完整性校验入口：number 为 0 时走 {@link #checkLocalFilesExist}，否则走 {@link #checkFilesReady}。 */
    public static boolean checkFilesExist(int number, String totalScorePath, String ktempP, int filePath, boolean isRead) {
        boolean fileExist = true;
        // number 0 uses the local-file rules with filePath as the mode. Any other number goes to
        // checkFilesReady, which receives filePath as its mode argument and number unchanged.
        if (number == 0) {
            fileExist = checkLocalFilesExist(filePath, totalScorePath, ktempP, isRead);
        }else {
            fileExist = checkFilesReady(totalScorePath, ktempP, filePath, number);
        }
        return fileExist;
    }

    /** 普通文件拷贝（不加解密）。*/
    public static void copyFile(String strSource, String strTarget) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File sourceFile = new File(strSource);
            // A missing source returns silently and leaves any existing target untouched.
            if (!sourceFile.exists()) {
                return;
            }
            inputStream = new FileInputStream(strSource);
            outputStream = null;
            byte[] buffer = new byte[1024];
            int n;
            // The target is removed through DataCache before being reopened for writing. Bytes are
            // then copied in 1024-byte chunks with no decryption or encryption, errors are
            // printed, and both streams are closed in finally.
            DataCache.instance.deleteFile(strTarget);
            outputStream = new FileOutputStream(strTarget);
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /** 保存 U 实体数据，写出后加密。*/
    public static void saveUEntries(String uFileName, ArrayList<DecibelPoint> uEntriesList) {
        // A null list writes nothing, but an empty list still writes a 10-byte header with length
        // 0.
        if (uEntriesList == null) return;
        FileOutputStream out = null;
        try {
            File f = new File(uFileName);
            // Missing parent directories and the file itself are created first so the
            // FileOutputStream can open it.
            if (!f.exists()) {
                DataCache.instance.createFileDir(uFileName);
                f.createNewFile();
            }
            out = new FileOutputStream(f);
            int size=uEntriesList.size();
            // Each point takes two 4-byte fields, so the header length is size times 8: 100 points
            // give a header value of 800 and an 810-byte file before encryption.
            int totalLen=size*8;
            byte[] head = getHeadBytes(totalLen);
            out.write(head);
            for (int i=0; i<size; i++) {
                out.write(ByteUtils.intToBytes(uEntriesList.get(i).getTime(), false));
                out.write(ByteUtils.intToBytes(uEntriesList.get(i).getDecibel(), false));
            }
            // The data must be flushed before encryptFileInPlace, because that method reopens the
            // same file and reads its whole content back; this stream is closed only afterwards,
            // in finally. An empty list leaves 10 bytes, under the 16-byte minimum, so that file
            // stays plain, while a single point gives 18 bytes and is encrypted.
            out.flush();
            encryptFileInPlace(f);
        } catch (Exception e1) {
            // Failures are printed and not passed to the caller, including the exception
            // encryptFileInPlace throws when encryption fails.
            e1.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** 保存 R（评分）实体数据，写出后加密。compact 时每条占 5 字节。*/
    public static void saveREntries(String rFileName, ArrayList<ScoreEntry> rEntriesList, boolean compact) {
        if (rEntriesList == null) return;
        FileOutputStream out = null;
        try {
            File f = new File(rFileName);
            if (!f.exists()) {
                DataCache.instance.createFileDir(rFileName);
                f.createNewFile();
            }
            out = new FileOutputStream(f);
            int size=rEntriesList.size();
            // The header length must match the record size the reader will use: 5 bytes per entry
            // in compact form and 8 otherwise. The same compact flag must therefore be passed to
            // readREntries.
            if (compact) {
                int totalLen=size*5;
                byte[] head = getHeadBytes(totalLen);
                out.write(head);
            } else {
                int totalLen=size*8;
                byte[] head = getHeadBytes(totalLen);
                out.write(head);
            }

            for (int i=0; i<size; i++) {
                // The first 4-byte field is the entry's time, which readREntries reads back as the
                // id.
                out.write(ByteUtils.intToBytes(rEntriesList.get(i).getTime(), false));

                if (compact) {
                    // OutputStream.write(int) stores only the low 8 bits of the value, which forms
                    // the 1-byte compact field.
                    out.write(rEntriesList.get(i).getValue());
                } else {
                    out.write(ByteUtils.intToBytes(rEntriesList.get(i).getValue(), false));
                }
            }
            out.flush();
            encryptFileInPlace(f);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 保存 V（时间戳）实体数据，写出后加密。*/
    public static void saveVEntries(String vFileName, ArrayList<TimeEntry> vEntriesList) {
        if (vEntriesList == null) return;
        FileOutputStream out = null;
        try {
            File f = new File(vFileName);
            if (!f.exists()) {
                DataCache.instance.createFileDir(vFileName);
                f.createNewFile();
            }
            out = new FileOutputStream(f);
            int size=vEntriesList.size();
            // Same layout as saveUEntries: 8 bytes per entry, the time then the tone as two 4-byte
            // fields, flushed and then encrypted in place.
            int totalLen=size*8;
            byte[] head = getHeadBytes(totalLen);
            out.write(head);
            for (int i=0; i<size; i++) {
                out.write(ByteUtils.intToBytes(vEntriesList.get(i).getTime(), false));
                out.write(ByteUtils.intToBytes(vEntriesList.get(i).getTone(), false));
            }
            out.flush();
            encryptFileInPlace(f);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the 10-byte header shared by all three entry formats: bytes 0 and 1 set to -1, the
     * length from ByteUtils.intToBytes with the false flag copied in from byte 2, and bytes 6 to 9
     * set to zero. The readers take the length from exactly bytes 2 to 5, so the layout holds as
     * long as intToBytes yields 4 bytes.
     */
    private static byte[] getHeadBytes(int totalLen) {
        byte[] head=new byte[10];
        head[0]=-1;
        head[1]=-1;
        byte[] lenBytes = ByteUtils.intToBytes(totalLen, false);
        System.arraycopy(lenBytes, 0, head, 2, lenBytes.length);
        head[6]=0;
        head[7]=0;
        head[8]=0;
        head[9]=0;
        return head;
    }

    public static void deleteSongFiles(String totalScorePath) {
        // A blank path deletes nothing, and songs that LocalSongStore reports as local are kept.
        // Otherwise the total-score file, the aux file, the base file and its ".templrc" sibling
        // are removed.
        if (totalScorePath.trim().length()<=0) {
            return;
        }
        if(!LocalSongStore.getInstance().isLocal(totalScorePath)){
            DataCache.instance.deleteFile(StorageUtil.PathEncoder.builder.getTotalScorePath(totalScorePath));
            DataCache.instance.deleteFile(StorageUtil.PathEncoder.builder.getAuxPath(totalScorePath));
            String cachePath = StorageUtil.PathEncoder.builder.getBasePath(totalScorePath);
            DataCache.instance.deleteFile(cachePath+".templrc");
            DataCache.instance.deleteFile(cachePath);
        }
    }

    public static void deleteTrackFiles(String path) {
        if (path == null || path.trim().length() <= 0) return;
        // The resolved mp3 base file is always removed. The ring file, tone data and record file
        // are removed only when LocalSongStore does not report the path as temporary.
        String mp3Path = StorageUtil.PathEncoder.builder.getMp3Base(path);
        mp3Path = AppUtils.getMp3PathIfExists(mp3Path);
        DataCache.instance.deleteFile(mp3Path);
        if(!LocalSongStore.getInstance().isTemporary(path)){
            mp3Path = StorageUtil.PathEncoder.builder.getRingBasePath(path);
            mp3Path = AppUtils.getMp3PathIfExists( mp3Path);
            DataCache.instance.deleteFile(mp3Path);
            DataCache.instance.deleteFile(StorageUtil.PathEncoder.builder.getToneDataPath(path));
            DataCache.instance.deleteFile(StorageUtil.PathEncoder.builder.getRecordPath(path));
        }
    }

    public static void cleanTempFiles() {
        // Two directories are scanned: the cache base built from an empty name and the audio path
        // built from null. Each listed name is appended directly to the directory string, so these
        // strings need a trailing separator for the results to be full paths.
        String recordCache = StorageUtil.PathEncoder.builder.getCacheBase("");
        String recordLrcCache = StorageUtil.PathEncoder.builder.getAudioPath(null);
        File recordCacheFile = new File(recordCache);
        File recordLrcCacheFile = new File(recordLrcCache);
        // A missing or unlistable directory contributes nothing. When both contribute nothing,
        // mEntries stays null and no file is deleted.
        String[] recordCacheList = recordCacheFile.exists() ? recordCacheFile.list() : null;
        String[] recordLrcCacheList = recordLrcCacheFile.exists() ? recordLrcCacheFile.list() : null;
        ArrayList<String> mEntries = null;
        if (recordCacheList != null && recordCacheList.length > 0) {
            mEntries = new ArrayList<>();
            for (int i = 0; i < recordCacheList.length; i++) {
                mEntries.add(recordCache + recordCacheList[i]);
            }
        }
        if (recordLrcCacheList != null && recordLrcCacheList.length > 0) {
            if (mEntries == null) {
                mEntries = new ArrayList<>();
            }
            for (int i = 0; i < recordLrcCacheList.length; i++) {
                mEntries.add(recordLrcCache + recordLrcCacheList[i]);
            }
        }
        if (mEntries != null && mEntries.size() > 0) {
            // Any candidate whose path contains an entry from LocalSongStore's keep list is
            // dropped. For example, a keep entry "abc" protects both "abc_mp3" and "abc_temptone"
            // in either directory.
            ArrayList<String> timeForm = LocalSongStore.getInstance().getKeepList();
            if ( timeForm!= null && timeForm.size() > 0) {
                for (int i = 0; i < timeForm.size(); i++) {
                    // Walking j downward means a removal doesn't shift entries that are still to
                    // be visited, so no candidate is skipped.
                    for (int j = mEntries.size()-1; j >= 0; j--) {
                        if (mEntries.get(j) != null && timeForm.get(i) != null
                                && mEntries.get(j).contains(timeForm.get(i))) {
                            mEntries.remove(j);
                        }
                    }
                }
            }
            if (mEntries.size() > 0) {
                for (int i = 0; i < mEntries.size(); i++) {
                    String listPath = mEntries.get(i);
                    // Paths containing "copy_wav" or "magic_wav" are also spared, even when they
                    // are not on the keep list.
                    if (listPath != null && !listPath.contains("copy_wav") && !listPath.contains("magic_wav")) {
                        DataCache.instance.deleteFile(listPath);
                    }
                }
            }
        }
    }

    /**
     * Reads the whole file and overwrites it with KCryptor.encrypt of the full content, leaving
     * files under 16 bytes or already recognised as encrypted unchanged. Any failure is printed
     * and rethrown as a plain Exception whose message is the encrpy_fail string resource, without
     * the original cause attached.
     */
    private static void encryptFileInPlace(File f) throws Exception{
        if (!f.exists()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            int totalSize = in.available();
            byte[] raw = new byte[totalSize];
            in.read(raw, 0, totalSize);
            in.close();

            if (totalSize < 16) {
                return;
            }
            // Checking the first 16 bytes keeps an already encrypted file from being encrypted a
            // second time.
            if(KCryptor.isEncrypted(new byte[]{raw[0], raw[1], raw[2], raw[3], raw[4], raw[5], raw[6], raw[7], raw[8], raw[9], raw[10], raw[11], raw[12], raw[13], raw[14], raw[15]})) {
                return;
            }

            OutputStream out = new FileOutputStream(f);
            byte[] encryptBytes = KCryptor.encrypt(raw);
            out.write(encryptBytes, 0, encryptBytes.length);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.encrpy_fail));
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 读取文件原始字节（不解密），路径为空或读取失败时返回 null。 */
    public static byte[] readFileBytes(String filePath){
        // A null or blank path returns null at once. Otherwise the file is read in one call sized
        // by available() and returned as stored, without decryption, and any IOException gives
        // null.
        if (filePath == null || filePath.trim().length() <= 0) return null;
        byte[] raw;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            int totalSize = in.available();
            raw = new byte[totalSize];
            in.read(raw, 0, totalSize);
            in.close();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return raw;
    }

    /** md5(value + "encrypt")，空值返回空串。 */
    public static String encryptString(String value){
        // Whitespace-only input counts as empty. Otherwise the result is the MD5 of the value with
        // "encrypt" appended, hashed as UTF-8 by Md5Encoder.
        if (value != null && value.trim().length()>0) {
            return Md5Encoder.md5(value + "encrypt","UTF-8");
        }else {
            return "";
        }
    }

    public static boolean isStorageAvailable() {
        boolean result = false;
        try {
            // External storage shared over USB (MEDIA_SHARED) counts as unavailable and a mounted
            // card as available. Any other state falls back to whether getFilesDir returns a
            // directory. An exception prints a message and leaves the result false.
            String state = Environment.getExternalStorageState();
            if (state != null && Environment.MEDIA_SHARED.equals(state)) {
                result = false;
            } else if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
                result = true;
            } else {
                result = hasInternalStorage();
            }
        } catch (Exception e) {
            System.out.println("异常");
        }
        return result;
    }

     public static boolean isFileAtLeast(long size,String path){
        // A missing file passes the check. Otherwise the length is compared, so with size 1024 a
        // 512-byte file gives false and a 2048-byte file gives true.
        if (!DataCache.instance.exists(path)) return true;
        File file = new File(path);
        return file.length() >= size;
    }

    /** 读取文件并解密，失败时返回 null。 */
    public static byte[] readBytesSafely(String path) {
        try {
            // The same decrypting read as DataCache.readDecryptedBytes, except that any exception
            // is printed and turned into null.
            return DataCache.instance.readDecryptedBytes(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void renameFile(String oldPath, String newPath) {
       File file = new File(oldPath);
       // A missing source does nothing; otherwise File.renameTo is attempted and its boolean
       // result is not passed on.
       if(!file.exists()){
           return ;
       }
       file.renameTo(new File(newPath));
    }

    private static boolean hasInternalStorage() {
        // Internal storage counts as present whenever the application context returns a non-null
        // files directory.
        return HeroApplication.getInstance().getFilesDir() != null;
    }
}
