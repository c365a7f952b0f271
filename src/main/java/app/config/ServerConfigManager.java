/*
 * Fetches a binary configuration blob from the server, picks fields out of it in a fixed order,
 * and spreads the values over preferences, cache files and several singletons. fetchConfig tries
 * base URLs from BaseUrlPool until one answers with a success status byte, then hands the raw
 * bytes to parseResponse. parseResponse strips the header, decrypts when needed and walks the
 * payload with a running offset. It ends by calling updateCarConfig for the car animation file and
 * applyConfigJson for the trailing JSON block. After each fetch the singleton is dropped, so the
 * next getInstance builds a fresh object.
 */
package app.config;

import app.api.ResourceConfig;
import app.api.RoomApi;
import app.chorus.download.SystemMessageManager;
import app.chorus.download.UserSession;
import app.download2.PrefsStore;
import app.fashion.FigureManager;
import app.filter.FilterWords;
import app.message.MessageItem;
import app.network.ApiUrlCache;
import app.network.BaseUrlPool;
import app.network.HttpClientUtil;
import app.network.HttpHeaderCache;
import app.network.HttpLowIntervalMonitor;
import app.network.UrlConfig;
import app.notify.MessageManager;
import app.obtafen.CrashHelper;
import app.util.AppUtils;
import app.util.ByteUtil;
import app.util.ConfigTool;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.NetworkChecker;
import app.util.Prefs;
import app.util.StorageUtil;
import app.util.ValueHolder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.MsgContentActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.service.SignReminderService;
import com.audio.speech.SpeechManager;
import com.welrafen.kcrypt.KCryptor;

import elsavio.KtvSongApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置总表信息    总表信息
 */
public class ServerConfigManager {
    /**
     * Width in bytes of every int length prefix and int field in the payload; parseResponse
     * advances its offset by this after each int read.
     */
    private final int intSize = 4;
    /**
     * Width in bytes of the one-byte length prefixes that precede the first seven URL strings in
     * the payload.
     */
    private final int byteSize = 1;
    /**
     * Created lazily by getInstance and set back to null by resetInstance at the end of each
     * fetchConfig run.
     */
    private static ServerConfigManager instance = null;
    /**
     * Created on first use by either updateCarConfig or fetchConfig, so it is shared by both
     * within one instance's lifetime.
     */
    private HttpClientUtil httpClient = null;

    /**
     * fetchConfig calls this as its last step, so the running flag and the HTTP client of the
     * finished instance are not reused.
     */
    public static void resetInstance() {
        if (null != instance) {
            instance = null;
        }
    }

    /**
     * Returns null instead of throwing on any out-of-range request, so parseResponse can keep
     * walking a short payload without an exception. A length of zero with an offset at or before
     * the end yields an empty string.
     */
    private String readString(byte[] allBytes, int offset, int length) {
        if (allBytes == null) {
            return null;
        }
        // Example: a 10-byte array with offset 8 and length 3 passes this check but fails the next
        // one, because 3 is more than the 2 bytes left, so the result is null.
        if ((offset < 0) || (length < 0) || (offset > allBytes.length)) {
            return null;
        }
        if (length > allBytes.length - offset) {
            return null;
        }
        byte[] dataBytes = new byte[length];
        System.arraycopy(allBytes, offset, dataBytes, 0, length);
        String result = null;
        try {
            // UTF-8 is named explicitly, so the result does not depend on the platform's default
            // charset.
            result = new String(dataBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads one byte at offset and converts it through ByteUtil.bytesToInt. It returns 0 when the
     * array is null or empty or the offset is out of range, and parseResponse then treats that 0
     * as an empty-string length.
     */
    private int readByte(byte[] allBytes, int offset) {
        int result = 0;
        if ((allBytes == null) || (allBytes.length <= 0)) {
            return result;
        }
        // The last valid offset is length minus one. For a 10-byte array, offset 10 gives 0 here
        // rather than an exception.
        if ((offset < 0) || (offset > allBytes.length - byteSize)) {
            return result;
        }
        byte[] dataBytes = new byte[byteSize];
        System.arraycopy(allBytes, offset, dataBytes, 0, byteSize);
        result = ByteUtil.bytesToInt(dataBytes, false);
        return result;
    }

    /**
     * Reads a four-byte value at offset through ByteUtil.bytesToInt and returns 0 on a null array
     * or an out-of-range offset. Because of this, a truncated payload makes every later length and
     * flag read as 0 instead of failing.
     */
    private int readInt(byte[] allBytes, int offset) {
        int result = 0;
        if (allBytes == null) {
            return 0;
        }
        // For a 10-byte array the last offset that still fits four bytes is 6. Offset 7 returns 0.
        if ((offset < 0) || (offset > allBytes.length - intSize)) {
            return 0;
        }
        byte[] dataBytes = new byte[intSize];
        System.arraycopy(allBytes, offset, dataBytes, 0, intSize);
        result = ByteUtil.bytesToInt(dataBytes, false);
        return result;
    }

    /**
     * Creates an instance on the first call and again after each resetInstance, so callers that
     * keep a reference across a fetch may hold an instance that getInstance no longer returns.
     */
    public static ServerConfigManager getInstance() {
        if (null == instance) {
            instance = new ServerConfigManager();
        }
        return instance;
    }


    /**
     * Downloads the car animation config from url only when the payload's flag asks for it or the
     * local copy at getLocalConfigPath is not a valid cache. The fetched text is written to disk
     * and then parsed by RoomApi.
     */
    private void updateCarConfig(boolean isNeedUpdate, String url) {
        if (null == httpClient) {
            httpClient = new HttpClientUtil();
        }
        Logger.kLog("是否需要更新座驾配置:" + isNeedUpdate);
        String localPath = StorageUtil.instance.getLocalConfigPath();
        // If either condition is true the file is downloaded again. If neither is, the existing
        // cached file is left as it is and nothing is parsed here.
        if ((isNeedUpdate)||(!DataCache.instance.hasValidCache(localPath))) {
            try {
                byte[] data = httpClient.sendGetForBytes(url);
                // The first three bytes of the download are dropped before UTF-8 decoding. A
                // response of three bytes or fewer is ignored, and the old cache stays.
                if ((null != data)&&(data.length>3)) {
                    byte[] realData = new byte[data.length - 3];
                    System.arraycopy(data, 3, realData, 0, realData.length);

                    String conent = new String(realData, "UTF-8");
                    // The text is cached before parsing, so the file on disk is updated even if
                    // parseCarAnimations throws. Any exception is only printed.
                    DataCache.instance.writeText(localPath, conent);
                    new RoomApi().parseCarAnimations(conent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 8 字节头之后为 16 字节标记，其后是（可能加密的）数据，各字段按顺序带长度前缀
    private void parseResponse(byte[] response) {
        // Layout of response: an 8-byte header that fetchConfig has already checked, a 16-byte
        // marker, and then the field sequence. Any exception along the way stops parsing, and
        // fields not yet reached keep their old stored values.
        if (((null == response) || (response.length <= 0))) {
            return;
        }
        try {
            // A non-empty response shorter than 8 bytes gives a negative array size here. The
            // exception lands in the catch below, so nothing is applied.
            byte[] netData = new byte[response.length - 8];
            System.arraycopy(response, 8, netData, 0, netData.length);
            // Needs at least the 16 marker bytes. Without them parsing stops before anything is
            // stored.
            if (netData.length < 16) {
                return;
            }
            byte[] passCode = new byte[16];
            System.arraycopy(netData, 0, passCode, 0, passCode.length);
            byte[] allBytes = null;
            // When the marker says encrypted, all of netData, marker included, goes to
            // KCryptor.decrypt. Otherwise the payload is simply what follows the 16 marker bytes.
            boolean needDecodeData = KCryptor.isEncrypted(passCode);
            if (needDecodeData) {
                allBytes = KCryptor.decrypt(netData);
            } else {
                allBytes = new byte[netData.length - 16];
                System.arraycopy(netData, 16, allBytes, 0, allBytes.length);
            }
            // Every field is found only by its position, so each read must advance keyIndex by
            // exactly the bytes it covers. Inserting or removing one step shifts every field after
            // it.
            int keyIndex = 0;
            // 背景音乐链接
            int bgUrlLen = this.readByte(allBytes, keyIndex);
            // Example: payload bytes 3,'a','b','c' give bgUrlLen 3, the string "abc" from offset
            // 1, and keyIndex 4 for the lead URL.
            UrlConfig.getInstance().bgMusicUrl = this.readString(allBytes, keyIndex + byteSize, bgUrlLen);
            keyIndex += (byteSize + bgUrlLen);

            //前奏
            int leadUrlLen = this.readByte(allBytes, keyIndex);
            UrlConfig.getInstance().leadMusicUrl = this.readString(allBytes, (keyIndex + byteSize), leadUrlLen);
            keyIndex += (byteSize + leadUrlLen);

            //皇冠头像
            int smiceUrlLen = this.readByte(allBytes, keyIndex);
            UrlConfig.getInstance().iconUrl = this.readString(allBytes, (keyIndex + byteSize), smiceUrlLen);
            keyIndex += (byteSize + smiceUrlLen);

            // Cf
            int cfMusicUrlLen = this.readByte(allBytes, keyIndex);
            UrlConfig.getInstance().cfUrl = this.readString(allBytes, (keyIndex + byteSize), cfMusicUrlLen);
            keyIndex += (byteSize + cfMusicUrlLen);

            //kr
            int krMusicUrlLen = this.readByte(allBytes, keyIndex);
            UrlConfig.getInstance().krUrl = this.readString(allBytes, (keyIndex + byteSize), krMusicUrlLen);
            keyIndex += (byteSize + krMusicUrlLen);

            //lrc
            int lrcMusicUrllen = this.readByte(allBytes, keyIndex);
            UrlConfig.getInstance().lrcUrl = this.readString(allBytes, (keyIndex + byteSize), lrcMusicUrllen);
            keyIndex += (byteSize + lrcMusicUrllen);


            //精华链接
            int musicUrlLen = this.readByte(allBytes, keyIndex);
            UrlConfig.getInstance().essenceUrl = this.readString(allBytes, (keyIndex + byteSize), musicUrlLen);
            keyIndex += (byteSize + musicUrlLen);

            // From here on lengths are four-byte ints. This block is read and stepped over by four
            // plus its length.
            int songWLen = this.readInt(allBytes, keyIndex);
            this.readString(allBytes, (keyIndex + intSize), songWLen);
            keyIndex += (intSize + songWLen);
            // 更新okDate
            String okDateJsonStr = UrlConfig.getInstance().bgMusicUrl + "&" + UrlConfig.getInstance().leadMusicUrl + "&" + //
                    UrlConfig.getInstance().iconUrl + "&" + UrlConfig.getInstance().cfUrl + "&" + UrlConfig.getInstance().krUrl + "&" + //
                    UrlConfig.getInstance().lrcUrl + "&" + UrlConfig.getInstance().essenceUrl;
            // The seven URLs are joined with "&" in this fixed order. Any URL left null by
            // readString appears as the text "null" through string concatenation.
            DataCache.instance.saveOkDate(okDateJsonStr);

            // 配置信息
            int jsonConfLen = this.readInt(allBytes, keyIndex);
            String conf = this.readString(allBytes, (keyIndex + intSize), jsonConfLen);
            keyIndex += (intSize + jsonConfLen);
            // The config text is written to getServerConfigPath before ResourceConfig.loadConfig
            // is called. A null conf, from a bad length, skips both.
            if (null != conf) {
                DataCache.instance.writeText(StorageUtil.instance.getServerConfigPath(), conf);
                ResourceConfig.getInstance().loadConfig();
            }


            int yy = this.readInt(allBytes, keyIndex);
            this.readString(allBytes, (keyIndex + intSize), yy);
            keyIndex += (intSize + yy);
            // This value is used only as the size of a block to skip, so keyIndex moves by four
            // plus the value.
            int mySpecalTime= this.readInt(allBytes, keyIndex);
            keyIndex += (intSize + mySpecalTime);
            int readJson = this.readInt(allBytes, keyIndex);
            String maxSpeedSkill = this.readString(allBytes, (keyIndex + intSize), readJson);
            keyIndex += (intSize + readJson);
            // Written to a file under the custom path only when the string could be read.
            if(null!=maxSpeedSkill){
                String file= DataCache.instance.getRootFilePath(StorageUtil.instance.getCustomPath());
                DataCache.instance.writeString(file,maxSpeedSkill);
            }
            // 普通分享内容
            int nomalLen = this.readInt(allBytes, keyIndex);
            String nomalShareContent = this.readString(allBytes, (keyIndex + intSize), nomalLen);
            keyIndex += (intSize + nomalLen);
            // The four share texts below follow the same rule: a key is overwritten only when its
            // string was read, so an out-of-range length keeps the previous text.
            if (null != nomalShareContent) {
                Prefs.putString("KURO_OK_NORMAL_SHARE_CONTENT", nomalShareContent);
            }

            // 原唱链接
            int originalLen = this.readInt(allBytes, keyIndex);
            String originalShareContent = this.readString(allBytes, (keyIndex + intSize), originalLen);
            keyIndex += (intSize + originalLen);
            if (null != originalShareContent) {
                Prefs.putString("KURO_OK_ORIGINAL_CHORUS_SHARE_CONTENT", originalShareContent);
            }

            // 介入录唱
            int partInLen = this.readInt(allBytes, keyIndex);
            String partInContent = this.readString(allBytes, (keyIndex + intSize), partInLen);
            keyIndex += (intSize + partInLen);
            if (null != partInContent) {
                Prefs.putString("KURO_OK_PARTIN_CHORUS_SHARE_CONTENT", partInContent);
            }

            // 听众转发
            int randomLen = this.readInt(allBytes, keyIndex);
            String randomContent = this.readString(allBytes, (keyIndex + intSize), randomLen);
            keyIndex += (intSize + randomLen);
            if (null != randomContent) {
                Prefs.putString("KURO_OK_RANDON_LISTENER_SHARE_CONTENT", randomContent);
            }

            // Only the value 1 turns the ad on. Since readInt returns 0 past the end, a truncated
            // payload stores false here.
            int isShowPlayerPageAd = this.readInt(allBytes, keyIndex);
            if (isShowPlayerPageAd == 1) {
                Prefs.putBoolean("KURO_OK_IS_SHOW_PLAYER_PAGE_AD", true);
            } else {
                Prefs.putBoolean("KURO_OK_IS_SHOW_PLAYER_PAGE_AD", false);
            }
            keyIndex += intSize;

            // The protocol block is skipped by its length and not read.
            int protocolLen = this.readInt(allBytes, keyIndex);
            keyIndex += (intSize + protocolLen);

            // 当前协议版本号
            int protocolVersion = this.readInt(allBytes, keyIndex);
            // Stored unconditionally, so a truncated payload records version 0.
            Prefs.putInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", protocolVersion);
            keyIndex += intSize;

            int protocolTextLen = this.readInt(allBytes, keyIndex);
            this.readString(allBytes, (keyIndex + intSize), protocolTextLen);
            keyIndex += (intSize + protocolTextLen);

            int extendSongContentLen = this.readInt(allBytes, keyIndex);
            String extendSongContent = this.readString(allBytes, (keyIndex + intSize), extendSongContentLen);
            keyIndex += (intSize + extendSongContentLen);
            if (null != extendSongContent) {
                Prefs.putString("KURO_OK_EXTEND_SONG_SHARE_CONTENT", extendSongContent);
            }

            // These two blocks are skipped by length alone.
            int protocolVersionNotifyLen = this.readInt(allBytes, keyIndex);
            keyIndex += (intSize + protocolVersionNotifyLen);

            // The new version's notice, the XML that UpdateManager reads.
            int versionPromptLen = this.readInt(allBytes, keyIndex);
            String versionPrompt = this.readString(allBytes, (keyIndex + intSize), versionPromptLen);
            keyIndex += (intSize + versionPromptLen);
            // A blank or whitespace-only notice does not replace the stored update info file.
            if (null != versionPrompt && versionPrompt.trim().length() > 0) {
                DataCache.instance.writeText(StorageUtil.instance.getUpdateInfoPath(), versionPrompt);
            }

            // Skipped by its length alone.
            int exterminateLen = this.readInt(allBytes, keyIndex);
            keyIndex += (intSize + exterminateLen);

            // K歌日志上传地址
            int priviNixUploadUrlLen = this.readInt(allBytes, keyIndex);
            String priviNixUploadUrl = this.readString(allBytes, (keyIndex + intSize), priviNixUploadUrlLen);
            keyIndex += (intSize + priviNixUploadUrlLen);
            if (null != priviNixUploadUrl) {
                // Stored under the key exactly as written, leading space included. The same holds
                // for the next two keys.
                Prefs.putString(" KURO_OK_PRIVINIX_LOG_URL", priviNixUploadUrl);
            }

            // 在线播放器日志上传地址
            int playerUploadUrlLen = this.readInt(allBytes, keyIndex);
            String onlinePlayerUploadUrl = this.readString(allBytes, (keyIndex + intSize), playerUploadUrlLen);
            keyIndex += (intSize + playerUploadUrlLen);
            if (null != onlinePlayerUploadUrl) {
                Prefs.putString(" KURO_OK_ONLINE_PLAER_LOG_URL", onlinePlayerUploadUrl);
            }

            // A fixed four-byte value with no length prefix, stored as the song version.
            int songVer = this.readInt(allBytes, keyIndex);
            keyIndex += intSize;
            Prefs.putInt(" KURO_OK_SONG_VERSION", songVer);

            // Skipped by its length alone.
            int secureLen = this.readInt(allBytes, keyIndex);
            keyIndex += (intSize + secureLen);

            // This item collects the create time, flag and count that follow, and is handed to
            // MessageManager once the count has been read.
            MessageItem item = new MessageItem();
            int createTimeLen = this.readInt(allBytes, keyIndex);
            String createTime = this.readString(allBytes, (keyIndex + intSize), createTimeLen);
            // createTime may be null when its length is out of range. The null then goes both to
            // Prefs and to the item.
            Prefs.putString("systemTime", createTime);
            item.setSystemTime(createTime);
            // The offset moves past the prefix and the string, and then past four more bytes that
            // are not read.
            keyIndex += intSize;
            keyIndex += createTimeLen;
            // 跳过 4 字节
            keyIndex += intSize;


            // flag
            int isShowGiftUrl = this.readInt(allBytes, keyIndex);
            // The int at this position becomes the item's flag.
            item.setFlag(isShowGiftUrl);
            keyIndex += intSize;

            int countLen = this.readInt(allBytes, keyIndex);
            item.setCount(countLen);
            // The item is saved here, after count and before any of the blocks that follow.
            MessageManager.getInstance().saveItem(item);
            keyIndex += intSize;

            int avcivityTimeDotShow = this.readInt(allBytes, keyIndex);
            // A fixed four-byte value stored as is.
            Prefs.putInt("KURO_OK_VOTE_LIST_UPDATE_SP_TIME", avcivityTimeDotShow);
            keyIndex += intSize;

            // The blocks from here to the overseas flag keep their place in the layout. Each moves
            // keyIndex by four plus its length, or by four for the bare ints.
            int userCenterLen = this.readInt(allBytes, keyIndex);
            String userCenterUrl = this.readString(allBytes, (keyIndex + intSize), userCenterLen);
            keyIndex += (intSize + userCenterLen);
            item.setSystemTime(createTime);

            int EMAIlServerceListLen = this.readInt(allBytes, keyIndex);
            String EMAIlServerceListUrl = this.readString(allBytes, (keyIndex + intSize), EMAIlServerceListLen);
            keyIndex += (intSize + EMAIlServerceListLen);
            item.setSystemTime(createTime);

            int roomPrivateMsgLen = this.readInt(allBytes, keyIndex);
            String roomPrivateMsg = this.readString(allBytes, (keyIndex + intSize), roomPrivateMsgLen);
            keyIndex += (intSize + roomPrivateMsgLen);
            item.setSystemTime(createTime);

            int botMessageLen = this.readInt(allBytes, keyIndex);
            String botMessage = this.readString(allBytes, (keyIndex + intSize), botMessageLen);
            keyIndex += (intSize + botMessageLen);
            item.setSystemTime(createTime);

            // A bare four-byte int that is stepped over without its value being kept.
            this.readInt(allBytes, keyIndex);
            keyIndex += intSize;

            int emailMessageLen = this.readInt(allBytes, keyIndex);
            String emailMessage = this.readString(allBytes, (keyIndex + intSize), emailMessageLen);
            keyIndex += (intSize + emailMessageLen);
            item.setSystemTime(createTime);

            int emailServerLen = this.readInt(allBytes, keyIndex);
            String emailServer = this.readString(allBytes, (keyIndex + intSize), emailServerLen);
            keyIndex += (intSize + emailServerLen);
            item.setSystemTime(createTime);

            int titleLeveUpImageLen = this.readInt(allBytes, keyIndex);
            String titleLevelUpImage = this.readString(allBytes, (keyIndex + intSize), titleLeveUpImageLen);
            keyIndex += (intSize + titleLeveUpImageLen);
            item.setSystemTime(createTime);

            int titleLeveUpUrlLen = this.readInt(allBytes, keyIndex);
            String titleLevelUpUrl = this.readString(allBytes, (keyIndex + intSize), titleLeveUpUrlLen);
            keyIndex += (intSize + titleLeveUpUrlLen);
            item.setSystemTime(createTime);

            int speexWspathLen = this.readInt(allBytes, keyIndex);
            String speexWspath = this.readString(allBytes, (keyIndex + intSize), speexWspathLen);
            keyIndex += (intSize + speexWspathLen);
            item.setSystemTime(createTime);

            int extraTextLen1 = this.readInt(allBytes, keyIndex);
            this.readString(allBytes, (keyIndex + intSize), extraTextLen1);
            keyIndex += (intSize + extraTextLen1);
            item.setSystemTime(createTime);

            int extraTextLen2 = this.readInt(allBytes, keyIndex);
            this.readString(allBytes, (keyIndex + intSize), extraTextLen2);
            keyIndex += (intSize + extraTextLen2);
            item.setSystemTime(createTime);

            int extraTextLen3 = this.readInt(allBytes, keyIndex);
            this.readString(allBytes, (keyIndex + intSize), extraTextLen3);
            keyIndex += (intSize + extraTextLen3);
            item.setSystemTime(createTime);

            // A bare four-byte int, so only intSize is added.
            int Announcement = this.readInt(allBytes, keyIndex);
            keyIndex += (intSize );

            int privatemsgImgstorelenLen = this.readInt(allBytes, keyIndex);
            String privatemsgImgstorelen = this.readString(allBytes, (keyIndex + intSize), privatemsgImgstorelenLen);
            keyIndex += (intSize + privatemsgImgstorelenLen);
            item.setSystemTime(createTime);

            int privatemsgImgstorelenInAndroidLen = this.readInt(allBytes, keyIndex);
            String privatemsgImgstorelenInAndroid = this.readString(allBytes, (keyIndex + intSize), privatemsgImgstorelenInAndroidLen);
            keyIndex += (intSize + privatemsgImgstorelenInAndroidLen);
            item.setSystemTime(createTime);

            // Another bare four-byte int, stepped over.
            this.readInt(allBytes, keyIndex);
            keyIndex += intSize;

            //overseas_ip
            int overseas_ip = this.readInt(allBytes, keyIndex);
            // Like the other flags here, only 1 means true, and the offset moves by a fixed four
            // bytes.
            Prefs.putBoolean("KURO_OK_OVERSEAS_IP", overseas_ip == 1 ? true : false);
            keyIndex += 4;

            //localSongSupportSing
            int localSongSupportSing = this.readInt(allBytes, keyIndex);
            Prefs.putBoolean("KURO_OK_LOCAL_SONG_SING", localSongSupportSing == 1 ? true : false);
            keyIndex += 4;
            //localSongSupportChous
            int localSongSupportChous = this.readInt(allBytes, keyIndex);
            Prefs.putBoolean("KURO_OK_LOCAL_SONG_CHROUS", localSongSupportChous == 1 ? true : false);
            keyIndex += 4;

            //localSongProtocolVer
            int localSongProtocolVer = this.readInt(allBytes, keyIndex);
            // Stored as the share-song protocol version; 0 if the payload ends before this point.
            Prefs.putInt("KURO_OK_SHARE_SONG_PROTOCOL_VERSION", localSongProtocolVer);
            keyIndex += 4;

            //yinnil
            int yinnil = this.readInt(allBytes, keyIndex);
            // Read and stepped over without being kept.
            keyIndex += 4;

            int InactiveAccountValideTime = this.readInt(allBytes, keyIndex);
            // Stored through Prefs.putLimit rather than putInt.
            Prefs.putLimit("KURO_OK_ACCOUNT_VALIDE_TIME",InactiveAccountValideTime);
            keyIndex += 4;

            //修改KtvSongInfo表的版本号
            int KtvSongInfoTableVer=this.readInt(allBytes, keyIndex);
            Logger.kLog("setPriviNixInfoServerVer:"+KtvSongInfoTableVer);
            // Passed on to ConfigTool as the server-side version of the song info table, and
            // logged first.
            ConfigTool.instance.setServerVersion(KtvSongInfoTableVer);
            keyIndex += 4;

            int titleLevelUpUrlLen1 = this.readInt(allBytes, keyIndex);
            // The literal 4 here is the same width as intSize.
            String AuctionNavUrl = this.readString(allBytes, (keyIndex + 4), titleLevelUpUrlLen1);
            keyIndex += (4 + titleLevelUpUrlLen1);
            item.setSystemTime(createTime);


            //是否显示拍卖行
            int IsShowAuction = this.readInt(allBytes, keyIndex);
            // Only 1 shows the auction entry.
            Prefs.putBoolean("KURO_OK_IS_SHOW_AUCTION", IsShowAuction == 1 ? true : false);
            keyIndex += intSize;

            // These two bytes are indexed directly instead of through readByte. They are signed
            // Java bytes, and an index past the end throws, so the car config and the JSON block
            // are not applied.
            int hasCarbegin = allBytes[keyIndex];
            keyIndex += byteSize;
            int len = allBytes[keyIndex];
            keyIndex += byteSize;
            // A negative len makes readString return null, and that null url still goes to
            // updateCarConfig.
            String carUrl = readString(allBytes, keyIndex, len);
            keyIndex += len;
            // A flag byte of 1 forces a car config download. Any other value downloads only when
            // the local cache is not valid.
            updateCarConfig((hasCarbegin == 1), carUrl);

            // Last field in the payload: an int-prefixed JSON text. A null from an out-of-range
            // length is ignored by applyConfigJson.
            int jssonLen = readInt(allBytes, keyIndex);
            String jsonContent = readString(allBytes, keyIndex + 4, jssonLen);
            applyConfigJson(jsonContent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads optional keys from the JSON object and pushes each into Prefs, static fields or a
     * manager. Most keys are checked with isNull first, so keys that are absent leave earlier
     * values alone. A few settings are reset when their key is missing.
     */
    private void applyConfigJson(String jsonStr) {
        if (null == jsonStr) {
            return;
        }
        // These early returns come before the try, so loadChatHeaderUrls and onLoadFinished in the
        // finally block do not run for a null or blank input.
        if (jsonStr.trim().length() <= 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);

            // Key "a" is read with getString and no isNull check. If it is missing, org.json
            // throws, every later key is skipped, and only the finally block runs.
            Prefs.putString("kURO_OK_NOTONE_LRC_URL", json.getString("a"));
            if (!json.isNull("e")) {
                String value = json.getString("e");
                Prefs.putString("CHAT_REC_VICOE_HEADER_URL", value);
            }
            if (!json.isNull("f")) {
                String value = json.getString("f");
                Prefs.putString("CHAT_REC_PHOTO_HEADER_URL", value);
            }
            if (!json.isNull("g")) {
                String value = json.getString("g");
                Prefs.putString("CHAT_GIFT_HEADER_URL", value);
            }
            if (!json.isNull("h")) {
                String value = json.getString("h");
                Prefs.putString("CHAT_USER_HEADER_URL", value);
            }
            if (!json.isNull("i")) {
                String value = json.getString("i");
                // The value is parsed from a string. Non-numeric text throws
                // NumberFormatException, which ends the parse in the same way.
                int isShowCounry = Integer.parseInt(value);
                Prefs.putInt("IS_SHOW_COUNTRY_LIST", isShowCounry);
            }
            // Sets a static flag on MsgContentActivity directly: 1 enables it and any other number
            // disables it.
            if(!json.isNull("sa")){
                int value = JsonUtil.getIntField(json, "sa");
                if(value==1){
                    MsgContentActivity.saEnabled=true;
                }else {
                    MsgContentActivity.saEnabled=false;
                }
            }

            // "b" and "c" go to static fields of AppUtils, not Prefs, so they last only for the
            // process lifetime.
            if (!json.isNull("b")) {
                AppUtils.maxRetryCount = JsonUtil.getIntField(json, "b");
            }
            if (!json.isNull("c")) {
                AppUtils.maxSongCount = JsonUtil.getIntField(json, "c");
            }
            if (!json.isNull("d")) {
                Prefs.putString(AppUtils.albumHeadUrlKey, json.optString("d"));
            }
            if (!json.isNull("m")) {
                Prefs.putString(AppUtils.defaultHeaderKey, json.optString("m"));
            }
            if (!json.isNull("n")) {
                Prefs.putString(AppUtils.appIconKey, json.optString("n"));
            }
            if (!json.isNull("r")) {
                Prefs.putInt(AppUtils.internalShareKey, json.optInt("r"));
            }
            if (!json.isNull("p")) {
                int value = JsonUtil.getIntField(json, "p");
                // With value 1 the saved sign list is cleared and the SignReminderService alarm is
                // cancelled. With value 2 the list is cleared and every notification is cancelled.
                // Other values do nothing.
                if (value == 1) {// 预约通知取消
                    Prefs.putString("SAVE_SIGN_LIST_JSON", "");
                    final Activity activity = ActivityStack.getInstance().getRootActivity();
                    if (null != activity) {
                        // The cancel runs on the root activity's UI thread. When there is no root
                        // activity, only the Prefs entry is cleared.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent alarmIntent = new Intent(activity, SignReminderService.class);
                                alarmIntent.setAction("com.app.hero.ui.service.SignReminderService");
                                // The PendingIntent is built with the same component, action and
                                // request code 0 so that AlarmManager.cancel matches the alarm
                                // registered for the service.
                                PendingIntent sender = PendingIntent.getService(activity, 0, alarmIntent, 0);
                                if (null != sender) {
                                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
                                    if (null == alarmManager) {
                                        return;
                                    }
                                    alarmManager.cancel(sender);
                                }

                            }
                        });

                    }
                } else if (value == 2) {// 清除所有通知
                    Prefs.putString("SAVE_SIGN_LIST_JSON", "");
                    final Activity activity = ActivityStack.getInstance().getRootActivity();
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
                                mNotificationManager.cancelAll();
                            }
                        });

                    }
                }
            }
            // A missing key leaves the clipboard flag as it was. A present key sets it true only
            // for 1.
            if (!json.isNull("s")) {
                int value = json.optInt("s");
                AppUtils.isClipboardMonitorOn = (value == 1);
            }
            if (!json.isNull("t")) {
                Prefs.putString(AppUtils.vipJumpUrlKey, json.optString("t"));
            }
            if (!json.isNull("q")) {
                String value = json.optString("q");
                Prefs.putString(AppUtils.getStringRes(R.string.SP_KEY_PRIVINIX_RANK), value);
            }

            // The maximum sizes below are stored under keys taken from string resources, so the
            // Prefs key names live in the app's resources.
            if (!json.isNull("userIconMaxlen")) {
                int value = json.optInt("userIconMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_USERHAED_SIZE), value);
            }

            if (!json.isNull("userBgMaxlen")) {
                int value = json.optInt("userBgMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_TALENTSPACE_BG_SIZE), value);
            }
            if (!json.isNull("userPhotoMaxlen")) {
                int value = json.optInt("userPhotoMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_ALBUM_PHOTO_SIZE), value);
            }

            if (!json.isNull("kOlineIconMaxlen")) {
                int value = json.optInt("kOlineIconMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_LIVEROOM_BG_SIZE), value);
            }

            if (!json.isNull("chatImgMaxlen")) {
                int value = json.optInt("chatImgMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_CHAT_IMG_SIZE), value);
            }
            if (!json.isNull("songShareImgMaxlen")) {
                int value = json.optInt("songShareImgMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_SHARE_IMG_SIZE), value);
            }
            if (!json.isNull("familyIconMaxlen")) {
                int value = json.optInt("familyIconMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_FAMILYHEAD_SIZE), value);
            }
            if (!json.isNull("familyDynamicImgMaxlen")) {
                int value = json.optInt("familyDynamicImgMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_FAMILY_DYNAMIC_IMG_SIZE), value);
            }
            if (!json.isNull("familyBgMaxlen")) {
                int value = json.optInt("familyBgMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_FAMILY_BG_SIZE), value);
            }
            if (!json.isNull("albumBgMaxlen")) {
                int value = json.optInt("albumBgMaxlen");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_ALBUM_SONG_COVER), value);
            }
            if (!json.isNull("adTime")) {
                int value = json.optInt("adTime");
                Prefs.putLimit(AppUtils.getStringRes(R.string.SP_KEY_KROOM_AD_DUE_TIME), value);
            }
            // Unlike the size limits above, these two are stored with putInt.
            if (!json.isNull("checkDlMaxTime")) {
                int value = json.optInt("checkDlMaxTime");
                Prefs.putInt(AppUtils.getStringRes(R.string.SP_KEY_SONG_DOWN_OVERTIME_TIME), value);
            }
            if (!json.isNull("zxExprieTime")) {
                int value = json.optInt("zxExprieTime");
                Prefs.putInt(AppUtils.getStringRes(R.string.SP_KEY_HONOR_STATE_DUE_TIME), value);
            }

            // The whole base URL pool is replaced with the received list, which also changes where
            // the next fetchConfig request goes.
            if (!json.isNull("kBaseUrls")) {
                JSONArray jsonArr = json.getJSONArray("kBaseUrls");
                ArrayList<String> urls = new ArrayList<>(); // 用来存放解析后的地址列表
                for (int i = 0; i < jsonArr.length(); i++) {
                    urls.add(jsonArr.getString(i));
                }
                BaseUrlPool.getInstance().setUrls(urls);
            }
            // Replaces the API URL list held by ApiUrlCache in the same way.
            if (!json.isNull("kUrls")) {
                JSONArray jsonArr = json.getJSONArray("kUrls");
                ArrayList<String> urls = new ArrayList<>(); // 用来存放解析后的地址列表
                for (int i = 0; i < jsonArr.length(); i++) {
                    urls.add(jsonArr.getString(i));
                }
                ApiUrlCache.getInstance().setUrls(urls);
            }
            if (!json.isNull("supportEB")) {
                int value = json.getInt("supportEB");
                if (value == 1) {
                    Prefs.putInt("KURO_SUPPORT_ERPHONE", 1);
                } else {
                    Prefs.putInt("KURO_SUPPORT_ERPHONE", 0);
                }
            }
            // Applied only while the user has not picked a recorder version, so a user's choice
            // wins over the server. 1 maps to audio version 1 and anything else to 0.
            if (!json.isNull("recorderVer")) {
                if (!Prefs.getBoolean("KURO_USER_SEL_REC_VERSION", false)) {
                    AppUtils.currentPageIndex = json.getInt("recorderVer");
                    if (AppUtils.currentPageIndex == 1) {
                        Prefs.putInt("KURO_OK_AUDIO_VERSION", 1);
                    } else {
                        Prefs.putInt("KURO_OK_AUDIO_VERSION", 0);
                    }
                }
            }
            if (!json.isNull("useNewRecomSong")) {
                if (json.getInt("useNewRecomSong") == 1) {
                    Prefs.putBoolean("USE_NEW_SONG_RECOMMEND", true);
                } else {
                    Prefs.putBoolean("USE_NEW_SONG_RECOMMEND", false);
                }
            }
            if (!json.isNull("activityUrl")) {
                UrlConfig.getInstance().emptyUrl = json.getString("activityUrl");
            }
            if (!json.isNull("communityRule")) {
                UrlConfig.getInstance().setRulesUrl(json.getString("communityRule"));
            }
            // With the key present, the mode flag and its interval are each set or removed. With
            // the key absent only the mode flag is removed, and a stored interval stays.
            if (!json.isNull("isYoungstersMode")) {
                boolean youngstersMode = (JsonUtil.getIntField(json, "isYoungstersMode") == 1);
                if (youngstersMode) {
                    Prefs.putBoolean("SUPPERT_YOUNGSTERS_SET", youngstersMode);
                } else {
                    Prefs.remove("SUPPERT_YOUNGSTERS_SET");
                }
                if (!json.isNull("youngstersModeIntervals")) {
                    int youngstersModeIntervals = JsonUtil.getIntField(json, "youngstersModeIntervals");
                    Prefs.putInt("YOUNGSTERS_TRIP_SET_SPTIME", youngstersModeIntervals);
                } else {
                    Prefs.remove("YOUNGSTERS_TRIP_SET_SPTIME");
                }
            } else {
                Prefs.remove("SUPPERT_YOUNGSTERS_SET");
            }
            if (!json.isNull("figureShowTip")) {
                FigureManager.getInstance().setSavedText(JsonUtil.getStringField(json, "figureShowTip"));
            }
            if (!json.isNull("HonorSysDes")) {
                Prefs.putString("HonorSysDes", json.getString("HonorSysDes"));
            }
            // The header check runs only when both the version and the content are present.
            if (!json.isNull("pcv") && !json.isNull("pcc")) {
                HttpHeaderCache.Companion.getInstance().checkHeaderVersion(JsonUtil.getStringField(json, "pcv"), JsonUtil.getStringField(json, "pcc"));
            }

            // Filter words are updated only when both the file field and the version field are
            // present.
            if (!json.isNull("fwF") && !json.isNull("fwV")) {
                FilterWords.get().updateFilterWords(JsonUtil.getStringField(json, "fwF"), JsonUtil.getStringField(json, "fwV"));
            }
            // Example: NeedLowHttp 1 with AccessGeTime 0.5 sets 0.5. NeedLowHttp 1 with 0, or
            // either key missing, sets 0.0 and switches the low interval off.
            if(!json.isNull("NeedLowHttp") && !json.isNull("AccessGeTime")){
                int NeedLowHttp = JsonUtil.getIntField(json,"NeedLowHttp");
                double AccessGeTime =JsonUtil.getDoubleField(json,"AccessGeTime");
                if((NeedLowHttp)==1 && (AccessGeTime >0)){
                    HttpLowIntervalMonitor.Companion.setLowIntervalTime(AccessGeTime);
                }else{
                    HttpLowIntervalMonitor.Companion.setLowIntervalTime(0.0);
                }
            }else{
                HttpLowIntervalMonitor.Companion.setLowIntervalTime(0.0);
            }
            // A non-empty HeroOkWS address becomes the default URL and is applied at once. Missing
            // or empty clears the default and disconnects.
            String heroOkWs = JsonUtil.getStringField(json,"HeroOkWS");
            if((null!=heroOkWs)&&(heroOkWs.length()>0)){
                SystemMessageManager.Companion.get().setDefaultUrl(heroOkWs);
                SystemMessageManager.Companion.get().updateUrl(heroOkWs);
            }
            else{
                SystemMessageManager.Companion.get().setDefaultUrl("");
                SystemMessageManager.Companion.get().disconnect();
            }


            // Only 1 enables private buying on the session. A missing key leaves the session flag
            // unchanged and is only logged.
            if(!json.isNull("isSupPrivateBuy")){
                int isSupPrivateBuy = JsonUtil.getIntField(json, "isSupPrivateBuy");
                Logger.kLog("buymode--->>> 大协议 isSupPrivateBuy："+String.valueOf(isSupPrivateBuy));
                UserSession.getInstance().supPrivateBuy = isSupPrivateBuy==1;

            }else {
                Logger.kLog("buymode--->>> 大协议 isSupPrivateBuy is null");
            }

            if(!json.isNull("load_loc_jq")){
                Prefs.putInt("USE_LOCAL_JS",JsonUtil.getIntField(json, "load_loc_jq"));
            }
            // Written on every run, with no isNull check, and then read straight back into
            // UrlConfig's static flag.
            Prefs.putBoolean("IS_OPEN_CHAT_SHARE_FILE", JsonUtil.getIntField(json, "isChatFile")==1);
            UrlConfig.chatShareFileEnabled = Prefs.getBoolean("IS_OPEN_CHAT_SHARE_FILE",false);
            String scurl = JsonUtil.getStringField(json, "ktvSCUrl");
            int scversion = JsonUtil.getIntField(json, "ktvSCV");
            // A null URL is stored as an empty string. The version is stored as JsonUtil returns
            // it.
            PrefsStore.instance.put("key_sc_url", scurl!=null?scurl:"");
            PrefsStore.instance.put("key_ktv_sc_version", scversion);

            // The protocol name and parameters are set only when all five fields exist. Otherwise
            // the previous configuration stays.
            if (!json.isNull("hifiveHeadInfo")) {
                JSONObject jto=json.getJSONObject("hifiveHeadInfo");
                if (!jto.isNull("url")&& !jto.isNull("appId")&&
                        !jto.isNull("version")&& !jto.isNull("clientId")&&
                        !jto.isNull("serverCode")) {
                    KtvSongApi.Companion.setProtocolName(jto.getString("url"));
                    HashMap<String, String> params = new HashMap<>();
                    params.put("appId", jto.getString("appId"));
                    params.put("version", jto.getString("version"));
                    params.put("clientId", jto.getString("clientId"));
                    params.put("serverCode", jto.getString("serverCode"));
                    KtvSongApi.Companion.setConfig(params);
                }
            }


            if(!json.isNull("baiduAI")){
                JSONObject baiduJson=json.getJSONObject("baiduAI");
                // Only appid, key and secret are checked. ws_url is read with getString, so if it
                // is missing the speech manager is not initialised and the rest of the JSON is
                // skipped.
                if(!baiduJson.isNull("appid")&&!baiduJson.isNull("key")&&!baiduJson.isNull("secret")){
                    Logger.kLog("baiduAI--->>> 大协议 baiduAI："+baiduJson.optString("appid"));
                    SpeechManager.getInstance().init(baiduJson.getString("appid"),baiduJson.getString("key"),baiduJson.getString("secret"),baiduJson.getString("ws_url"));
                }
            }


            // Both ad IDs are written whenever the qqad object is present, whatever JsonUtil
            // returns for each field.
            if(!json.isNull("qqad")){
                JSONObject qqadJson=json.getJSONObject("qqad");
                String sm=JsonUtil.getStringField(qqadJson,"sm");
                String bq=JsonUtil.getStringField(qqadJson,"bq");
                Logger.kLog("sm_qqad--->>> 大协议 sm："+sm+ " bq:"+bq);

                Prefs.putString("UP_MIC_TASK_TENCENT_AD_ID", sm);
                Prefs.putString("SIGN_CARD_TENCENT_AD_ID", bq);
            }


            // Ping 数据解析
            final JSONObject speedData = json.optJSONObject("speedData");// speedData

            // Each part of speedData is optional. A part runs only when its array is non-empty and
            // its count and ratio are both positive, and optInt gives 0 for missing keys, which
            // disables that part.
            if (null != speedData) {
                final JSONArray arrayA = speedData.optJSONArray("a");
                final JSONArray arrayB = speedData.optJSONArray("b");

                // 并发 Ping（第1段）
                if (null != arrayA) {
                    // The ratio comes in thousandths. Example: a2 = 250 gives 250 × 0.001 = 0.25
                    // on every entry. a1 is the count copied onto each entry.
                    int count = speedData.optInt("a1");
                    int ratioInt = speedData.optInt("a2");
                    if ((arrayA.length() > 0)
                        && (count > 0)
                        && (ratioInt > 0)) {
                        ArrayList<ValueHolder> testList = new ArrayList<>();
                        for (int i = 0; i < arrayA.length(); i++) {
                            String label = arrayA.optString(i, null);
                            // Null or empty labels are skipped, so the list can end up shorter
                            // than the array, or even empty.
                            if (label != null && !label.isEmpty() ) {
                                ValueHolder valueHolder = new ValueHolder();
                                valueHolder.setLabel(label);
                                valueHolder.setCount(count);
                                valueHolder.setRatio(ratioInt * 0.001f);
                                testList.add(valueHolder);
                            }
                        }
                        //开始并发ping
                        NetworkChecker.Companion.get().startPing(testList);

                    }
                }
                // 并发 Ping（第2段）
                if (null != arrayB) {

                    // Built the same way as part a, from b1 and b2, but handed to startSpeedTest
                    // instead of startPing.
                    int count = speedData.optInt("b1");
                    int ratioInt = speedData.optInt("b2");
                    if((arrayB.length() > 0)
                    && (count > 0)
                    &&(ratioInt>0)) {
                        ArrayList<ValueHolder> testList = new ArrayList<>();
                        for (int i = 0; i < arrayB.length(); i++) {
                            String label = arrayB.optString(i, null);
                            if (label != null && !label.isEmpty()) {
                                ValueHolder valueHolder = new ValueHolder();
                                valueHolder.setLabel(label);
                                valueHolder.setCount(count);
                                valueHolder.setRatio(ratioInt * 0.001f);
                                testList.add(valueHolder);
                            }
                        }
                        NetworkChecker.Companion.get().startSpeedTest(testList);
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after a successful parse and after any exception inside the try, so the chat
            // header URLs are reloaded even when the JSON is only partly applied.
            AppUtils.loadChatHeaderUrls();
            onLoadFinished();

        }
    }

    private void onLoadFinished() {

    }

    // 启动轮询获取大协议内容
    private boolean running =false;
    /**
     * Blocking fetch of the configuration blob, with requests made one after another on the
     * caller's thread. The running flag returns at once to a caller that comes in while an earlier
     * call on the same instance is still looping.
     */
    public void fetchConfig() {
        if (running) {
            return;
        }
        running = true;
        byte[] data = null;
        if (null == httpClient) {
            httpClient = new HttpClientUtil();
        }
        int count = 0;
        // Up to 20 attempts. Every failure, whether a short response, a status other than 1 or an
        // exception, advances BaseUrlPool to the next base before the next try.
        do {
            String userID = UserSession.getInstance().getUserId();
            // A missing or blank user ID is sent as "0".
            if (userID == null || userID.trim().isEmpty() ) userID = "0";
            String url = BaseUrlPool.getInstance().getCurrent() + UrlConfig.getInstance().songListPath;

            // In test mode, or with the SWITCH_APP_PRL preference on, the pool's base is replaced
            // by a fixed test host and the same path.
            if (UrlConfig.testMode||Prefs.getBoolean("SWITCH_APP_PRL", false))
            {
                url = "http://test.example" + UrlConfig.getInstance().songListPath;
            }
            // Query values are appended as returned by DeviceInfo and AppUtils, with no encoding
            // step.
            url = url
                    + "?channelId=" + DeviceInfo.getChannelId()
                    + "&imei=" + DeviceInfo.getSignature()
                    + "&platform=" + DeviceInfo.getPlatformCode()
                    + "&version=" + DeviceInfo.getVersionName()
                    + "&listVersion=" + AppUtils.pendingSwitchCount
                    + "&message_version=" + 0
                    + "&user_id=" + userID;

            // Sends the stored car animation version, 0 when none has been stored.
            int carVersion = Prefs.getInt("KURO_OK_CAR_ANI_VERSION", 0);
            url = url + "&car_version=" + carVersion;

            try {
                byte[] response = httpClient.sendGetForBytes(url);
                // At least the 8 header bytes must be present before the status byte can be read.
                // Shorter replies count as failed attempts.
                if (null != response && response.length >= 8) {
                    byte[] headData = new byte[8];
                    System.arraycopy(response, 0, headData, 0, headData.length);
                    // The status is the first header byte: 1 means success and any other value
                    // moves on to the next base URL.
                    int status = headData[0]; // 0:失败 1:成功
                    System.out.println("状态 0失败 1成功 "+status);
                    // 请求失败
                    if (status != 1) {
                        BaseUrlPool.getInstance().advance();
                        count++;
                        continue;
                    }
                    data = response;
                    break;
                }
                BaseUrlPool.getInstance().advance();
                count++;
            } catch (Exception e) {
                // Exceptions are reported to CrashHelper and counted as one attempt, so a steady
                // failure still ends after 20 tries.
                CrashHelper.getInstance().reportException(e);
                BaseUrlPool.getInstance().advance();
                count++;
            }
        } while (count < 20);
        try {
            // After 20 failures data is still null, and the report carries the attempt count.
            if ((null == data) || (data.length <= 0)) {//数据为空 异常信息上报
                CrashHelper.getInstance().reportException(new Throwable("大协议失败了:"+count));
            }
            // Called even with null data, in which case parseResponse returns straight away.
            parseResponse(data);
        } catch (Exception e) {
            CrashHelper.getInstance().reportException(e);
            e.printStackTrace();
        }
        // Cleared before the instance is dropped, and cleared only when the method reaches this
        // point.
        running = false;
        // Drops this instance so the next getInstance starts over with a fresh running flag and no
        // HTTP client.
        resetInstance();
    }

}
