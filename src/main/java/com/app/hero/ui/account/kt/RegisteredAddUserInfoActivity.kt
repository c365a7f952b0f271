/*
 * Fills in a user's profile after registration: the nickname, avatar, region and gender. onCreate
 * binds the views and calls loadUserInfo, which copies the stored session data into fields, and
 * onStart's refreshViews then pushes those fields into the views. Avatar, region and gender edits
 * arrive through activity results and listeners, and each one sets profileChanged. On submit,
 * submitProfile uploads through a WeakAsyncTask. When that succeeds, uploadUserInfoAndExit
 * refreshes the locally stored profile on a plain thread and leaves through onBackPressed, which
 * closes the login activities below this one.
 */
package com.app.hero.ui.account.kt

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.get
import app.api.AccountApi
import app.api.EventBus
import app.async.WeakAsyncTask
import app.chorus.download.AvatarPicker
import app.chorus.download.UserSession
import app.dialog.ActionMenu
import app.dialog.ItemSelectListener
import app.network.HttpClientUtil
import app.note.image.KeyboardUtil
import app.notify.MessageStore
import app.util.AppUtils
import app.util.BitmapLoader
import app.util.DataCache
import util.Logger
import app.util.MessageHelper
import app.util.Prefs
import app.util.SecureFileUtils
import app.util.StorageUtil
import image.ImageLoader2
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.account.TalentSelectAreaProvinceActivity
import com.app.hero.ui.account.TePhoneNewLoginActivity
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.cropimage.ClipImageActivity
import com.app.hero.ui.customview.TopBarView
import com.app.hero.ui.wxapi.WXEntryActivity
import menu.MenuItem
import media.UriResolver
import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback

/**
 * Serves as its own click listener for the avatar, nickname, region and submit rows, and as the
 * ItemSelectListener for the avatar ActionMenu.
 */
class RegisteredAddUserInfoActivity : SwipeBackActivity(), View.OnClickListener, ItemSelectListener {

    private lateinit var topBarView: TopBarView
    private lateinit var avatarView: ImageView            //头像
    private lateinit var nicknameView: EditText           //昵称
    private lateinit var regionView: TextView             //居住地
    private lateinit var genderGroup: RadioGroup          //性别
    private lateinit var maleRadio: RadioButton
    private lateinit var femaleRadio: RadioButton

    /**
     * Built on the first avatar tap and reused after that.
     */
    private var avatarDialog: ActionMenu? = null


    /**
     * Server avatar URL from loadUserInfo. submitProfile may download it into avatarBitmap when
     * the user has not cropped a new image.
     */
    private var photoUrl: String? = null
    /**
     * Stays null until a crop succeeds or submitProfile downloads photoUrl. Its value is passed as
     * it stands to supplyUserInfo.
     */
    private var avatarBitmap: Bitmap? = null

    /**
     * Set by a real gender change, a region result, a successful crop, a nickname that differs
     * from the original, and also a nickname that is too short.
     */
    private var profileChanged = false

    /**
     * Compared with the submitted text in onClick to detect a nickname edit.
     */
    private var originalNickname = "" //原始昵称
    private var nickname = "" //补充资料时昵称
    private var province = "" //省
    private var city = "" //市
    private var account = "" //帐号

    /**
     * refreshViews uses this as a child index into genderGroup, so loadUserInfo and
     * onGenderChanged only ever store "0" or "1".
     */
    private var gender = "0" //性别：0男 1女


    /**
     * The ids 0 and 1 match the position branches in onItemSelected.
     */
    private fun buildPickerItems(): ArrayList<MenuItem> {
        val items = ArrayList<MenuItem>()
        items.add(MenuItem(0, AppUtils.getStringRes(R.string.creame)))
        items.add(MenuItem(1, "从相册选取"))
        return items
    }

    private fun initTopBar() {
        topBarView = findViewById(R.id.perfect_account_topbar)
        topBarView.setTitle("补全资料")

        val backBtn = topBarView.findViewById<LinearLayout>(R.id.topLeftLayout)
        // The bar's back arrow takes the same exit path as the system back key.
        backBtn.setOnClickListener { onTopBarBackClicked(it) }
    }


    /**
     * Only fills fields; the views are updated later in onStart. The nickname from the third-party
     * login type wins over the server nickname. For example, loginType "2" with wechatNickname
     * "Tom" gives "Tom", and the server nickName is only used when that result is null or empty.
     */
    private fun loadUserInfo() {
        val userId = UserSession.getInstance().getUserId()
        val serverInfo = UserSession.getInstance().getServerInfo(userId)
        val accInfo = UserSession.getInstance().getAccountInfo(userId)

        // Starts empty, so with no account info and no server info the nickname fields keep "".
        var nk: String? = ""

        if (accInfo != null) {
            val loginType = accInfo.loginType
            if (loginType != null) {
                // Any loginType other than "1", "2" or "3" leaves nk empty, so the server nickname
                // is used.
                when (loginType) {
                    "1" ->
                        nk = accInfo.qqNickname
                    "2" ->
                        nk = accInfo.wechatNickname
                    "3" ->
                        nk = accInfo.weiboNickname
                }
            }
        }

        if (serverInfo != null) {
            val account = serverInfo.account
            if (account != null) {
                this.account = account
            }


            if (nk == null || nk.isEmpty()) {
                nk = serverInfo.nickName
            }

            // Shows the server avatar at once, with the default drawable as placeholder.
            // avatarBitmap is left untouched.
            photoUrl = serverInfo.avatarUrl
            ImageLoader2.display(avatarView, serverInfo.avatarUrl, R.drawable.user_default_icon)

            val prov = serverInfo.province
            if (prov != null) {
                province = prov
            }
            val cit = serverInfo.city
            if (cit != null) {
                city = cit
            }

            // Any value other than "0" or "1", such as null or "2", falls back to "0". This keeps
            // the index used in refreshViews in range.
            gender = "0"
            val gr = serverInfo.gender
            if (gr != null
                    && (gr.equals("0") || gr.equals("1"))) {
                gender = gr
            }

        }

        // nk is null only when the server nickName was null. The fields then keep their current
        // values.
        if (nk != null) {
            nickname = nk
            originalNickname = nk
        }

    }

    /**
     * refreshViews' check() also fires this listener, but with the current value, so the profile
     * is not marked as changed. Ids other than the two buttons leave gender as it is.
     */
    private fun onGenderChanged(group: RadioGroup, id: Int) {
        val oldGender = gender
        when (id) {
            R.id.perfect_account_gender_m -> gender = "0"
            R.id.perfect_account_gender_f -> gender = "1"
        }
        if (gender != oldGender) {
            profileChanged = true
        }
    }


    /**
     * Runs after a successful submit. It fetches a fresh profile, overwrites nickname, gender,
     * province and city with the local values, and saves the result to MessageStore and
     * UserSession. Any exception is caught and the steps after it are skipped, but the UI step
     * below still runs.
     */
    private fun uploadUserInfoAndExit() {
        showProgress(null)
        object : Thread() {
            override fun run() {
                try {
                    val api = AccountApi()
                    val userId = UserSession.getInstance().getUserId()
                    val serverInfo = api.getUserProfile(userId)
                    if (serverInfo != null) {
                        serverInfo.nickName = nickname
                        serverInfo.gender = gender
                        serverInfo.province = province
                        serverInfo.city = city

                        val store = MessageStore()
                        store.saveFourFields(userId, serverInfo.avatarUrl, serverInfo.nickName, serverInfo.token)

                        UserSession.getInstance().saveServerInfo(serverInfo)

                    }

                    DataCache.deleteAppFile()
                } catch (e: Exception) {
                }

                // View and dialog calls have to run on the main thread. This block runs whether or
                // not the try block finished.
                runOnUiThread{
                    EventBus.getDefault().post("MeMainReloadMeInfoNotify", null)

                    dismissProgress()

                    // Leaves through onBackPressed, so the login activities underneath are closed
                    // as well.
                    onBackPressed()
                }
            }

        }.start()

    }


    /**
     * The pre-execute callback shows progress and starts the task from there. onDone treats a null
     * result as success and shows any non-null string as the error toast.
     */
    private fun submitProfile() {
        val task = WeakAsyncTask.runAsync<RegisteredAddUserInfoActivity, String>(this)
        task.withPreExecute(RegisteredAddUserInfoActivity.BuilderTaskCallback(task))
                .withAsyncExec(object : Action<RegisteredAddUserInfoActivity, String> {
                    override fun execute(target: RegisteredAddUserInfoActivity): String? {
                        try {
                            // With no cropped image, a server URL containing the checked host
                            // string is downloaded, so it is sent as a bitmap. This writes the
                            // activity field from the background thread.
                            if (avatarBitmap == null && photoUrl != null){
                                if(photoUrl!!.contains("facebook.com")){
                                    avatarBitmap = HttpClientUtil().downloadBitmap(photoUrl!!)
                                }
                            }



                            val ok = AccountApi().supplyUserInfo(nickname, gender, province, city, avatarBitmap, account)
                            return ok
                        } catch (e: Exception) {
                            // On any exception, an open WXEntryActivity gets finishLogin(0), and a
                            // fixed failure message is returned for the toast.
                            val wxBackActivity = ActivityStack.getInstance().findActivity(WXEntryActivity::class.java) as? WXEntryActivity
                            if (wxBackActivity != null) {
                                wxBackActivity.finishLogin(0)
                            }

                            return "补充资料失败！"
                        }
                    }
                })
                .withCallback(object : AsyncDoneCallback<RegisteredAddUserInfoActivity, String> {

                    override fun onDone(target: RegisteredAddUserInfoActivity, res: String?) {
                        // The task holds the activity weakly, so a destroyed or finishing target
                        // gets no UI updates.
                        if (target.destroyed || target.isFinishing()) {
                            return
                        }

                        Logger.kLog("perfect--->>> onPostExec res:" + res)

                        target.dismissProgress()

                        if (res == null) {
                            MessageHelper.showSuccessToast("补充资料成功！")

                            val wxBackActivity = ActivityStack.getInstance().findActivity(WXEntryActivity::class.java) as? WXEntryActivity
                            if (wxBackActivity != null) {
                                // Success passes -1, where the failure path and onDestroy pass 0.
                                wxBackActivity.finishLogin(-1)
                            }





                            // Hands over to uploadUserInfoAndExit, which shows its own progress
                            // dialog and leaves the screen.
                            uploadUserInfoAndExit()
                            return
                        }

                        MessageHelper.showFailToast(res)
                    }
                })
                .start()
    }

    // 先显示进度框，再执行异步任务
    class BuilderTaskCallback internal constructor(
            private val builder: WeakAsyncTask.Builder<RegisteredAddUserInfoActivity, String>
    ): TaskCallback<RegisteredAddUserInfoActivity>{

        /**
         * Execution is handed to showProgress as a callback rather than started directly.
         */
        override fun onPreExecute( t: RegisteredAddUserInfoActivity) {
            t.showProgress { this.runBuilder(builder)  };
            return;
        }
        private fun runBuilder(b: WeakAsyncTask.Builder<RegisteredAddUserInfoActivity, String>): kotlin.Unit {
            b.execute(); return;
        }
    }


    /**
     * Runs from onStart, so it runs again each time the activity is restarted. The region shows
     * province and city joined by a space, so "A" and "B" give "A B", and two empty values give "
     * ".
     */
    private fun refreshViews() {
        nicknameView.setText(nickname)
        regionView.text = "" + province + " " + city
        genderGroup.check(genderGroup[gender.toInt()].getId())
        // A local copy lets the mutable property be smart-cast to non-null.
        val bmp = avatarBitmap
        if (bmp != null) {
            avatarView.setImageBitmap(bmp)
        }
    }


    //照相返回的临时文件
    private val tempImagePath: String

    //地区请求码
    private val requestCodeArea = 3025

    /**
     * Each request code, together with requestCodeArea, is distinct, so onActivityResult can tell
     * which screen returned.
     */
    private val requestCodeCamera = 10000 //相机
    private val requestCodeAlbum = 10001 //图库
    private val requestCodeCrop = 10002 //图片裁剪



    //ItemSelectListener
    override fun onItemSelected(position: Int) {
        // The camera writes to tempImagePath, so storage must be available; otherwise a warning
        // toast is shown instead.
        if (position == 0) { //拍照
            if (SecureFileUtils.isStorageAvailable()) {
                AvatarPicker.takePhoto(this, tempImagePath, requestCodeCamera)
            } else {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd))
            }
        } else if (position == 1) { //从图库选取
            AvatarPicker.pickFromAlbum(this, requestCodeAlbum)
        }
    }

    /**
     * Every branch ignores results other than RESULT_OK. Camera and album results both lead to the
     * crop screen, and only the crop result sets avatarBitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.kLog("perfect--->>> onActivityResult:requestCode=" + requestCode + ", resultCode=" + resultCode)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == requestCodeArea) { //地区
            Logger.kLog("perfect--->>> 地区")

            val areaName = data?.getStringExtra("areaName")

            if (areaName != null) {
                profileChanged = true
                regionView.setText(areaName)

                Logger.kLog("perfect--->>> 地区:" + areaName)

                try {
                    // Splits on single spaces, so "X Y" gives province X and city Y. A single word
                    // leaves province and city unchanged, even though the label already shows the
                    // new text and profileChanged is set.
                    val names = areaName.split(" ")
                    if (names.size > 1) {
                        province = names[0]
                        city = names[1]


                        Logger.kLog("perfect--->>> province:" + province + ", city:" + city)

                    }
                } catch (e: Exception) {
                    Logger.kLog("perfect--->>> 地区 err:" + e.localizedMessage)
                }

            }
        } else if (requestCode == requestCodeCamera) { //相机
            Logger.kLog("perfect--->>> 相机")

            ClipImageActivity.start(this, tempImagePath, requestCodeCrop)
        } else if (requestCode == requestCodeAlbum) { //图库
            // The content URI is resolved to a file path, because the crop screen takes a path.
            val u = data?.getData()
            if (u != null) {
                val path = UriResolver.getInstance().getPath(u)
                ClipImageActivity.start(this, path, requestCodeCrop)
            }
        } else if (requestCode == requestCodeCrop) { //图片裁剪
            // A missing extra becomes "" and is skipped by the length check below.
            val path = data?.getStringExtra("crop_image") ?: ""

            Logger.kLog("perfect--->>> 图片裁剪 path:" + path)

            if (path.length > 0) {
                // The limit comes from Prefs, with a default of 3 × 2^20 = 3,145,728 bytes. The
                // image is rejected when isFileAtLeast reports true for that size.
                val maxSize = Prefs.getLong(AppUtils.getStringRes(R.string.SP_KEY_USERHAED_SIZE), (1L shl 20) * 3)

                var tip = ""
                if (SecureFileUtils.isFileAtLeast(maxSize, path)) {
                    tip = "图片太大，请重新选择！"
                } else {
                    try {
                        // A null bitmap is turned into an exception, so it shares the read-failure
                        // message.
                        val bitmap = BitmapLoader.createBitmap(path) ?: throw IllegalStateException(path)

                        profileChanged = true

                        avatarBitmap = bitmap
                        avatarView.setImageBitmap(bitmap)

                    } catch (e: Exception) {
                        tip = "图片读取失败，请重新选择！"
                    }
                }

                // An empty tip means the image was accepted, so no toast is shown.
                if (tip.length > 0) {
                    MessageHelper.showFailToast(tip)
                }
            }
        }
    }

    /**
     * Unwinds the stack down to both login activities, then finishes this one. Submit uses it for
     * "nothing changed" and after a successful upload.
     */
    override fun onBackPressed() {
        ActivityStack.getInstance().finishToClass(LoginShowDialogActivity::class.java, true)
        ActivityStack.getInstance().finishToClass(TePhoneNewLoginActivity::class.java, true)

        finish()
    }

    ////View.OnClickListener

    override fun onClick(v: View) {
        when (v.id) {
            R.id.perfect_account_avatar_layout //头像点击
            -> {
                // Created once, then reused on later taps.
                if (avatarDialog == null) {
                    avatarDialog = ActionMenu(this, this)
                    avatarDialog!!.setItems(buildPickerItems())
                }
                avatarDialog?.show()
            }
            R.id.perfect_account_nickname_layout //昵称点击
            -> KeyboardUtil.showKeyboard(nicknameView)
            R.id.perfect_account_region_layout //居住地点击
            -> startActivityForResult(Intent(this, TalentSelectAreaProvinceActivity::class.java), requestCodeArea)
            R.id.perfect_account_submit_btn //提交按钮点击
            -> {
                val name = nicknameView.text.toString() //昵称

                // Names under 4 characters are refused, and the 30-character cap comes from the
                // InputFilter in onCreate. Because the flag is set here, a later submit of the
                // unchanged original name is still uploaded.
                if (name.length < 4) {
                    profileChanged = true
                    MessageHelper.showFailToast("昵称由4－30个字符组成!")
                    return
                } else if (originalNickname != name) {
                    profileChanged = true
                }

                // When nothing was changed, submit just leaves the screen without sending
                // anything.
                if (!profileChanged) {
                    onBackPressed() //直接回退
                    return
                }
                // The TextWatcher normally keeps this in sync already. Assigning it here
                // guarantees that the value sent is the validated text.
                nickname = name
                submitProfile() //提交资料
            }
        }

    }

    /**
     * Views and listeners have to be bound before loadUserInfo and the onStart refresh, because
     * both use the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_perfect_account_data)
        initTopBar()


        avatarView = findViewById<ImageView>(R.id.perfect_account_avatar_iv)
        nicknameView = findViewById<EditText>(R.id.perfect_account_nickname_et)
        //设置nickname EditText 可编辑
        nicknameView.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(30)))
        // Lets the field take focus on touch, so KeyboardUtil.showKeyboard from the nickname row
        // can target it.
        nicknameView.setFocusableInTouchMode(true)
        nicknameView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Mirrors each keystroke into nickname, so refreshViews in onStart restores the
                // typed text instead of the loaded one.
                nickname = nicknameView.text.toString()
            }
        })

        regionView = findViewById<TextView>(R.id.perfect_account_region_tv)
        maleRadio = findViewById<RadioButton>(R.id.perfect_account_gender_m)
        femaleRadio = findViewById<RadioButton>(R.id.perfect_account_gender_f)

        findViewById<RelativeLayout>(R.id.perfect_account_avatar_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.perfect_account_nickname_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.perfect_account_region_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.perfect_account_submit_btn).setOnClickListener(this)
        genderGroup = findViewById<RadioGroup>(R.id.perfect_account_gender)

        // Every checked change goes through onGenderChanged, including calls to check() from
        // refreshViews.
        genderGroup.setOnCheckedChangeListener { group, i -> onGenderChanged(group, i) }

        loadUserInfo()

    }

    /**
     * Also notifies any WXEntryActivity still on the stack with finishLogin(0). This runs on every
     * destroy, including after a successful submit that already sent -1. The first lookup is only
     * used for logging.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.kLog("RegisteredAddUserInfoActivity   destroy")
        val wxBackActivity=ActivityStack.getInstance().findActivity(WXEntryActivity::class.java)
        val boole=wxBackActivity is WXEntryActivity
        Logger.kLog("RegisteredAddUserInfoActivity    activity    "+if(boole)wxBackActivity else null)
        val wxBackActivity3 = ActivityStack.getInstance().findActivity(WXEntryActivity::class.java) as? WXEntryActivity
        if (wxBackActivity3 != null) {
            wxBackActivity3.finishLogin(0)
        }
    }

    /**
     * Runs on first display and on each restart.
     */
    override fun onStart() {
        super.onStart()
        refreshViews()
    }

    /**
     * Runs at construction, before onCreate, so the camera output path stays fixed for the life of
     * this instance.
     */
    init {
        tempImagePath = StorageUtil.ContextProvider.getTempImagePath()
    }

    /**
     * Delegates to onBackPressed, so the top-bar arrow and the system back key close the same
     * activities.
     */
    private fun onTopBarBackClicked(v: View) {

        onBackPressed()

    }

}
