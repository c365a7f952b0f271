/*
 * Lets the user turn gift and car animations on or off for the current live room. initViews seeds
 * both switches from LiveManager's room info before attaching listeners, so the seeding does not
 * submit anything. Each toggle goes through onCheckedChanged to submitAnimationSetting. That runs
 * RoomApi in a WeakAsyncTask behind a cancellable progress indicator. On failure, onSettingResult
 * flips the switch back with its listener detached and shows a toast.
 */
package com.app.hero.ui.live.kt

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import app.api.RoomApi
import app.async.WeakAsyncTask
import app.callback.Action
import app.callback.AsyncDoneCallback
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView
import app.live.LiveManager
import app.util.MessageHelper

class LiveRoomAnimationSettingActivity: SwipeBackActivity(), CompoundButton.OnCheckedChangeListener {

    private lateinit var topBarView: TopBarView
    private lateinit var giftAnimSwitch: Switch
    private lateinit var carAnimSwitch: Switch

    /**
     * Created on the first submission inside the async task and reused afterwards.
     */
    private var animationSettings: RoomApi? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room_animation_setting)
        initViews()

        setSwipeBackEnabled(true)
    }
    /**
     * 初始化各控件
     */
    private fun initViews() {
        topBarView = this.findViewById(R.id.live_anim_setting_top_bar)
        topBarView.setTitle("动效开关")
        // 返回按钮
        val backButton = topBarView.findViewById<LinearLayout>(R.id.topLeftLayout)
        backButton.setOnClickListener { onBackButtonClicked() }
        giftAnimSwitch = this.findViewById(R.id.live_anim_setting_gift_switch)
        carAnimSwitch = this.findViewById(R.id.live_anim_setting_car_switch)


        // With no room info, both switches keep their layout defaults.
        val roomInfo = LiveManager.getInstance().getRoomInfo2()
        if (roomInfo != null) {
            // Any nonzero state counts as enabled.
            val giftAnimState = roomInfo!!.giftAnimState
            val carAnimState = roomInfo!!.carAnimState
            giftAnimSwitch.setChecked(giftAnimState != 0)
            carAnimSwitch.setChecked(carAnimState != 0)
        }

        // Attached after seeding so the initial setChecked calls do not trigger a submission.
        giftAnimSwitch.setOnCheckedChangeListener(this)
        carAnimSwitch.setOnCheckedChangeListener(this)
    }

    /**
     * 返回按钮点击事件
     */
    private fun onBackButtonClicked() {
        onBackPressed()
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * 上传设置
     */
    private fun submitAnimationSetting(isGift: Boolean, visible: Int) {
        // The pre-execute step shows progress whose cancel action cancels this task, the async
        // step calls applyAnimationSetting, and the callback handles the result.
        val builder: WeakAsyncTask.Builder<LiveRoomAnimationSettingActivity, Boolean> = WeakAsyncTask.runAsync(this)
        builder
                .withPreExecute { target ->
                    target.showProgress { builder.cancel() }
                }
                .withAsyncExec(Action<LiveRoomAnimationSettingActivity, Boolean> { target -> target.applyAnimationSetting(isGift, visible) })
                .withCallback(object : AsyncDoneCallback<LiveRoomAnimationSettingActivity, Boolean> {
                    override fun onDone(target: LiveRoomAnimationSettingActivity, result: Boolean?) {
                        // UI updates are skipped once the activity is destroyed or finishing.
                        if (target.destroyed || target.isFinishing()) {
                            return
                        }
                        target.dismissProgress()
                        // A null result leaves the switch as the user set it, with no toast.
                        if (result != null) {
                            onSettingResult(isGift, result)
                        }
                    }
                })
                .start()
    }

    /**
     * 上传设置结果
     * @param result
     */
    private fun onSettingResult(isGift: Boolean, result: Boolean) {
        // On success the switch already shows the new state; only failure needs handling.
        if (!result) {
            // 回退开关状态时不再触发新的提交
            if (isGift) {
                // Without detaching the listener, the revert would call onCheckedChanged and
                // submit the opposite value.
                giftAnimSwitch.setOnCheckedChangeListener(null)
                giftAnimSwitch.setChecked(!giftAnimSwitch.isChecked())
                giftAnimSwitch.setOnCheckedChangeListener(this)
            } else {
                carAnimSwitch.setOnCheckedChangeListener(null)
                carAnimSwitch.setChecked(!carAnimSwitch.isChecked())
                carAnimSwitch.setOnCheckedChangeListener(this)
            }
            MessageHelper.showFailToast("设置失败！请稍候再试...")
        }
    }

    private fun applyAnimationSetting(isGift: Boolean, visible: Int): Boolean {
        // Any exception is reported as false, so the switch reverts and the failure toast shows.
        try {
            if(animationSettings == null) {
                animationSettings = RoomApi()
            }
            return animationSettings!!.setRoomAnimationSwitch(isGift, visible)
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * Maps the switch to isGift and visible 1 or 0; for example, turning the car switch off calls
     * submitAnimationSetting(false, 0).
     */
    override fun onCheckedChanged(btn: CompoundButton, checked: Boolean) {
        val id = btn.id
        when (id) {
            R.id.live_anim_setting_car_switch -> {
                if (checked) {
                    submitAnimationSetting(false, 1)
                } else {
                    submitAnimationSetting(false, 0)
                }
            }
            R.id.live_anim_setting_gift_switch -> {
                if (checked) {
                    submitAnimationSetting(true, 1)
                } else {
                    submitAnimationSetting(true, 0)
                }
            }
        }
    }
}
