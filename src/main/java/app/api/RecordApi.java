/*
 * Client for the server's record endpoints. Each public method first checks network availability
 * and throws NetworkException when it is down, then creates the shared HttpClientUtil on first
 * use. It sends a GET with a query string or a POST body, and hands the reply to a private parser
 * that maps short JSON keys onto model objects. Request bodies are either hand-packed binary
 * records (packUploadPayload, packPlayerLog) or UTF-8 form text (buildUserRecordQuery), and every
 * POST except the player log goes through KCryptor.encrypt first. Most failures are printed and
 * swallowed, so callers usually see null or a default value; getChorusInfo and getSongComments
 * rethrow them as DataException instead.
 */
package app.api;

import model.AlbumPhoto;
import chorus.ChorusInfo;
import app.chorus.download.UserSession;
import comment.Comment;
import exception.DataException;
import exception.NetworkException;
import app.model.TrackInfo;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.pet.PetTrack;
import song.PetLyric;
import app.player.PlayInfo;
import model.ApiResult;
import app.obtafen.PlayerLog;
import app.util.AppUtils;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.Prefs;

import com.app.hero.ui.context.ScreenAdapter;
import com.welrafen.kcrypt.KCryptor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上作品信息
 * 从服务器获取信息
 *
 */
public class RecordApi
{

    /**
     * Created lazily by whichever request method runs first, then reused by all later requests on
     * this instance; every request method repeats the null check before use.
     */
    private HttpClientUtil client = null;

    /**
     * 打包上传作品id和用户id
     *
     * @param recordId
     * @param signature
     * @param userId
     * @return
     */
    private byte[] packUploadPayload(String recordId, String signature, String userId, int direction, String commentId)
    {
        // The layout, in order, is: recordId length, recordId bytes, signature length, signature
        // bytes, numeric userId, the direction int, and the numeric commentId. Each number is
        // encoded by ByteUtil with the same false flag. A null or blank recordId or userId returns
        // null before anything is built, while a null signature throws on signature.length(),
        // which addSupport's catch absorbs.
        byte[] data = null;
        if (recordId == null || recordId.trim().length() <= 0)
            return data;
        if (userId == null || userId.trim().length() <= 0)
            return data;
        // len is summed from the arrays actually produced rather than from fixed widths, so the
        // buffer always matches whatever sizes ByteUtil returns and the copies below fill it
        // exactly.
        int len = 0;
        byte[] recordIdLen = ByteUtil.encodeShort(recordId.length(), false);
        len += recordIdLen.length;
        byte[] recordIdBytes = recordId.getBytes();
        len += recordIdBytes.length;
        byte[] signLen = ByteUtil.encodeShort(signature.length(), false);
        len += signLen.length;
        byte[] signBytes = signature.getBytes();
        len += signBytes.length;
        // userId and commentId travel as numbers, not text: each is converted through
        // AppUtils.parseIntOrZero and then encoded as a short.
        byte[] userIdBytes = ByteUtil.encodeShort(AppUtils.parseIntOrZero(userId), false);
        len += userIdBytes.length;
        byte[] directionBytes = ByteUtil.encodeInt(direction, false); //是否喜欢的标记
        len += directionBytes.length;
        byte[] commentIdBytes = ByteUtil.encodeShort(AppUtils.parseIntOrZero(commentId), false);
        len += commentIdBytes.length;
        data = new byte[len];
        // pos advances by each piece's length after its copy, so the copy order must mirror the
        // order in which the lengths were summed; the last copy needs no advance because it ends
        // the buffer.
        int pos = 0;
        System.arraycopy(recordIdLen, 0, data, pos, recordIdLen.length);
        pos += recordIdLen.length;
        System.arraycopy(recordIdBytes, 0, data, pos, recordIdBytes.length);
        pos += recordIdBytes.length;
        System.arraycopy(signLen, 0, data, pos, signLen.length);
        pos += signLen.length;
        System.arraycopy(signBytes, 0, data, pos, signBytes.length);
        pos += signBytes.length;
        System.arraycopy(userIdBytes, 0, data, pos, userIdBytes.length);
        pos += userIdBytes.length;
        System.arraycopy(directionBytes, 0, data, pos, directionBytes.length);
        pos += directionBytes.length;
        System.arraycopy(commentIdBytes, 0, data, pos, commentIdBytes.length);
        return data;
    }

    /**
     * 打包作品id和用户id
     *
     * @param recordId
     * @param userId
     * @return 字节数组
     * @throws UnsupportedEncodingException
     */
    private byte[] buildUserRecordQuery(String recordId, String userId) throws UnsupportedEncodingException
    {
        // Produces text such as userId=12&recordId=abc, encoded as UTF-8, with the values appended
        // as given and not URL-encoded. A null or blank id returns null before any text is built.
        byte[] data = null;
        if (recordId == null || recordId.trim().length() <= 0)
            return data;
        if (userId == null || userId.trim().length() <= 0)
            return data;
        StringBuilder sb = new StringBuilder();
        sb.append("userId=").append(userId).append("&recordId=").append(recordId);
        data = sb.toString().getBytes("utf-8");
        return data;
    }

    /**
     * 打包播放日志信息
     *
     * @param log
     * @param uid
     * @return
     */
    private byte[] packPlayerLog(PlayerLog log, String uid)
    {
        // Returns null without packing when the log, its song id or uid is missing or blank. uid
        // must be a decimal integer, because Integer.parseInt throws otherwise; uploadPlayerLog's
        // catch then leaves its result at 1.
        byte[] data = null;
        if (log == null || log.getSongId() == null || log.getSongId().trim().length() <= 0)
            return data;
        if (uid == null || uid.trim().length() <= 0)
            return data;
        int len = 0;
        // A version field fixed at 1 opens the record, followed by the song id written as a length
        // and then its bytes.
        byte[] version = ByteUtil.encodeShort(1, false);
        len += version.length;
        byte[] record_lenth = ByteUtil.encodeShort(log.getSongId().length(), false);
        len += record_lenth.length;
        byte[] recordid = log.getSongId().getBytes();
        len += recordid.length;
        byte[] song_type = ByteUtil.encodeShort(log.getPlayType(), false);
        len += song_type.length;
        byte[] rec_user_id = ByteUtil.encodeShort(Integer.parseInt(uid), false);
        len += rec_user_id.length;
        // The signature, handset type, SDK version and app version are read from DeviceInfo at
        // call time, and each is written as a length followed by its bytes. The SDK version is
        // first turned into text by concatenating it with an empty string.
        byte[] sign_len = ByteUtil.encodeShort(DeviceInfo.getSignature().length(), false);
        len += sign_len.length;
        byte[] sign = DeviceInfo.getSignature().getBytes();
        len += sign.length;
        String quality = log.getQuality();
        byte[] _quality;
        // A null or blank quality is sent as 0. Any other value must parse as an integer, so "2"
        // is encoded as 2, while text such as "hq" throws NumberFormatException out of this
        // method.
        if (quality == null || quality.trim().length() <= 0)
        {
            _quality = ByteUtil.encodeShort(0, false);
        }
        else
        {
            _quality = ByteUtil.encodeShort(Integer.parseInt(quality), false);
        }
        len += _quality.length;
        byte[] channel = ByteUtil.encodeShort(DeviceInfo.getChannelId(), false);
        len += channel.length;
        byte[] handset_type_len = ByteUtil.encodeShort(DeviceInfo.getHandsetType().length(), false);
        len += handset_type_len.length;
        byte[] handset_type = DeviceInfo.getHandsetType().getBytes();
        len += handset_type.length;
        byte[] platform = ByteUtil.encodeShort(DeviceInfo.getPlatformCode(), false);
        len += platform.length;
        byte[] str_sdk_version_len = ByteUtil.encodeShort((DeviceInfo.getSdkVersion() + "").length(), false);
        len += str_sdk_version_len.length;
        byte[] str_sdk_version = (DeviceInfo.getSdkVersion() + "").getBytes();
        len += str_sdk_version.length;
        byte[] str_app_version_len = ByteUtil.encodeShort(DeviceInfo.getVersionName().length(), false);
        len += str_app_version_len.length;
        byte[] str_app_version = DeviceInfo.getVersionName().getBytes();
        len += str_app_version.length;
        // The last value field is the log's duration, encoded as a short.
        byte[] seek_pos = ByteUtil.encodeShort(log.getDuration(), false);
        len += seek_pos.length;
        // A zero-length reserved block: it adds nothing to len or to the output and only holds a
        // slot at the end of the layout.
        byte[] reserved = new byte[0];
        len += reserved.length;
        // Allocated once the total is known; the copies below follow the same order as the lengths
        // above, so every byte of the buffer is written.
        data = new byte[len];
        int pos = 0;
        System.arraycopy(version, 0, data, pos, version.length);
        pos += version.length;
        System.arraycopy(record_lenth, 0, data, pos, record_lenth.length);
        pos += record_lenth.length;
        System.arraycopy(recordid, 0, data, pos, recordid.length);
        pos += recordid.length;
        System.arraycopy(song_type, 0, data, pos, song_type.length);
        pos += song_type.length;
        System.arraycopy(rec_user_id, 0, data, pos, rec_user_id.length);
        pos += rec_user_id.length;
        System.arraycopy(sign_len, 0, data, pos, sign_len.length);
        pos += sign_len.length;
        System.arraycopy(sign, 0, data, pos, sign.length);
        pos += sign.length;
        System.arraycopy(_quality, 0, data, pos, _quality.length);
        pos += _quality.length;
        System.arraycopy(channel, 0, data, pos, channel.length);
        pos += channel.length;
        System.arraycopy(handset_type_len, 0, data, pos, handset_type_len.length);
        pos += handset_type_len.length;
        System.arraycopy(handset_type, 0, data, pos, handset_type.length);
        pos += handset_type.length;
        System.arraycopy(platform, 0, data, pos, platform.length);
        pos += platform.length;
        System.arraycopy(str_sdk_version_len, 0, data, pos, str_sdk_version_len.length);
        pos += str_sdk_version_len.length;
        System.arraycopy(str_sdk_version, 0, data, pos, str_sdk_version.length);
        pos += str_sdk_version.length;
        System.arraycopy(str_app_version_len, 0, data, pos, str_app_version_len.length);
        pos += str_app_version_len.length;
        System.arraycopy(str_app_version, 0, data, pos, str_app_version.length);
        pos += str_app_version.length;
        System.arraycopy(seek_pos, 0, data, pos, seek_pos.length);
        pos += seek_pos.length;
        System.arraycopy(reserved, 0, data, pos, reserved.length);
        return data;
    }

    /**
     * 解析json数据
     *
     * @param json
     * @return
     */
    private ApiResult parseResultStatus(String json)
    {
        // Returns null for null or blank input, and otherwise always returns an ApiResult. Its
        // code and message keep their defaults when o or m is absent or null, or when the text is
        // not valid JSON.
        ApiResult data = null;
        if (json == null || json.trim().length() == 0)
            return data;
        data = new ApiResult();
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // isNull is true both for an absent key and for a JSON null, so either case leaves the
            // field untouched.
            if (!jsonObject.isNull("o"))
            {
                data.code = jsonObject.optInt("o");
            }
            if (!jsonObject.isNull("m"))
            {
                data.message = jsonObject.optString("m");
            }
        }
        catch (JSONException e)
        {
            // 解析失败时返回已解析的部分
        }
        return data;
    }

    /**
     * 解析json数据与评论
     *
     * @param json
     * @return
     */
    private CommentPage parseComments(String json)
    {
        // Returns null on null or blank input, when the key "0" holds 1, or on any JSONException.
        // Otherwise it returns a CommentPage whose list is empty when d is absent.
        CommentPage data = null;
        if (json == null || json.trim().length() <= 0)
            return data;
        data = new CommentPage();
        data.comments = new ArrayList<Comment>();
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // 判断返回是否有数据
            if (jsonObject.isNull("0") == false)
            {
                String o = jsonObject.getString("0");
                if (String.valueOf(1).equals(o))
                {
                    data = null;
                    return null;
                }
            }
            // hasMore is true only when np equals 1; a missing np defaults to 0. For example, np=1
            // gives true and np=2 gives false.
            data.hasMore = jsonObject.optInt("np", 0) == 1 ? true : false;
            data.commentCount = jsonObject.optInt("c", 0);
            // a and b are URL prefixes shared by every comment in the reply: a is prepended to
            // each avatar path and b to each audio path.
            String image_base = null;
            if (!jsonObject.isNull("a"))
                image_base = jsonObject.getString("a");
            String audio_base = null;
            if (!jsonObject.isNull("b"))
                audio_base = jsonObject.getString("b");
            if (!jsonObject.isNull("d"))
            {
                // 解析评论数据
                JSONArray array = jsonObject.getJSONArray("d");
                for (int i = 0; i < array.length(); i++)
                {
                    // jsonObject is reassigned to each array element, so the top-level object is
                    // no longer reachable once the loop starts. Every top-level key must therefore
                    // be read before this point.
                    jsonObject = array.getJSONObject(i);
                    Comment info = new Comment();
                    if (!jsonObject.isNull("d1"))
                        info.setUserId(jsonObject.getString("d1"));
                    if (!jsonObject.isNull("d2"))
                        info.setNickname(jsonObject.getString("d2"));
                    if (!jsonObject.isNull("d3"))
                        info.setHeadUrl(image_base + jsonObject.getString("d3"));
                    if (!jsonObject.isNull("d4"))
                        info.setText(jsonObject.getString("d4"));
                    if (!jsonObject.isNull("d5"))
                        info.setCreateTime(jsonObject.getString("d5"));
                    if (!jsonObject.isNull("d6"))
                        info.setFrom(jsonObject.getString("d6"));
                    // The audio URL is set for every item, even one with no d-fields, by joining b
                    // with the path the Comment already reports.
                    info.setAudioUrl(audio_base + info.getAudioPath());
                    data.comments.add(info);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * 解析json数据与图片
     *
     * @param json
     * @return
     */
    private ArrayList<AlbumPhoto> parseRecordImages(String json)
    {
        // Unlike the comment and chorus parsers, this one checks the letter key o and returns null
        // when o is "1". It also returns null when a is missing, and on a JSONException it returns
        // whatever list was built so far.
        ArrayList<AlbumPhoto> data = null;
        if (json == null || json.trim().length() <= 0)
            return data;
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // 判断返回是否有数据
            if (!jsonObject.isNull("o"))
            {
                String o = jsonObject.getString("o");
                if ("1".equals(o))
                    return null;
            }
            // b is the prefix for original images and c the prefix for the others; which one
            // applies is decided per item by a3.
            String b = null;
            if (!jsonObject.isNull("b"))
                b = jsonObject.getString("b");
            String c = null;
            if (!jsonObject.isNull("c"))
                c = jsonObject.getString("c");
            if (!jsonObject.isNull("a"))
            {
                // 解析图片数据
                JSONArray array = jsonObject.getJSONArray("a");
                data = new ArrayList<AlbumPhoto>();
                for (int i = 0; i < array.length(); i++)
                {
                    jsonObject = array.getJSONObject(i);
                    AlbumPhoto info = new AlbumPhoto();
                    // a3 must be read before a1 and a4, because their branches depend on
                    // isOriginal. A value of 1 marks an original and any other integer a
                    // thumbnail. A non-integer throws NumberFormatException, which the
                    // JSONException catch here does not cover, so getRecordImages ends up
                    // returning null.
                    if (!jsonObject.isNull("a3"))
                    {
                        // 判断是否为原图
                        info.setOriginal(Integer.parseInt(jsonObject.getString("a3")) == 1 ? true : false);
                    }
                    if (!jsonObject.isNull("a1"))
                        if (info.isOriginal())
                        {
                            // 原图
                            info.setImageUrl(b + jsonObject.getString("a1"));
                        }
                        else
                        {
                            // 缩略图
                            info.setImageUrl(c + jsonObject.getString("a1"));
                        }
                    if (!jsonObject.isNull("a2"))
                        info.setTitle(jsonObject.getString("a2"));
                    // a4 is stored as given, with no base prefix: as the large URL for originals
                    // and as the small URL otherwise.
                    if (!jsonObject.isNull("a4"))
                        if (info.isOriginal())
                        {
                            // 大图
                            info.setLargeUrl(jsonObject.getString("a4"));
                        }
                        else
                        {
                            //小图
                            info.setSmallUrl(jsonObject.getString("a4"));
                        }
                    data.add(info);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析json数据与播放信息
     *
     * @param json
     * @return
     */
    private PlayInfo parsePlayInfo(String json, String recid)
    {
        // Returns null for null or blank input or on a JSONException; otherwise a PlayInfo that
        // carries recid even when the reply lacks most fields. Integer.parseInt failures are not
        // JSONExceptions, so they leave this method; getPlayInfo catches them and returns null.
        PlayInfo data = null;
        if (json == null || json.trim().length() <= 0)
            return data;
        data = new PlayInfo();
        data.setRecordId(recid);
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // Numeric fields such as o, j, k, l, n, s and aa are read as strings and parsed only
            // when non-blank, so an empty string leaves the value unset instead of throwing.
            if (!jsonObject.isNull("o"))
            {
                String o = jsonObject.getString("o");
                if (o != null && o.trim().length() > 0)
                    data.setStatus(Integer.parseInt(o));
            }
            if (!jsonObject.isNull("a"))
                data.setSongName(jsonObject.getString("a"));
            if (!jsonObject.isNull("b"))
                data.setUserName(jsonObject.getString("b"));
            // c is the image prefix shared by the head URL built from h and the chorus head URL
            // built from u.
            String image_base = null;
            if (!jsonObject.isNull("c"))
                image_base = jsonObject.getString("c");
            if (!jsonObject.isNull("d"))
                data.setCreateTime(jsonObject.getString("d"));
            if (!jsonObject.isNull("e"))
                data.setUserId(jsonObject.getString("e"));
            if (!jsonObject.isNull("f"))
                data.setMp3Url(jsonObject.getString("f"));
            if (!jsonObject.isNull("g"))
                data.setLrcUrl(jsonObject.getString("g"));
            if (!jsonObject.isNull("h"))
                data.setHeadUrl(image_base + jsonObject.getString("h"));
            if (!jsonObject.isNull("i"))
                data.setSignature(jsonObject.getString("i"));
            if (!jsonObject.isNull("j"))
            {
                String j = jsonObject.getString("j");
                if (j != null && j.trim().length() > 0)
                    data.setListenCount(Integer.parseInt(j));
            }
            if (!jsonObject.isNull("k"))
            {
                String k = jsonObject.getString("k");
                if (k != null && k.trim().length() > 0)
                    data.setFlowerCount(Integer.parseInt(k));
            }
            if (!jsonObject.isNull("l"))
            {
                String l = jsonObject.getString("l");
                if (l != null && l.trim().length() > 0)
                    data.setCommentCount(Integer.parseInt(l));
            }
            if (!jsonObject.isNull("m"))
                data.setDescription(jsonObject.getString("m"));
            if (!jsonObject.isNull("n"))
            {
                String n = jsonObject.getString("n");
                if (n != null && !n.trim().isEmpty())
                    data.setChorusCount(Integer.parseInt(n));
            }
            // The media URL joins p with whatever getMediaPath returns at this moment; nothing in
            // this method sets that path.
            if (!jsonObject.isNull("p"))
                data.setMediaUrl(jsonObject.getString("p") + data.getMediaPath());
            if (!jsonObject.isNull("q"))
                data.setLyricPath(jsonObject.getString("q"));
            // 字段 r 不使用
            jsonObject.isNull("r");
            if (!jsonObject.isNull("s"))
            {
                String s = jsonObject.getString("s");
                if (s != null && s.trim().length() > 0)
                    data.setShareCount(Integer.parseInt(s));
            }
            if (!jsonObject.isNull("t"))
                data.setChorusUserId(jsonObject.getString("t"));
            if (!jsonObject.isNull("u"))
                data.setChorusHeadUrl(image_base + jsonObject.getString("u"));
            if (!jsonObject.isNull("v"))
                data.setChorusUserName(jsonObject.getString("v"));
            if (!jsonObject.isNull("x"))
                data.setChorusSignature(jsonObject.getString("x"));
            if (!jsonObject.isNull("y"))
                data.setChorusRecordId(jsonObject.getString("y"));
            if (!jsonObject.isNull("w"))
                data.setChorusTime(jsonObject.getString("w"));
            if (!jsonObject.isNull("z"))
                data.setChorusSongName(jsonObject.getString("z"));
            if (!jsonObject.isNull("aa"))
            {
                String aa = jsonObject.getString("aa");
                if (aa != null && aa.trim().length() > 0)
                    data.setChorusFlowerCount(Integer.parseInt(aa));
            }
            if (!jsonObject.isNull("ab"))
                data.setChorusDescription(jsonObject.getString("ab"));
            if (!jsonObject.isNull("ac"))
                data.setChorusLevel(jsonObject.getString("ac"));
            // ad is parsed without a blank check, so an empty value throws NumberFormatException
            // out of the method.
            if (!jsonObject.isNull("ad"))
                data.setVipLevel(Integer.parseInt(jsonObject.getString("ad")));
            if (!jsonObject.isNull("ae"))
            {
                // getInt throws JSONException when ae is not numeric, which turns the whole result
                // into null. For example, ae=3 stores 3.
                int songType = jsonObject.getInt("ae");
                if (songType == 5)
                {
                    // 类型 5 按 2 处理
                    data.setSingMode(2);
                }
                else
                {
                    data.setSingMode(songType);
                }
            }
            if (!jsonObject.isNull("af"))
                data.setAlbumId(jsonObject.getString("af"));
            if (!jsonObject.isNull("ag"))
            {
                data.setFeature(jsonObject.getInt("ag"));
            }
            if (!jsonObject.isNull("song_source"))
                data.setSongSource(jsonObject.getString("song_source"));
            if (!jsonObject.isNull("singer"))
            {
                data.setSinger(jsonObject.getString("singer"));
            }
            if (!jsonObject.isNull("accompany_path"))
            {
                data.setAccompanyPath(jsonObject.getString("accompany_path"));
            }
            if (!jsonObject.isNull("accompany_size"))
            {
                data.setAccompanySize(Integer.parseInt(jsonObject.getString("accompany_size")));
            }
            if (!jsonObject.isNull("lrc_size"))
            {
                data.setLrcSize(Integer.parseInt(jsonObject.getString("lrc_size")));
            }
            if (!jsonObject.isNull("top"))
            {
                data.setTop(jsonObject.getString("top"));
            }
            if (!jsonObject.isNull("sing"))
            {
                String sing = jsonObject.getString("sing");
                // sing equal to "0" marks the work as singable, and any other value such as "1"
                // sets false. When sing is absent, PlayInfo's own default stays.
                if (sing != null && "0".equals(sing))
                {
                    data.setSingable(true);
                }
                else
                {
                    data.setSingable(false);
                }
            }
            if (!jsonObject.isNull("is"))
            {
                String is = jsonObject.getString("is");
                // Only "1" sets special to true; any other value sets false, and an absent key
                // leaves the default.
                if (is != null && "1".equals(is))
                {
                    data.setSpecial(true);
                }
                else
                {
                    data.setSpecial(false);
                }
            }
            if (!jsonObject.isNull("url"))
            {
                data.setUrl(jsonObject.getString("url"));
            }
            if (!jsonObject.isNull("share_content"))
            {
                data.setShareContent(jsonObject.getString("share_content"));
            }
            if (!jsonObject.isNull("share_time"))
            {
                data.setShareTime(jsonObject.getString("share_time"));
            }
            if (!jsonObject.isNull("gender"))
            {
                data.setGender(jsonObject.getString("gender"));
            }
            if (!jsonObject.isNull("chorus_gender"))
            {
                data.setChorusGender(jsonObject.getString("chorus_gender"));
            }
            if (!jsonObject.isNull("msg"))
            {
                data.message = jsonObject.optString("msg");
            }
            if (!jsonObject.isNull("favorite"))
            {
                data.favorite = jsonObject.optInt("favorite") == 1 ? true : false;
            }
            // The work's catalogue song, and whether the asking user follows its singer (1, 2 both ways).
            data.songId = jsonObject.optString("song_id", null);
            data.followState = jsonObject.optInt("follow_state");
            if (!jsonObject.isNull("ak"))
            {
                data.extraText = jsonObject.optString("ak");
            }
            if (!jsonObject.isNull("aj"))
            {
                data.extraCount = jsonObject.optInt("aj");
            }
            // The pet fields and songHeadUrl go through JsonUtil helpers instead of isNull checks,
            // so how they handle a missing key is decided there.
            data.setPetContent(JsonUtil.getString(jsonObject, "petc"));
            data.setPetLyric(JsonUtil.getString(jsonObject, "petl"));
            data.setPetImageUrl(JsonUtil.getUrl(jsonObject, "peti"));
            // 歌曲头像
            data.songHeadUrl = JsonUtil.getUrl(jsonObject, "songHeadUrl");
            if (!jsonObject.isNull("songType"))
                data.setSongType(jsonObject.getInt("songType"));
            // 偏移量：秒转毫秒
            if (!jsonObject.isNull("offset"))
            {
                // For example, offset "1.25" becomes 1250.0 and is stored as 1250. The cast
                // truncates, so "0.0004" gives 0. A non-numeric value throws NumberFormatException
                // out of the method.
                String time = jsonObject.getString("offset");
                double doubleTime = Double.parseDouble(time) * 1000;
                data.setOffset((int) doubleTime);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * 解析json数据与合唱信息
     *
     * @param json
     * @return
     */
    private ChorusPage parseChorusInfo(String json)
    {
        // The reply has the same shape as the one parseComments reads: a "0" value of 1 yields
        // null, np drives hasMore, and d holds the items.
        ChorusPage data = null;
        if (json == null || json.trim().length() <= 0)
            return data;
        data = new ChorusPage();
        data.chorusList = new ArrayList<ChorusInfo>();
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.isNull("0") == false)
            {
                String o = jsonObject.getString("0");
                if (String.valueOf(1).equals(o))
                {
                    data = null;
                    return null;
                }
            }
            data.hasMore = jsonObject.optInt("np", 0) == 1 ? true : false;
            // The three prefixes are: a for the record URL built from each item's record path, b
            // for avatars, and e for the mp3 and lyric URLs.
            String ugc_base = null;
            if (!jsonObject.isNull("a"))
                ugc_base = jsonObject.getString("a");
            String image_base = null;
            if (!jsonObject.isNull("b"))
                image_base = jsonObject.getString("b");
            String chorus_base = null;
            if (!jsonObject.isNull("e"))
                chorus_base = jsonObject.getString("e");
            // 字段 c 不使用
            jsonObject.isNull("c");
            if (!jsonObject.isNull("d"))
            {
                // 解析合唱数据
                JSONArray array = jsonObject.getJSONArray("d");
                for (int i = 0; i < array.length(); i++)
                {
                    jsonObject = array.getJSONObject(i);
                    ChorusInfo info = new ChorusInfo();
                    if (!jsonObject.isNull("d1"))
                        info.setUserId(jsonObject.getString("d1"));
                    if (!jsonObject.isNull("d2"))
                        info.setNickname(jsonObject.getString("d2"));
                    if (!jsonObject.isNull("d3"))
                        info.setAvatarUrl(image_base + jsonObject.getString("d3"));
                    if (!jsonObject.isNull("d4"))
                        info.setContent(jsonObject.getString("d4"));
                    if (!jsonObject.isNull("d5"))
                        info.setCreateTime(jsonObject.getString("d5"));
                    if (!jsonObject.isNull("d6"))
                        info.setSource(jsonObject.getString("d6"));
                    if (!jsonObject.isNull("d7"))
                        info.setMp3Url(chorus_base + jsonObject.getString("d7"));
                    if (!jsonObject.isNull("d8"))
                        info.setLrcUrl(chorus_base + jsonObject.getString("d8"));
                    // The counts, duration and status use getInt, so a non-numeric value raises
                    // JSONException and discards the whole page, not just that item.
                    if (!jsonObject.isNull("d9"))
                        info.setPlayCount(jsonObject.getInt("d9"));
                    if (!jsonObject.isNull("da"))
                        info.setLikeCount(jsonObject.getInt("da"));
                    if (!jsonObject.isNull("db"))
                        info.setDuration(jsonObject.getInt("db"));
                    if (!jsonObject.isNull("dc"))
                        info.setStatus(jsonObject.getInt("dc"));
                    // Set for every item by joining a with the path ChorusInfo reports, whether or
                    // not any d-field was present.
                    info.setRecordUrl(ugc_base + info.getRecordPath());
                    data.chorusList.add(info);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * 加入or取消喜欢作品
     *
     * @param recordId 作品id
     * @param userId 用户id
     * @param direction 喜欢作品
     * @return
     * @throws NetworkException :网络不可用异常信息
     */
    public ApiResult addSupport(String recordId, String userId, int direction, String commentId) throws NetworkException
    {
        // The network check comes first, so NetworkException is the only exception this method
        // lets out. Any failure in packing, encryption or transport is printed and leaves json
        // null, which makes the return value null.
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        if (client == null)
            client = new HttpClientUtil();
        String json = null;
        try
        {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.ADD_SUPPORT);
            // The signature comes from DeviceInfo at call time, not from the caller.
            byte[] data = packUploadPayload(recordId, DeviceInfo.getSignature(), userId, direction, commentId);
            json = client.sendPostForString(url, KCryptor.encrypt(data));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return parseResultStatus(json);
    }

    /**
     * 加载用户图册
     *
     * @param userId:用户id
     * @param recordId:作品id
     * @return
     * @throws NetworkException :网络不可用异常信息
     */
    public ArrayList<AlbumPhoto> getRecordImages(String userId, String recordId) throws NetworkException
    {
        // Returns null when the request throws, when the reply is blank or reports o as "1", or
        // when the reply lacks the a array.
        ArrayList<AlbumPhoto> data = null;
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        if (client == null)
            client = new HttpClientUtil();
        String json = null;
        StringBuilder sb = new StringBuilder();
        // Both ids are appended to the query without URL encoding.
        sb.append(UrlConfig.getUrlForPath(ApiEndpoint.GET_RECORD_IMG_LIST)).append("?");
        sb.append("user_id=").append(userId);
        sb.append("&record_id=").append(recordId);
        String url = sb.toString();
        try
        {
            json = client.sendGetForString(url);
            data = parseRecordImages(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取导出作品数据信息
     *
     * @throws NetworkException
     */
    public TrackInfo getExportInfo(String recordId, String uid) throws NetworkException
    {
        // Returns a TrackInfo only when the reply is readable JSON containing o; a blank reply, a
        // reply without o, or any exception gives null.
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        if (client == null)
            client = new HttpClientUtil();
        byte[] data = null;
        try
        {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.EXPORT_RECORD_INFO);
            data = client.sendPostForBytes(url, KCryptor.encrypt(buildUserRecordQuery(recordId, uid)));
            if (data == null || data.length < 1)
            {
                return null;
            }
            String decrypt = null;
            // The reply may arrive encrypted or as plain UTF-8; KCryptor.isEncrypted chooses
            // between decrypting it through AppUtils and reading the bytes directly.
            if (KCryptor.isEncrypted(data))
                decrypt = AppUtils.decryptToString(data);
            else
                decrypt = new String(data, "UTF-8");
            if (decrypt == null || decrypt.trim().length() == 0)
                return null;
            JSONObject jsonObject = new JSONObject(decrypt);
            if (!jsonObject.isNull("o"))
            {
                TrackInfo trackInfo = new TrackInfo();
                int code = jsonObject.optInt("o");
                // Code 0 fills the success fields and code 1 sets a fixed VIP notice. Any other
                // code copies m into errorMessage when m is present.
                if (code != 0)
                {
                    trackInfo.success = false;
                    if (code == 1)
                    {
                        trackInfo.vipMessage = "您当前非VIP，开通VIP享受特权\n本月无导出歌曲次数";
                    }
                    else if (!jsonObject.isNull("m"))
                    {
                        trackInfo.errorMessage = jsonObject.optString("m");
                    }
                }
                else
                {
                    trackInfo.success = true;
                    // vipMessage is the text VIP followed by field a, so a=3 gives "VIP3". Fields
                    // b, c and d fill the used count, total count and expiry text.
                    trackInfo.vipMessage = "VIP" + jsonObject.optInt("a");
                    trackInfo.usedCount = jsonObject.optInt("b");
                    trackInfo.totalCount = jsonObject.optInt("c");
                    trackInfo.expireTime = jsonObject.optString("d");
                }
                // 获取头像资源
                trackInfo.avatarUrl = UserSession.getInstance().getAvatarUrl(UserSession.getInstance().getUserId());
                return trackInfo;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Spends a player function on a work: function id 0 is the plain vote, any other id one of the
     * pets the player offers (functionItems). The reply carries the status code and message.
     */
    public ApiResult unlockFunction(String recordId, String userId, int functionId, String artistName) throws NetworkException
    {
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        if (client == null)
            client = new HttpClientUtil();
        String json = null;
        try
        {
            // When either id is null or blank the query is null, so no request is sent, json stays
            // null and the result is null.
            byte[] query = buildUserRecordQuery(recordId, userId);
            if (query != null)
            {
                // The form text reuses the userId/recordId query and appends functionId and the
                // artist name. Only the artist is URL-encoded, and a null name is sent as empty.
                String text = new String(query, "utf-8") + "&functionId=" + functionId + "&artist="
                        + java.net.URLEncoder.encode(artistName == null ? "" : artistName, "utf-8");
                String url = UrlConfig.getUrlForPath(ApiEndpoint.UNLOCK_FUNCTION);
                json = client.sendPostForString(url, KCryptor.encrypt(text.getBytes("utf-8")));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return parseResultStatus(json);
    }

    /**
     * 导出歌曲
     *
     * @throws NetworkException
     */
    public String exportRecord(String recordId, String uid) throws NetworkException
    {
        // The result is field a when o is 0. For a nonzero o that has m, the thrown Exception is
        // caught by this method's own catch, so the caller receives m. A nonzero o without m, a
        // missing o, a blank reply or any other failure gives null.
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        if (client == null)
            client = new HttpClientUtil();
        byte[] data = null;
        String msg = null;
        try
        {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.EXPORT_RECORD);
            data = client.sendPostForBytes(url, KCryptor.encrypt(buildUserRecordQuery(recordId, uid)));
            if (data == null || data.length < 1)
            {
                return null;
            }
            String decrypt = null;
            if (KCryptor.isEncrypted(data))
                decrypt = AppUtils.decryptToString(data);
            else
                decrypt = new String(data, "UTF-8");
            if (decrypt == null || decrypt.trim().length() == 0)
                return null;
            JSONObject jsonObject = new JSONObject(decrypt);
            if (!jsonObject.isNull("o"))
            {
                if (jsonObject.optInt("o") == 0)
                {
                    return jsonObject.optString("a");
                }
                else
                {
                    if (!jsonObject.isNull("m"))
                    {
                        msg = jsonObject.optString("m");
                        throw new Exception(msg);
                    }
                    return msg;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取播放数据信息
     *
     * @param recordId 作品id
     * @param uid 用户id
     * @return
     * @throws NetworkException :网络不可用异常信息
     */
    public PlayInfo getPlayInfo(String recordId, String uid) throws NetworkException
    {
        // Returns null when the request throws or when the reply is blank or cannot be parsed.
        PlayInfo data = null;
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        if (client == null)
            client = new HttpClientUtil();
        String json = null;
        StringBuilder sb = new StringBuilder();
        // Besides the record and current-user ids, the query carries the platform code, channel
        // id, the current ScreenAdapter.screenWidth as size, and the app version.
        sb.append(UrlConfig.getUrlForPath(ApiEndpoint.GET_PLAER_INFO)).append("?");
        sb.append("rec_id=").append(recordId);
        sb.append("&cur_user_id=").append(uid);
        sb.append("&platform=").append(DeviceInfo.getPlatformCode());
        sb.append("&channel_id=").append(DeviceInfo.getChannelId());
        sb.append("&size=").append(ScreenAdapter.screenWidth);
        sb.append("&version=").append(DeviceInfo.getVersionName());
        String url = sb.toString();
        try
        {
            json = client.sendGetForString(url);
            // The raw reply is logged before parsing, so the log shows even replies that fail to
            // parse.
            Logger.kLog("online player--->>> GetPlayInfo5: " + json);
            data = parsePlayInfo(json, recordId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取合唱数据信息
     *
     * @param rec_id :作品id
     * @param chorus_id :副唱id
     * @param cur_user_id :用户id
     * @param page :当前页
     * @param page_size :每页记录数
     * @return
     * @throws NetworkException :网络不可用异常信息
     */
    public ChorusPage getChorusInfo(String rec_id, String chorus_id, String cur_user_id, int page, int page_size)
        throws NetworkException, DataException
    {
        // Request failures and non-JSON exceptions become DataException, but a JSONException
        // inside parseChorusInfo is handled there and shows up as a null return instead.
        ChorusPage data = null;
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        if (client == null)
            client = new HttpClientUtil();
        String json = null;
        StringBuilder sb = new StringBuilder();
        sb.append(UrlConfig.getUrlForPath(ApiEndpoint.GET_CHORUS_INFO)).append("?");
        sb.append("rec_id=").append(rec_id);
        sb.append("&chorus_id=").append(chorus_id);
        sb.append("&cur_user_id=").append(cur_user_id);
        // page and page_size are sent as given; the reply's np flag, not these numbers, tells
        // whether another page exists.
        sb.append("&page=").append(page);
        sb.append("&page_size=").append(page_size);
        String url = sb.toString();
        try
        {
            json = client.sendGetForString(url);
            data = parseChorusInfo(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DataException();
        }
        return data;
    }

    /**
     * 获取PET信息
     *
     * @param uid:用户id
     * @return
     * @throws NetworkException :网络不可用异常信息
     */
    public ArrayList<Object> getPetInfo(String uid) throws NetworkException
    {
        // The endpoint URL takes no user parameter; uid only serves as the key for the cache entry
        // below.
        ArrayList<Object> data = null;
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        if (client == null)
            client = new HttpClientUtil();
        String json = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append(UrlConfig.getUrlForPath(ApiEndpoint.GET_PET_INFO));
            String url = sb.toString();
            json = client.sendGetForString(url);
            // Only a non-blank reply is cached, and it is stored before parsing, so a reply that
            // fails to parse is still cached.
            if (json != null && json.trim().length() > 0)
                DataCache.ImageUrlBuilder.put(uid, json);
            data = parsePetList(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取歌曲评论
     *
     * @param song_id :作品id
     * @param last_Id :最后一个评论id
     * @param is_up :上拉标识
     * @param page :页数
     * @param pageSize :每页数量
     * @return
     * @throws NetworkException :网络不可用异常信息
     */
    public CommentPage getSongComments(String song_id, String last_Id, int is_up, int page, int pageSize) throws NetworkException,
        DataException
    {
        // Returns null for a blank reply, a reply whose "0" value is 1, or malformed JSON;
        // exceptions from the request itself are rethrown as DataException.
        CommentPage data = null;
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        if (client == null)
            client = new HttpClientUtil();
        String json = null;
        StringBuilder sb = new StringBuilder();
        sb.append(UrlConfig.getUrlForPath(ApiEndpoint.GET_SONG_COMMENTS)).append("?");
        // song_id is sent under the record_id key, while last_id and is_up are passed through as
        // given.
        sb.append("record_id=").append(song_id);
        sb.append("&last_id=").append(last_Id);
        sb.append("&is_up=").append(is_up);
        sb.append("&page=").append(page);
        sb.append("&page_size=").append(pageSize);
        String url = sb.toString();
        try
        {
            json = client.sendGetForString(url);
            data = parseComments(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DataException();
        }
        return data;
    }

    /**
     * The result holds up to two lists in fixed order: the PetTrack list when t is present, then
     * the PetLyric list when l is present. With only l present, the lyric list sits at index 0, so
     * callers must check each element's type rather than its position. On a JSONException the list
     * built so far is returned, not null.
     */
    public ArrayList<Object> parsePetList(String json)
    {
        ArrayList<Object> data = null;
        if (json == null || json.trim().length() <= 0)
            return data;
        data = new ArrayList<Object>();
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // peti is read once and set as the base URL on every track.
            String petUrl = JsonUtil.getUrl(jsonObject, "peti");
            if (jsonObject.isNull("t") == false)
            {
                JSONArray array = jsonObject.getJSONArray("t");
                ArrayList<PetTrack> petTrackList = new ArrayList<PetTrack>();
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject item = array.getJSONObject(i);
                    PetTrack petTrack = new PetTrack();
                    petTrack.setTitle(JsonUtil.getString(item, "t"));
                    petTrack.setContent(JsonUtil.getString(item, "c"));
                    petTrack.setPath(JsonUtil.getString(item, "p"));
                    petTrack.setBaseUrl(petUrl);
                    petTrackList.add(petTrack);
                }
                data.add(petTrackList);
            }
            if (jsonObject.isNull("l") == false)
            {
                JSONArray array = jsonObject.getJSONArray("l");
                ArrayList<PetLyric> lyricList = new ArrayList<PetLyric>();
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject item = array.getJSONObject(i);
                    PetLyric petLyric = new PetLyric();
                    petLyric.setContent(JsonUtil.getString(item, "c"));
                    petLyric.setLyricUrl(JsonUtil.getString(item, "l"));
                    lyricList.add(petLyric);
                }
                data.add(lyricList);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return data;
    }

    public int uploadPlayerLog(PlayerLog log, String uid) throws NetworkException
    {
        // The network check comes before the null-log check, so a null log still throws
        // NetworkException when offline.
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        // 1 is the fallback result for a null log, any failure, or a blank reply. Otherwise the
        // reply text is parsed as the integer to return, and a non-numeric reply leaves 1.
        int data = 1;
        if (log == null)
            return 1;
        if (client == null)
            client = new HttpClientUtil();
        String json = null;
        try
        {
            // A URL stored in Prefs under this key overrides the configured endpoint; a missing or
            // blank value falls back to UPLOAD_PLAYER_LOG.
            String url = Prefs.getString(" KURO_OK_ONLINE_PLAER_LOG_URL", null);
            if (url == null || url.trim().length() <= 0)
            {
                url = UrlConfig.getUrlForPath(ApiEndpoint.UPLOAD_PLAYER_LOG);
            }
            // Unlike the other POSTs, the packed record is sent without KCryptor encryption, and a
            // null from packPlayerLog is passed on as it is.
            json = client.sendPostForString(url, packPlayerLog(log, uid));
            if (json != null && json.trim().length() > 0)
            {
                data = Integer.parseInt(json);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    public int lookupLocal(String song_id) throws NetworkException
    {
        // Delegates to the ServerApi singleton's delComment with the same id and returns its int
        // unchanged.
        return ServerApi.getInstance().delComment(song_id);
    }

    /**
     * The pet data getPetInfo cached under key, parsed as parsePetList does; null when nothing is cached.
     */
    public ArrayList<Object> getCachedPetData(String key)
    {
        // The cache path is /cache/ followed by DataCache's encoding of the key. A missing or
        // blank file gives null; otherwise the text is parsed exactly like a fresh reply.
        String json = DataCache.INSTANCE.readText("/cache/" + DataCache.INSTANCE.encodeUrlName(key));
        if (json == null || json.trim().length() == 0)
            return null;
        return parsePetList(json);
    }

    /**
     * The first page of userId's choruses, as the online player checks whether the user has any;
     * empty when the reply could not be read.
     */
    public ArrayList<Object> getChorusList(String userId) throws NetworkException
    {
        // Never returns null: the list starts empty and stays empty on a null page or a
        // DataException. The request passes 1 and 20 to getUserChorus.
        ArrayList<Object> list = new ArrayList<Object>();
        try
        {
            ArrayList<ChorusInfo> page = ChorusService.getInstance().getUserChorus(userId, 1, 20);
            if (page != null)
                list.addAll(page);
        }
        catch (DataException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Filled by parseChorusInfo, which sets hasMore from np on every page it returns, so the true
     * default only remains on instances built elsewhere.
     */
    public class ChorusPage
    {
        public ArrayList<ChorusInfo> chorusList;
        public boolean hasMore = true;
    }

    /**
     * Filled by parseComments, which sets hasMore from np and commentCount from c (0 when absent)
     * on every page it returns.
     */
    public class CommentPage
    {
        public ArrayList<Comment> comments;
        public boolean hasMore = true;
        public int commentCount = 0;
    }

}
