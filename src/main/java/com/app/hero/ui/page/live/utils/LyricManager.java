/*
 * Loads, receives and parses song lyrics for the live room and publishes the parsed lines through
 * LiveManager. parseLyricFile resolves a lyric path from the song path and load type, and
 * decodeLyric reads the text in an encoding picked by lyric type. onReceiveLyric unpacks a lyric
 * sent as bytes. Both then pass the text to parseAndShowLrc, which parses by lyric type, checks
 * the song key and either publishes or returns the lines.
 */
package com.app.hero.ui.page.live.utils;

import app.ids.CurrentUser;
import app.cache.MemoryCache;
import app.chorus.download.TextLoader;
import app.gift2.FriendInfo;
import app.live.LiveManager;
import app.data.LrcParser;
import app.data.LyricLine;
import image.ImageCacheManager;
import app.note.image.NoteImageLoader;
import app.util.AppUtils;
import app.util.ByteUtil;
import app.util.DrawableCache;
import app.util.Logger;
import app.util.DataCache;
import app.util.StorageUtil;

import com.welrafen.kcrypt.KCryptor;

import kotlin.Pair;
import kotlin.Triple;

public class LyricManager {
    /**
     * Parser for the call in progress; the finally block in parseAndShowLrc sets it back to null,
     * so each call starts with it empty.
     */
    private LrcParser lrcParser = null;
    /**
     * Raw text of the accepted type-3 lyric; while it is non-blank, later type-3 calls return null
     * at once, and it is cleared only when a type-3 message's key does not match.
     */
    private String lastLyric = null;

    /**
     * Returns null for a null message, an unhandled lyric type, a key that differs from songKeyId,
     * no parsed lines or any exception; the key is checked after parsing.
     */
    private LyricLine[] parseAndShowLrc(FriendInfo kFriendInfoMessage,
                                        long songKeyId, final String lrc, String lyricFilePath) {
        LyricLine[] lyricLines = null;
        try {
            Logger.kLog("lrc:"+lrc);
            if (kFriendInfoMessage == null) {
                return null;
            }

            Logger.kLog("parserAndShowLrc 1 lrcType:" + kFriendInfoMessage.getLrcType()
                    + " kFriendInfoKey:" + kFriendInfoMessage.getKeyId() + " songKeyId:" + songKeyId);
            // The decoded text is stored on the message, while the switch below still parses the
            // raw lrc.
            if (kFriendInfoMessage.getLrcType() == 3) {
                kFriendInfoMessage.setLyricText(TextLoader.getInstance().decodeText(lrc));
            }
            Logger.kLog("parserAndShowLrc 2 lrcType:" + kFriendInfoMessage.getLrcType());
            String userId = CurrentUser.INSTANCE.getUserId();
            switch (kFriendInfoMessage.getLrcType()) {
                case 2:
                case 5:
                    if (lrcParser != null) {
                        return null;
                    }
                    lrcParser = new LrcParser();
                    lrcParser.parseLrc(lrc, kFriendInfoMessage.getLrcType());
                    if (kFriendInfoMessage.getKeyId() != songKeyId) {
                        return null;
                    }
                    lyricLines = lrcParser.getLines();
                    if (lyricLines != null) {
                        LiveManager.getInstance().setLyrics(lyricLines, false);
                        // Only the current user's lyric is saved and set as current friend; the
                        // key is saved as a decimal string, so 42 becomes "42".
                        if (kFriendInfoMessage.getUserId().equals(userId)) {
                            LiveManager.getInstance().saveLyric(lrc, songKeyId + "");
                            LiveManager.getInstance().setCurrentFriend(kFriendInfoMessage);
                        }
                    }
                    break;
                case 3:
                    if (lastLyric != null && lastLyric.trim().length() > 0) {
                        return null;
                    }
                    lastLyric = lrc;
                    if (kFriendInfoMessage.getKeyId() != songKeyId) {
                        lastLyric = null;
                        return null;
                    }
                    if (lastLyric != null && lastLyric.trim().length() > 0) {
                        lrcParser = new LrcParser();
                        lrcParser.parseLrc(lastLyric, 3);
                        return lrcParser.getLines();
                    }
                    break;
                case 0:
                case 1:
                case 6:
                    if (lrcParser != null) {
                        return null;
                    }
                    lrcParser = new LrcParser();
                    // Types 0, 1 and 6 are all parsed as type 0; only a type-0 lyric from the
                    // current user is flagged fromSelf below.
                    lrcParser.parseLrc(lrc, 0);
                    if (kFriendInfoMessage.getKeyId() != songKeyId) {
                        return null;
                    }
                    lyricLines = lrcParser.getLines();
                    if (lyricLines != null) {
                        boolean fromSelf = kFriendInfoMessage.getUserId().equals(userId) && kFriendInfoMessage.getLrcType() == 0;
                        LiveManager.getInstance().setLyrics(lyricLines, fromSelf);
                        if (kFriendInfoMessage.getUserId().equals(userId)) {
                            LiveManager.getInstance().setCurrentFriend(kFriendInfoMessage);
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lrcParser = null;
            // On failure only a non-owner deletes the file at lyricFilePath; the owner keeps it.
            if (!LiveManager.getInstance().isOwner()) {
                DataCache.instance.deleteFile(lyricFilePath);
            }
            return null;
        } finally {
            lrcParser = null;
        }
        return lyricLines;
    }

    /**
     * Returns null unless the message path equals musicFilePath. Load type 3 reads through
     * TextLoader whatever the lyric type; otherwise types 2, 3 and 5 are read as UTF-8, 0, 1 and 6
     * as GB2312, and other types give null.
     */
    private String decodeLyric(FriendInfo kFriendInfoMessage, String musicFilePath, String lyricFilePath) {
        String lrc = null;
        if (kFriendInfoMessage != null && kFriendInfoMessage.getPath() != null) {
            if (!kFriendInfoMessage.getPath().equals(musicFilePath)) {
                return null;
            }
            if (kFriendInfoMessage.getLoadType() == 3) {
                lrc = TextLoader.getInstance().loadTextByPath(musicFilePath);
            } else {
                switch (kFriendInfoMessage.getLrcType()) {
                    case 2:
                    case 3:
                    case 5:
                        lrc = DataCache.instance.readLrcText(lyricFilePath, "UTF-8");
                        break;
                    case 0:
                    case 1:
                    case 6:
                        lrc = DataCache.instance.readLrcText(lyricFilePath, "GB2312");
                        break;
                }
            }
        }
        return lrc;
    }

    /**
     * Returns (text, lyric type, lines) only when text was read and parsed into lines; otherwise
     * null, including for a null message, whose dereference throws into the catch.
     */
    public Triple<String, Integer, LyricLine[]> parseLyricFile(FriendInfo kFriendInfoMessage) {
        try {
            String musicFilePath = kFriendInfoMessage.getPath();
            String lyricFilePath = null;
            // Load type 3 has no lyric file, so lyricFilePath stays null; type 2 uses the legacy
            // path encoding and every other type the default one.
            if (kFriendInfoMessage.getLoadType() == 3) {
                kFriendInfoMessage.setLyricText(TextLoader.getInstance().prepareLyric(musicFilePath));
            } else if (kFriendInfoMessage.getLoadType() == 2) {
                lyricFilePath = StorageUtil.instance.encodeLegacy(musicFilePath);
            } else {
                lyricFilePath = StorageUtil.instance.encodeDefault(musicFilePath);
            }
            String lrc = decodeLyric(kFriendInfoMessage, musicFilePath, lyricFilePath);
            if (lrc != null) {
                // Passes lyricFilePath as the parser's file path.
                LyricLine[] lyricLines = parseAndShowLrc(kFriendInfoMessage, kFriendInfoMessage.getKeyId(), lrc, lyricFilePath);
                int lrcType = kFriendInfoMessage.getLrcType();
                if (lyricLines != null) {
                    return new Triple<>(lrc, lrcType, lyricLines);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * After optional decryption the layout is a 4-byte song id, a 4-byte length, that many UTF-8
     * lyric bytes and an optional 4-byte user id. With 20 bytes and length 8, the lyric is bytes 8
     * to 15 and the user id bytes 16 to 19. A short decrypted buffer throws and yields null.
     */
    public Pair<Integer, LyricLine[]> onReceiveLyric(byte[] data, FriendInfo mTargetFriendInfo) {
        Logger.log("ktv_lyric", "manager onRecvLyric()");
        try {
            if (data == null || data.length < 4) {
                return null;
            }
            int realDataLength = 0;
            if (KCryptor.isEncrypted(data)) {
                data = KCryptor.decrypt(data);
            }
            if (data == null) {
                return null;
            }
            byte bytes[] = new byte[4];
            System.arraycopy(data, realDataLength, bytes, 0, 4);
            int songID = ByteUtil.bytesToInt(bytes, false);
            realDataLength += 4;
            if (songID != mTargetFriendInfo.getKeyId()) {
                return null;
            }

            byte bytes2[] = new byte[4];
            System.arraycopy(data, realDataLength, bytes2, 0, 4);
            int length = ByteUtil.bytesToInt(bytes2, false);
            realDataLength += 4;
            // Memory is reclaimed before the bounds check, so a large declared length clears the
            // caches and runs GC even if the packet is then rejected.
            if (!AppUtils.hasEnoughMemory(length)) {
                ImageCacheManager.clearAll();
                LiveManager.getInstance().clearCaches();
                DrawableCache.getInstance().clear();
                NoteImageLoader.getInstance().release();
                MemoryCache.instance.clear();
                Logger.kLog("内存不足");
                AppUtils.runGc();
            }
            // A negative length passes this check, but allocating the array below then throws and
            // the catch returns null.
            if (length > data.length - realDataLength) {
                return null;
            }

            byte bytes3[] = new byte[length];
            System.arraycopy(data, realDataLength, bytes3, 0, length);
            realDataLength += length;
            String lyric = new String(bytes3, "UTF-8");

            byte bytes4[] = new byte[4];
            int userID = 0;
            // Without trailing user-id bytes userID stays 0, so the packet is accepted only if the
            // target's user id is "0".
            if (realDataLength + 4 <= data.length) {
                System.arraycopy(data, realDataLength, bytes4, 0, 4);
                userID = ByteUtil.bytesToInt(bytes4, false);
            }

            if (!String.valueOf(userID).equals(mTargetFriendInfo.getUserId())) {
                return null;
            }
            if (lyric.trim().length() == 0) {
                return null;
            }
            LyricLine[] lyricLines = this.parseAndShowLrc(mTargetFriendInfo, mTargetFriendInfo.getKeyId(), lyric, null);
            int lrcType = mTargetFriendInfo.getLrcType();
            if (lyricLines != null) {
                return new Pair<>(lrcType, lyricLines);
            }
        } catch (Exception e) {
            // 数据不完整或解析失败时返回 null
        }
        return null;
    }
}
