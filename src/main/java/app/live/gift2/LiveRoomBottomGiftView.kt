/*
 * Slides a gift panel up from the bottom of a live room, loads gift data in the background, groups
 * gifts into tabs, lets the user pick a gift and a quantity, and hands each send to GiftSender.
 * The constructor inflates and wires the views, then initMessageHandler runs loadGiftDataAsync as
 * the async step of a WeakAsyncTask. A successful load reaches onGiftListLoaded, which starts a
 * HandlerThread; its first message makes showMessage build the tabs. EventBus callbacks feed
 * send-success and free-count codes into the same handler, and each code is handled again on the
 * UI thread. State shared across these paths includes giftClassInfoList, currentGift, giveGift,
 * selectedNumIndex and newFreeGiftNumber. Results are applied only after show(); hide()
 * unregisters observers and quits the thread, and release() runs after the slide-out animation
 * ends.
 */
package app.live.gift2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.EventBus
import app.api.LiveApiClient
import app.async.WeakAsyncTask
import app.callback.AsyncDoneCallback
import app.bgmusic.GiftEffectManager
import app.bgmusic.GiftListManager
import app.bgmusic.GiftPackRegistry
import app.bgmusic.GiftSender
import app.bgmusic.HonorSongPanel
import app.chorus.download.UserSession
import app.dialog.ConfirmDialog
import app.gift.GiftClassInfo
import app.gift.GiftInfo
import app.gift2.FreeGiftQuota
import app.gift2.SongInfo
import app.live.LiveManager
import app.live.adapter.GiftTabAdapter
import app.live.gift.WebLinkSpan
import app.live.store.LiveHonorStore
import exception.NetworkException
import app.notify.MessageManager
import app.util.AppUtils
import app.util.DeviceInfo
import app.util.DialogManager
import app.util.MessageHelper
import app.util.Prefs
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.customview.HorizontalListView
import java.util.Collections
import java.util.concurrent.locks.ReentrantLock

class LiveRoomBottomGiftView(
    private val activity: BaseActivity,
    private var listener: GiftPanelHost?,
    private val rootView: ViewGroup,
    private var userId: String?,
    private var userName: String?
) : GiftViewEvents, GiftSender.GiftSendCallback, GiftSender.GiftCheckCallback,
    GiftTabAdapter.TabGiftListCallback {

    /**
     * Result codes that loadGiftDataAsync writes into its Message and that onGiftListLoaded
     * switches on.
     */
    private val msgSuccess = 1
    private val msgFailed = 2
    private val msgNetworkError = 3

    /**
     * Read once at construction; every balance, free-count and honor lookup in this class keys on
     * this value.
     */
    private val loginUserId: String? = UserSession.getInstance().getUserId()

    /**
     * view is the inflated root that show() adds to rootView and hide() removes; keyboard is the
     * inner root_layout that slides, and its height is what setNumPanelVisible reports.
     */
    private val view: View
    private val keyboard: View
    /**
     * The custom-count keypad. While it is visible, close and back first hide it and clear etInput
     * before they close the panel.
     */
    private val selectGiftLayout: LinearLayout
    private val loadingTv: TextView
    private val sender_Name: TextView
    private val keyboar_Name: TextView
    private val send_dingwei: TextView
    private val tips_msg: TextView
    private val giftItem_btn: TextView

    /**
     * Balance labels, filled from MessageManager's cache by refreshBalance or from the result
     * array passed to onNumChanged.
     */
    private val coinTv: TextView
    private val diamondTv: TextView
    private val recharge_layout: LinearLayout
    private val welfareDiamondTv: TextView
    private val gift_dialog_welfare_layout: RelativeLayout

    private val clearWordIv: ImageView
    private val send_msg_btn: Button
    private val etInput: EditText

    /**
     * Horizontal tab strip and horizontal gift list; tab positions index both tabTitles and
     * giftClassInfoList.
     */
    private val giftTaballRecyclerView: RecyclerView
    private val giftItemListView: RecyclerView
    private val select_giftNum_layout: RelativeLayout

    /**
     * Held while giftListManager is set up inside loadGiftDataAsync, which runs off the main
     * thread.
     */
    private val lock = ReentrantLock()
    private val honorStore: LiveHonorStore = LiveHonorStore()
    private val giftListManager: GiftListManager = GiftListManager()
    /**
     * -1 until onNumChanged first sets it; tryGiveGift treats any value <= 0 as an exhausted free
     * quota.
     */
    private var newFreeGiftNumber = -1
    /**
     * One entry per tab, in the same order as tabTitles. The same list object is handed to
     * GiftItemAdapter, so buildGiftSortInfos edits it in place and the adapter is then told to
     * refresh.
     */
    private val giftClassInfoList = ArrayList<GiftClassInfo>()
    /**
     * Gift ids from the server-defined classes, collected on the first tab build; canSendGift
     * checks membership here.
     */
    private val giftIdForFreeList = ArrayList<String>()

    private var giftTabAdapter: GiftTabAdapter? = null
    private var giftItemAdapter: GiftItemAdapter? = null
    private var giftSender: GiftSender? = null
    /**
     * currentGift is the gift tapped last. giveGift holds currentGift while GiftSender reports a
     * send in progress, and tryGiveGift only starts a send while giveGift is null.
     */
    private var currentGift: GiftInfo? = null
    private var giveGift: GiftInfo? = null
    private var newFreeGiftInfo: FreeGiftQuota? = null
    /**
     * Holds a gift quantity, not a list position: it comes from the parsed text of the chosen
     * option or from the keypad. It defaults to 1.
     */
    private var selectedNumIndex = 1

    /**
     * Titles shown by GiftTabAdapter, rebuilt by buildGiftSortInfos in the same loop that walks
     * giftClassInfoList so both stay parallel.
     */
    private var tabTitles: MutableList<String>? = null

    /**
     * Present only when the room has an honor level above zero; see initViews.
     */
    private var userInfoPanel: HonorSongPanel? = null
    /**
     * Set by show() and cleared by hide(); the load callback drops its result unless this is true.
     */
    private var isShowing = false

    /**
     * The keyboard height set by setNumPanelVisible; show() slides the panel up by this distance.
     */
    private var activityScreenBottomHeight = 0
    /**
     * The tapped gift's x offset, saved by onGiftSelected and used by showTipPopwin to place its
     * bubble.
     */
    private var tipPopwinX = 0

    private var tipPopwin: PopupWindow? = null
    private var tryGiftTipPopwin: PopupWindow? = null
    /**
     * Quantity options shown by NumSelAdapter. When the last option is "其它" it opens the keypad
     * instead of being selected.
     */
    private var numList: Array<String>? = null

    /**
     * Makes refactorGiftInfo show the plain gift-name tip only once per selection; onGiftSelected
     * resets it.
     */
    private var promptShown = false
    /**
     * The room honorState captured when a send starts; onPriceChanged compares it with the current
     * value to decide whether the honor panel does a full refresh.
     */
    private var roomCheckValue = 0

    /**
     * The -2 "常用" tab entry. Its ids are loaded from prefs once, and showMessage prepends newly
     * sent common gifts to it.
     */
    private var commonGiftInfo: GiftClassInfo? = null

    /**
     * Created by startMessageThread. Messages carry only a code and an optional gift, and each one
     * is forwarded to showMessage on the UI thread.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Built lazily by setNumOptions the first time an option list is set.
     */
    private var numSelAdapter: NumSelAdapter? = null
    private var numSelListView: HorizontalListView? = null

    /**
     * Every view must be looked up before initViews runs. The handler and runnable properties
     * declared below are initialized after this block, so nothing called from here may touch them.
     */
    init {
        val inflater = LayoutInflater.from(this.activity)
        // Inflated with a null parent; initViews then gives it MATCH_PARENT LinearLayout params
        // before show() adds it to rootView.
        this.view = inflater.inflate(R.layout.live_room_bottom_gift_view_layout, null)
        this.keyboard = this.view.findViewById<View>(R.id.root_layout)

        selectGiftLayout = view.findViewById<View>(R.id.keyboard_layout) as LinearLayout
        loadingTv = view.findViewById<View>(R.id.loadingTv) as TextView
        sender_Name = view.findViewById<View>(R.id.sender_Name) as TextView
        keyboar_Name = selectGiftLayout.findViewById<View>(R.id.keyboar_Name) as TextView
        this.send_dingwei = view.findViewById<View>(R.id.send_dingwei) as TextView
        this.tips_msg = view.findViewById<View>(R.id.tips_msg) as TextView
        this.giftItem_btn = view.findViewById<View>(R.id.giftItem_btn) as TextView

        this.coinTv = view.findViewById<View>(R.id.coinTv) as TextView
        this.diamondTv = view.findViewById<View>(R.id.diamondTv) as TextView
        this.recharge_layout = view.findViewById<View>(R.id.recharge_layout) as LinearLayout
        this.welfareDiamondTv = view.findViewById<View>(R.id.welfare_diamond_tv) as TextView
        this.gift_dialog_welfare_layout =
            view.findViewById<View>(R.id.gift_dialog_welfare_layout) as RelativeLayout
        this.clearWordIv = selectGiftLayout.findViewById<View>(R.id.clear_word_iv) as ImageView
        this.send_msg_btn = selectGiftLayout.findViewById<View>(R.id.send_msg_btn) as Button
        this.etInput = selectGiftLayout.findViewById<View>(R.id.etInput) as EditText

        this.giftTaballRecyclerView =
            view.findViewById<View>(R.id.gifttaballRecyclerView) as RecyclerView
        this.giftItemListView =
            view.findViewById<View>(R.id.gift_item_list_view) as RecyclerView
        this.select_giftNum_layout =
            view.findViewById<View>(R.id.select_giftNum_layout) as RelativeLayout
        // initViews sets the panel height and lays out the initial tip; initMessageHandler then
        // starts the async gift load and shows the loading label.
        initViews()
        initMessageHandler()
    }

    /**
     * Handler() binds to the looper of the thread building this object, so construction must
     * happen on a thread with a looper (here, the UI thread). Used only to auto-hide the try-gift
     * bubble.
     */
    private val hideTryGiftTipPopwinHandler: Handler = Handler()

    /**
     * Posted 4000 ms after the try-gift bubble appears.
     */
    private val runnable = Runnable { this.dismissTryGiftTipPopwin() }

    /**
     * Auto-hide timer for the gift-select bubble from showTipPopwin.
     */
    private val hideTipPopwinHandler: Handler = Handler()

    /**
     * Posted 1500 ms after the select bubble appears, and posted at once when the keypad opens.
     */
    private val runnable1 = Runnable { this.dismissTipPopwin() }

    /**
     * Needs buildGiftSortInfos to have filled tabTitles, or the !! fails. Out-of-range positions
     * are ignored. The strip is redrawn and scrolled to the tab, and giftClassInfoList is read at
     * the same index because both lists are built together.
     */
    private fun selectTabItem(position: Int) {
        if (position >= 0 && position < tabTitles!!.size) {
            giftTabAdapter!!.setTitles(tabTitles)
            giftTabAdapter!!.setSelectedPosition(position)
            giftTabAdapter!!.notifyDataSetChanged()
            giftTaballRecyclerView.smoothScrollToPosition(position)
            // 试用礼物提示气泡
            val item = giftClassInfoList[position]
            val tryGiftIds = item.tryGiftIds
            if (tryGiftIds != null && tryGiftIds.length > 0) {
                showTryGiftTipPopwin()
            }
        }
    }

    /**
     * 显示试用礼物气泡提示，只显示一次
     */
    private fun showTryGiftTipPopwin() {
        // The flag is written before the popup is shown, so the bubble appears at most once even
        // if it is dismissed at once or building it fails.
        if (Prefs.getBoolean("showTryGiftTipPopup", false)) {
            return
        }
        Prefs.putBoolean("showTryGiftTipPopup", true)
        // Dismissing a popup that is showing runs onTryGiftTipDismiss, which nulls the field, so
        // the block below then builds a fresh popup.
        if (tryGiftTipPopwin != null) {
            tryGiftTipPopwin!!.dismiss()
        }
        if (this.tryGiftTipPopwin == null) {
            tryGiftTipPopwin = PopupWindow(activity)
            tryGiftTipPopwin!!.setOnDismissListener { onTryGiftTipDismiss() }
            tryGiftTipPopwin!!.setWidth(AppUtils.dipToPx(activity, 231.2f))
            tryGiftTipPopwin!!.setHeight(AppUtils.dipToPx(activity, 40.8f))
            tryGiftTipPopwin!!.setAnimationStyle(R.style.gifttipPopwin_anim_style)
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            tryGiftTipPopwin!!.setBackgroundDrawable(colorDrawable)
            tryGiftTipPopwin!!.setOutsideTouchable(false)
            tryGiftTipPopwin!!.setFocusable(false)
            tryGiftTipPopwin!!.setTouchable(true)
            val tryGiftTipView: View = LayoutInflater.from(activity)
                .inflate(R.layout.gift_select_tip_layout, null) // 与PopupWindow绑定的布局
            // The tip layout holds two variants; this bubble hides the plain tip and shows the
            // try-gift one pinned 10 px from the left.
            tryGiftTipView.findViewById<View>(R.id.tip_layout).visibility = View.GONE
            val innerView = tryGiftTipView.findViewById<RelativeLayout>(R.id.try_tip_layout)
            innerView.visibility = View.VISIBLE
            val params = innerView.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.leftMargin = 10
            innerView.layoutParams = params
            tryGiftTipPopwin!!.setContentView(tryGiftTipView)
        }
        // Anchored at bottom-left of the keyboard, 10 px in and 30 dp up. Older pending hides are
        // cleared first so an earlier timer can't cut this 4000 ms display short.
        val popY: Int = AppUtils.dipToPx(activity, 30f)
        tryGiftTipPopwin!!.showAtLocation(this.keyboard, Gravity.BOTTOM or Gravity.LEFT, 10, popY)
        hideTryGiftTipPopwinHandler.removeCallbacksAndMessages(null)
        hideTryGiftTipPopwinHandler.postDelayed(runnable, 4000)
    }

    /**
     * Runs on every dismiss of the select bubble. Nulling the field forces showTipPopwin to
     * rebuild the popup, because its arrow side and margins are computed only while it is built.
     */
    private fun onTipPopwinDismiss() {
        if (tipPopwin != null) {
            hideTipPopwinHandler.removeCallbacksAndMessages(null)
            tipPopwin = null
        }
    }

    private fun dismissTipPopwin() {
        if (tipPopwin != null) {
            tipPopwin!!.dismiss()
        }
    }

    private fun dismissTryGiftTipPopwin() {
        if (tryGiftTipPopwin != null) {
            tryGiftTipPopwin!!.dismiss()
        }
    }

    /**
     * Same pattern as onTipPopwinDismiss: drops the pending auto-hide and the popup, so the next
     * show builds a new one.
     */
    private fun onTryGiftTipDismiss() {
        if (tryGiftTipPopwin != null) {
            hideTryGiftTipPopwinHandler.removeCallbacksAndMessages(null)
            tryGiftTipPopwin = null
        }
    }

    /**
     * Reads MessageManager's cached values for the login user; onNumChanged writes fresh values
     * into that cache.
     */
    private fun refreshBalance() {
        coinTv.text = MessageManager.getInstance().getCoins(loginUserId).toString()
        diamondTv.text = MessageManager.getInstance().getDiamonds(loginUserId).toString()
        showWelfareTips(MessageManager.getInstance().getWelfareDiamonds(loginUserId))
    }

    /**
     * Repaints the receiver labels, the tip line, the recharge button and the send button for
     * currentGift, then the balances. Three cases: no gift resets quantity to 1 and hides the tip;
     * status 1 shows the gift label and gates sending; any other status shows a pack tip or the
     * name beside the recharge button.
     */
    private fun updateGiftPanel() {
        if (userName != null) {
            send_dingwei.visibility = View.VISIBLE
            sender_Name.text = userName
            keyboar_Name.text = userName
        } else {
            send_dingwei.visibility = View.INVISIBLE
            sender_Name.text = ""
            keyboar_Name.text = ""
        }
        // A local copy lets the smart cast hold across the branches below.
        val gift = currentGift
        if (gift == null) {
            selectedNumIndex = 1
            showTip(false, SpannableString(""))
            recharge_layout.visibility = View.VISIBLE
        } else if (gift.status == 1) {
            var tmpTips = gift.label
            // Line breaks in the label become spaces so the tip stays on one line.
            if (tmpTips != null) {
                tmpTips = tmpTips.replace("\r", " ")
                tmpTips = tmpTips.replace("\n", " ")
            }
            showTip(true, SpannableString(tmpTips))
            // With recharge enabled, right padding equal to the recharge button's width keeps the
            // tip text from running under it; the width is 0 until the button has been laid out.
            if (honorRechargeEnabled) {
                val width = recharge_layout.width
                tips_msg.setPadding(0, 0, width, 0)
                recharge_layout.visibility = View.VISIBLE
                giftItem_btn.isEnabled = true
            } else {
                tips_msg.setPadding(0, 0, 0, 0)
                recharge_layout.visibility = View.GONE
                // Without recharge, sending needs a remaining count: the quota object's count if
                // there is one, otherwise the gift's packCount. For example, with no quota object
                // and packCount 0 the button is disabled and the quantity goes back to the first
                // option and 1.
                val freeGiftInfo = newFreeGiftInfo
                if (freeGiftInfo != null) {
                    if (freeGiftInfo.count > 0) {
                        giftItem_btn.isEnabled = true
                    } else {
                        giftItem_btn.isEnabled = false
                        if (numSelAdapter != null) {
                            numSelAdapter!!.selectIndex(0)
                            selectedNumIndex = 1
                        }
                    }
                } else {
                    if (gift.packCount > 0) {
                        giftItem_btn.isEnabled = true
                    } else {
                        giftItem_btn.isEnabled = false
                        if (numSelAdapter != null) {
                            numSelAdapter!!.selectIndex(0)
                            selectedNumIndex = 1
                        }
                    }
                }
            }
        } else {
            // A gift found in GiftPackRegistry gets the linked pack tip, which refactorGiftInfo
            // posts to the main thread; other gifts just show their name.
            if (GiftPackRegistry.getInstance().findPack(gift.id) != null) {
                refactorGiftInfo()
            } else {
                showTip(true, SpannableString(gift.name))
            }
            val width = recharge_layout.width
            tips_msg.setPadding(0, 0, width, 0)
            recharge_layout.visibility = View.VISIBLE
        }
        refreshBalance()
    }

    /**
     * Builds or extends the tab model. The first build copies each server group that has gifts,
     * then adds the -2 common tab and, if the room has a non-blank pack title, the -3 pack tab.
     * Later steps merge registry gifts into matching classes, rebuild tabTitles, fill the common
     * tab from prefs once, and add pack gifts with a count to the -3 tab.
     */
    private fun buildGiftSortInfos() {
        val packInfos = ArrayList<GiftClassInfo>()
        if (giftListManager.getGiftGroups().size > 0) {
            packInfos.addAll(giftListManager.getGiftGroups())
        }
        // Runs only while the list is empty, so the copies and giftIdForFreeList are filled once
        // per instance; release() clears both.
        if (giftClassInfoList.size <= 0 && packInfos.size > 0) {
            for (info in packInfos) {
                if (info.gifts.size > 0) {
                    val copy = GiftClassInfo()
                    copy.classId = info.classId
                    copy.giftIds = info.giftIds
                    copy.title = info.title
                    copy.tryGiftIds = info.tryGiftIds
                    copy.gifts.addAll(info.gifts)
                    giftClassInfoList.add(copy)
                    giftIdForFreeList.addAll(copy.giftIds)
                }
            }
            // -2：常用礼物
            val commonInfo = GiftClassInfo()
            commonInfo.title = "常用"
            commonInfo.classId = -2
            commonInfo.giftIds = ArrayList()
            giftClassInfoList.add(commonInfo)
            // -3：礼包礼物
            val mRoomInfo = LiveManager.getInstance().getRoomInfo2()
            if (mRoomInfo != null && mRoomInfo.giftPackTitle != null) {
                // Trims chars up to space, so a title of only whitespace adds no -3 tab.
                if (mRoomInfo.giftPackTitle.trim { it <= ' ' }.length > 0) {
                    val packInfo = GiftClassInfo()
                    packInfo.title = mRoomInfo.giftPackTitle
                    packInfo.classId = -3
                    giftClassInfoList.add(packInfo)
                }
            }
        }
        // Walks server groups in order with a cursor into giftClassInfoList. If the entry at the
        // cursor has the same class id, only registry gifts it lacks are appended and the cursor
        // moves on. Otherwise a new class entry is inserted at the cursor. Example: list [A,-2,-3]
        // and groups A,B where B has registry gifts: A matches (cursor 1), then B is inserted at
        // 1, giving [A,B,-2,-3].
        val classToGiftIds = buildGiftClassMap()
        var currGiftClassIndex = 0
        for (packInfo in packInfos) {
            val sortInfo = giftClassInfoList[currGiftClassIndex]
            val ids = classToGiftIds[packInfo.classId.toString()]
            if (ids != null && ids.size > 0) {
                val gifts = ArrayList<GiftInfo>()
                if (sortInfo.classId == packInfo.classId) {
                    val existing = HashMap<String, String>()
                    for (giftGiveInfo in sortInfo.gifts) {
                        existing[giftGiveInfo.id] = giftGiveInfo.id
                    }
                    for (id in ids) {
                        if (existing[id] == null) {
                            val gift = giftListManager.getGiftInfoMap()[id]
                            if (gift != null) {
                                gifts.add(gift)
                            }
                        }
                    }
                } else {
                    for (id in ids) {
                        val gift = giftListManager.getGiftInfoMap()[id]
                        if (gift != null) {
                            gifts.add(gift)
                        }
                    }
                }
                // Ascending by numeric id; the comparator never returns 0, and every id must parse
                // as Int.
                Collections.sort(gifts) { o1, o2 -> if (o2.id.toInt() < o1.id.toInt()) 1 else -1 }
                if (sortInfo.classId == packInfo.classId) {
                    sortInfo.gifts.addAll(gifts)
                } else {
                    val newInfo = GiftClassInfo()
                    newInfo.classId = packInfo.classId
                    newInfo.giftIds = packInfo.giftIds
                    newInfo.title = packInfo.title
                    newInfo.tryGiftIds = packInfo.tryGiftIds
                    newInfo.gifts.addAll(gifts)
                    giftClassInfoList.add(currGiftClassIndex, newInfo)
                    currGiftClassIndex++
                }
            }
            // The cursor also advances on a match whose class had no registry gifts, so the next
            // group is compared with the next entry.
            if (sortInfo.classId == packInfo.classId) {
                currGiftClassIndex++
            }
        }
        // Rebuilt from scratch on every call so titles always match giftClassInfoList index for
        // index.
        if (tabTitles == null) {
            tabTitles = ArrayList()
        }
        tabTitles!!.clear()
        for (info in giftClassInfoList) {
            tabTitles!!.add(info.title ?: "")
            if (info.classId == -2) {
                if (commonGiftInfo == null) {
                    // The saved value is a "|"-separated id list; repeated separators are
                    // collapsed first so the split yields no gaps between ids.
                    var ids = Prefs.getString(Prefs.KEY_COMMON_GIFT_IDS, "")
                    if (ids != null) {
                        while (ids.indexOf("||") != -1) {
                            ids = ids.replace("||", "|")
                        }
                        val idList = ids.split("|").toMutableList()
                        if (!idList.isEmpty()) {
                            // This is a one-time dedupe guarded by a pref flag. The flag is set
                            // only after the deduped string is written back.
                            if (!Prefs.getBoolean("isCheckGiftIds", false)) {
                                removeDuplicates(idList)
                                // With no giftSender yet, joined is null and neither pref is
                                // written, so the check runs again the next time this branch is
                                // reached.
                                val joined = giftSender?.joinGiftIds(ArrayList(idList))
                                if (joined != null) {
                                    Prefs.putString(Prefs.KEY_COMMON_GIFT_IDS, joined)
                                    Prefs.putBoolean("isCheckGiftIds", true)
                                }
                            }
                            // Ids missing from the gift map, and gifts with status 3, are left out
                            // of the common tab.
                            for (id in idList) {
                                val gift = giftListManager.getGiftInfoMap()[id]
                                if (gift != null && gift.status != 3) {
                                    info.giftIds.add(id)
                                    info.gifts.add(gift)
                                }
                            }
                        }
                    }
                    // Set even when the pref was empty, so the prefs are read at most once per
                    // instance.
                    commonGiftInfo = info
                }
                continue
            }
            // Pack gifts with a positive count are added to the -3 tab, skipping status 3 and any
            // id already there; nothing is removed when a count drops.
            if (info.classId == -3) {
                val packGifts = ArrayList<GiftInfo>()
                for (pack in GiftPackRegistry.getInstance().getPacks().values) {
                    if (pack.count > 0) {
                        val gift = giftListManager.getGiftInfoMap()[pack.gid]
                        if (gift != null && gift.status != 3) {
                            packGifts.add(gift)
                        }
                    }
                }
                if (packGifts.size > 0) {
                    val existing = HashMap<String, String>()
                    for (giftGiveInfo in info.gifts) {
                        existing[giftGiveInfo.id] = giftGiveInfo.id
                    }
                    for (gift in packGifts) {
                        if (existing[gift.id] == null) {
                            info.gifts.add(gift)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread, posted from the HandlerThread looper, so the tab data is changed
     * on the same thread the adapters draw on. msgType 1 rebuilds the tabs. A common gift not yet in the common tab
     * is put at its front and forces the same full refresh as type 1.
     */
    private fun showMessage(msgType: Int, giftInfo: Any?) {
        // Codes come from startMessageThread (1) and from the EventBus callbacks, which pass their
        // Int straight through as the code.
        var flag = msgType
        if (flag == 1) {
            buildGiftSortInfos()
        }
        // Only a gift marked common that the common tab lacks is added. It goes to the front and
        // upgrades the code to a full refresh so the tab shows it.
        if (giftInfo != null && giftInfo is GiftInfo) {
            if (commonGiftInfo != null) {
                if (giftInfo.commonGift) {
                    if (!commonGiftInfo!!.giftIds.contains(giftInfo.id)) {
                        commonGiftInfo!!.giftIds.add(giftInfo.id)
                        commonGiftInfo!!.gifts.add(0, giftInfo)
                        flag = 1
                    }
                }
            }
        }

        // Called from the UI thread, so runOnUiThread runs the block at once. The tab is
        // reselected at the list adapter's current position, or 0 before the adapter exists, and
        // the adapter gets the rebuilt list.
        if (flag == 1) {
            activity.runOnUiThread {
                val ind = if (giftItemAdapter == null) 0 else giftItemAdapter!!.getSelectedPosition()
                selectTabItem(ind)
                giftItemAdapter?.setGiftSortInfos(giftClassInfoList)
            }
        } else if (flag == 2) {
            activity.runOnUiThread {
                val adapter: RecyclerView.Adapter<*>? = giftItemAdapter
                adapter?.notifyDataSetChanged()
            }
        } else if (giftInfo != null && giftInfo is GiftInfo) {
            val map: MutableMap<String, String> = HashMap<String, String>()
            map[giftInfo.id] = "change"
            EventBus.getInstance().post("LiveRoomBottomGiftViewReloadPackGiftCountChange", map)
        }
    }

    /**
     * Keeps the first occurrence and the original order, e.g. [5,7,5,9] becomes [5,7,9].
     */
    private fun removeDuplicates(list: MutableList<String>) {
        val result = ArrayList<String>()
        for (id in list) {
            if (!result.contains(id)) {
                result.add(id)
            }
        }
        list.clear()
        list.addAll(result)
    }

    /**
     * Back to the first option and quantity 1, with the list redrawn.
     */
    private fun resetNumSelection() {
        selectedNumIndex = 1
        if (numSelAdapter != null) {
            numSelAdapter!!.selectIndex(0)
            numSelAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * With non-empty text the receiver name is narrowed to 120 dp so the tip fits beside it;
     * otherwise the name spans the full width and the tip is hidden. Text sizes are the same in
     * both branches.
     */
    private fun showTip(showScroll: Boolean, s: SpannableString?) {
        if (showScroll && s != null && s.length > 0) {
            send_dingwei.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            sender_Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            val layoutParams = sender_Name.layoutParams
            val relativeLayoutParams = layoutParams as RelativeLayout.LayoutParams
            relativeLayoutParams.width = AppUtils.dipToPx(activity, 120f)
            relativeLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            sender_Name.layoutParams = relativeLayoutParams
            tips_msg.visibility = View.VISIBLE
            tips_msg.text = s
        } else {
            send_dingwei.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            sender_Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            val layoutParams = sender_Name.layoutParams
            val relativeLayoutParams = layoutParams as RelativeLayout.LayoutParams
            relativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            relativeLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            sender_Name.layoutParams = relativeLayoutParams
            tips_msg.visibility = View.GONE
        }
    }

    private fun initViews() {
        // The selector strings match public methods of this class (a trailing ":" where the method
        // takes one argument), so renaming a method means changing its string too. hide() removes
        // these keys.
        EventBus.getInstance().addObserver(this, "liveRoomBottomGiftViewSendGiftSuccess:", "LiveRoomBottomGiftViewSendGiftSuccess")
        EventBus.getInstance().addObserver(
            this,
            "liveRoomBottomGiftViewGetGiftFreeCountSuccess:",
            "LiveRoomBottomGiftViewGetGiftFreeCountSuccess"
        )
        EventBus.getInstance().addObserver(this, "refactorGiftInfo", "refactorGiftInfo")
        EventBus.getInstance().addObserver(this, "liveRoomButtomGiftViewReloadBubblePackGift", "LiveRoomButtomGiftViewReloadBubblePackGift")

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,  //layout的宽度
            LinearLayout.LayoutParams.MATCH_PARENT //layout的高度
        )
        this.view.layoutParams = params

        // Close first folds the keypad if it is open and only then hides the panel; see
        // onCloseClick.
        view.findViewById<Button>(R.id.exit_btn).setOnClickListener(View.OnClickListener { this.onCloseClick(it) })

        val giftTabLayoutManager = LinearLayoutManager(activity)
        giftTabLayoutManager.orientation = RecyclerView.HORIZONTAL
        this.giftTaballRecyclerView.setLayoutManager(giftTabLayoutManager)
        giftTabAdapter = GiftTabAdapter(activity)
        giftTabAdapter!!.setCallback(this)
        this.giftTaballRecyclerView.setAdapter(giftTabAdapter)

        val giftItemLayoutManager = LinearLayoutManager(activity)
        giftItemLayoutManager.orientation = RecyclerView.HORIZONTAL
        this.giftItemListView.setLayoutManager(giftItemLayoutManager)

        // Gets newFreeGiftInfo as it is at construction, which is still null because loading has
        // not run yet.
        this.giftItemAdapter = GiftItemAdapter(
            giftItemListView,
            giftClassInfoList,
            activity,
            newFreeGiftInfo
        )
        this.giftItemAdapter!!.setCallback(this@LiveRoomBottomGiftView)
        this.giftItemListView.setAdapter(this.giftItemAdapter)

        tips_msg.setMovementMethod(ScrollingMovementMethod.getInstance())
        // The later call is the one in effect; LinkMovementMethod also scrolls and makes the
        // WebLinkSpan set by refactorGiftInfo clickable.
        tips_msg.setMovementMethod(LinkMovementMethod.getInstance())
        showTip(false, SpannableString(""))

        //给弹出窗口添加数量选择菜单
        this.numSelListView = view.findViewById<HorizontalListView>(R.id.num_sel_listview)

        initInput()

        selectedNumIndex = 1

        this.giftItem_btn.setOnClickListener { view -> this.onSendNumClick(view) }

        this.recharge_layout.setOnClickListener(View.OnClickListener { view ->
            this.onGiftTipClick(
                view
            )
        })

        // Starts with the quantity row hidden; this also sets activityScreenBottomHeight, which
        // show() uses as the slide distance.
        setNumPanelVisible(false)
        updateGiftPanel()
        this.giftItem_btn.setEnabled(true)

        // show_Sel_user lives in the companion object and is set here from the current room's
        // honor level, so a room with honorLevel <= 0 hides the user info header.
        val room = LiveManager.getInstance().getRoomInfo2()
        if (room == null || room.honorLevel <= 0.0) {
            show_Sel_user = false
        } else {
            show_Sel_user = true
        }

        // The honor header needs HonorSongPanel attached to the inflated view; otherwise the
        // header row is removed from the layout.
        if (show_Sel_user) {
            view.findViewById<RelativeLayout>(R.id.giftListDialogTitleUserInfo).visibility = View.VISIBLE
            userInfoPanel = HonorSongPanel(activity)
            userInfoPanel!!.attach(true, view)
        } else {
            view.findViewById<RelativeLayout>(R.id.giftListDialogTitleUserInfo).visibility = View.GONE
        }
    }

    /**
     * Also the retry path: the failure labels call this again. The pre-execute step shows the
     * loading label. The callback checks this instance's isShowing, so a load that finishes while
     * the panel is hidden is dropped and the list stays hidden.
     */
    private fun initMessageHandler() {
        WeakAsyncTask.with<LiveRoomBottomGiftView?, Message?>(this)
            .withPreExecute { target -> target?.showGiftLoading() }
            .withAsyncExec { target -> target?.loadGiftDataAsync() }
            .withCallback(object : AsyncDoneCallback<LiveRoomBottomGiftView?, Message?> {
                override fun onDone(target: LiveRoomBottomGiftView?, result: Message?) {
                    if (isShowing) {
                        target?.onGiftListLoaded(result)
                    }
                }
            })
            .start()
    }

    /**
     * With the keypad open, the first tap closes it and, for a gift whose status isn't 1, rebuilds
     * the quantity options (free list if price <= 0); a second tap hides the panel.
     */
    private fun onCloseClick(v: View?) {
        if (this.selectGiftLayout.getVisibility() != View.GONE) {
            this.selectGiftLayout.setVisibility(View.GONE)

            etInput.setText("")
            this.keyboard.setVisibility(View.VISIBLE)
            if (null != currentGift && currentGift!!.status != 1) setGiftNumberOptions(
                currentGift!!.price <= 0
            )
        } else {
            hide()
        }
    }

    /**
     * Shows the select bubble above the tapped gift. Placement is computed only while the popup is
     * built, which happens on every call because dismiss nulls it.
     */
    private fun showTipPopwin() {
        var tipX = this.tipPopwinX

        if (tipPopwin != null) {
            tipPopwin!!.dismiss()
        }

        if (this.tipPopwin == null) {
            tipPopwin = PopupWindow(activity)
            tipPopwin!!.setOnDismissListener { this.onTipPopwinDismiss() }

            tipPopwin!!.setWidth(AppUtils.dipToPx(activity, 145.0f))
            tipPopwin!!.setHeight(AppUtils.dipToPx(activity, 26.0f))
            tipPopwin!!.setAnimationStyle(R.style.gifttipPopwin_anim_style)

            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            tipPopwin!!.setBackgroundDrawable(colorDrawable)
            tipPopwin!!.setOutsideTouchable(false)
            tipPopwin!!.setFocusable(false)
            tipPopwin!!.setTouchable(true)
            val tipView: View = LayoutInflater.from(activity)
                .inflate(R.layout.gift_select_tip_layout, null) // 与PopupWindow绑定的布局

            val tip_layout = tipView.findViewById<RelativeLayout>(R.id.tip_layout)
            val rlParams = tip_layout.layoutParams as RelativeLayout.LayoutParams
            val size = AppUtils.dipToPx(activity, 122f)

            // 靠近屏幕右边时箭头朝右显示在左侧
            if (tipX + size > ScreenAdapter.screenWidth) {
                tip_layout.setBackgroundResource(R.drawable.gift_itme_backtip)
                val r = (tipX + AppUtils.dipToPx(activity, 23f)).toFloat()
                tipX -= size

                if (r > ScreenAdapter.screenWidth) {
                    rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    val margin = -(r - ScreenAdapter.screenWidth)
                    rlParams.rightMargin = margin.toInt()
                }
            } else {
                // Left arrow case: the bubble starts 23 dp left of the gift. For example, tipX 40
                // becomes -29, which also becomes a negative left margin so the arrow still lines
                // up.
                tipX =
                    tipX - AppUtils.dipToPx(activity, 23f)
                tip_layout.setBackgroundResource(R.drawable.gift_itme_tip)
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

                if (tipX < 0) {
                    rlParams.leftMargin = tipX
                }
            }
            tip_layout.layoutParams = rlParams
            tipPopwin!!.setContentView(tipView)
        }
        val rootWidth: Int = AppUtils.dipToPx(activity, 125f)
        // The 125 dp value is the vertical offset from the bottom; it rises to 170 dp when the top
        // activity has a navigation bar.
        val gripH = if (DeviceInfo.hasNavigationBar(ActivityStack.getInstance().getTopActivity())) AppUtils.dipToPx(activity, 170f) else rootWidth

        tipPopwin!!.showAtLocation(keyboard, Gravity.BOTTOM or Gravity.LEFT, tipX, gripH)
        hideTipPopwinHandler.removeCallbacksAndMessages(null)
        hideTipPopwinHandler.postDelayed(runnable1, 1500)
    }

    /**
     * selectedNumIndex is a quantity; any value > 0 goes to tryGiveGift, and 0 (for example from
     * text that fails to parse) only shows a warning toast.
     */
    private fun onSendNumClick(view: View) {
        GiftEffectManager.getInstance().playPressedGiftEffect()
        if (this.selectedNumIndex > 0) {
            tryGiveGift(this.selectedNumIndex)
        } else {
            MessageHelper.showWarningToast(
                AppUtils.getStringRes(
                    R.string.please_input_gift_count
                )
            )
            return
        }
    }


    /**
     * Opens the diamond purchase screen for the login user; nothing happens when there is no user
     * id.
     */
    private fun onGiftTipClick(view: View) {
        val userId = loginUserId
        if (userId != null) {
            MessageManager.openBuyDiamond(activity, userId)
        }
    }

    /**
     * 显示加载中提示
     */
    private fun showGiftLoading() {
        giftItemListView.setVisibility(View.GONE)
        loadingTv.text = "礼物列表加载中..."
        loadingTv.visibility = View.VISIBLE
        // The retry click is removed so taps during loading don't start a second load.
        loadingTv.setOnClickListener(null)
    }

    private fun hideGiftLoading() {
        loadingTv.visibility = View.GONE
        giftItemListView.visibility = View.VISIBLE
    }

    /**
     * 当前发送用户信息校验
     */
    private fun ensureUserInfo(): Boolean {
        if (LiveManager.getInstance().getCurrentSongInfo() != null && LiveManager.getInstance().getCurrentSong2() != null && (this.userId == null || this.userName == null)) {
            if (this.currentGift != null) {
                this.userId = LiveManager.getInstance().getCurrentSongInfo().userId
                val user = LiveManager.getInstance().findUser(this.userId, null)
                if (user != null) {
                    this.userName = user.nickName
                } else {
                    this.userName = LiveManager.getInstance().getCurrentSongInfo().userName
                }
            }
            return true
        }
        return false
    }


    /**
     * Always resets quantity to 1 and the highlight to the first option. A null list only clears
     * numList and leaves the quantity row as it was.
     */
    private fun setNumOptions(numList: Array<String>?) {
        this.numList = numList
        this.selectedNumIndex = 1
        if (numList != null) {
            setNumPanelVisible(true)
            if (numSelAdapter != null) {
                numSelAdapter!!.selectIndex(0)
                numSelAdapter!!.notifyDataSetChanged()
            } else {
                numSelAdapter = NumSelAdapter()
                numSelAdapter!!.selectIndex(0)
                numSelListView!!.setAdapter(numSelAdapter)
            }
        }
    }

    /**
     * 送礼后的价格回调
     */
    override fun onPriceChanged(priceType: Int, price: Int) {
        if (price == 0) {
            onNumChanged(null, false)
        }
        if (show_Sel_user) {
            if (this.userInfoPanel != null) {
                if (this.userInfoPanel!!.isActive()) {
                    // Needs currentGift and the room info to be non-null at this point.
                    val total = this.currentGift!!.integral.toLong() * this.currentGift!!.num.toInt()
                    val giftRoom = LiveManager.getInstance().getRoomInfo2()
                    giftRoom.honorPoints = giftRoom.honorPoints + total.toDouble()
                }
                val isUpdate = this.roomCheckValue != LiveManager.getInstance().getRoomInfo2().honorState
                this.userInfoPanel!!.refresh(isUpdate)
            }
        }
        if (price > 0) {
            listener?.onGiftPriceSent(priceType, price)
        }
        updateGiftPanel()
    }

    //禁止获取焦点时弹出系统输入法
    fun setSoftInputCompat() {
        // Both names are tried through reflection; a name that doesn't exist throws and is
        // ignored, so the call works on any platform version that has either.
        val methodNames = arrayOf("setShowSoftInputOnFocus", "setSoftInputShownOnFocus")
        for (methodName in methodNames) {
            try {
                val setShowSoftInputOnFocus = EditText::class.java.getMethod(methodName, Boolean::class.javaPrimitiveType)
                setShowSoftInputOnFocus.setAccessible(true)
                setShowSoftInputOnFocus.invoke(etInput, false)
            } catch (e: Exception) {
            }

        }
    }


    /**
     * A fresh HandlerThread is started on every successful load. The first message (what = 1)
     * triggers the initial tab build, which is posted to the main thread.
     */
    private fun startMessageThread() {
        // handleMessage runs on this background looper but only copies what and obj and posts them
        // on, since the Message is recycled once handleMessage returns.
        this.handlerThread = HandlerThread("ReloadGiftListHandlerThread")
        this.handlerThread!!.start()
        this.handler = object : Handler(handlerThread!!.looper) {

            override fun handleMessage(msg: Message) {
                val what = msg.what
                val obj = msg.obj
                activity.runOnUiThread { this@LiveRoomBottomGiftView.showMessage(what, obj) }
            }
        }

        val msg = Message()
        msg.what = 1
        handler?.sendMessage(msg)
    }

    /**
     * The welfare row appears only for a positive count.
     */
    private fun showWelfareTips(welfareTips: Int) {
        if (welfareTips > 0) {
            gift_dialog_welfare_layout.visibility = View.VISIBLE
            welfareDiamondTv.text = welfareTips.toString()
        } else {
            welfareDiamondTv.text = ""
            gift_dialog_welfare_layout.visibility = View.GONE
        }
    }

    /**
     * Runs as the async step. The room request runs outside the lock; giftListManager setup runs
     * inside it, using the local cache first and downloading only if the gift map is still empty.
     * The honor quota is then loaded and, when both exist, two of its fields are overwritten from
     * the room info. Only NetworkException becomes msgFailed; other exceptions leave this method.
     */
    private fun loadGiftDataAsync(): Message {
        val message = Message.obtain()
        message.what = -1000
        try {
            val roomInfo = LiveApiClient().requestUserEnjoyInfo()
            lock.lock()
            try {
                giftListManager.setRoomInfo(roomInfo)

                //优先加载本地礼物缓存
                giftListManager.loadCachedGiftList()

                //礼物列表为空时，下载礼物列表
                if (giftListManager.getGiftInfoMap().size == 0) {
                    giftListManager.requestGiftList(LiveManager.getInstance().roomId, true)
                }
            } finally {
                lock.unlock()
            }

            newFreeGiftInfo = honorStore.loadHonor(loginUserId)

            if (roomInfo != null && null != newFreeGiftInfo) {
                newFreeGiftInfo!!.field2 = roomInfo.total
                newFreeGiftInfo!!.field1 = roomInfo.count
            }

            message.what = this.msgSuccess
        } catch (e: NetworkException) {
            e.printStackTrace()
            message.what = this.msgFailed
        }
        return message
    }

    /**
     * Inverts the pack registry into class id → gift ids. Example: a pack with gid "12" and types
     * ["3","5"] yields {"3":["12"],"5":["12"]}. Packs missing types or gid are skipped. Keys are
     * strings, so lookups use classId.toString().
     */
    private fun buildGiftClassMap(): HashMap<String, ArrayList<String>> {
        val classToGiftIds = HashMap<String, ArrayList<String>>()
        for (pack in GiftPackRegistry.getInstance().getPacks().values) {
            if (pack.types == null || pack.gid == null) continue
            for (classId in pack.types!!) {
                var ids = classToGiftIds.get(classId)
                if (ids == null) {
                    ids = ArrayList<String>()
                    classToGiftIds[classId] = ids
                }
                ids.add(pack.gid!!)
            }
        }
        return classToGiftIds
    }

    /**
     * The receiver song is the one from the confirm dialog if given, else the current song. Status
     * 1 gifts always send quantity "1". With recharge on, a gift with no pack count first goes
     * through requestPurchase and is sent only when the result is 1. Other gifts send the chosen
     * number.
     */
    private fun sendGift(gift: GiftInfo, number: Int, songInfo: SongInfo?) {
        if (songInfo != null) {
            giftSender!!.setReceiver(userId, userName, songInfo)
        } else {
            val song = LiveManager.getInstance().getCurrentSong2()
            giftSender!!.setReceiver(userId, userName, song)
        }
        if (gift.status == 1) {
            if (honorRechargeEnabled) {
                if (gift.packCount > 0) {
                    giftSender!!.giveGift(gift, "1")
                } else {
                    GiftSender.requestPurchase(gift, activity) { result ->
                        if (result == 1) {
                            giftSender!!.giveGift(gift, "1")
                        }
                    }
                }
            } else {
                giftSender!!.giveGift(gift, "1")
            }
        } else {
            giftSender!!.giveGift(gift, number.toString())
        }
    }

    /**
     * On success the list appears, the message thread starts (which triggers the first tab build),
     * the sender is created once, and pack gifts are reloaded for the login user. Both failure
     * codes turn the loading label into a retry button.
     */
    private fun onGiftListLoaded(msg: Message?) {
        if (msg == null) {
            return
        }
        when (msg.what) {
            msgSuccess -> {
                hideGiftLoading()
                startMessageThread()
                if (giftSender == null) {
                    giftSender = GiftSender(
                        activity,
                        LiveManager.getInstance().getRoomInfo2(),
                        this,
                        false,
                        true,
                        giftListManager.getGiftInfoList()
                    )
                    giftSender!!.setCheckCallback(this)
                }
                if (giftSender != null && loginUserId != null) {
                    giftSender!!.reloadPackGift(loginUserId)
                }
            }
            msgFailed -> {
                loadingTv.text = "礼物列表加载失败，点击重试"
                loadingTv.setOnClickListener { initMessageHandler() }
            }
            msgNetworkError -> {
                loadingTv.text = "网络异常，点击重试"
                loadingTv.setOnClickListener { initMessageHandler() }
            }
        }
    }

    /**
     * The field takes focus, but the system keyboard is suppressed; input comes from the keypad
     * buttons wired at the end.
     */
    private fun initInput() {
        etInput.isFocusable = true
        etInput.isFocusableInTouchMode = true
        etInput.requestFocus()
        setSoftInputCompat()
        send_msg_btn.setOnClickListener { onSendClick() }
        clearWordIv.visibility = View.GONE
        clearWordIv.setOnClickListener { etInput.setText("") }
        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Keeps the cursor at the end, since digits are only ever appended or removed from
                // the end.
                etInput.setSelection(etInput.length())
                val text = editable.toString().trim { it <= ' ' }
                // The clear button is shown only for real input, so a lone "0" hides it.
                if (text.length > 0 && text != "0") {
                    clearWordIv.visibility = View.VISIBLE
                } else {
                    clearWordIv.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })
        clearWordIv.visibility = View.GONE
        etInput.setText("")
        selectGiftLayout.findViewById<View>(R.id.oneBtn).setOnClickListener { appendDigit("1") }
        selectGiftLayout.findViewById<View>(R.id.twoBtn).setOnClickListener { appendDigit("2") }
        selectGiftLayout.findViewById<View>(R.id.threeBtn).setOnClickListener { appendDigit("3") }
        selectGiftLayout.findViewById<View>(R.id.fourBtn).setOnClickListener { appendDigit("4") }
        selectGiftLayout.findViewById<View>(R.id.fiveBtn).setOnClickListener { appendDigit("5") }
        selectGiftLayout.findViewById<View>(R.id.sixBtn).setOnClickListener { appendDigit("6") }
        selectGiftLayout.findViewById<View>(R.id.sevenBtn).setOnClickListener { appendDigit("7") }
        selectGiftLayout.findViewById<View>(R.id.eightBtn).setOnClickListener { appendDigit("8") }
        selectGiftLayout.findViewById<View>(R.id.nineBtn).setOnClickListener { appendDigit("9") }
        selectGiftLayout.findViewById<View>(R.id.ezroBtn).setOnClickListener { appendZero() }
        selectGiftLayout.findViewById<View>(R.id.deleteBtn).setOnClickListener { deleteDigit() }
    }

    // 数字键盘：最多输入6位，前导0被替换
    private fun appendDigit(digit: String) {
        // With no gift chosen, any digit just sets the field to "1".
        if (currentGift == null) {
            etInput.setText("1")
            return
        }
        val text = etInput.text.toString().trim { it <= ' ' }
        // Examples: "0" + "5" is "5"; "12345" + "6" is "123456"; "123456" + "7" is over six chars
        // and is ignored.
        val newText = if (text == "0") digit else text + digit
        if (newText.length <= 6) {
            etInput.setText(newText)
        }
    }

    private fun appendZero() {
        if (currentGift == null) {
            etInput.setText("1")
            return
        }
        val text = etInput.text.toString().trim { it <= ' ' }
        // A zero can't start the number: empty or "0" stays empty, while "12" becomes "120".
        val newText = if (text.length > 0 && text != "0") text + "0" else ""
        if (newText.length <= 6) {
            etInput.setText(newText)
        }
    }

    private fun deleteDigit() {
        val text = etInput.text.toString().trim { it <= ' ' }
        // Drops the last char, and a result of "0" is cleared too: "120" gives "12", "1" gives "",
        // "10" gives "1".
        val shortened = if (text.length > 0 && text != "0") text.substring(0, text.length - 1) else ""
        etInput.setText(if (shortened.length > 0 && shortened != "0") shortened else "")
    }

    /**
     * A count that fails to parse, or is 0, gives a warning toast. A positive count is kept as the
     * quantity; the keypad closes only when tryGiveGift reports a started send or dialog, so a
     * refusal leaves the entry in place.
     */
    private fun onSendClick() {
        GiftEffectManager.getInstance().playPressedGiftEffect()
        val count = AppUtils.parseIntOrZero(etInput.text.toString().trim { it <= ' ' })
        selectedNumIndex = 1
        if (count > 0) {
            selectedNumIndex = count
            if (tryGiveGift(count)) {
                selectGiftLayout.visibility = View.GONE
                keyboard.visibility = View.VISIBLE
                etInput.setText("")
                resetNumSelection()
            }
            return
        }
        MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.please_input_gift_count))
    }

    /**
     * 尝试送礼
     */
    private fun tryGiveGift(number: Int): Boolean {
        if (!isLoggedIn()) {
            listener?.showSystemMessage("系统消息：有人演唱才可以送礼唷~")
            return false
        }

        val gift = this.currentGift
        if (giftSender != null && gift != null) {
            //非超值礼物，超出免费数量，弹出对话框提示
            if (gift.status != 1 && gift.price <= 0) {
                if (newFreeGiftNumber <= 0) {
                    MessageManager.getInstance().getFreeGiftCount(loginUserId)
                    MessageHelper.showWarningDialog(activity, "免费限额已用完，请等待20分钟")
                    return false
                }
                if (number > newFreeGiftNumber) {
                    val msgInfo = "您最多可以赠送" + newFreeGiftNumber + "个免费礼物"
                    MessageHelper.showWarningDialog(activity, msgInfo)
                    return false
                }
            }

            if (giveGift == null) {
                //当前演唱用户ID != 当前面板用户ID 则做提示
                val mtv = LiveManager.getInstance().getCurrentSong2()
                // With no current song the singer id is "0"; any receiver whose id differs from
                // the singer's gets a confirm dialog first.
                val userid = mtv?.liveUserId ?: "0"
                if (userid != this.userId) {
                    val userNameStr: String
                    var btnStr = "取消"
                    var songInfo: SongInfo? = null
                    if (gift.status == 1) {
                        songInfo = LiveManager.getInstance().findSongById(userId)
                        // If the receiver has no queued song, the second button text becomes
                        // empty; onConfirmResult then never sends, whichever button is pressed.
                        if (songInfo == null) {
                            btnStr = ""
                            userNameStr = userName + "未在当前歌房中排麦，因此无法开启尊享"
                        } else {
                            userNameStr =
                                "确定要给" + userName + "的排麦歌曲《" + songInfo.songName + "》开启尊享吗？"
                        }
                    } else
                        userNameStr = "接收礼物的用户不是当前演唱的用户，确定送出礼物吗？"

                    val finalBtnStr = btnStr
                    val finalSongInfo = songInfo
                    val dlg = ConfirmDialog(this.activity
                    ) { which -> onConfirmResult(finalBtnStr, gift, number, finalSongInfo, which) }
                    dlg.setTitleText("温馨提示")
                    dlg.setContent(userNameStr)
                    dlg.setButtonTexts("确定", btnStr)
                    dlg.showDialog()
                } else {
                    sendGift(gift, number, null)
                }
                return true
            }
        }
        return false
    }

    /**
     * Sends only on which == 1 with a non-empty second-button text; every other outcome closes the
     * keypad if open and hides the whole panel.
     */
    private fun onConfirmResult(finalBtnStr: String, gift: GiftInfo, number: Int, finalSongInfo: SongInfo?, which: Int) {
        // which == 1：点击确定
        if (which == 1 && finalBtnStr.isNotEmpty()) {
            sendGift(gift, number, finalSongInfo)
        } else {
            if (selectGiftLayout.getVisibility() == View.VISIBLE) {
                selectGiftLayout.setVisibility(View.GONE)
                etInput.setText("")
                this.keyboard.setVisibility(View.VISIBLE)
            }
            this.hide()
        }
    }

    /**
     * 设置礼物的个数选择项
     *
     * @param isFreeGift
     */
    private fun setGiftNumberOptions(isFreeGift: Boolean) {
        if (isFreeGift) {
            onNumChanged(null, false)
        } else {
            giftItem_btn.isEnabled = true
            val numList = arrayOf("1", "10", "66", "99", "520", "其它")
            setNumOptions(numList)
        }
    }

    /**
     * Shows or hides the quantity row and resizes the keyboard to the matching dimen, using the
     * taller variants when the honor header is shown. The top border image is pulled up 9 dp only
     * when the row is shown. The final height is stored for show() and reported to the listener.
     */
    private fun setNumPanelVisible(show: Boolean) {
        val layoutParams = keyboard.layoutParams as LinearLayout.LayoutParams
        if (show) {
            select_giftNum_layout.visibility = View.VISIBLE
            if (show_Sel_user) {
                select_giftNum_layout.layoutParams.height =
                    AppUtils.getDimenPixels(R.dimen.gift_select_giftNum_layout_height_1_1)
                layoutParams.height = AppUtils.getDimenPixels(R.dimen.newgift_list_dialog_large_height_1_1)
            } else {
                select_giftNum_layout.layoutParams.height =
                    AppUtils.getDimenPixels(R.dimen.gift_select_giftNum_layout_height)
                layoutParams.height = AppUtils.getDimenPixels(R.dimen.newgift_list_dialog_large_height)
            }
            val top_bord_img = keyboard.findViewById<ImageView>(R.id.top_bord_img)
            val top_bord_img_params =
                top_bord_img.layoutParams as LinearLayout.LayoutParams
            top_bord_img_params.topMargin = -AppUtils.getDimenPixels(R.dimen.dimens_size_9)
            top_bord_img.layoutParams = top_bord_img_params
        } else {
            select_giftNum_layout.visibility = View.GONE
            layoutParams.height = AppUtils.getDimenPixels(R.dimen.newgift_keyboad_large_height)
            val top_bord_img = keyboard.findViewById<ImageView>(R.id.top_bord_img)
            val top_bord_img_params =
                top_bord_img.layoutParams as LinearLayout.LayoutParams
            top_bord_img_params.topMargin = 0
            top_bord_img.layoutParams = top_bord_img_params
        }
        keyboard.layoutParams = layoutParams
        activityScreenBottomHeight = layoutParams.height
        listener?.onPanelHeightChanged(this.activityScreenBottomHeight)
    }

    /**
     * Adapter for the quantity options. selectedIndex is a position in numList, while the outer
     * selectedNumIndex is the quantity parsed from that option's text.
     */
    private inner class NumSelAdapter : BaseAdapter() {
        private var selectedIndex: Int = 0

        fun selectIndex(index: Int) {
            selectedIndex = index
        }

        override fun getCount(): Int {
            if (numList != null) {
                return numList!!.size
            }
            return 0
        }

        override fun getItem(position: Int): Any {
            return numList!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemView: ItemView
            val view: View
            if (convertView == null) {
                itemView = ItemView()
                view = LayoutInflater.from(activity).inflate(
                    R.layout.num_sel_horizontalpop_item_layout,
                    null
                )
                itemView.giftNumView = view.findViewById<View>(R.id.giftNum) as TextView
                itemView.rootLayout = view.findViewById<View>(R.id.rootLayout) as LinearLayout
                view.tag = itemView
            } else {
                itemView = convertView.tag as ItemView
                view = convertView
            }

            itemView.giftNumView!!.text = numList!![position]

            // Clamped when a shorter option list replaces a longer one, so the highlight can't
            // point past the end.
            if (selectedIndex >= numList!!.size) {
                selectedIndex = 0 //合理控制被选中的序号
            }
            if (selectedIndex == position) {
                itemView.giftNumView!!.setBackgroundResource(R.drawable.shape_bg_gift_numselect_btn)
                itemView.giftNumView!!.setTextColor(Color.parseColor("#ffffff"))
                // Binding the highlighted row also sets the quantity as a side effect, e.g. "520"
                // gives 520; a redraw therefore keeps the quantity in step with the highlight.
                selectedNumIndex = AppUtils.parseIntOrZero(numList!![position].trim { it <= ' ' })
            } else {
                itemView.giftNumView!!.background = null
                itemView.giftNumView!!.setTextColor(Color.parseColor("#FF6868"))
            }

            itemView.rootLayout!!.setOnClickListener { onItemClick(position, it) }
            return view
        }


        /**
         * A last option equal to "其它" opens the keypad, moves focus to the field and hides the
         * select bubble at once, without changing the highlight. Any other option becomes
         * highlighted and sets the quantity.
         */
        private fun onItemClick(position: Int, view: View) {
            if (numList != null && numList!!.size > position) {
                // 最后一项“其它”打开数字键盘
                if (position == numList!!.size - 1) {
                    if (numList!![position] == "其它") {
                        if (selectGiftLayout.getVisibility() == View.GONE) {
                            selectGiftLayout.setVisibility(View.VISIBLE)
                            etInput.requestFocus()
                            hideTipPopwinHandler.removeCallbacksAndMessages(null)
                            hideTipPopwinHandler.post(runnable1)
                        }
                        return
                    }
                }

                selectedIndex = position
                val num = numList!![position].trim { it <= ' ' }
                selectedNumIndex = AppUtils.parseIntOrZero(num)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Row holder cached in the row view's tag so recycled rows skip findViewById.
     */
    private inner class ItemView {
        var giftNumView: TextView? = null
        var rootLayout: LinearLayout? = null
    }

    /**
     * Saves the tap x for the bubble and makes info the current gift. With isSend, either the
     * quantity options are shown after the receiver is filled in, or one gift is sent at once when
     * ensureUserInfo returns false. Without isSend, the sender is made ready, the bubble may show,
     * and quantity options are shown only while a song is current; status 1 and pack gifts get
     * just "1".
     */
    override fun onGiftSelected(
        info: GiftInfo,
        offsetX: Int,
        isSend: Boolean,
        isAllowedSendGift: Boolean
    ) {
        GiftEffectManager.getInstance().playPressedGiftEffect()

        tipPopwinX = offsetX
        this.currentGift = info

        if (isSend) {
            if (ensureUserInfo()) {
                updateGiftPanel()
                if (info.status != 1 && !info.packGift) {
                    setGiftNumberOptions(currentGift!!.price <= 0)
                } else {
                    setNumOptions(arrayOf("1"))
                }
            } else
                tryGiveGift(1)
        } else {
            if (giftSender == null) {
                giftSender = GiftSender(
                    activity,
                    LiveManager.getInstance().getRoomInfo2(),
                    this,
                    false,
                    true,
                    giftListManager.getGiftInfoList()
                )
                giftSender!!.setCheckCallback(this)
            }
            // Gives the sender the latest quota on every selection, since loading may finish after
            // the sender was created.
            giftSender!!.setFreeGiftQuota(newFreeGiftInfo)
            promptShown = false

            if (isAllowedSendGift) showTipPopwin()

            ensureUserInfo()

            if (isLoggedIn()) {
                updateGiftPanel()
                if (info.status != 1 && !info.packGift) {
                    setGiftNumberOptions(currentGift!!.price <= 0)
                } else {
                    setNumOptions(arrayOf("1"))
                }
            } else
                setNumPanelVisible(false)
        }
    }

    /**
     * State 1 dismisses the select bubble; other states are ignored.
     */
    override fun onStateChanged(newState: Int) {
        if (newState == 1) {
            if (tipPopwin != null) {
                tipPopwin!!.dismiss()
            }
        }
    }

    /**
     * Returns false when it only closed the keypad and the panel stays open, true once the panel
     * has started hiding.
     */
    fun onBackPressed(): Boolean {
        if (selectGiftLayout.getVisibility() == View.VISIBLE) {
            selectGiftLayout.setVisibility(View.GONE)
            etInput.setText("")
            this.keyboard.setVisibility(View.VISIBLE)
            return false
        }
        this.hide()
        return true
    }

    /**
     * Drops references and clears the lists that giftItemAdapter shares; it does not quit the
     * thread or unregister observers, which hide() does. Runs after the hide animation and from
     * finish().
     */
    fun release() {
        if (giftItemAdapter != null) {
            giftItemAdapter!!.release()
            giftItemAdapter = null
        }
        this.listener = null
        this.giftSender = null
        this.currentGift = null
        this.newFreeGiftInfo = null
        if (this.tabTitles != null) {
            this.tabTitles!!.clear()
        }
        this.tabTitles = null
        this.giftClassInfoList.clear()
        this.userInfoPanel = null
        this.tipPopwin = null
        this.tryGiftTipPopwin = null
        this.numList = null
        this.commonGiftInfo = null
        this.giftIdForFreeList.clear()
        this.handlerThread = null
        this.handler = null
    }

    /**
     * The posted Int becomes the message code for showMessage. Events that arrive before
     * startMessageThread has run are ignored.
     */
    fun liveRoomBottomGiftViewGetGiftFreeCountSuccess(obj: Any?) {
        if (obj == null || obj !is Int) {
            return
        }
        val message = Message()
        message.what = obj
        if (this.handler != null) {
            this.handler!!.sendMessage(message)
        }
    }

    /**
     * Like the free-count event, but attaches the gift being sent so showMessage can add it to the
     * common tab.
     */
    fun liveRoomBottomGiftViewSendGiftSuccess(obj: Any?) {
        if (obj == null || obj !is Int) {
            return
        }
        val message = Message()
        message.what = obj
        message.obj = this.giveGift
        if (this.handler != null) {
            this.handler!!.sendMessage(message)
        }
    }

    /**
     * Reloads pack gifts only once tabs exist, so an event during the first load does nothing.
     */
    fun liveRoomButtomGiftViewReloadBubblePackGift() {
        if (this.giftClassInfoList.size > 0) {
            if (this.giftSender != null && loginUserId != null) {
                this.giftSender!!.reloadPackGift(loginUserId)
            }
        }
    }

    /**
     * Idempotent through isShowing. Slides the keyboard down by its own height over 150 ms, then
     * removes the view, detaches the list adapter and calls release(). Observers, the message
     * thread, timers, popups and pending list work are torn down right away, before the animation
     * ends.
     */
    fun hide() {
        if (!isShowing) {
            return
        }
        isShowing = false
        val height = this.keyboard.height
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, height.toFloat())
        translateAnimation.fillAfter = false
        translateAnimation.duration = 150
        keyboard.startAnimation(translateAnimation)
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                rootView.removeView(view)
                giftItemListView.adapter = null
                release()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        EventBus.getInstance().removeObserver("LiveRoomBottomGiftViewSendGiftSuccess")
        EventBus.getInstance().removeObserver("LiveRoomBottomGiftViewGetGiftFreeCountSuccess")
        EventBus.getInstance().removeObserver("refactorGiftInfo")
        EventBus.getInstance().removeObserver("LiveRoomButtomGiftViewReloadBubblePackGift")
        EventBus.getInstance().removeObserver("LiveRoomBottomGiftViewReloadPackGiftCountChange")
        EventBus.getInstance().removeObserver("updatehonorGift")
        handlerThread?.quit()
        this.listener?.onGiftPanelHidden()
        this.hideTipPopwinHandler.removeCallbacksAndMessages(null)
        this.hideTryGiftTipPopwinHandler.removeCallbacksAndMessages(null)
        if (this.tipPopwin != null) {
            this.tipPopwin!!.dismiss()
        }
        if (this.tryGiftTipPopwin != null) {
            this.tryGiftTipPopwin!!.dismiss()
        }
        if (this.userInfoPanel != null) {
            this.userInfoPanel!!.dismiss()
        }
        this.giftListManager.clearPending()
        Prefs.remove("giftItemLongClick")
    }


    /**
     * Idempotent through isShowing. Adds the view, slides it up from activityScreenBottomHeight
     * over 150 ms, and reports that height to the listener before the animation runs.
     */
    fun show() {
        if (isShowing) {
            return
        }
        isShowing = true
        this.rootView.addView(this.view)
        val translateAnimation = TranslateAnimation(0f, 0f, this.activityScreenBottomHeight.toFloat(), 0f)
        translateAnimation.fillAfter = false
        translateAnimation.duration = 150
        keyboard.startAnimation(translateAnimation)
        this.listener?.onPanelHeightChanged(this.activityScreenBottomHeight)
        DialogManager.onSceneChanged(DialogManager.Feature.KLive, null)
    }

    /**
     * Reacts only to a real change: the strip and list both move to the tab, and the quantity row
     * collapses because the selected gift may no longer be on screen.
     */
    override fun onTabSelected(position: Int) {
        if (position != this.giftItemAdapter!!.getSelectedPosition()) {
            this.selectTabItem(position)
            this.giftItemAdapter!!.setSelectedPosition(position)
            setNumPanelVisible(false)
        }
    }

    /**
     * Keeps the strip in step when the list reaches another section, without moving the list
     * again.
     */
    override fun onSectionSelected(section: Int) {
        if (giftTabAdapter?.getSelectedPosition() != section) {
            selectTabItem(section)
        }
    }

    /**
     * Empty ids and type indexes 0 and -3 always give false; other indexes accept only ids
     * gathered from the server classes on the first tab build.
     */
    override fun canSendGift(giftId: String, typeIndex: Int): Boolean {
        if (giftId.isEmpty()) {
            return false
        }
        if (typeIndex != -3 && typeIndex != 0) {
            return giftIdForFreeList.contains(giftId)
        }
        return false
    }

    override fun onNumChanged(data: Array<Any?>?, isResult: Boolean) {
        // data：免费数量、金币、钻石、福利钻石
        if (isResult && data != null && data.size == 4) {
            val freeCount = data[0] as Int
            val coins = data[1] as Int
            val diamonds = data[2] as Int
            val welfare = data[3] as Int
            coinTv.text = coins.toString()
            diamondTv.text = diamonds.toString()
            welfareDiamondTv.text = welfare.toString()
            MessageManager.getInstance().setCoins(loginUserId, coins)
            MessageManager.getInstance().setDiamonds(loginUserId, diamonds)
            if (freeCount != -1) {
                newFreeGiftNumber = freeCount
                MessageManager.getInstance().setFreeGiftCount(loginUserId, newFreeGiftNumber)
            }
            MessageManager.getInstance().setWelfareDiamonds(loginUserId, welfare)
        } else {
            newFreeGiftNumber = MessageManager.getInstance().getFreeGiftCount(loginUserId)
        }
        val gift = currentGift
        // For a free status-0 gift, more than one remaining, e.g. 5, gives ["1","5","其它"]; exactly
        // one gives ["1"]; none gives ["1"] with the send button disabled.
        if (gift != null && gift.price <= 0 && gift.status == 0) {
            if (newFreeGiftNumber > 1) {
                giftItem_btn.isEnabled = true
                setNumOptions(arrayOf("1", newFreeGiftNumber.toString(), "其它"))
            } else if (newFreeGiftNumber == 1) {
                giftItem_btn.isEnabled = true
                setNumOptions(arrayOf("1"))
            } else {
                giftItem_btn.isEnabled = false
                setNumOptions(arrayOf("1"))
            }
        }
    }

    /**
     * Needs a gift, a loaded quota and a non-blank login id; it then copies the honor level from
     * honorStore into the quota and repaints the panel.
     */
    override fun onFreeCountChanged(giveInfo: GiftInfo?) {
        if (giveInfo != null && newFreeGiftInfo != null) {
            val loginUserid = loginUserId
            if (loginUserid != null) {
                if (loginUserid.trim { it <= ' ' }.length > 0) {
                    val level = honorStore.getHonorLevel(loginUserId)
                    newFreeGiftInfo?.field1 = level
                    updateGiftPanel()
                }
                return
            }
        }
    }

    /**
     * Also an EventBus target. If the current gift has a pack, the tip becomes name + pack
     * description + "免费礼物详情>", with that last phrase made a WebLinkSpan link. Otherwise the plain
     * name is shown once per selection. Both updates are posted to the main thread.
     */
    fun refactorGiftInfo() {
        if (currentGift != null) {
            val pack = GiftPackRegistry.getInstance().findPack(currentGift!!.id)
            if (pack != null) {
                HeroApplication.postToMainThread {
                    val tip = currentGift!!.name + pack.description + "免费礼物详情>"
                    val spannableString = SpannableString(tip)
                    val content = spannableString.toString()
                    val startIndex = content.indexOf("免费礼物详情>")
                    if (startIndex != -1) spannableString.setSpan(
                        WebLinkSpan(pack),
                        startIndex,
                        startIndex + "免费礼物详情>".length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    ) //设置可点击
                    showTip(true, spannableString)
                }
            } else if (!promptShown) {
                promptShown = true
                HeroApplication.postToMainThread {
                    showTip(true, SpannableString(currentGift!!.name))
                }
            }
        }
    }

    /**
     * True only when both current-song lookups return non-null; UserSession is not consulted.
     */
    private fun isLoggedIn(): Boolean {
        return LiveManager.getInstance()
            .getCurrentSongInfo() != null && LiveManager.getInstance().getCurrentSong2() != null
    }

    /**
     * Sender callback; only drops references, leaving the view attached.
     */
    override fun finish() {
        release()
    }

    /**
     * While a send is in progress giveGift blocks new sends in tryGiveGift, and the room's
     * honorState is captured for onPriceChanged to compare later.
     */
    override fun onGivingStateChanged(giveGifting: Boolean) {
        giveGift = if (giveGifting) currentGift else null
        if (giveGifting && LiveManager.getInstance().getRoomInfo2() != null) {
            roomCheckValue = LiveManager.getInstance().getRoomInfo2().honorState
        }
    }

    /**
     * These values are static, so they are shared by every panel instance; show_Sel_user is reset
     * by each initViews and read by setNumPanelVisible and onPriceChanged.
     */
    companion object {
        // 尊享礼物是否走充值购买流程
        var honorRechargeEnabled = true

        // HonorGiftDialog's name for honorRechargeEnabled.
        fun isPurchaseEnabled(): Boolean = honorRechargeEnabled

        /**
         * Set in initViews from the room's honor level; it controls the header, the panel height
         * variant and the honor point update.
         */
        private var show_Sel_user = true
    }

}
