/*
 * Wraps the relationship-related server calls for the signed-in user, plus one local step that
 * records a relationship invite in chat storage. Every network method first checks connectivity
 * and throws NetworkException when offline. It then builds a form-style query string. All but
 * getUserRelationInfo encrypt that string with KCryptor and POST it; getUserRelationInfo sends a
 * GET with the query appended to the URL. Each network reply is decrypted only when it is flagged
 * as encrypted, parsed as JSON, and judged by its "o" status, where 0 means success. Six methods
 * report through an android Message whose what is 0 on success and 1 on failure, with obj holding
 * the payload or error text; two return maps.
 */
package app.relation2

import android.os.Message
import config.RankInfo
import config.RelationUserItem
import app.chat.ChatMsgStore
import com.welrafen.kcrypt.KCryptor
import app.api.EventBus
import exception.NetworkException
import model.ChatFriendItem
import model.ChatMessage
import message.ChatMessage2
import model.RelationItem
import model.RelationList
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import org.json.JSONObject
import app.chorus.download.UserSession
import app.util.Clock
import util.JsonHelper
import app.util.JsonUtil
import util.Logger

class RelationManager {
    /**
     * One client instance per manager, shared by every request method below.
     */
    private val httpClient: HttpClientUtil = HttpClientUtil()

    /**
     * Sends the four values under the short keys a to d. On success obj is the whole reply
     * JSONObject; otherwise obj is the server's "m" text or a fixed fallback.
     */
    fun setRelationNickname(userId: String, revUserId: String, type: Int, nickId: Int): Message {
        // The offline case is thrown before any Message exists, so callers must handle
        // NetworkException separately from a what = 1 result.
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }
        val msg = Message()
        // Starts as failure so that any path that never reaches the success branch, including
        // exceptions, reports what = 1.
        msg.what = 1

        val params = "a=$userId&b=$revUserId&c=$type&d=$nickId"
        val url = UrlConfig.getUrlForPath(ApiEndpoint.CHANGE_RELATION_STATE)

        try {
            // The reply is not assumed to be encrypted, so it is decrypted only when isEncrypted
            // says so.
            var result: ByteArray? = httpClient.sendPostForBytes(url, KCryptor.encrypt(params.toByteArray()))
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result)
            }
            // A null reply becomes an empty string, which JSONObject rejects; the catch below then
            // leaves the message as a failure.
            val data = if (result != null) String(result) else ""
            val json = JSONObject(data)

            // A reply with no "o" key counts as failure, the same as any non-zero status.
            if (json.has("o") && JsonHelper.getInt(json, "o") == 0) {
                msg.what = 0
                msg.obj = json
            } else {
                msg.obj = JsonHelper.getString(json, "m")
                // An empty server message is replaced by a fixed failure text.
                if (JsonHelper.getString(json, "m").isEmpty()) {
                    msg.obj = "设置关系昵称失败"
                }
            }
        } catch (e: Exception) {
            // Exceptions are only printed; the caller sees what = 1 and whatever obj had been set
            // before the throw.
            e.printStackTrace()
        }

        return msg
    }

    @Throws(NetworkException::class)
    fun judgeRelation(userId: String, type: Int, startType: Int): Message {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }
        val msg = Message()
        msg.what = 1

        // userIdOwn is read from the session at call time, not passed in.
        val params = "userIdOwn=${UserSession.getInstance().userId}&userIdOthers=$userId&type=$type&startType=$startType"
        val url = UrlConfig.getUrlForPath(ApiEndpoint.JUDGE_RELATION_URL)

        try {
            var result: ByteArray? = httpClient.sendPostForBytes(url, KCryptor.encrypt(params.toByteArray()))
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result)
            }
            val data = if (result != null) String(result) else null
            // Logs the endpoint together with the decrypted body, or null when there was no reply.
            Logger.kLog( "url:" + url + " data:" + data)
            val json = JSONObject(data)

            when (JsonUtil.getInt(json, "o")) {
                0 -> {
                    // On status 0 the payload is the string under "a".
                    msg.obj = JsonUtil.getStr(json, "a")
                    msg.what = 0
                }
                else -> {
                    msg.obj = JsonUtil.getStr(json, "m")
                    // Status -2 with no server message gets a fixed wait notice instead.
                    if (msg.obj == null && JsonUtil.getInt(json, "o") == -2) {
                        msg.obj = "24\u2f29时之后才能再次发送关系邀请哦~"
                    } else if (JsonUtil.getInt(json, "o") == 7) {
                        msg.arg1 = 7
                        msg.data.putString("shopAddress", JsonUtil.getStr(json, "shopAddress"))
                        msg.what = 0
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block runs after success, failure or exception, so obj is never null on
            // return. For example, status 0 with no "a" value still ends with what = 0 but obj set
            // to the failure text.
            if (msg.obj == null) {
                msg.obj = if (startType == 1) "申请失败" else "邀请失败"
            }
        }

        return msg
    }

    /**
     * Makes no network call: it saves a chat message shown as coming from the inviter, then
     * inserts a linked invite record and announces it on the event bus.
     */
    fun insertInviteMessage(inviteId: String, messageId: String, inviteDate: String, inviteUserItem: ChatFriendItem, infoType: Int?) {
        val msg2 = ChatMessage2().apply {
            this.senderId = inviteUserItem.userId
            this.nickname = inviteUserItem.nickName
            this.avatarUrl = inviteUserItem.headUrl
            // The visible message has type 0, fixed placeholder content, the current time as
            // "yyyy-MM-dd HH:mm:ss" and send status 2.
            this.msgType = 0
            this.content = "[密友]"
            this.time = Clock.formatTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
            this.sendStatus = 2
        }

        // Must run before the invite record is built, because that record reuses this message's
        // msgId, msgTime and seq.
        ChatMsgStore.getInstance().saveMessage(UserSession.getInstance().userId, msg2.msgId, msg2)

        val msg = ChatMessage().apply {
            this.msgId = msg2.msgId
            this.msgTime = msg2.msgTime
            this.msgType = 2
            // The info type, when given, travels appended to the invite id
            this.inviteId = if (infoType != null) "$inviteId|$infoType" else inviteId
            // infoType is fixed at 7 whatever the argument is; the argument survives only inside
            // inviteId, for example "123" with 4 becomes "123|4".
            this.infoType = 7
            this.inviteDate = inviteDate
            this.senderId = UserSession.getInstance().userId
            // The insert runs last inside apply, so the stored record already carries every field
            // set above; the returned row id is kept on the object.
            this.rowId = ChatMsgStore.getInstance().insertMessage(
                this.msgId,
                this.senderId,
                this.msgTime,
                this,
                msg2.seq.toLong()
            )
        }

        // Listeners registered for "RelationServiceInsertMsg" receive the invite record with its
        // row id filled in.
        EventBus.getDefault().post("RelationServiceInsertMsg", msg)
    }

    /**
     * Returns every top-level reply key mapped to its string value when the status is 0, and null
     * on any other status or on an exception. A null intimacyId is sent as the text "null".
     */
    fun getInvitationNotice(intimacyId: String?, infoType: Int): Map<String, String>? {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }

        val params = "userIdOwn=${UserSession.getInstance().userId}&id=$intimacyId&type=$infoType"
        val url = UrlConfig.getUrlForPath(ApiEndpoint.INVITATION_NOTICE_URL)

        return try {
            var result: ByteArray? = httpClient.sendPostForBytes(url, KCryptor.encrypt(params.toByteArray()))
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result)
            }
            val data = if (result != null) String(result) else null
            val json = JSONObject(data)

            if (JsonUtil.getInt(json, "o") == 0) {
                val resultMap = hashMapOf<String, String>()
                // The "o" key itself is copied too, so the map always contains the status.
                json.keys().forEach { key ->
                    val value: String = JsonUtil.getStr(json, key)
                    resultMap[key] = value
                }
                resultMap
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Uses the short keys a to c. On success obj is a RelationList built from the reply; on
     * failure obj is the server text or a fixed fallback.
     */
    fun getNicknameList(userId: String, revUserId: String, type: Int): Message {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }
        val msg = Message()
        msg.what = 1

        val params = "a=$userId&b=$revUserId&c=$type"
        val url = UrlConfig.getUrlForPath(ApiEndpoint.GET_NICKNAME_LIST)

        try {
            var result: ByteArray? = httpClient.sendPostForBytes(url, KCryptor.encrypt(params.toByteArray()))
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result)
            }
            val data = if (result != null) String(result) else ""
            val json = JSONObject(data)

            if (json.has("o") && JsonHelper.getInt(json, "o") == 0) {
                // The label lets the nested RelationItem block reach the list's own properties
                // instead of the item's.
                val relationList = RelationList().apply list@{
                    if (json.has("a")) {
                        // The explicit this is needed because the method parameter named type
                        // would otherwise shadow the list's property.
                        this.type = JsonHelper.getInt(json, "a")
                    }
                    // "c" and "d" are read whether or not they are present; only "a" and "b" are
                    // guarded with has.
                    hasMore = JsonHelper.getBoolean(json, "c")
                    title = JsonHelper.getString(json, "d")

                    if (json.has("b")) {
                        val itemList = ArrayList<RelationItem>()
                        // If "b" exists but is not an array, items becomes an empty list; if "b"
                        // is absent, items is left untouched.
                        JsonHelper.getArray(json, "b")?.let { array ->
                            for (i in 0 until array.length()) {
                                val obj = JsonHelper.getObject(array, i)
                                RelationItem().apply {
                                    id = JsonHelper.getInt(obj, "a")
                                    name = JsonHelper.getString(obj, "b")
                                    // Mark the entry matching the list's current selection
                                    if (id == this@list.currentId) {
                                        isSelected = true
                                        this@list.currentId = JsonHelper.getInt(obj, "a")
                                    }
                                    // Items keep the server's array order.
                                    itemList.add(this)
                                }
                            }
                        }
                        items = itemList
                    }
                }

                msg.what = 0
                msg.obj = relationList
            } else {
                msg.obj = JsonHelper.getString(json, "m")
                if (JsonHelper.getString(json, "m").isEmpty()) {
                    msg.obj = "获取称呼列表失败"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return msg
    }

    @Throws(NetworkException::class)
    fun getUserRelationInfo(userId: String?): Map<String, Any> {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }

        val result = hashMapOf<String, Any>()
        val baseUrl = UrlConfig.getUrlForPath(ApiEndpoint.GETUSERRELATIONINFOURL)
        val params = "userId=$userId&curUserId=${UserSession.getInstance().userId}"

        try {
            // This call is a plain GET with the parameters in the URL; only the reply may be
            // encrypted. A null userId is sent as "null".
            val url = "$baseUrl?$params"
            var response: ByteArray? = httpClient.sendGetForBytes(url)
            if (response != null && KCryptor.isEncrypted(response)) {
                response = KCryptor.decrypt(response)
            }
            val jsonStr = if (response != null) String(response) else null
            val json = JSONObject(jsonStr)

            if (JsonUtil.getInt(json, "o") == 0) {
                val rankList = ArrayList<RankInfo>()
                // The list goes into the map before it is filled, so entries parsed before an
                // exception remain visible beside "error".
                result["list"] = rankList

                JsonUtil.getArray(json, "list")?.let { array ->
                    for (i in 0 until array.length()) {
                        val item = array.getJSONObject(i)
                        val rankInfo = RankInfo().apply {
                            this.setOffset(JsonUtil.getInt(item, "card"))
                            this.setUrl(JsonUtil.getStr(item, "bg"))
                            this.setName(JsonUtil.getStr(item, "icon"))
                            this.setDescription(JsonUtil.getStr(item, "name"))
                            this.setLevel(JsonUtil.getInt(item, "type"))
                            this.setTotal(JsonUtil.getInt(item, "rt"))
                        }
                        rankList.add(rankInfo)

                        // Each card's "users" array is appended to that card's own item list; a
                        // card without "users" keeps an empty list.
                        JsonUtil.getArray(item, "users")?.let { usersArray ->
                            for (j in 0 until usersArray.length()) {
                                val userObj = usersArray.getJSONObject(j)
                                val relationItem = RelationUserItem().apply {
                                    this.userId = JsonUtil.getStr(userObj, "a1")
                                    this.nickname = JsonUtil.getStr(userObj, "a2")
                                    this.avatarUrl = JsonUtil.getStr(userObj, "a3")
                                    this.bgUrl = JsonUtil.getStr(userObj, "a4")
                                    this.iconUrl = JsonUtil.getStr(userObj, "a5")
                                    this.title = JsonUtil.getStr(userObj, "a6")
                                    this.tag = JsonUtil.getStr(userObj, "a7")
                                    this.level = JsonUtil.getInt(userObj, "a8")
                                    this.isFriend = JsonHelper.getBoolean(userObj, "a9")
                                    this.score = JsonHelper.getInt(userObj, "a10")
                                    this.remark = JsonHelper.getString(userObj, "a11")
                                    this.isOnline = JsonHelper.getBoolean(userObj, "a12")
                                }
                                rankInfo.getItems().add(relationItem)
                            }
                        }
                    }
                }

                // If the "rule" lookup yields null, this cast throws; the catch then adds "error"
                // after "list" is already set.
                result["ruleUrl"] = JsonUtil.getStr(json, "rule") as Any
                result["cardNum"] = JsonUtil.getInt(json, "cardNum")
            } else {
                val errorMsg = JsonUtil.getStr(json, "m")
                // A null or empty server message is replaced by a fixed failure text.
                result["error"] = if (errorMsg.isNullOrEmpty()) "获取数据失败" else errorMsg
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result["error"] = "获取数据失败"
        }

        return result
    }

    @Throws(NetworkException::class)
    fun handleInvite(intimacyId: String, type: Int, infoType: Int): Message {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }
        val msg = Message()
        msg.what = 1

        val params = "id=$intimacyId&state=$type&type=$infoType"
        val url = UrlConfig.getUrlForPath(ApiEndpoint.HANDLE_INVITE_URL)

        try {
            var result: ByteArray? = httpClient.sendPostForBytes(url, KCryptor.encrypt(params.toByteArray()))
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result)
            }
            val data = if (result != null) String(result) else null
            val json = JSONObject(data)

            when (JsonUtil.getInt(json, "o")) {
                0 -> {
                    msg.obj = if (type == 1) "已同意邀请" else "已拒绝邀请"
                    msg.what = 0
                }
                else -> msg.obj = JsonUtil.getStr(json, "m")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // As in judgeRelation, obj is never null on return.
            if (msg.obj == null) {
                msg.obj = if (type == 1) "同意邀请失败" else "拒绝邀请失败"
            }
        }

        return msg
    }

    @Throws(NetworkException::class)
    fun inviteRelation(type: Int, userId: String, startType: Int): Message {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }
        val msg = Message()
        msg.what = 1

        val params = "userIdOwn=${UserSession.getInstance().userId}&userIdOthers=$userId&type=$type&startType=$startType"
        val url = UrlConfig.getUrlForPath(ApiEndpoint.INVITE_RELATION_URL)

        try {
            var result: ByteArray? = httpClient.sendPostForBytes(url, KCryptor.encrypt(params.toByteArray()))
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result)
            }
            val data = if (result != null) String(result) else null
            val json = JSONObject(data)

            if (JsonUtil.getInt(json, "o") == 0) {
                val resultMap = hashMapOf<String, String>()
                // Each field is added only when the lookup returns non-null, so the map size
                // counts the fields present.
                JsonUtil.getStr(json, "inviteId")?.let { resultMap["inviteId"] = it }
                JsonUtil.getStr(json, "messageId")?.let { resultMap["messageId"] = it }
                JsonUtil.getStr(json, "inviteDate")?.let { resultMap["inviteDate"] = it }

                // Success needs all three fields, except for type 6, which accepts any subset,
                // even none. For example, status 0 with only inviteId and type 3 gives size 1, so
                // what stays 1 and obj stays null until the finally block.
                if (resultMap.size >= 3 || type == 6) {
                    msg.obj = resultMap
                    msg.what = 0
                }
            } else {
                msg.obj = JsonUtil.getStr(json, "m")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (msg.obj == null) {
                // Same startType rule as judgeRelation: 1 gives the application-failed text,
                // anything else the invitation-failed text.
                msg.obj = if (startType == 1) "申请失败" else "邀请失败"
            }
        }

        return msg
    }

    @Throws(NetworkException::class)
    fun relieveRelation(type: Int, userId: String): Message {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }
        val msg = Message()
        msg.what = 1

        val params = "userIdOwn=${UserSession.getInstance().userId}&userIdOthers=$userId&type=$type"
        val url = UrlConfig.getUrlForPath(ApiEndpoint.RELIEVE_RELATION_URL)

        try {
            var result: ByteArray? = httpClient.sendPostForBytes(url, KCryptor.encrypt(params.toByteArray()))
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result)
            }
            val data = if (result != null) String(result) else null
            val json = JSONObject(data)

            when (JsonUtil.getInt(json, "o")) {
                0 -> {
                    msg.obj = "解除成功!"
                    msg.what = 0
                }
                else -> msg.obj = JsonUtil.getStr(json, "m")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (msg.obj == null) {
                // Covers a non-zero status with no server text as well as any exception.
                msg.obj = "解除失败"
            }
        }

        return msg
    }
}
