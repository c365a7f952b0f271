/*
 * Screen for choosing which room members the scoreboard scores. A searchable vertical member list
 * sits above a horizontal strip of picked members, and a confirm button shows how many are picked.
 * The selection count and status live in ScoreboardManager.session(), which the adapters and this
 * screen share; the event key "update_scoreboard_selected_seats" makes the event bus refresh the
 * strip and the button. Confirming with changes runs three steps in order: ScoreboardRefresher
 * shows progress, SaveScoreboardTask sends the request, and SaveResultHandler hands the response
 * to applyScoreboardResult. Member cards open a RequestDialog whose actions are routed back here.
 */
package com.app.hero.ui.live.kt.scoreboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.WeakAsyncTask
import app.api.EventBus
import app.carshop.dialog.RequestDialog
import app.carshop.dialog.RequestListener
import app.gift2.UserInfo
import app.live.LiveManager
import widget.ChooseUserAdapter
import widget.JsBridgeHandler
import widget.SelectedUserAdapter
import scoreboard.ScoreboardManager
import scoreboard.ScoreboardStatus
import util.Logger
import app.util.MessageHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView
import com.app.hero.ui.live.LiveGiftTypeActivity
import com.app.hero.ui.live.LiveMainActivity
import org.json.JSONObject
import profile.UserInfoCallback

class KtvScoreboardChooseUserActivity : SwipeBackActivity(), RequestListener, UserInfoCallback {

    private var topBarView: TopBarView? = null

    private var selectedUserRecyclerView: RecyclerView? = null
    private var selectedUserAdapter: SelectedUserAdapter? = null
    private var userRecyclerView: RecyclerView? = null
    private var userAdapter: ChooseUserAdapter? = null

    private var confirmButton: TextView? = null

    private var searchEdit: EditText? = null
    private var searchCancelView: TextView? = null

    /**
     * At most one card is kept: onUserInfo dismisses the old one before making another, and
     * onDestroy dismisses whatever is left.
     */
    private var userInfoDialog: RequestDialog? = null

    /**
     * Fetched on the first hideKeyboard call and reused after that.
     */
    private var inputMethodManager: InputMethodManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_scoreboard_choose_user_layout)

        // Runs first because the later steps use the adapters and views it creates; their safe
        // calls would quietly do nothing if they ran before it.
        initViews()
        // The event bus calls updateSelectedSeats by its name
        EventBus.getInstance().register(this, "updateSelectedSeats",
            "update_scoreboard_selected_seats")
        // The search cancel view is hidden while the soft keyboard is up and shown again once it
        // goes down.
        JsBridgeHandler.observe(this, object : JsBridgeHandler.KeyboardListener {
            override fun onKeyboardShown(height: Int) {
                searchCancelView?.visibility = View.GONE
            }

            override fun onKeyboardHidden(height: Int) {
                searchCancelView?.visibility = View.VISIBLE
            }
        })
        // First load of the member list, keeping the scroll position.
        notifyUserOnlineChanged(false)
    }

    override fun onDestroy() {
        super.onDestroy()

        userInfoDialog?.dismiss()
        userInfoDialog = null

        userAdapter?.release()

        // Uses the same key that onCreate registered with.
        EventBus.getInstance().unregister("update_scoreboard_selected_seats")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Logger.getInstance().debugLog("onKeyDown")
        // Back goes through onBackRequested, which may show the unsaved-changes dialog instead of
        // closing; returning true keeps super from finishing the screen itself.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()

        // With an empty query the adapter's selection is reset; otherwise the list is filtered
        // again with the current text, so it matches the query when the screen comes back.
        if (searchEdit!!.text.length == 0) {
            userAdapter?.resetSelection()
        } else {
            userAdapter?.filter?.filter(searchEdit!!.text)
        }
        updateSelectedSeats()
    }

    /**
     * Dropped once the activity is destroyed, so no dialog is shown on a dead window.
     */
    override fun onUserInfo(userId: String, headUrl: String, userName: String) {
        if (destroyed) {
            return
        }

        userInfoDialog?.let {
            it.dismiss()
            userInfoDialog = null
        }

        // The new card gets this activity as both its request listener and its user-info callback,
        // so its actions come back to the methods below.
        userInfoDialog = RequestDialog()
        userInfoDialog!!.setRequestListener(this)
        userInfoDialog!!.setUserData(headUrl, userId, userName,
            LiveManager.getInstance().roomId, 0L)
        userInfoDialog!!.setUserInfoCallback(this)
        userInfoDialog!!.show()
    }

    fun onFollowUser(userId: String?) {

    }

    fun onUnfollowUser(userId: String?) {

    }

    /**
     * Does not use setResult: it calls the live main activity's onActivityResult directly with
     * request code 2 and RESULT_TYPE 2, and this screen stays open.
     */
    override fun onPrivateChat(info: UserInfo?, userName: String?) {
        val data = Intent()
        data.putExtra("RESULT_TYPE", 2)
        data.putExtra("RESULT_USER_NAME", userName)
        data.putExtra("RESULT_USER_INFO", info)
        val activity = ActivityStack.getInstance().liveMainActivity
        activity?.onActivityResult(2, Activity.RESULT_OK, data)
    }

    /**
     * A songId of 0 means no song was given, so the song is looked up by user id instead. For
     * example, (u1, name, 0) goes through findSongById2(u1).
     */
    override fun onSendGift(userId: String?, userName: String?, songId: Long) {
        val songInfo = if (songId != 0L) {
            LiveManager.getInstance().getSongById(songId)
        } else {
            LiveManager.getInstance().findSongById2(userId)
        }
        LiveGiftTypeActivity.start(this, userId, userName, LiveManager.getInstance().getRoomInfo2(), songInfo, null, 1)
    }

    /**
     * Sets RESULT_TYPE 1 with the user name as this screen's result, tells the scoreboard view to
     * close, then finishes activities back to LiveMainActivity.
     */
    override fun onTagUser(userName: String?) {
        val data = Intent()
        data.putExtra("RESULT_TYPE", 1)
        data.putExtra("RESULT_USER_NAME", userName)
        setResult(Activity.RESULT_OK, data)
        EventBus.getInstance().post("closeScoreboardView", null)
        val stack = ActivityStack.getInstance()
        stack.finishToClass(LiveMainActivity::class.java, false)
    }

    /**
     * Redraws the selected strip and sets the button label from the session count: with 3 picked
     * it reads "确定(3)", and with 0 it shows the plain label.
     */
    fun updateSelectedSeats() {
        Logger.log("scoreboard", "updateSelectedSeats")
        selectedUserAdapter?.notifyDataSetChanged()
        confirmButton?.text = if (ScoreboardManager.session().selectedCount() > 0) {
            "确定(${ScoreboardManager.session().selectedCount()})"
        } else {
            "确定"
        }
    }

    /**
     * Room members came or went: the member list is read again from the room, and with
     * [scrollToTop] it goes back to its first row.
     */
    private fun notifyUserOnlineChanged(scrollToTop: Boolean) {
        userAdapter?.reload()
        if (scrollToTop) {
            userRecyclerView?.scrollToPosition(0)
        }
    }

    /**
     * Button id 1 takes the save path; any other id discards the changes (see
     * onUnsavedDialogResult).
     */
    private fun confirmDiscardChanges() {
        MessageHelper.showDialog(this, "温馨提示", "更改的计分对象尚未保存!", "保存", "不保存", MessageHelper.DialogCallback { id ->
            onUnsavedDialogResult(id)
        })
    }

    /**
     * The three steps run in a fixed order: the pre-execute step shows progress, the background
     * step calls the API, and the callback applies the returned string.
     */
    private fun fetchScoreboard() {
        WeakAsyncTask.runAsync<KtvScoreboardChooseUserActivity, String>(this)
            .setPreExecute(ScoreboardRefresher())
            .setAsyncExec(SaveScoreboardTask())
            .setCallback(SaveResultHandler())
            .launch()
    }

    /**
     * If there is no adapter, or it reports no changes, the screen closes at once.
     */
    private fun onBackRequested() {
        Logger.log("scoreboard", "点击返回")
        userAdapter?.let {
            if (it.hasChanges()) {
                confirmDiscardChanges()
                return
            }
        }
        finish()
    }

    /**
     * The save path calls confirmSelection(false), which skips the at-least-one check. Discarding
     * resets the session before finishing, so the unsaved picks are not kept.
     */
    private fun onUnsavedDialogResult(id: Int) {
        if (id == 1) {
            confirmSelection(false)
        } else {
            ScoreboardManager.session().reset()
            finish()
        }
    }

    /**
     * isByUser is true only for the confirm button, and only then must at least one member be
     * picked. If the session status is Closed, the session is closed locally with no request;
     * otherwise a request is sent only when the adapter has changes.
     */
    private fun confirmSelection(isByUser: Boolean) {
        if (isByUser && ScoreboardManager.session().selectedCount() < 1) {
            MessageHelper.showFailToast("请至少选择一位计分对象!")
            return
        }

        if (ScoreboardManager.session().status() == ScoreboardStatus.Closed) {
            ScoreboardManager.session().close()
            finish()
        } else {
            userAdapter?.let {
                if (it.hasChanges()) {
                    fetchScoreboard()
                    return
                }
            }
            finish()
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
     */
    private fun hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        }
        inputMethodManager?.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    private fun initViews() {
        topBarView = findViewById(R.id.scoreboard_choose_user_top_bar)
        topBarView!!.setTitle("选择计分对象")
        topBarView!!.findViewById<LinearLayout>(R.id.topLeftLayout).setOnClickListener {
            onBackRequested()
        }

        userRecyclerView = findViewById(R.id.scoreboard_choose_user_recycler_view)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        userRecyclerView!!.layoutManager = linearLayoutManager
        userAdapter = ChooseUserAdapter(this, this)
        userRecyclerView!!.adapter = userAdapter

        // When the user starts dragging the list, the search box loses focus and the keyboard
        // closes so more rows are visible.
        userRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    searchEdit?.clearFocus()
                    hideKeyboard()
                }
            }
        })

        selectedUserRecyclerView = findViewById(R.id.scoreboard_choose_selected_user_recycler_view)
        val selectedLayoutManager = LinearLayoutManager(this)
        selectedLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        selectedUserRecyclerView!!.layoutManager = selectedLayoutManager
        selectedUserAdapter = SelectedUserAdapter(this)
        selectedUserRecyclerView!!.adapter = selectedUserAdapter


        confirmButton = findViewById(R.id.scoreboard_choose_confirm_btn)
        confirmButton?.setOnClickListener {
            confirmSelection(true)
        }

        searchEdit = findViewById(R.id.scoreboard_choose_user_search_et)
        searchEdit!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every text change re-runs the adapter filter with the whole current text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                userAdapter?.filter?.filter(s)
            }
        })
        searchEdit!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done only hides the keyboard and consumes the action; any other action returns
                // false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard()
                    return true
                }
                return false
            }
        })

        searchCancelView = findViewById(R.id.scoreboard_choose_user_search_cancel)
        searchCancelView!!.setOnClickListener {
            // Clearing the text already fires onTextChanged with an empty query; resetSelection
            // then resets the adapter's selection, as onResume does for an empty query.
            searchEdit?.setText(null)
            userAdapter?.resetSelection()
            searchCancelView?.visibility = View.GONE
            hideKeyboard()
        }
    }

    /**
     * Called by SaveResultHandler with the response text. A null result, or an exception from
     * parsing or applying it, leaves the screen open with a failure toast. On success the session
     * is updated, listeners are told through "update_scoreboard_seats", and the screen closes.
     */
    internal fun applyScoreboardResult(res: String?) {
        var success = false
        if (res != null) {
            try {
                ScoreboardManager.session().applyScoreboard(JSONObject(res))
                EventBus.getInstance().post("update_scoreboard_seats", null)
                success = true
            } catch (ex: Exception) {
            }
        }

        if (success) {
            finish()
        } else {
            MessageHelper.showFailToast("更换计分对象失败！\n请稍后再试...")
        }
    }
}
