/*
 * Shows the reward tasks for going on the mic in a karaoke room and lets the user claim each
 * reward, sometimes after a reward video ad, or use a complement card picked from a bottom sheet.
 * On every resume, loadTasks fetches the task list in the background, and parseTaskResponse merges
 * it with a locally cached copy before the adapter is filled. A reward tap goes through
 * onRewardClicked, then onRewardChoice and the ad, then claimReward and OnMicroRewardDialog, and
 * ends in onRewardDismissed, which reloads the list. The complement flow runs onTaskConfirmed,
 * then onTaskClicked and an optional ad, then useComplementCard, and reloads after its alert. The
 * flows share rewardPending, the ad fields, the uploadLogString trace and the saved scroll
 * position, which is restored after each reload.
 */
package com.app.hero.ui.live.kt

import ad.AdEngine
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.LiveApiClient
import app.async.WeakAsyncTask
import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.welrafen.kcrypt.KCryptor
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import app.dialog.ConfirmDialog
import app.login.ActivityNavigator
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.chorus.download.UserSession
import app.obtafen.UploadLogger
import app.util.DataCache
import util.Logger
import app.util.MessageHelper
import app.util.colorOf
import app.util.concatArrays
import app.util.createBottomSheetDialog
import app.util.elementAtOrNull
import util.encryptBytes
import app.util.extractNumber
import util.optBoolean
import util.optInt
import util.optJsonArray
import app.util.optJsonObject
import app.util.optJsonObjectAt
import util.optString
import app.util.parseJsonObject
import app.util.toUtf8String

/**
 * Gets row callbacks from MicroRewardAdapter, registered with setListener(this), and dismiss
 * callbacks from OnMicroRewardDialog, which is shown with this activity as its listener.
 */
class KTVOnMicroRewardActivity : SwipeBackActivity(), MicroRewardListener,
    RewardDismissListener {
    /**
     * Adapter index of the first visible row, written by saveScrollPosition and passed to
     * scrollToPositionWithOffset after each load; only this class can set it.
     */
    var scrollPosition = 0
        private set
    /**
     * Top of that first visible row in pixels, relative to the list; it is negative when the row
     * is partly scrolled off the top.
     */
    var scrollOffset = 0
        private set
    /**
     * True while a claim or a reward ad is in progress; onRewardClicked ignores taps while it is
     * set. It is cleared on ad load failure, on ad close, when claimReward's progress starts and
     * in claimReward's onDone.
     */
    private var rewardPending = false
    /**
     * Both ad flows (reward claim and complement card) share this slot, so each flow sets it to
     * null before creating a new ad.
     */
    private var rewardVideoAd: RewardVideoAD? = null
    /**
     * Set only when the ad SDK's onReward map contains "transId"; it decides whether onADClose
     * goes on to claim the reward or use the card.
     */
    private var rewardEarned = false
    private var recyclerView: androidx.recyclerview.widget.RecyclerView? = null
    private var adapter: MicroRewardAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Last state delivered by loadTasks; its loaded and enabled flags steer logging and the ad
     * prompt, and its tasks list is searched by taskId when a reward is claimed.
     */
    private var taskData: ComplementListState? = null
    /**
     * Step-by-step trace of one reward click. onRewardClicked starts it again on each tap and the
     * other steps append to it. It is uploaded on the next tap or in onDestroy, when
     * taskData.loaded is true and the text is not empty.
     */
    private var uploadLogString = ""
    /**
     * Sent as parameter b in every request. It stays 1 when the "taskId" extra is missing or
     * extractNumber gives null.
     */
    private var taskId = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.on_micro_reward_activity_layout)
        // The extra is read as a string and reduced with extractNumber before toInt, so the
        // default of 1 applies whenever either call yields null.
        taskId = intent.getStringExtra("taskId")?.extractNumber()?.toInt() ?: 1
        setSwipeBackEnable(true)
        // The adapter and layout manager must exist before onResume runs loadTasks, whose
        // callbacks write to them through null-safe calls.
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same condition as the start of onRewardClicked, so the trace of the last tap is
        // still uploaded when the screen closes without a further tap.
        if (taskData?.loaded == true && uploadLogString.isNotEmpty()) {
            // 任务上麦领取奖励的日志
            UploadLogger.getInstance().uploadRewardStateAsync(uploadLogString)
        }
    }

    override fun onPause() {
        super.onPause()
        // Saved here so that the reload started by the next onResume can return the list to the
        // same row.
        saveScrollPosition()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so statuses refresh after returning from login, an ad or any
        // other screen.
        loadTasks()
    }

    private fun onTitleBackClick(view: View) {
        finish()
    }

    private fun loadTasks() {
        // The adapter is handed null before the fetch; data is set again in onDone only when
        // showErrorIfEmpty lets it through.
        adapter?.setTask(null)
        // A user who is not logged in is sent to ActivityNavigator with the "start_activity_state"
        // extra, and this screen finishes; onRewardClicked and onTaskConfirmed start with the same
        // block.
        if (!UserSession.current().isLoggedIn()) {
            val activityNavigator = ActivityNavigator(this)
            activityNavigator.putExtra("start_activity_state", true)
            activityNavigator.start(false, 200)
            dismissProgress()
            finish()
            return
        }
        // In the WeakAsyncTask chain, pre-execute runs first, then the Action's execute produces
        // the result, then onDone gets the activity as target together with that result.
        val asyncTask = WeakAsyncTask.runAsync<KTVOnMicroRewardActivity, ComplementListState>(this)
        asyncTask.withPreExecute(object : TaskCallback<KTVOnMicroRewardActivity> {
            override fun onPreExecute(target: KTVOnMicroRewardActivity) {
                // execute is called from inside the showProgress lambda, so the background step
                // starts only after the progress display has been started.
                target.showProgress { asyncTask.execute() }
            }
        }).withAsyncExec(object : Action<KTVOnMicroRewardActivity, ComplementListState> {
            override fun execute(target: KTVOnMicroRewardActivity): ComplementListState {
                val result = ComplementListState()
                try {
                    // The base parameters are user id and taskId. A tv version is appended only
                    // when a saved version string exists and isVersionCached confirms the cache
                    // entry; for example, user 42, task 1 and saved version "v3" give
                    // "a=42&b=1&tv=v3".
                    var params = "a=${UserSession.current().userId()}&b=$taskId"
                    val dataCache = DataCache
                    if (dataCache.rewardListVersion.isNotEmpty() &&
                        dataCache.isVersionCached(dataCache.onMicroRewardVersion)
                    ) {
                        params += "&tv=${dataCache.rewardListVersion}"
                    } else {
                        // Clearing the saved version makes parseTaskResponse see a version change
                        // for any non-empty server tv, so the cache file is rewritten.
                        dataCache.saveRewardListVersion("")
                    }
                    val client = HttpClientUtil()
                    var responseData = client.sendPostForBytes(
                        UrlConfig.getUrlForPath(ApiEndpoint.GET_ON_MICRO_TASK),
                        params.encryptBytes()
                    )
                    // A null response sets only the failure footer, which the list can show in
                    // place of tasks.
                    if (responseData == null) {
                        result.footer = "加载数据失败"
                        return result
                    }
                    // Responses may be plain or KCryptor-encrypted; decryption runs only when
                    // isEncrypted reports true.
                    if (KCryptor.isEncrypted(responseData)) {
                        responseData = KCryptor.decrypt(responseData)
                    }
                    return parseTaskResponse(String(responseData, Charsets.UTF_8))
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.footer = "加载数据失败"
                    return result
                }
            }
        }).withCallback(
            object : AsyncDoneCallback<KTVOnMicroRewardActivity, ComplementListState> {
                override fun onDone(
                    target: KTVOnMicroRewardActivity,
                    data: ComplementListState?
                ) {
                    // When showErrorIfEmpty reports true, the callback stops and taskData keeps
                    // its previous value.
                    if (showErrorIfEmpty(target, data)) return
                    target.taskData = data
                    target.adapter?.setTask(data)
                    // Restores the position saved in onPause or before a reload, once the new rows
                    // are in the adapter.
                    target.layoutManager?.scrollToPositionWithOffset(scrollPosition, scrollOffset)
                }
            }
        ).start()
    }

    private fun initViews() {
        val linearLayoutManager = LinearLayoutManager(this)
        // Orientation 1 is the vertical constant of LinearLayoutManager.
        linearLayoutManager.orientation = 1
        this.layoutManager = linearLayoutManager
        recyclerView =
            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.on_micro_reward_list)
        recyclerView?.setLayoutManager(linearLayoutManager)
        val adapter = MicroRewardAdapter(this)
        // Row callbacks from the adapter come back to this activity's MicroRewardListener
        // overrides.
        adapter.setListener(this)
        this.adapter = adapter
        recyclerView?.setAdapter(adapter)
        initTitleBar()
    }

    private fun initTitleBar() {
        findViewById<TextView>(R.id.titleTV).text = "K歌房上麦福利"
        val leftLayout = findViewById<View>(R.id.topLeftLayout)
        leftLayout.visibility = View.VISIBLE
        // The back area in the title bar simply finishes the activity.
        leftLayout.setOnClickListener { view: View -> onTitleBackClick(view) }
    }

    override fun onRewardClicked(rewardId: Int) {
        // Drops taps while an earlier claim or ad is still running, so one reward cannot be
        // requested twice at once.
        if (rewardPending) return
        if (!UserSession.current().isLoggedIn()) {
            val activityNavigator = ActivityNavigator(this)
            activityNavigator.putExtra("start_activity_state", true)
            activityNavigator.start(false, 200)
            dismissProgress()
            finish()
            return
        }
        // The trace of the previous tap is uploaded before the assignment below replaces it.
        if (taskData?.loaded == true && uploadLogString.isNotEmpty()) {
            UploadLogger.getInstance().uploadRewardStateAsync(uploadLogString)
        }
        uploadLogString = "weekTaskClick开始"
        // Without a network connection the flow ends here with a toast, and rewardPending stays
        // false.
        if (!HttpClientUtil.isNetworkAvailable()) {
            uploadLogString += "\n weekTaskClick检测到无网络"
            MessageHelper.showFailToast("网络异常")
            return
        }
        uploadLogString += "\n weekTaskClick有网络"
        // enabled comes from the "d" flag of the task data. When it is true, the user gets a
        // prompt offering a video; otherwise the reward is claimed at once.
        if (taskData?.enabled == true) {
            uploadLogString += "\n weekTaskClick需要看广告"

            // The task looked up here, for its title and subtitle, is the one matching the tapped
            // rewardId.
            val task = taskData?.tasks?.firstOrNull { it.taskId == rewardId }
            if (task != null) {
                uploadLogString += "\n weekTaskClick 要领取的任务${task.taskTitle} 弹出看广告选择提示"
            } else {
                uploadLogString += "\n weekTaskClick weekTaskClick 未找到要领取的任务"
            }
            // ConfirmDialog reports the chosen button as an int; onRewardChoice treats 1 as
            // watching the video and any other value as declining.
            val dialog = ConfirmDialog(this) { choice ->
                onRewardChoice(rewardId, choice)
            }
            dialog.setTitle("领取奖励")
            if (task != null) {
                dialog.setMessage(task.taskSubtitle)
            } else {
                dialog.setMessage("")
            }
            dialog.setCancelable(true, true)
            dialog.setButtons("看视频领奖励", "暂不领取")
            dialog.show()
        } else {
            // Set before claiming; claimReward clears it again when its progress display starts.
            rewardPending = true
            uploadLogString += "\n weekTaskClick不需要看广告"
            claimReward(rewardId)
        }
    }

    private fun onRewardChoice(rewardId: Int, choice: Int) {
        // Choice 1 is the "watch video" button; declining only appends to the trace and claims
        // nothing.
        if (choice == 1) {
            uploadLogString += "\n weekTaskClick 选择看广告领奖励"
            val adEngine = AdEngine
            // When AdEngine is disabled, the reward is claimed directly without an ad.
            if (adEngine.isEnabled()) {
                uploadLogString += "\n weekTaskClick 安卓额外 广告引擎已经启动"
                // Stays true until the ad loads invalid, closes or fails.
                rewardPending = true
                showProgressWithMessage(null, "广告加载中")
                // Clearing the old ad and the earned flag before each load keeps an earlier ad's
                // reward from counting for this claim.
                rewardVideoAd = null
                rewardEarned = false
                val placementId = adEngine.config().rewardPlacementId()
                rewardVideoAd = RewardVideoAD(
                    this,
                    placementId,
                    object : RewardVideoADListener {
                        override fun onADLoad() {
                            dismissProgress()
                            // The ad is shown only if the SDK reports it valid; otherwise the
                            // pending flag is released and a failure toast is shown.
                            if (rewardVideoAd?.isValid == true) {
                                rewardVideoAd?.showAD()
                            } else {
                                rewardPending = false
                                MessageHelper.showFailToast("广告加载失败")
                            }
                        }

                        override fun onVideoCached() {}
                        override fun onADShow() {}
                        override fun onADExpose() {}
                        // A null map is ignored; a map without "transId" shows a failure toast and
                        // leaves rewardEarned false.
                        override fun onReward(map: MutableMap<String?, Any?>?) {
                            if (map != null) {
                                if (map.containsKey("transId")) {
                                    rewardEarned = true
                                } else {
                                    MessageHelper.showFailToast("领取失败")
                                }
                            }
                        }

                        override fun onADClick() {}
                        override fun onVideoComplete() {}
                        // Closing the ad always releases the pending flag, but the reward is
                        // claimed only if onReward marked it earned, so closing early claims
                        // nothing.
                        override fun onADClose() {
                            rewardPending = false
                            if (rewardEarned) {
                                claimReward(rewardId)
                            }
                        }

                        // On a load or play error, the SDK's code and message are added to the
                        // trace and the claim goes ahead without the ad.
                        override fun onError(adError: AdError?) {
                            uploadLogString += "\n weekTaskClick 广告加载失败:${adError?.errorCode} ${adError?.errorMsg}"
                            dismissProgress()
                            rewardVideoAd = null
                            rewardEarned = false
                            claimReward(rewardId)
                        }

                    }
                )
                // Loading leads to onADLoad or onError, which decide what happens next.
                rewardVideoAd?.loadAD()
            } else {
                uploadLogString += "\n weekTaskClick 安卓额外 广告引擎未启动"
                claimReward(rewardId)
            }
        } else {
            uploadLogString += "\n weekTaskClick 选择暂不领取"
        }
    }

    private fun claimReward(rewardId: Int) {
        // Logs the whole trace collected for this tap before the claim request starts.
        Logger.kLog("KTVOnMicroRewardListAdapter    didClickReward  uploadLogString: $uploadLogString")
        val asyncTask = WeakAsyncTask.runAsync<KTVOnMicroRewardActivity, String?>(this)
        asyncTask.withPreExecute(
            object : TaskCallback<KTVOnMicroRewardActivity> {
                override fun onPreExecute(target: KTVOnMicroRewardActivity) {
                    Logger.kLog("KTVOnMicroRewardListAdapter    didClickReward   reward   $rewardId")
                    // The pending flag is released as soon as the progress display starts, and the
                    // background request runs from the same lambda.
                    target.showProgress {
                        rewardPending = false
                        asyncTask.execute()
                    }
                }
            }).withAsyncExec(
            object : Action<KTVOnMicroRewardActivity, String?> {
                override fun execute(target: KTVOnMicroRewardActivity): String? {
                    try {
                        val live = LiveApiClient()
                        // If LiveApiClient gives no paySecret, no request is sent and null is
                        // returned, which onDone treats as an error.
                        val d = live.paySecret ?: return null
                        // The request carries user id (a), taskId (b), the reward id (c) and the
                        // paySecret value (d).
                        val params = "a=${UserSession.current().userId()}&b=$taskId&c=$rewardId&d=$d"
                        val encrypted = params.encryptBytes()
                        val client = HttpClientUtil()
                        val responseData = client.sendPostForBytes(
                            UrlConfig.getUrlForPath(ApiEndpoint.GET_ON_MICRO_REWARD),
                            encrypted
                        )
                        // As in loadTasks, the body is decrypted only when KCryptor recognises it
                        // as encrypted.
                        val decrypted =
                            if (KCryptor.isEncrypted(responseData)) KCryptor.decrypt(responseData) else responseData
                        val responseText = decrypted.toUtf8String()
                        val result = parseJsonObject(responseText)
                        // Success needs "o" to be an Int equal to 1. {"o":1} returns the success
                        // text, but {"o":"1"} returns null here, although parseTaskResponse
                        // accepts the string form.
                        if (!result.isNull("o") && result["o"] is Int && result["o"] == 1) {
                            return "成功"
                        } else {
                            return null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return null
                    }
                }
            }).withCallback(
            object : AsyncDoneCallback<KTVOnMicroRewardActivity, String?>,
                RewardDismissListener {
                override fun onDone(target: KTVOnMicroRewardActivity, data: String?) {
                    // On failure, showErrorIfEmpty handles the display and the pending flag is
                    // cleared again.
                    if (showErrorIfEmpty(target, data)) {
                        rewardPending = false
                        return
                    }

                    rewardPending = false

                    // A result dialog is opened for every task whose id matches, with the activity
                    // as context and as dismiss listener. If taskData is null, nothing is shown;
                    // if ids repeat, several dialogs open.
                    target.taskData?.let { loadState ->
                        for (item in loadState.tasks) {
                            if (item.taskId == rewardId) {
                                OnMicroRewardDialog(
                                    target,
                                    target,
                                    item
                                ).show()
                            }
                        }
                    }
                }

                // Lets this callback object also act as a RewardDismissListener by passing the
                // event to the activity, which reloads the list.
                override fun onRewardDismissed(taskX: TaskItem) {
                    this@KTVOnMicroRewardActivity.onRewardDismissed(taskX)
                }
            }
        ).start()
    }

    private fun useComplementCard(complementId: Int) {
        val asyncTask = WeakAsyncTask.runAsync<KTVOnMicroRewardActivity, String?>(this)
        asyncTask.withPreExecute(object : TaskCallback<KTVOnMicroRewardActivity> {
            override fun onPreExecute(target: KTVOnMicroRewardActivity) {
                target.showProgress {
                    asyncTask.execute()
                }
            }
        }).withAsyncExec(object : Action<KTVOnMicroRewardActivity, String?> {
            override fun execute(target: KTVOnMicroRewardActivity): String? {
                try {
                    val client = HttpClientUtil()
                    // Parameter c carries the complement id picked in the bottom sheet.
                    val params = "a=${UserSession.current().userId()}&b=$taskId&c=$complementId"
                    val responseData = client.sendPostForBytes(
                        UrlConfig.getUrlForPath(ApiEndpoint.USE_COMPLEMENT_CARD),
                        params.encryptBytes()
                    )
                    val decrypted =
                        if (KCryptor.isEncrypted(responseData)) KCryptor.decrypt(responseData) else responseData
                    val responseJson = parseJsonObject(decrypted.toUtf8String())
                    // Success is decided by optInt on "o" being 1; any other value gives null and
                    // an error in onDone.
                    if (optInt(responseJson, "o") == 1) {
                        return "成功"
                    } else {
                        return null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
            }
        }).withCallback(object : AsyncDoneCallback<KTVOnMicroRewardActivity, String?> {
            override fun onDone(target: KTVOnMicroRewardActivity, data: String?) {
                if (showErrorIfEmpty(target, data)) {
                    return
                }
                // The list is reloaded only after the user dismisses the success alert, and the
                // current scroll position is saved first so it can be restored.
                MessageHelper.showAlert(target, "补签成功") { _ ->
                    target.saveScrollPosition()
                    target.loadTasks()
                }
            }
        }).start()
    }

    override fun onTaskConfirmed() {
        if (!UserSession.current().isLoggedIn()) {
            val activityNavigator = ActivityNavigator(this)
            activityNavigator.putExtra("start_activity_state", true)
            activityNavigator.start(false, 200)
            dismissProgress()
            finish()
            return
        }
        val rootActivity = this
        // The bottom sheet is created before the task starts, so that onDone and the row callbacks
        // of the same object share it.
        val dialog = createBottomSheetDialog(this)
        val asyncTask = WeakAsyncTask.runAsync<KTVOnMicroRewardActivity, ComplementList?>(this)
        asyncTask.withPreExecute(object : TaskCallback<KTVOnMicroRewardActivity> {
            override fun onPreExecute(target: KTVOnMicroRewardActivity) {
                target.showProgress {
                    asyncTask.execute()
                }
            }
        }).withAsyncExec(object : Action<KTVOnMicroRewardActivity, ComplementList?> {
            override fun execute(target: KTVOnMicroRewardActivity): ComplementList? {
                try {
                    val client = HttpClientUtil()
                    val params = "a=${UserSession.current().userId()}&b=$taskId"
                    val responseData = client.sendPostForBytes(
                        UrlConfig.getUrlForPath(ApiEndpoint.GET_COMPLEMENT_LIST),
                        params.encryptBytes()
                    )
                    val decrypted =
                        if (KCryptor.isEncrypted(responseData)) KCryptor.decrypt(responseData) else responseData
                    val responseJson = parseJsonObject(decrypted.toUtf8String())
                    // On success, "a" becomes the list header and each object in "b" becomes a
                    // ComplementListItem built from its keys a to e. A missing "b" array gives an
                    // empty list with the header only.
                    if (optInt(responseJson, "o") == 1) {
                        val items = ArrayList<ComplementListItem>()
                        val header = optString(responseJson, "a")
                        val listArray = optJsonArray(responseJson, "b")
                        if (listArray != null) {
                            val index = listArray.length()
                            for (i in 0 until index) {
                                val item = listArray.optJsonObjectAt(i)
                                items.add(
                                    ComplementListItem(
                                        optInt(item, "a"),
                                        optString(item, "b"),
                                        optString(item, "c"),
                                        optString(item, "d"),
                                        optBoolean(item, "e")
                                    )
                                )
                            }
                        }
                        return ComplementList(header, items)
                    } else {
                        // Any "o" other than 1, or an exception, returns null, which
                        // showErrorIfEmpty handles in onDone.
                        return null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
            }
        }).withCallback(
            object : AsyncDoneCallback<KTVOnMicroRewardActivity, ComplementList?>,
                ComplementActionListener {
                override fun onDone(target: KTVOnMicroRewardActivity, data: ComplementList?) {
                    if (showErrorIfEmpty(target, data)) return
                    dialog.setContentView(R.layout.complement_list_alert_layout)
                    val layoutParams = WindowManager.LayoutParams()
                    // -1 is MATCH_PARENT, so the dialog window fills the screen.
                    layoutParams.width = -1
                    layoutParams.height = -1
                    if (Build.VERSION.SDK_INT >= 28) {
                        // Mode 1 is the short-edges cutout mode, which lets the window draw into
                        // the display cutout on API 28 and above.
                        layoutParams.layoutInDisplayCutoutMode = 1
                    }
                    val window = dialog.getWindow()
                    window?.setAttributes(layoutParams)
                    if (window != null) {
                        // A 40% black background covers the activity behind the list.
                        window.setBackgroundDrawable(ColorDrawable(colorOf(0, 0, 0, 0.4f)))
                    }
                    // From API 30, the window draws behind the system bars and hides the status
                    // bar; a swipe shows it only for a short time.
                    if (Build.VERSION.SDK_INT >= 30 && window != null) {
                        window.setDecorFitsSystemWindows(false)
                        window.insetsController?.hide(WindowInsets.Type.statusBars())
                        window.insetsController?.setSystemBarsBehavior(
                            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        )
                    }

                    val recyclerView =
                        dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list_recycle)
                    // Rows in the dialog are laid out vertically by this layout manager.
                    val linearLayoutManager = object : LinearLayoutManager(target) {}
                    linearLayoutManager.orientation = 1
                    recyclerView?.setLayoutManager(linearLayoutManager)
                    if (data != null) {
                        val adapter = ComplementListAdapter(target, data)
                        recyclerView?.setAdapter(adapter)
                        // Row taps and cancel in the dialog come back to onTaskClicked and
                        // onCancel of this same object.
                        adapter.listener = this
                    }
                    dialog.show()
                }

                // The sheet is closed first. If the row text contains the word for advertisement
                // and AdEngine is enabled, a complement-placement ad must be watched; otherwise
                // the card is used directly. Unlike the reward flow, this path does not set
                // rewardPending.
                override fun onTaskClicked(id: Int, des: String?) {
                    dialog.dismiss()
                    if (des?.contains("广告") == true) {
                        val adEngine = AdEngine
                        if (adEngine.isEnabled()) {
                            rootActivity.showProgressWithMessage(null, "广告加载中")
                            rootActivity.rewardVideoAd = null
                            rootActivity.rewardEarned = false
                            val placementId = adEngine.config().complementPlacementId()
                            rootActivity.rewardVideoAd = RewardVideoAD(
                                rootActivity,
                                placementId,
                                object : RewardVideoADListener {
                                    override fun onADLoad() {
                                        rootActivity.dismissProgress()
                                        if (rootActivity.rewardVideoAd?.isValid == true) {
                                            rootActivity.rewardVideoAd?.showAD()
                                        } else {
                                            MessageHelper.showFailToast("广告加载失败")
                                        }
                                    }

                                    override fun onVideoCached() {}
                                    override fun onADShow() {}
                                    override fun onADExpose() {}
                                    override fun onReward(map: MutableMap<String?, Any?>?) {
                                        if (map != null) {
                                            if (map.containsKey("transId")) {
                                                rootActivity.rewardEarned = true
                                            } else {
                                                MessageHelper.showFailToast("领取失败")
                                            }
                                        }
                                    }

                                    override fun onADClick() {}
                                    override fun onVideoComplete() {}
                                    override fun onADClose() {
                                        // The card is used only if onReward marked the ad as
                                        // earned; closing early uses nothing.
                                        if (rootActivity.rewardEarned) {
                                            rootActivity.useComplementCard(id)
                                        }
                                    }

                                    // On an ad error the card is still used, after the shared ad
                                    // state has been cleared.
                                    override fun onError(adError: AdError?) {
                                        rootActivity.dismissProgress()
                                        rootActivity.rewardVideoAd = null
                                        rootActivity.rewardEarned = false
                                        rootActivity.useComplementCard(id)
                                    }

                                }
                            )
                            rootActivity.rewardVideoAd?.loadAD()
                        } else {
                            rootActivity.useComplementCard(id)
                        }
                    } else {
                        rootActivity.useComplementCard(id)
                    }
                }

                override fun onCancel() {
                    dialog.dismiss()
                }
            }).start()
    }

    // The cached task configuration is used while its version still matches the server's "tv".
    private fun parseTaskResponse(resStr: String?): ComplementListState {
        // Fields not set below keep their defaults, so an early return gives a state with only a
        // footer or a hint.
        val loadState = ComplementListState()
        if (resStr == null) {
            loadState.footer = "加载数据失败"
            return loadState
        }
        val result = parseJsonObject(resStr)
        // If "o" is absent entirely, the state is returned with none of its fields set.
        if (!result.isNull("o")) {
            // "o" is compared as a string here, so both 1 and "1" count as success; on failure,
            // the server's "m" message becomes the footer when it is a string.
            if ("1" != result.getString("o")) {
                if (!result.isNull("m") && result["m"] is String) {
                    loadState.footer = result.getString("m")
                }
                return loadState
            }
            // A successful response without "st" is shown as the no-data hint.
            if (result.isNull("st")) {
                loadState.hint = "暂无数据"
                return loadState
            }
            val version = optString(result, "tv")
            val cache = DataCache
            val versionChanged = version != cache.rewardListVersion
            // The cached entry is the full raw response text saved earlier. When nothing is read,
            // "{}" is parsed, so isNull("st") is true and the live-data branch runs.
            val text = cache.readTextWithEncoding(cache.onMicroRewardVersion, "utf-8")
            val cacheObj = parseJsonObject(text ?: "{}")
            val cacheData = cacheObj.optJsonObject("st")
            val data = result.optJsonObject("st")
            val headerHint = optString(data, "h")
            val items = ArrayList<TaskItem>()
            // Holds (id, title, subtitle) triples, first from the "e" array and then from "f", so
            // their indexes match the "e" plus "f" concatenation used for rows below.
            val rewardEntries = ArrayList<Triple<Int, String, String>>()
            val serverHeader: String
            val dialogConfig: Triple<String, String, String>?
            if (!versionChanged && !cacheObj.isNull("st")) {
                loadState.title = optString(cacheData, "a")
                loadState.subtitle = optString(cacheData, "b")
                loadState.buttonTitle = optString(cacheData, "c")
                loadState.hint = optString(cacheObj, "c")
                serverHeader = optString(cacheData, "i")
                var dialogTarget = optJsonArray(cacheData, "e")
                if (dialogTarget != null) {
                    val dialogCount = dialogTarget.length()
                    for (i in 0 until dialogCount) {
                        val dialogItem = dialogTarget.optJsonObjectAt(i)
                        rewardEntries.add(
                            Triple(
                                optInt(dialogItem, "e0"),
                                optString(dialogItem, "e1"),
                                optString(dialogItem, "e2")
                            )
                        )
                    }
                }
                dialogTarget = optJsonArray(cacheData, "f")
                if (dialogTarget != null) {
                    val dialogCount = dialogTarget.length()
                    for (i in 0 until dialogCount) {
                        val dialogItem = dialogTarget.optJsonObjectAt(i)
                        rewardEntries.add(
                            Triple(
                                optInt(dialogItem, "f0"),
                                optString(dialogItem, "f1"),
                                optString(dialogItem, "f2")
                            )
                        )
                    }
                }
                dialogConfig = if (cacheObj.has("a")) {
                    val info = cacheObj.optJsonObject("a")
                    Triple<String, String, String>(
                        optString(info, "a"),
                        optString(info, "c"),
                        optString(info, "d"),
                    )
                } else {
                    null
                }
            } else {
                // The new version is saved only if the raw response was written; a failed write
                // leaves the old version, so the next load fetches the full configuration again.
                if (cache.writeString(cache.onMicroRewardVersion, resStr)) {
                    cache.saveRewardListVersion(optString(result, "tv"))
                }
                // Titles, hint, header and reward entries all come from the live response when the
                // version changed or nothing was cached.
                loadState.title = optString(data, "a")
                loadState.subtitle = optString(data, "b")
                loadState.buttonTitle = optString(data, "c")
                loadState.hint = optString(result, "c")
                serverHeader = optString(data, "i")
                var dialogTarget = optJsonArray(data, "e")
                if (dialogTarget != null) {
                    val dialogCount = dialogTarget.length()
                    for (i in 0 until dialogCount) {
                        val dialogItem = dialogTarget.optJsonObjectAt(i)
                        rewardEntries.add(
                            Triple(
                                optInt(dialogItem, "e0"),
                                optString(dialogItem, "e1"),
                                optString(dialogItem, "e2")
                            )
                        )
                    }
                }
                dialogTarget = optJsonArray(data, "f")
                if (dialogTarget != null) {
                    val dialogCount = dialogTarget.length()
                    for (i in 0 until dialogCount) {
                        val dialogItem = dialogTarget.optJsonObjectAt(i)
                        rewardEntries.add(
                            Triple(
                                optInt(dialogItem, "f0"),
                                optString(dialogItem, "f1"),
                                optString(dialogItem, "f2")
                            )
                        )
                    }
                }
                dialogConfig = if (result.has("a")) {
                    val info = result.optJsonObject("a")
                    Triple<String, String, String>(
                        optString(info, "a"),
                        optString(info, "c"),
                        optString(info, "d"),
                    )
                } else {
                    null
                }
            }

            // Per-row values always come from the live "st", even when the configuration came from
            // the cache. Rows are built only when both "e" and "f" exist, and row i is paired with
            // rewardEntries[i].
            val dialogArray1 = optJsonArray(data, "e")
            val dialogArray2 = optJsonArray(data, "f")
            if (dialogArray1 != null && dialogArray2 != null) {
                val dialogArray = dialogArray1.concatArrays(dialogArray2)
                val dialogArraySize = dialogArray.length()
                for (i in 0 until dialogArraySize) {
                    val dialogInfo = dialogArray.optJsonObjectAt(i)
                    items.add(
                        TaskItem(
                            rewardEntries.elementAtOrNull(i)?.first ?: -1,
                            rewardEntries.elementAtOrNull(i)?.second ?: "",
                            rewardEntries.elementAtOrNull(i)?.third ?: "",
                            optString(
                                dialogInfo,
                                if (dialogInfo.isNull("e3")) "f3" else "e3"
                            ),
                            when (optInt(
                                dialogInfo,
                                if (dialogInfo.isNull("e4")) "f4" else "e4"
                            )) {
                                // Status codes map as 0 to NotReward, 1 to WaitReceive and 2 to
                                // Received; any other code also becomes NotReward.
                                0 -> RewardStatus.NotReward
                                1 -> RewardStatus.WaitReceive
                                2 -> RewardStatus.Received
                                else -> RewardStatus.NotReward
                            },
                            optString(
                                dialogInfo,
                                if (dialogInfo.isNull("e6")) "f6" else "e6"
                            )
                        )
                    )
                }
            }
            // loaded is true only when "il" is the string "1"; it gates the trace uploads in
            // onRewardClicked and onDestroy.
            loadState.loaded = optString(data, "il") == "1"
            // This flag decides in onRewardClicked whether the ad prompt appears.
            loadState.enabled = optBoolean(data, "d")
            loadState.tasks = items
            // Detail is built only when "g" is present; it combines that flag with the header
            // ("i") from the chosen source and the live hint "h".
            if (data.has("g")) {
                val enabled = optBoolean(data, "g")
                loadState.detail =
                    ComplementInfo(enabled, serverHeader, headerHint)
            }
            // Card info needs "a" in the live response and a dialogConfig. Its text parts come
            // from the chosen source (cache or live), while "b", "e" and "at" always come from the
            // live "a".
            if (result.has("a") && dialogConfig != null) {
                val info = result.optJsonObject("a")
                loadState.cardInfo = ComplementCardInfo(
                    dialogConfig.first, optInt(info, "b"), dialogConfig.second,
                    optString(info, "e"), dialogConfig.third
                )
                loadState.lastUpdate = info.getLong("at")
            }
        }
        return loadState
    }

    override fun onRewardDismissed(taskX: TaskItem) {
        // The position is saved before the reload so the list returns to the same row once the
        // updated statuses arrive.
        saveScrollPosition()
        loadTasks()
    }

    private fun saveScrollPosition() {
        // Falls back to 0 when there is no layout manager; with no rows, RecyclerView reports
        // NO_POSITION (-1).
        val firstVisiblePosition =
            layoutManager?.findFirstVisibleItemPosition() ?: 0
        val firstChild =
            layoutManager?.findViewByPosition(firstVisiblePosition)
        scrollPosition = firstVisiblePosition
        // The offset is the row's top edge. For example, row 5 with its top at -120 px is restored
        // as position 5 with offset -120; a missing child gives offset 0.
        scrollOffset = (if (firstChild != null) firstChild.getTop() else 0)
    }
}
