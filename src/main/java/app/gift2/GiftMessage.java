/*
 * Holds one message (gift, image, mute list, special effect and similar data) and converts it to
 * and from JSON text. parse reads keys one by one in a fixed order, skipping absent or null ones,
 * and derives state along the way: the title-level flag from msgContent for types 12 and 13, ARGB
 * colors from "r|g|b" strings, a Badge from the car keys, and an image or effect object chosen by
 * serverMsgType. toJsonString and getJson go through buildJson, which writes a narrower set of
 * keys, some in converted form, so a parse-then-serialize round trip loses fields such as
 * ticketId, serverMsgType, worth and owner data. setKeyColorArrays and setCurrUserDrivingCarId
 * also update a second field besides their own.
 */
package app.gift2;

import app.bgmusic.Effects;
import app.special.SpecialImage;

import app.util.DeviceInfo;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtils;

import android.graphics.Color;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftMessage implements Cloneable {
    /**
     * Stays "1" after parse when the JSON has no msgId.
     */
    private String msgId = "1"; //消息id

    /**
     * Codes 5, 12 and 13 get special handling here: 5 adds newCarMsg on output, and 12/13 carry
     * the title-level flag inside msgContent.
     */
    private int type = 1;//消息类别
    private String msgContent = null;//消息内容
    /**
     * Written only by formatMsgContent and setFormattedText; formatMsgContent also copies it into
     * msgContent.
     */
    private String formattedText;
    private String sendUserId = null;//发送者用户id
    private String sendUserName = null;//发送者用户名
    private String auxText = null;//附属文本

    private String userId = null;//用户id（送出或接收礼物信息的用户）
    private String revUserName = null;//接收礼物的用户名称
    private String giftId = null;//礼物id
    private String giftUrl = null;//礼物图标
    private ArrayList<String> keyArrays = null;//高亮显示的关键词
    /**
     * Full-alpha ARGB ints built by parse from "r|g|b" text; keyColorStrings below holds the
     * "r|g|b" form, and that form is what buildJson writes out.
     */
    private ArrayList<Integer> keyColorArrays = null;//关键词对应的颜色
    private ArrayList<String> keyColorStrings = null;//关键词对应的颜色，格式为 r|g|b
    private ArrayList<String> linkKeyArrays = null;//需要链接的关键词
    private ArrayList<Integer> userlvArrays = null;//等级
    private String giftTime = null;//发送礼物时间
    /**
     * Kept as text and written back as text; parse copies whatever string the JSON holds.
     */
    private String giftCount = "1";//礼物的数量
    private String giftName = null;//礼物名称
    private String extraLabel = null;//附加标签
    private int giftAnimType = 0;//动画类别
    private int giftAnimId;//动画id
    private String giftAnimDataUrl = null;//动画数据地址
    private int giftAnimHaveLight = 0;// 动画是否需要光效
    private int giftAnimVersion = 0; // 礼物动画版本号
    public String giftFrame = null; //礼物框
    private int actorPrice =0; //助威
    private int worth =0; //价值
    private String  ownerId = null; //拥有者id
    private String  ownerName = null; //拥有者username

    /**
     * Only set when the JSON has currUserCarId; the car keys and msg_showValue are written back
     * only while this is non-null.
     */
    private Badge carInfo = null; //座驾信息，会给出carId与carName & carImgUrl
    private int msgShowValue = 0;

    /**
     * Starts true and changes only in parse, when needsPlayTitleCheck passes and msgContent holds
     * a playTitleLevelAnim number.
     */
    private boolean playTitleLevelAnim= true;//是否播放头衔等级
    private String currUserDrivingCarId = null;//当前驾驶的座驾id

    public int rMsgSize =  0; //图片占用磁盘大小
    public String localPath = null; //图片存放在磁盘中地址
    public String rMsgUrl = null; //图片的标准地址
    public String rMsgHdUrl = null; //图片的高清地址
    public int imageWidth = 0; //图片的宽度
    public int imageHeight = 0; //图片的高度
    public String sendUserHeadUrl = null; //发送者用户头像地址

    public boolean isPinned = false; //是否置顶
    public boolean isHidden = false; //该条消息是否折叠

    public int honour = 0; //荣誉标记
    /**
     * Both start from the local device; parse resets appVersion to "" before reading it but leaves
     * appPlatform as the device code when the key is absent.
     */
    public int appPlatform = DeviceInfo.getPlatformCode();//app平台
    public String appVersion = DeviceInfo.getVersionName();//app版本

    public SpannableString styledText = null;
    /**
     * Read by parse before otherMsgContent: 3 builds specialImage and 4 builds specialEffect from
     * it.
     */
    public int serverMsgType;//服务器消息分类
    public Effects.SpecialEffect specialEffect = null;//特效数据
    public SpecialImage specialImage = null;//图片数据
    /**
     * Read from JSON but not written back; buildJson emits newCarMsg 1 for type 5 messages
     * instead.
     */
    private int newCarMsg = 0;//新座驾消息标记
    // 其他定制信息
    public JSONObject otherMsgContent = null;
    public boolean isCached = false; //是否缓存到本地
    public int ticketId;//ticket id
    public int giftBuyType;//礼物购买类型
    /**
     * As parse builds it, each outer key maps to a map holding "MUTE_STATUS" as a Boolean and/or
     * "MUTE_MIC_STATUS" as an Integer; other inner keys are dropped.
     */
    public HashMap<String, HashMap<String, Object>> dictMute;

    public GiftMessage() {
    }

    /**
     * Writes the message's fields into a new JSONObject under the keys parse reads, though not all
     * of them: some keys appear only when their source is non-null or non-empty, and lists become
     * JSONArrays.
     */
    private static JSONObject buildJson(GiftMessage msg) throws JSONException {
        JSONObject jo = new JSONObject();
        try {
            jo.put("msgId", msg.getMsgId());
            // type goes out as text, e.g. 13 becomes "13"; parse reads it back with getInt, which
            // accepts numeric strings.
            jo.put("type", msg.getType()+"");
            // For type 13 the stored content is replaced by just the flag, e.g.
            // "{\"playTitleLevelAnim\":0}" when the flag is false; type 12 keeps its content as
            // stored.
            if(msg.getType() == 13){
                jo.put("msgContent", "{\"playTitleLevelAnim\":" + (msg.isPlayTitleLevelAnim() ? 1 : 0) + "}");
            }else{
                // getMsgContent turns null into "", so the msgContent key is always present.
                jo.put("msgContent", msg.getMsgContent());
            }
            // With org.json, put with a null value removes the key, so null string fields such as
            // giftId simply do not appear in the output.
            jo.put("userId", msg.getUserId());
            jo.put("giftId", msg.getGiftId());
            jo.put("giftUrl", msg.getGiftUrl());
            jo.put("giftTime", msg.getGiftTime());
            jo.put("sendUserId", msg.getSendUserId());
            jo.put("giftCount", msg.getGiftCount()+"");
            jo.put("giftName", msg.getGiftName());
            // These come from the current device, not from the message's own
            // appVersion/appPlatform, so re-serializing a received message stamps it with local
            // values.
            jo.put("appVersion", DeviceInfo.getVersionName());
            jo.put("appPlatform", DeviceInfo.getPlatformCode());
            jo.put("revUserName", msg.getRevUserName());
            jo.put("sendUserName", msg.getSendUserName());
            jo.put("rMsgSize", msg.rMsgSize);
            jo.put("localPath", msg.localPath);
            jo.put("rMsgUrl", msg.rMsgUrl);
            jo.put("rMsgHdUrl", msg.rMsgHdUrl);
            jo.put("imageWidth", msg.imageWidth);
            jo.put("imageHeight", msg.imageHeight);
            // Written as "isHonour", the key parse reads into honour.
            jo.put("isHonour", msg.honour);
            jo.put("giftAnimType", msg.getGiftAnimType());
            jo.put("giftAnimId", msg.getGiftAnimId());
            jo.put("giftAnimDataUrl", msg.getGiftAnimDataUrl());
            jo.put("giftAnimHaveLight", msg.getGiftAnimHaveLight());
            jo.put("giftAnimVersion",msg.getGiftAnimVersion());
            if(msg.giftFrame!=null){
                jo.put("giftFrame",msg.giftFrame);
            }

            jo.put("giftBuyType",msg.giftBuyType);

            if(msg.sendUserHeadUrl!=null){
                jo.put("sendUserHeadUrl",msg.sendUserHeadUrl);
            }
            if(msg.getKeyArrays() != null && !msg.getKeyArrays().isEmpty()) {
                JSONArray jsa = new JSONArray();
                for (int i = 0; i < msg.getKeyArrays().size(); i++) {
                    jsa.put(msg.getKeyArrays().get(i));
                }
                jo.put("keyArrays", jsa);
            }
            // The "r|g|b" strings are written under "keyColorArrays", the key parse turns back
            // into ARGB ints.
            if(msg.getKeyColorStrings() != null && !msg.getKeyColorStrings().isEmpty()) {
                JSONArray jsa = new JSONArray();
                for (int i = 0; i < msg.getKeyColorStrings().size(); i++) {
                    jsa.put(msg.getKeyColorStrings().get(i));
                }
                jo.put("keyColorArrays", jsa);
            }
            if(msg.getLinkKeyArrays() != null && !msg.getLinkKeyArrays().isEmpty()) {
                JSONArray jsa = new JSONArray();
                for (int i = 0; i < msg.getLinkKeyArrays().size(); i++) {
                    jsa.put(msg.getLinkKeyArrays().get(i));
                }
                jo.put("linkKeyArrays", jsa);
            }

            if(msg.getUserlvArrays() != null && !msg.getUserlvArrays().isEmpty()) {
                JSONArray jsa = new JSONArray();
                for (int i = 0; i < msg.getUserlvArrays().size(); i++) {
                    // Levels are written as strings, e.g. 25 becomes "25"; parse reads them back
                    // with getInt.
                    jsa.put(String.valueOf(msg.getUserlvArrays().get(i)));
                }
                jo.put("userlvArrays", jsa);
            }

            if(msg.getCarInfo() != null){
               jo.put("currUserCarImgUrl", msg.getCarInfo().getUrl());
               jo.put("currUserCarName", msg.getCarInfo().getName());
               jo.put("currUserCarId", msg.getCarInfo().getCarId());
               jo.put("msg_showValue", msg.getMsgShowValue());
            }

            jo.put("currUserDrivingCarId",msg.getCurrUserDrivingCarId());

           // Type 5 output always carries newCarMsg 1, whatever the newCarMsg field holds.
           if(msg.getType()==5){
               jo.put("newCarMsg", 1);
            }

            if(msg.dictMute != null){
                // Builds a JSONObject from the nested map, so the Boolean and Integer entries come
                // out as JSON values under the same keys.
                JSONObject joMute = new JSONObject(msg.dictMute);
                jo.put("dictMute", joMute);
            }

            if(msg.otherMsgContent != null){
                jo.put("otherMsgContent", msg.otherMsgContent);
            }
        } catch (JSONException e) {
            // A failing put is logged here and the object built up to that point is still
            // returned.
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Builds a message from JSON text; null or blank input gives null, but malformed JSON or a
     * failure midway gives a message holding whatever was read before the failure, with defaults
     * for the rest.
     */
    public static GiftMessage parse(String str) {
        Logger.getInstance().debugLog("*********msg parser:"+str);
        if (str == null || str.trim().length() <= 0) {
            return null;
        }
        GiftMessage msg = new GiftMessage();
        try {
            // A parse error jumps to the outer catch, so the caller gets a default GiftMessage
            // rather than null.
            JSONObject jo = new JSONObject(str);
            // isNull is true both for a missing key and for an explicit JSON null, so either
            // leaves the default value.
            if (!jo.isNull("msgId")) {
                msg.setMsgId(jo.getString("msgId"));
            }
            // Reset so a message without appVersion is not checked against the local device's
            // version in needsPlayTitleCheck.
            msg.appVersion = "";
            if (!jo.isNull("appVersion")) {
                msg.appVersion = JsonUtil.getString(jo,"appVersion");
            }
            if (!jo.isNull("appPlatform")) {
                msg.appPlatform = JsonUtil.getInt(jo,"appPlatform");
            }
            // type, appPlatform and appVersion must be set before msgContent, because
            // needsPlayTitleCheck reads all three.
            if (!jo.isNull("type")) {
                msg.setType(jo.getInt("type"));
            }

            if (!jo.isNull("giftAnimType")) {
                msg.setGiftAnimType(jo.getInt("giftAnimType"));
            }
            if (!jo.isNull("giftAnimId")) {
                msg.setGiftAnimId(jo.getInt("giftAnimId"));
            }

            if (!jo.isNull("giftAnimDataUrl")) {
                msg.setGiftAnimDataUrl(jo.getString("giftAnimDataUrl"));
            }

            if (!jo.isNull("giftAnimHaveLight")) {
                msg.setGiftAnimHaveLight(jo.getInt("giftAnimHaveLight"));
            }

            if (!jo.isNull("giftAnimVersion")) {
                msg.setGiftAnimVersion(jo.getInt("giftAnimVersion"));
            }

            if (!jo.isNull("giftFrame")) { //礼物框
                msg.giftFrame=jo.getString("giftFrame");
            }

            if (!jo.isNull("msgContent")) {//消息文本
                msg.setMsgContent(jo.getString("msgContent"));
                // For types 12/13 msgContent is itself JSON, e.g. "{\"playTitleLevelAnim\":0}"
                // sets the flag to false; non-JSON content is caught just below and the flag stays
                // true.
                if (msg.needsPlayTitleCheck()) {
                    try {
                        JSONObject joMsg = new JSONObject(msg.getMsgContent());
                        if (!joMsg.isNull("playTitleLevelAnim")) {
                            msg.setPlayTitleLevelAnim(JsonUtil.getInt(joMsg,"playTitleLevelAnim") == 1 ? true : false);
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
            if (!jo.isNull("userId")) {//礼物消息中代表送出礼物的用户id
                msg.setUserId(jo.getString("userId"));
            }
            if (!jo.isNull("giftId")) {//礼物id
                msg.setGiftId(jo.getString("giftId"));
            }
            if (!jo.isNull("giftUrl")) {//礼物地址url
                msg.setGiftUrl(jo.getString("giftUrl"));
            }
            if (!jo.isNull("giftTime")) {//送出礼物的时间
                msg.setGiftTime(jo.getString("giftTime"));
            }
            if (!jo.isNull("giftName")) {//礼物名称
                msg.setGiftName(jo.getString("giftName"));
            }
            if (!jo.isNull("sendUserId")) {//送出礼物用户的userId
                msg.setSendUserId(jo.getString("sendUserId"));
            }
            if (!jo.isNull("giftBuyType")) {//送出礼物的类型
                msg.giftBuyType = jo.getInt("giftBuyType");
            }
            if (!jo.isNull("sendUserHeadUrl")) {//送出礼物用户的头像
                msg.sendUserHeadUrl = jo.getString("sendUserHeadUrl");
            }

            // Both names are assigned whatever JsonUtil returns, with no isNull check first.
            msg.setSendUserName(JsonUtil.getString(jo, "sendUserName")) ;//送出礼物用户的name
            msg.setRevUserName(JsonUtil.getString(jo,"revUserName"));//接受礼物者的用户的name

            if (!jo.isNull("giftCount")) {//礼物个数
                msg.setGiftCount(jo.getString("giftCount"));
            }
            if (!jo.isNull("ticketId")) {//ticket
                msg.ticketId =   jo.getInt("ticketId");
            }
            if (!jo.isNull("rMsgSize")) {  //图片占用磁盘大小
                // optInt/optString are only reached after the isNull check, so an absent key keeps
                // the field's default.
                msg.rMsgSize = jo.optInt("rMsgSize");
            }

            if (!jo.isNull("localPath")) {  //图片存放在磁盘中地址
                msg.localPath = jo.optString("localPath");
            }
            if (!jo.isNull("rMsgUrl")) {  //图片的标准地址
                msg.rMsgUrl = jo.optString("rMsgUrl");
            }
            if (!jo.isNull("rMsgHdUrl")) {  //图片的高清地址
                msg.rMsgHdUrl = jo.optString("rMsgHdUrl");
            }
            if (!jo.isNull("imageWidth")) {  //图片的宽度
                msg.imageWidth = jo.optInt("imageWidth");
            }
            if (!jo.isNull("imageHeight")) {  //图片的高度
                msg.imageHeight = jo.optInt("imageHeight");
            }

            if (!jo.isNull("keyArrays")) {//高亮显示的关键词
                JSONArray jsa = jo.getJSONArray("keyArrays");
                // An empty array leaves the list field null rather than empty, matching buildJson,
                // which writes no key for an empty or null list.
                if (jsa != null && jsa.length() > 0) {
                    ArrayList<String> keyArrays = new ArrayList<String>();
                    for (int i = 0; i < jsa.length(); i++) {
                        keyArrays.add(jsa.getString(i));
                    }
                    msg.setKeyArrays( keyArrays);
                }
            }
            if (!jo.isNull("keyColorArrays")) {//高亮显示的关键词的颜色
                JSONArray jsa = jo.getJSONArray("keyColorArrays");
                if (jsa != null && jsa.length() > 0) {
                    ArrayList<Integer> keyColorArrays = new ArrayList<Integer>();
                    for (int i = 0; i < jsa.length(); i++) {
                        String colorStr = jsa.getString(i);
                        // Splits on a literal '|' (escaped for the regex); "255|128|0" gives three
                        // parts and any entry without exactly three is skipped. A non-numeric part
                        // throws to the outer catch, which ends parsing there.
                        String[] colorArrays = colorStr.split("\\|");
                        if (colorArrays != null &&colorArrays.length == 3) {
                            // Alpha is forced to 255: "255|128|0" becomes 0xFFFF8000 (negative as
                            // a Java int).
                            int color = toArgb(255, Integer.parseInt(colorArrays[0]), Integer.parseInt(colorArrays[1]), Integer.parseInt(colorArrays[2]));
                            keyColorArrays.add(color);
                        }
                    }
                    // setKeyColorArrays also rebuilds the "r|g|b" strings from these ints.
                    msg.setKeyColorArrays(keyColorArrays);

                }
            }
            if (!jo.isNull("linkKeyArrays")) {//需要链接的关键词
                JSONArray jsa = jo.getJSONArray("linkKeyArrays");
                if (jsa != null && jsa.length() > 0) {
                    ArrayList<String> keyArrays = new ArrayList<String>();
                    for (int i = 0; i < jsa.length(); i++) {
                        keyArrays.add(jsa.getString(i));
                    }
                    msg.setLinkKeyArrays( keyArrays);
                }
            }
            if (!jo.isNull("userlvArrays")) {//等级
                JSONArray jsa = jo.getJSONArray("userlvArrays");
                if (jsa != null && jsa.length() > 0) {
                    ArrayList<Integer> keyArrays = new ArrayList<Integer>();
                    for (int i = 0; i < jsa.length(); i++) {
                        keyArrays.add(jsa.getInt(i));
                    }
                    msg.setUserlvArrays(keyArrays);
                }
            }
            // These four fields are read here but buildJson never writes them.
            msg.setActorPrice(JsonUtil.getInt(jo,"actorPrice"));
            msg.setWorth(JsonUtil.getInt(jo,"worth"));
            msg.setOwnerId(JsonUtil.getString(jo,"ownerId"));
            msg.setOwnerName(JsonUtil.getString(jo,"ownerName"));

            //座驾
            if(!jo.isNull("currUserCarId")) {
                // Built only when currUserCarId is present; the arguments go in as name, id, image
                // url, then true.
                Badge carInfo = new Badge(JsonUtil.getString(jo, "currUserCarName"),
                        JsonUtil.getString(jo, "currUserCarId"),
                        JsonUtil.getString(jo, "currUserCarImgUrl"),
                        true);
                // The self flag is set only when currUserCarISSelf is present.
                if(!jo.isNull("currUserCarISSelf")) {
                    carInfo.setSelf(JsonUtil.getBoolean(jo, "currUserCarISSelf"));
                }
                msg.setCarInfo(carInfo);
                // msg_showValue is read only together with a car, matching buildJson, which writes
                // it only when carInfo is set.
                msg.setMsgShowValue(JsonUtil.getInt(jo,"msg_showValue"));
            }

            if(!jo.isNull("isHonour")) {
                msg.honour = jo.optInt("isHonour");
            }

            // Must come after setCarInfo, since the setter forwards the id to carInfo only when
            // carInfo already exists.
            msg.setCurrUserDrivingCarId(JsonUtil.getString(jo,"currUserDrivingCarId"));

            // Must precede otherMsgContent, whose special data depends on this value.
            msg.serverMsgType = JsonUtil.getInt(jo,"serverMsgType");

            // Each outer value must be a JSON object and MUTE_STATUS a boolean; a wrong type
            // throws to the outer catch and dictMute stays null.
            if (!jo.isNull("dictMute")) {
                 HashMap<String, HashMap<String, Object>> dictMute = new HashMap<>();
                 JSONObject joDict = jo.getJSONObject("dictMute");
                 Iterator<String> dictKeys = joDict.keys();
                 while(dictKeys.hasNext()) {
                     String key = dictKeys.next();
                     JSONObject joUser = joDict.getJSONObject(key);
                     HashMap<String, Object> dictUser = new HashMap<>();
                     Iterator<String> userKeys = joUser.keys();
                     while(userKeys.hasNext()) {
                        String userKey = userKeys.next();
                        if("MUTE_STATUS".equals(userKey)) {
                            boolean status = joUser.getBoolean(userKey);
                            dictUser.put("MUTE_STATUS", status);
                        } else if("MUTE_MIC_STATUS".equals(userKey)) {
                            int status = joUser.getInt(userKey);
                            dictUser.put("MUTE_MIC_STATUS", status);
                        }
                    }
                    dictMute.put(key, dictUser);
                 }
                 msg.dictMute = dictMute;
            }

            if (!jo.isNull("newCarMsg")) {//新座驾消息
                msg.newCarMsg = JsonUtil.getInt(jo,"newCarMsg");
            }

            if(!jo.isNull("otherMsgContent")) {
                try {
                    JSONObject joOtherMsgContent = jo.getJSONObject("otherMsgContent");
                    // Stored before the factory calls, so it survives even when building the
                    // special data fails in the inner catch.
                    msg.otherMsgContent = joOtherMsgContent;
                    if (joOtherMsgContent != null) {
                        // Any other serverMsgType keeps only the raw otherMsgContent.
                        if (msg.serverMsgType == 3) {
                            msg.specialImage = SpecialImage.FACTORY.fromJson(joOtherMsgContent);
                        } else if (msg.serverMsgType == 4) {
                            msg.specialEffect = Effects.SpecialEffect.FACTORY.fromJson(joOtherMsgContent);
                        }
                    }
                }catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            // Runs on success and failure alike, logging the raw input.
            Logger.kLog("消息:"+str);
        }

        return msg;
    }

    /**
     * Null for a null message or a JSON failure; otherwise the text of buildJson's object.
     */
    public static String toJsonString(GiftMessage msg) {
        if (msg == null) {
            return null;
        }
        String str = null;
        try {
            str = buildJson(msg).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    // 类型12/13的消息需要检查是否播放头衔等级动画，平台3的5.6.44版本除外
    public boolean needsPlayTitleCheck() {
        if (type == 13 || type == 12) {
            // The version test is an exact string match, so only that platform code with exactly
            // "5.6.44" skips the check.
            if (appPlatform == 3 && appVersion.equals("5.6.44")) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Also pushes the id into carInfo when one is set; setting carInfo afterwards does not copy
     * the id over, so call this after setCarInfo.
     */
    public void setCurrUserDrivingCarId(String currUserDrivingCarId) {
        if(carInfo!=null){
            carInfo.setDrivingCarId(currUserDrivingCarId);
        }
        this.currUserDrivingCarId = currUserDrivingCarId;

    }

    /**
     * Shallow copy via Object.clone: lists, maps, carInfo and otherMsgContent are shared between
     * the original and the copy, so changing one list changes both.
     */
    @Override
    public GiftMessage clone() {
        try {
            return (GiftMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Packs channels into one ARGB int with no masking, so each value must be 0–255; e.g. (255, 0,
     * 0, 255) gives 0xFF0000FF.
     */
    private static int toArgb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Also converts each color back to "r|g|b" text with Color.red/green/blue and adds it to
     * keyColorStrings, creating that list if it is null; 0xFFFF8000 gives "255|128|0".
     */
    public void setKeyColorArrays(ArrayList<Integer> keyColorArrays) {
        this.keyColorArrays = keyColorArrays;
        if (keyColorArrays != null && keyColorArrays.size() > 0) {
            if (keyColorStrings == null)
                keyColorStrings = new ArrayList<>();
            for (int color : this.keyColorArrays) {
                String colorString = StringUtils.concat(Color.red(color), "|", Color.green(color), "|", Color.blue(color));
                keyColorStrings.add(colorString);
            }
        }
    }

    /**
     * Does nothing unless the format and all four user fields are non-null (userId is required
     * though it is not printed). The arguments go in as sender, receiver, status: "%s -> %s (%s)"
     * with "a", "b", "ok" gives "a -> b (ok)", which replaces msgContent too.
     */
    public void formatMsgContent(String formatString, String status) {
        if (formatString == null || userId == null || revUserName == null || sendUserId == null || sendUserName == null) {
            return;
        }
        formattedText = String.format(formatString, sendUserName, revUserName, status);
        msgContent = formattedText;
    }

    /**
     * Replaces a null msgContent with "" on first read, so callers and buildJson never see null.
     */
    public String getMsgContent() {
        if (msgContent == null) {
            msgContent = "";
        }
        return msgContent;
    }

    public String getExtraLabel() {
        return extraLabel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getRevUserName() {
        return revUserName;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public int getMsgShowValue() {
        return msgShowValue;
    }

    public void setUserlvArrays(ArrayList<Integer> userlvArrays) {
        this.userlvArrays = userlvArrays;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getType() {
        return type;
    }

    public ArrayList<Integer> getUserlvArrays() {
        return userlvArrays;
    }

    public boolean isPlayTitleLevelAnim() {
        return playTitleLevelAnim;
    }

    public void setActorPrice(int actorPrice) {
        this.actorPrice = actorPrice;
    }

    public void setWorth(int worth) {
        this.worth = worth;
    }

    public void setCarInfo(Badge carInfo) {
        this.carInfo = carInfo;
    }

    public void setGiftAnimDataUrl(String giftAnimDataUrl) {
        this.giftAnimDataUrl = giftAnimDataUrl;
    }

    public void setGiftAnimHaveLight(int giftAnimHaveLight) {
        this.giftAnimHaveLight = giftAnimHaveLight;
    }

    public void setGiftAnimId(int giftAnimId) {
        this.giftAnimId = giftAnimId;
    }

    public void setGiftAnimType(int giftAnimType) {
        this.giftAnimType = giftAnimType;
    }

    public void setGiftAnimVersion(int giftAnimVersion) {
        this.giftAnimVersion = giftAnimVersion;
    }

    public int getActorPrice() {

        return actorPrice;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public int getWorth() {
        return worth;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public Badge getCarInfo() {
        return carInfo;
    }

    public void setGiftCount(String giftCount) {
        this.giftCount = giftCount;
    }

    public String getCurrUserDrivingCarId() {
        return currUserDrivingCarId;
    }

    public void setGiftTime(String giftTime) {
        this.giftTime = giftTime;
    }

    public String getGiftAnimDataUrl() {
        return giftAnimDataUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public int getGiftAnimHaveLight() {
        return giftAnimHaveLight;
    }

    public void setKeyArrays(ArrayList<String> keyArrays) {
        this.keyArrays = keyArrays;
    }

    public int getGiftAnimId() {
        return giftAnimId;
    }

    public int getGiftAnimType() {
        return giftAnimType;
    }

    public void setKeyColorStrings(ArrayList<String> keyColorStrings) {
        this.keyColorStrings = keyColorStrings;
    }

    public int getGiftAnimVersion() {
        return giftAnimVersion;
    }

    public void setLinkKeyArrays(ArrayList<String> linkKeyArrays) {
        this.linkKeyArrays = linkKeyArrays;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setFormattedText(String formattedText) {
        this.formattedText = formattedText;
    }

    public String getGiftCount() {
        return giftCount;
    }

    public String getGiftTime() {
        return giftTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public ArrayList<String> getKeyArrays() {
        return keyArrays;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRevUserName(String revUserName) {
        this.revUserName = revUserName;
    }

    public ArrayList<Integer> getKeyColorArrays() {
        return keyColorArrays;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public ArrayList<String> getKeyColorStrings() {
        return keyColorStrings;
    }

    public ArrayList<String> getLinkKeyArrays() {
        return linkKeyArrays;
    }

    public void setAuxText(String auxText) {
        this.auxText = auxText;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    /**
     * Returns "" while formatMsgContent has not run, but does not store it.
     */
    public String getFormattedText() {
        return formattedText == null ? "" : formattedText;
    }

    public void setMsgShowValue(int msgShowValue) {
        this.msgShowValue = msgShowValue;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setPlayTitleLevelAnim(boolean playTitleLevelAnim) {
        this.playTitleLevelAnim = playTitleLevelAnim;
    }

    public int getNewCarMsg() {
        return newCarMsg;
    }

    public void setExtraLabel(String extraLabel) {
        this.extraLabel = extraLabel;
    }

    /** The message as JSON text (LiveManagerMediator.kt's name for toJsonString). */
    public static String getJson(GiftMessage msg) {
        return toJsonString(msg);
    }

    // Chat-style look and extra texts of a room message (the live room screens set and read them).
    public String rMsgText;
    public String rMsgUrlAlt;
    public String extraText;
    public String chatHeadUrl;
    public String borderColor;
    public String fillColor;
    public String effectId;
    public int strokeWidth;
    private String version;
    private String action;
    private String statusValue;
    private String statusCode;
    private String extraKey;
    private String extraValue;
    private String targetValue;
    private String multiple;

    /**
     * A user's own entrance into the room (types 12 and 13, which carry the title-level animation
     * flag and the car), as LiveMainActivity.onUserShow plays it; not a chat line.
     */
    public boolean isSelfMessage() {
        return type == 12 || type == 13;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    /** One extra key/value of a system chat. */
    public void setExtras(String key, String value) {
        // Holds a single pair; a second call replaces both key and value.
        this.extraKey = key;
        this.extraValue = value;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public String getTargetValue() {
        return targetValue;
    }

    /** The gift multiplier, as text ("1" when none was given). */
    public String getMultiple() {
        return multiple != null ? multiple : "1";
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }
}
