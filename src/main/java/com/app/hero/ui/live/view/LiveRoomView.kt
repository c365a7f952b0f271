/*
 * Shows a paged list of rooms and lets the user enter, open, upgrade or renew a room by number.
 * All work goes through runTask. CacheLoadStep can show cached rooms first. MessageProvider calls
 * one of the build*Message methods, which turns a RoomApi call into a Message. ResultHandler
 * passes that Message to handleLoadResult for list loads or to dispatchMessage for room actions.
 * Room actions share state across calls: the callback that starts one stores actionType, roomId,
 * payBoxId, openBoxId, diamond or costType, and buildRoomMessage reads them later, so they must be
 * set before runTask(2, 0). The first page comes from a cache file when one exists, and
 * refreshCacheFile fetches page one again once that cache has expired.
 */
package com.app.hero.ui.live.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.adapter2.LiveRoomAdapter
import app.api.RoomApi
import app.async.WeakAsyncTask
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.live.LiveMainActivity
import app.carshop.dialog.UpgradeDialog
import app.callback.UpgradeListener
import app.login.ActivityNavigator
import model.RoomInfo
import app.notify.MessageManager
import app.chorus.download.UserSession
import app.util.AppUtils
import app.util.DataCache
import app.util.EditTextHelper
import util.Logger
import app.util.MessageHelper
import app.util.StorageUtil

/**
 * context must not be null, since it is asserted with !! before it reaches BaseRoomView. The view
 * passes itself as the click listener for its buttons and as the listener for the adapter and
 * UpgradeDialog.
 */
class LiveRoomView(context: Context?) : BaseRoomView(context!!), View.OnClickListener,
    UpgradeListener {
    /**
     * Handler() without arguments binds to the Looper of the thread that constructs this view.
     * refreshCacheFile posts first-page results here from its own thread, and they are dropped
     * once the view is released.
     */
    private var messageHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (!this@LiveRoomView.isReleased()) {
                handleLoadResult(msg)
            }
        }
    }
    private var adapter: LiveRoomAdapter? = null

    private var enterRoomLayout: RelativeLayout? = null
    private var updateRoomLayout: RelativeLayout? = null
    private var keepRoomLayout: RelativeLayout? = null
    private var searchEdit: EditText? = null

    /**
     * Selects the RoomApi call in buildRoomMessage: 1 createRoom, 2 upgradeRoom, 3 continueRoom, 4
     * getUpgradeRoomList, 5 getContinueRoomList. It is set by showOpenRoomDialog, onBoxPayCoin,
     * onBoxPayGold, onUpgradeRoom and onKeepRoom respectively. Any other value, including the
     * initial -1, leaves the message at what -1000, which dispatchMessage ignores.
     */
    private var actionType = -1

    private var diamond: String? = null
    private var costType: String? = null
    private var openBoxId: String? = null
    private var payBoxId: String? = null
    private var roomId: String? = null
    private var inputMethodManager: InputMethodManager? = null
    private var roomDialog: UpgradeDialog? = null
    /**
     * Set to 0 when a load-more page comes back null or shorter than AppUtils.PAGE_SIZE, and
     * whenever a first page is shown.
     */
    private var hasMore = 1 // int  1有更多 0没有更多
    /**
     * Reset to 1 on a first-page success and raised by one on each non-empty load-more success.
     * refreshCacheFile only posts its result while this is 1.
     */
    private var pageNo = 1 // int 当前页数

    //重用的view
    private var footerView: View? = null
    private var moreLayout: LinearLayout? = null
    private var moreTxt: TextView? = null
    private var loadFinishText: TextView? = null

    /**
     * Rooms of the latest result, taken from subRooms of the first RoomInfo in the list. Each load
     * replaces this field rather than extending it.
     */
    private var rooms: ArrayList<RoomInfo>? = null
    private var userId: String? = null

    /**
     * what codes for room-action results, one success/failure pair per actionType: 1
     * enterRoomOk/Fail, 2 titleShow/Fail, 3 upgrade/Fail, 4 boxPay/Fail, 5 diamondPay/Fail. They
     * must stay distinct from each other and from -1000 for dispatchMessage to route them.
     */
    private val enterRoomOkWhat = 5
    private val enterRoomFailWhat = 6
    private val boxPayWhat = 7
    private val boxPayFailWhat = 8
    private val titleShowWhat = 9
    private val titleFailWhat = 10
    private val diamondPayWhat = 11
    private val diamondPayFailWhat = 12
    private val upgradeWhat = 13
    private val upgradeFailWhat = 14

    /**
     * initViews needs rootLayout from BaseRoomView. If that is null, no views, listeners or
     * adapter are set up.
     */
    init {
        this.initViews()
    }

    /**
     * 第一页请求。
     */
    internal fun buildFirstPageMessage(): Message {
        // -1000 is overwritten on every path below, so the result is always either the
        // load-success or the load-failure code.
        val msg = Message.obtain()
        msg.what = -1000
        // The cache wins: a non-empty cached list returns success without a network call. Only a
        // missing or empty cache falls through to fetchPage(1).
        val listData = getFristPageFromCach()
        if (listData != null && listData.size > 0) {
            msg.what = getLOAD_DATA_SUCC()
            msg.obj = listData
        } else {
            try {
                Logger.getInstance().debugLog("没拿到缓存访问网络")
                val newData = fetchPage(1)
                // A null page, an empty page and any exception all map to the failure code. Its
                // handler then tries the cache again.
                if (newData == null || newData.size <= 0) {
                    msg.what = getLOAD_DATA_FAIL()
                } else {
                    msg.what = getLOAD_DATA_SUCC()
                    msg.obj = newData
                }
            } catch (e: Exception) {
                msg.what = getLOAD_DATA_FAIL()
            }
        }
        return msg
    }

    /**
     * 构建一个消息。
     * @param loadPage 页码值。
     */
    internal fun buildMorePageMessage(loadPage: Int): Message {
        val msg = Message.obtain()
        msg.what = -1000
        try {
            val list = fetchPage(loadPage)
            // A null page still counts as success but carries no obj, so handleLoadResult returns
            // early and paging ends. A short page also ends paging: if PAGE_SIZE were 20, a page
            // of 12 rooms is shown and hasMore becomes 0.
            if (list == null) {
                msg.what = getLOAD_MORE_DATA_SUCC()
                hasMore = 0
                return msg
            } else {
                msg.what = getLOAD_MORE_DATA_SUCC()
                // 结果少于应有，认为已到末尾。
                if (list.size < AppUtils.PAGE_SIZE) {
                    hasMore = 0
                }
                msg.obj = list
                return msg
            }
        } catch (e: Exception) {
            msg.what = getLOAD_MORE_DATA_FAIL()
            return msg
        } finally {
            // The finally block runs on every return path, including the exception path, and
            // undoes the setRequestDataing(false) made by loadMore.
            setRequestDataing(true)
        }
    }

    /**
     * 构建操作消息
     */
    internal fun buildRoomMessage(): Message {
        // what stays -1000 when actionType is outside 1..5.
        val msg: Message = Message.obtain()
        msg.what = -1000
        // The RoomApi is created lazily here, in fetchPage and in getFristPageFromCach, whichever
        // runs first.
        if (getManager() == null) {
            setManager(RoomApi())
        }
        try {
            // actionType and its inputs were stored by a listener callback before runTask(2, 0).
            // The user id is read fresh from UserSession, not from the userId field.
            if (actionType == 1) {
                // 开通包厢
                val `object`: RoomInfo? = getManager()!!.createRoom(
                    UserSession.getInstance()
                        .getUserId(), openBoxId, diamond, costType
                )
                // Opening counts as success only when roomId, title and deadline are all present.
                // The RoomInfo is attached even on failure, so showErrorMessage can show its
                // message.
                if (`object` != null) {
                    if (`object`.roomId != null && `object`.title != null && `object`.deadline != null
                    ) {
                        msg.what = enterRoomOkWhat
                    } else {
                        msg.what = enterRoomFailWhat
                    }
                    msg.obj = `object`
                } else {
                    msg.what = enterRoomFailWhat
                }
            } else if (actionType == 2) {
                // 升级包厢
                val checkBac: RoomInfo? = getManager()!!.upgradeRoom(
                    UserSession.getInstance()
                        .getUserId(), roomId, payBoxId
                )
                // The server's message text decides the outcome. Non-blank text is success; null
                // or blank text (e.g. "  ") is failure. The result is attached either way.
                if (checkBac != null) {
                    if (checkBac.message != null) {
                        if (checkBac.message.trim().length > 0) {
                            msg.what = titleShowWhat
                        } else {
                            msg.what = titleFailWhat
                        }
                    } else {
                        msg.what = titleFailWhat
                    }
                    msg.obj = checkBac
                } else {
                    msg.what = titleFailWhat
                }
            } else if (actionType == 3) {
                // 续费包厢
                val checkBac: RoomInfo? = getManager()!!.continueRoom(
                    UserSession.getInstance().getUserId(),
                    roomId,
                    payBoxId
                )
                // Uses the same non-blank-message rule as the upgrade branch, mapped to
                // upgradeWhat and upgradeFailWhat.
                if (checkBac != null) {
                    if (checkBac.message != null) {
                        if (checkBac.message.trim().length > 0) {
                            msg.what = upgradeWhat
                        } else {
                            msg.what = upgradeFailWhat
                        }
                    } else {
                        msg.what = upgradeFailWhat
                    }
                    msg.obj = checkBac
                } else {
                    msg.what = upgradeFailWhat
                }
            } else if (actionType == 4) {
                // 升级包厢
                val checkBac: RoomInfo? = getManager()!!.getUpgradeRoomList(roomId)
                // The option list succeeds only with a non-empty subRooms. On success,
                // handleRoomAction opens UpgradeDialog in mode 1.
                if (checkBac != null) {
                    if (checkBac.subRooms != null && checkBac.subRooms.size > 0) {
                        msg.what = boxPayWhat
                    } else {
                        msg.what = boxPayFailWhat
                    }
                    msg.obj = checkBac
                } else {
                    msg.what = boxPayFailWhat
                }
            } else if (actionType == 5) {
                // 续费包厢
                val checkBac: RoomInfo? = getManager()!!.getContinueRoomList(roomId)
                // Uses the same non-empty subRooms rule as the option list above. On success,
                // handleRoomAction opens UpgradeDialog in mode 2.
                if (checkBac != null) {
                    if (checkBac.subRooms != null && checkBac.subRooms.size > 0) {
                        msg.what = diamondPayWhat
                    } else {
                        msg.what = diamondPayFailWhat
                    }
                    msg.obj = checkBac
                } else {
                    msg.what = diamondPayFailWhat
                }
            }
        } catch (e: Exception) {
            // An exception yields the failure code for the current actionType with no obj
            // attached. showErrorMessage then falls back to the generic operate_fail string.
            if (actionType == 1) {
                msg.what = enterRoomFailWhat
            } else if (actionType == 2) {
                msg.what = titleFailWhat
            } else if (actionType == 3) {
                msg.what = upgradeFailWhat
            } else if (actionType == 4) {
                msg.what = boxPayFailWhat
            } else if (actionType == 5) {
                msg.what = diamondPayFailWhat
            }
        }
        return msg
    }

    /**
     * 获取某一个页数。
     */
    private fun fetchPage(loadPage: Int): ArrayList<RoomInfo>? {
        // Creates the RoomApi through getManager/setManager if needed, then asks for one page. The
        // call may return null or throw, and every caller turns both cases into a message.
        if (getManager() == null) {
            setManager(RoomApi())
        }
        return getManager()!!.getRoomTypeList(loadPage)
    }

    /**
     * 用于包厢消息事件.
     *
     * @param msg 消息。
     */
    internal fun dispatchMessage(msg: Message?) {
        // A null message is ignored. Success codes go to handleRoomAction with their own code,
        // every failure code goes to showErrorMessage, and -1000 matches no branch.
        if (msg == null) {
            return
        }
        if (msg.what == enterRoomOkWhat) {
            handleRoomAction(msg, enterRoomOkWhat)
        } else if (msg.what == enterRoomFailWhat) {
            showErrorMessage(msg)
        } else if (msg.what == upgradeWhat) {
            handleRoomAction(msg, upgradeWhat)
        } else if (msg.what == upgradeFailWhat) {
            showErrorMessage(msg)
        } else if (msg.what == titleShowWhat) {
            handleRoomAction(msg, titleShowWhat)
        } else if (msg.what == titleFailWhat) {
            showErrorMessage(msg)
        } else if (msg.what == diamondPayWhat) {
            handleRoomAction(msg, diamondPayWhat)
        } else if (msg.what == diamondPayFailWhat) {
            showErrorMessage(msg)
        } else if (msg.what == boxPayWhat) {
            handleRoomAction(msg, boxPayWhat)
        } else if (msg.what == boxPayFailWhat) {
            showErrorMessage(msg)
        }
    }

    private fun hideKeyboard() {
        // The InputMethodManager is looked up once and cached. Both steps require activity to be
        // non-null.
        if (inputMethodManager == null) {
            inputMethodManager =
                activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        }
        if (inputMethodManager != null) {
            inputMethodManager?.hideSoftInputFromWindow(
                activity!!.getWindow().getDecorView().getWindowToken(), 0
            )
        }
    }

    private fun initViews() {
        // Returns before anything is wired if there is no root layout, which leaves the adapter
        // and every view field null.
        val rootView = rootLayout ?: return
        // userId is captured here and updated only by refreshUserId. The payment callbacks use it
        // to read the gold balance.
        userId = UserSession.getInstance().getUserId()
        rootView.findViewById<RelativeLayout>(R.id.otherLayout).visibility =
            View.GONE
        rootView.findViewById<RelativeLayout>(R.id.otherLayout).visibility =
            View.VISIBLE
        rootView.findViewById<RelativeLayout>(R.id.balconyLayout).visibility =
            View.VISIBLE
        rootView.findViewById<TextView>(R.id.clearHistoyBtn).visibility =
            View.GONE
        enterRoomLayout =
            rootView.findViewById<RelativeLayout>(R.id.enterRoomBtn)
        updateRoomLayout =
            rootView.findViewById<RelativeLayout>(R.id.updateRoomBtn)
        keepRoomLayout =
            rootView.findViewById<RelativeLayout>(R.id.keepRoomBtn)
        // Any touch that reaches the root hides the keyboard. Returning false leaves the event
        // unconsumed.
        rootView.setOnTouchListener { _, _ ->
            hideKeyboard()
            false
        }
        enterRoomLayout!!.setOnClickListener(this)
        updateRoomLayout!!.setOnClickListener(this)
        keepRoomLayout!!.setOnClickListener(this)
        initSearchBox()
        val lm: LinearLayoutManager = LinearLayoutManager(getContext())
        lm.setOrientation(LinearLayoutManager.VERTICAL) // vertical
        lm.canScrollVertically()
        getMRecyclerView()!!.setLayoutManager(lm)

        // The footer views are inflated before the adapter is attached to the recycler, because
        // handleLoadResult may later hand footerView to the adapter.
        adapter = LiveRoomAdapter(getContext())
        adapter!!.setListener(this)
        initFooter()
        getMRecyclerView()!!.setAdapter(adapter)
    }

    private fun initSearchBox() {
        val rootView = rootLayout
        // Requires rootLayout, which initViews has already checked before calling this.
        searchEdit = rootView!!.findViewById<EditText>(R.id.queryEdit)
        searchEdit!!.setHint("请输入包厢房间号")
        searchEdit!!.setOnClickListener(null)
        searchEdit!!.setCursorVisible(true)

        EditTextHelper.setInputType(searchEdit, 2)
        EditTextHelper.setImeOptions(searchEdit, 6)
    }

    private fun initFooter() {
        // The footer is inflated with no parent and is added to the adapter only when the first
        // page fails and no cache exists. moreTxt serves as both the retry button and the
        // load-more button, handled in onClick.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_more_view, null)
        moreLayout = footerView!!.findViewById<View>(R.id.moreLayout) as LinearLayout
        moreLayout!!.visibility = View.VISIBLE
        moreTxt = footerView!!.findViewById<View>(R.id.moreTxt) as TextView
        loadFinishText = footerView!!.findViewById<View>(R.id.loadFinish) as TextView
        moreTxt!!.setOnClickListener(this)
    }

    /**
     * 触发加载更多。
     *
     * @param loadPage 页码值。
     */
    private fun loadMore(loadPage: Int) {
        // Inactive pages skip the request. Otherwise setRequestDataing(false) is applied until
        // buildMorePageMessage's finally or handleLoadResult sets it back to true, and a type 1
        // task fetches loadPage.
        if (!isActive()) {
            // 如果不是活动的 则返回
           return
        }
        setRequestDataing(false)
        runTask(1, loadPage)
    }

    /**
     * 加载结果处理。
     *
     * @param msg 消息。
     */
    internal fun handleLoadResult(msg: Message?) {
        // setRequestDataing(true) runs first, even when the message is null.
        setRequestDataing(true)
        if (msg == null) {
            return
        }
        // A result list keeps its rooms under subRooms of its first element. A first-page success
        // resets pageNo to 1, ends paging and hides the footer.
        if (msg.what == getLOAD_DATA_SUCC()) {
            // 刷新成功
            val liveRoomInfos = msg.obj as ArrayList<RoomInfo>
            pageNo = 1
            rooms = liveRoomInfos[0].subRooms

            if (rooms != null && rooms!!.size >= 0) {
                // 包厢列表 显示出来 .footer隐藏。
                this.hasMore = 0
                footerView?.visibility = View.GONE
                setAdapter(rooms)
            }
        } else if (msg.what == getLOAD_DATA_FAIL()) {
            // 刷新失败
            // 可以检查本地缓存。
            val listData = getFristPageFromCach()
            if (listData != null && listData.size > 0) {
                rooms = listData[0].subRooms

                if (rooms != null && rooms!!.size >= 0) {
                    // 包厢列表 显示出来 .footer隐藏。
                    this.hasMore = 0
                    footerView?.visibility = View.GONE
                    setAdapter(rooms)
                }
            } else {
                // 没有本地缓存。
                adapter?.setFooterView(footerView)
                footerView?.visibility = View.VISIBLE
                moreTxt!!.visibility = View.VISIBLE
                moreLayout!!.visibility = View.GONE
            }
        } else if (msg.what == getLOAD_MORE_DATA_SUCC()) {
            // 加载更多数据成功
            val liveRoomInfos = msg.obj as ArrayList<RoomInfo>?
            if (liveRoomInfos == null || liveRoomInfos.size <= 0) {
                // A null or empty page leaves rooms and pageNo unchanged.
                return
            }
            // The new page's subRooms replace rooms and pageNo advances, e.g. from 1 to 2, so the
            // next moreTxt tap asks for page 3.
            rooms = liveRoomInfos[0].subRooms
            pageNo++
            setAdapter(rooms)
        } else if (msg.what == getLOAD_MORE_DATA_FAIL()) {
            // 加载更多数据出错，允许重新加载
            moreTxt!!.visibility = View.VISIBLE
            // moreTxt is shown again and pageNo is unchanged, so tapping it requests the same page
            // again.
            moreLayout!!.visibility = View.GONE
        }
    }

    /**
     * 检查登录后进入包厢。
     *
     * @param roomNum 房间号。
     */
    private fun enterRoom(roomNum: String) {
        // When the user is logged out, checkLogin opens the login screen and this request is
        // dropped. The user has to start it again.
        if (!checkLogin()) {
            return
        }
        LiveMainActivity.enterLiveRoom(activity, roomNum)
    }

    /**
     * 展示错误提示
     *
     * @param msg 消息。
     */
    private fun showErrorMessage(msg: Message) {
        // A RoomInfo payload supplies the server's message. With no payload, as after an
        // exception, the operate_fail string is shown instead.
        val obj: Any? = msg.obj
        if (obj is RoomInfo) {
            showWarning(obj.message)
        } else {
            showWarning(AppUtils.getStringRes(R.string.operate_fail))
        }
    }

    /**
     * 处理包厢操作成功的结果。
     *
     * @param msg 消息。
     */
    private fun handleRoomAction(msg: Message, type: Int) {
        // type is the what code that routed here. An open success passes roomId and deadline to
        // showPasswordDialog. Upgrade and renewal results show the server message. Option lists
        // open UpgradeDialog using the roomId field, which onUpgradeRoom or onKeepRoom must have
        // set.
        val obj: Any? = msg.obj
        if (obj != null && obj is RoomInfo) {
            if (type == enterRoomOkWhat) {
                showPasswordDialog(obj.roomId, obj.deadline)
            } else if (type == upgradeWhat) {
                showWarning(obj.message)
            } else if (type == titleShowWhat) {
                showWarning(obj.message)
            } else if (type == diamondPayWhat) {
                showRoomDialog(obj, 2, roomId!!)
            } else if (type == boxPayWhat) {
                showRoomDialog(obj, 1, roomId!!)
            }
        }
    }

    /**
     * 展示缓存的第一页数据。
     */
    internal fun showCachedTaskInternal() {
        // CacheLoadStep calls this before a type 0 task builds its message. Without a non-empty
        // cache it does nothing.
        val listData = getFristPageFromCach()
        if (listData != null && listData.size > 0) {
            rooms = listData[0].subRooms
            setAdapter(rooms)
        }
    }

    /**
     * 展示包厢提示。
     */
    private fun showOpenRoomDialog() {
        // The prompt text is the live_room_open_room_tip string formatted with the stored price,
        // diamond.
        MessageHelper.showDialog(activity,
            AppUtils.getStringRes(R.string.dia_warm_prompt),
            (AppUtils.getStringRes(R.string.live_room_open_room_tip)).format(
                diamond
            ),
            HeroApplication.getInstance().resources.getString(R.string.dia_ok_str),
            HeroApplication.getInstance().resources.getString(R.string.dia_cancel_str),
            object : MessageHelper.DialogCallback {
                override fun onOperWindow(ret: Int) {
                    // On confirm (ret 1) the open action starts only if the gold balance covers
                    // the price and is positive. For example, a balance of 50 with a price of "80"
                    // shows the lack-of-gold tip, and a balance of 0 is always refused.
                    if (ret == 1) {
                        actionType = 1
                        val userId = UserSession.getInstance().getUserId()
                        val userGold: Int =
                            MessageManager.getInstance().getIntOf(userId)
                        if (userGold >= AppUtils.parseIntOrZero(diamond) && userGold > 0) {
                            runTask(2, 0)
                        } else {
                            MessageManager.getInstance()
                                .showDialogTip(
                                    AppUtils.getStringRes(R.string.exch_gold_lack3),
                                    activity,
                                    userId,
                                    7
                                )
                        }
                    }
                }
            })
    }

    /**
     * 展示包厢密码的对话框
     *
     * @param roomNum 房间号。
     * @param pwd 密码。
     */
    private fun showPasswordDialog(roomNum: String, pwd: String) {
        // Only an OK button is supplied, since the cancel text is null. Confirming calls
        // enterRoom, which checks login again.
        MessageHelper.showDialog(activity,
            AppUtils.getStringRes(R.string.dia_prompt_str),
            pwd,
            HeroApplication.getInstance().resources.getString(R.string.dia_ok_str),
            null,
            object : MessageHelper.DialogCallback {
                override fun onOperWindow(ret: Int) {
                    if (ret == 1) {
                        enterRoom(roomNum)
                    }
                }
            })
    }

    /**
     * 展示包厢选择对话框。
     *
     * @param object 包厢信息。
     * @param type 1 升级，2 续时。
     * @param roomNum 房间号。
     */
    private fun showRoomDialog(`object`: RoomInfo, type: Int, roomNum: String) {
        // One UpgradeDialog is created lazily and reused. setData refreshes it with the options,
        // the mode, this listener and the room number on every call.
        if (roomDialog == null) {
            roomDialog = UpgradeDialog(activity)
        }
        roomDialog!!.setData(`object`, type, this, roomNum)
        roomDialog!!.show()
    }

    /**
     * 启动一个任务
     */
    private fun runTask(type: Int, pageNo: Int) {
        // type selects the step in all three helpers: 0 loads the first page after showing the
        // cache, 1 loads page pageNo, and 2 runs the room action chosen by actionType. pageNo only
        // matters for type 1. ResultHandler skips results once the view is released.
        WeakAsyncTask.runAsync<LiveRoomView, Message?>(this)
            .setPreExecute(
                CacheLoadStep(type)
            )
            .setAsyncExec(
                MessageProvider(type, pageNo)
            )
            .setCallback(ResultHandler(type))
            .launch()
    }

    internal fun refreshCacheFile() {
        // Called after each first-page result. It returns at once unless DataCache reports the
        // room-list cache file expired for getDUE_MILL().
        if (!DataCache.isExpired(StorageUtil.contextProvider.getRoomListCachePath(), getDUE_MILL())) {
            Logger.getInstance().debugLog("文件未过期直接返回")
            return
        }
        Logger.getInstance().debugLog("更新缓存文件")
        // 缓存过期，则更新缓存。
        Thread {
            try {
                val newData = fetchPage(1)
                if (newData != null && newData.size > 0) {
                    if (!this@LiveRoomView.isActive() && pageNo == 1) {
                        val msg = Message.obtain()
                        msg.what = getLOAD_DATA_SUCC()
                        msg.obj = newData
                        messageHandler!!.sendMessage(msg)
                    }
                }
            } catch (e: Exception) {
                // Errors are only printed, and the current list stays unchanged.
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * 访问本地缓存。---启动第一次反馈
     */
    private fun getFristPageFromCach(): ArrayList<RoomInfo>? {
        if (getManager() == null) {
            // 包厢管理器赋值。
            setManager(RoomApi())
        }
        // Returns null when no cache file exists. Otherwise RoomApi parses the list from the cache
        // path supplied by StorageUtil.
        return if (DataCache.hasCache(StorageUtil.contextProvider.getRoomListCachePath())) {
            getManager()!!.parseCachedRoomList(StorageUtil.contextProvider.getRoomListCachePath())
        } else null
    }


    /**
     * 验证是否登录
     */
    private fun checkLogin(): Boolean {
        // Returns false whenever the user is logged out, after starting the login screen through
        // ActivityNavigator if an activity is attached. Callers abort their action in both cases.
        if (!UserSession.getInstance().isLoggedIn()) {
            //跳转登录
            val fragmentActivity = activity
            if (fragmentActivity != null) {
                val navigator = ActivityNavigator(fragmentActivity)
                Logger.kLog("checkLoginState  activity   $fragmentActivity")
                navigator.putExtra("start_activity_state", true)
                navigator.startLoginActivity(false, 200)
            }
            return false
        } else {
            return true
        }
    }

    fun refreshUserId() {
        val newUserId =
            UserSession.getInstance().getUserId()
        // Replaces only a non-null stored id, and only with a non-null new one. If initViews
        // stored null, userId stays null.
        if (userId != null && newUserId != null) {
            if (userId != newUserId) {
                userId = newUserId
            }
        }
    }

    override fun onKeepRoom() {
        // roomId comes from the search box, and trim removes every character up to space. Blank
        // input shows a toast. Otherwise, after the login check, the renewal option list is
        // requested (actionType 5).
        roomId = searchEdit!!.getText().toString()
        if (roomId != null && roomId!!.trim { it <= ' ' }.length > 0) {

            if (!checkLogin()) {
                return
            }
            actionType = 5
            runTask(2, 0)
        } else {
            MessageHelper.showFailToast("请输入包厢房间号")
        }
    }

    /**
     * Stores the chosen option and room for buildRoomMessage and sets the renewal action (3). It
     * starts only when the gold balance read for userId covers payPrice and is above 0. For
     * example, a balance of 100 with a price of "100" proceeds, while 99 shows the tip.
     */
    override fun onBoxPayGold(boxId: String?, roomId: String?, payPrice: String?) {
        payBoxId = boxId
        this.roomId = roomId
        actionType = 3
        //获取金币
        val userGold: Int =
            MessageManager.getInstance().getIntOf(userId)
        if (userGold >= AppUtils.parseIntOrZero(payPrice) && userGold > 0) {
            runTask(2, 0)
        } else {
            MessageManager.getInstance()
                .showDialogTip(
                    AppUtils.getStringRes(R.string.exch_gold_lack3),
                    activity,
                    userId,
                    9
                )
        }
    }

    /**
     * Uses the same balance check as onBoxPayGold, but sets the upgrade action (2) and passes its
     * own tip code.
     */
    override fun onBoxPayCoin(boxId: String?, roomId: String?, payPrice: String?) {
        payBoxId = boxId
        this.roomId = roomId
        actionType = 2
        //获取金币
        val userGold: Int =
            MessageManager.getInstance().getIntOf(userId)
        if (userGold >= AppUtils.parseIntOrZero(payPrice) && userGold > 0) {
            runTask(2, 0)
        } else {
            MessageManager.getInstance()
                .showDialogTip(
                    AppUtils.getStringRes(R.string.exch_gold_lack3),
                    activity,
                    userId,
                    8
                )
        }
    }

    /**
     * The price and cost type are stored before the login check. The confirm dialog then formats
     * diamond and, if confirmed, runs actionType 1.
     */
    override fun onOpenRoom(boxId: String?, diamond: String?, costType: String?) {
        openBoxId = boxId
        this.diamond = diamond
        this.costType = costType
        if (!checkLogin()) {
            return
        }
        showOpenRoomDialog()
    }

    override fun onUpgradeRoom() {
        // Uses the same input and login checks as onKeepRoom, but requests the upgrade option list
        // (actionType 4).
        roomId = searchEdit!!.getText().toString()
        if (roomId != null && roomId!!.trim { it <= ' ' }.length > 0) {
            if (!checkLogin()) {
                return
            }
            actionType = 4
            runTask(2, 0)
        } else {
            MessageHelper.showFailToast("请输入包厢房间号")
        }
    }

    override fun onEnterRoom() {
        // Blank text shows a toast. Otherwise the untrimmed text is passed to enterRoom.
        val edit: String = searchEdit!!.getText().toString()
        val len: Int = edit.trim { it <= ' ' }.length
        if (len == 0) {
            MessageHelper.showFailToast("请输入包厢房间号")
            return
        }
        enterRoom(edit)
    }

    override fun onPageShown(type: Int) {
        super.onPageShown(type)
        // Released or inactive pages do nothing, and a page that already holds rooms does not
        // reload. Otherwise the type 0 task is posted with a 200 ms delay.
        if (isReleased() || !isActive()) {
            return
        }
        // 优先显示缓存。
        if (rooms == null || rooms!!.size <= 0) {
            HeroApplication.postToMainThreadDelayed(Runnable {
                // 200毫秒以后执行
                runTask(0, 0)
            }, 200L)
        }
    }

    override fun onPageHidden(type: Int) {
        super.onPageHidden(type)
    }

    override fun onClick(v: View?) {
        // v must not be null. Every click hides the keyboard first.
        this.hideKeyboard()
        when (v!!.id) {
            R.id.enterRoomBtn -> {
                onEnterRoom()
                Logger.getInstance().debugLog("进入包厢")
            }
            R.id.updateRoomBtn -> {
                onUpgradeRoom()
                Logger.getInstance().debugLog("升级包厢")
            }
            R.id.keepRoomBtn -> {
                onKeepRoom()
                Logger.getInstance().debugLog("续时包厢")
            }
            R.id.moreTxt -> {
                // moreTxt stays hidden until a result arrives. The page requested is pageNo + 1
                // when rooms are shown and pageNo otherwise; for example, after a failed first
                // load with pageNo 1, the retry asks for page 1 through the load-more path.
                moreTxt!!.visibility = View.GONE
                // 加载更多
                val pageNo: Int =
                    if (rooms != null && rooms!!.size > 0) pageNo + 1 else pageNo
                loadMore(pageNo)
            }
        }
    }

    fun setAdapter(roomInfos: ArrayList<RoomInfo>?) {
        // A null or empty list, or a missing adapter, leaves the current rows in place. Otherwise
        // the adapter gets the list and is fully redrawn.
        if (roomInfos != null && roomInfos.size > 0 && adapter != null) {
            adapter?.setRooms(roomInfos)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun showWarning(res: String) {
        MessageHelper.showWarningDialog(activity, res)
    }
}
