/*
 * Shows one row of a live-room gift combo banner: sender avatar, name, gift icon and a running
 * count, placed vertically by pointTag. onGiftMessage either extends the current combo (same
 * sender and gift) or resets it. It then reads optional JSON for a prize effect and a burst win,
 * and either slides the row in or pulses the count. Prize visuals run in a posted callback, after
 * the row has a laid-out width. tick() has to be called repeatedly from outside: it fades the
 * floating prize image and dismisses the row after enough ticks with no new message. dismiss
 * notifies the listener once, drops the prize image and removes the row after a fade.
 */
package app.gift.num

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentActivity

import app.bgmusic.GiftEffectManager
import app.bgmusic.LiveResourceManager
import app.chorus.download.UserSession
import app.gift.burst.GiftBurstPlayer
import app.gift.burst.GiftBurstWinItem
import app.gift2.GiftMessage
import app.gift2.UserInfo
import app.live.gift3.TextShadowUtils
import app.util.AppUtils
import app.util.DataCache
import app.util.JsonUtil

import image.ImageLoader2

import com.app.hero.ui.R
import com.app.hero.ui.live.LiveMainActivity
import com.bumptech.glide.Glide

import com.bumptech.glide.load.resource.bitmap.CircleCrop

import display.DisplayContextHelper

/**
 * pointTag picks the vertical slot: each slot is 42.5 dp lower than the previous one.
 */
class GiftNumView(
    private val activity: FragmentActivity,
    private val rootLayout: ViewGroup,
    val pointTag: Int,
    liveRoomSingHeight: Int,
    private val floatRoot: ViewGroup
) {

    /**
     * Called at most once: dismiss clears it right after the call.
     */
    var listener: GiftNumListener? = null

    /**
     * Set by the first onGiftMessage and cleared by dismiss; posted callbacks check it, so work
     * queued before a dismiss does nothing.
     */
    var isActive: Boolean = false
        private set

    /**
     * Inflated with rootLayout as parent, so it gets root-generated layout params, which init
     * casts to MarginLayoutParams; it is not attached, and init adds it by hand.
     */
    private val contentView: ConstraintLayout by lazy {
        val inflater = LayoutInflater.from(activity)
        inflater.inflate(R.layout.live_room_gift_num_item_layout, rootLayout, false) as ConstraintLayout
    }

    /**
     * Pixel top margin of this row, also used to place the prize image; for example pointTag 2
     * gives 85 dp.
     */
    private val topOffset: Int

    private val giftNumText: AppCompatTextView
    /**
     * Messages in the current combo, kept as a Double for the division in getProgressRatio; it is
     * 0 until the first message.
     */
    private var comboCount: Double = 0.0
    /**
     * Wall-clock millis of the first message of the current combo.
     */
    private var startTime: Long = 0L
    /**
     * Number shown on the row: 1 on a new combo, then overwritten by the JSON field "a" when that
     * field is present.
     */
    private var count: Int = 0
    /**
     * Grows by 0.5 per tick and is reset to 0 by each message; reaching 3.5 dismisses the row, and
     * -100 marks a dismissal done by tick.
     */
    private var lifeTime: Double = 0.0
    /**
     * Age in ticks of the current floating prize image; it is reset when a new image is shown.
     */
    private var pulse: Double = 0.0
    private var floatingImage: ImageView? = null
    private var bitmapCache: GiftBitmapLoader? = null

    /**
     * Sender of the current combo; used for avatar clicks and as the owner of parsed prize and
     * burst items.
     */
    var lastSendUserId: String = ""
        private set
    private var lastGiftId: String = ""

    init {
        val ctx = contentView.context

        // Slot 0 sits at the top and slot 1 is 42.5 dp lower, converted to pixels for this
        // display.
        topOffset = DisplayContextHelper.dpToPx(ctx, pointTag * 42.5f)

        val lp = contentView.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = topOffset
        contentView.layoutParams = lp

        rootLayout.addView(contentView)
        // INVISIBLE rather than GONE, so the row is still measured and laid out; slideIn and the
        // prize image placement rely on its width.
        contentView.visibility = View.INVISIBLE

        giftNumText = contentView.findViewById(R.id.gift_name)

        val avatar = contentView.findViewById<View>(R.id.gift_num_avater)
        avatar.setOnClickListener { onGiftNumClick(it) }

    }

    /**
     * Does nothing before the first message; otherwise it passes a UserInfo holding only the
     * sender id to onSeatUpdate, and only when the host is a LiveMainActivity.
     */
    private fun onGiftNumClick(view: View) {
        if (lastSendUserId.isNotEmpty()) {
            val userInfo = UserInfo().apply {
                userId = lastSendUserId
            }
            val liveMainActivity = activity as? LiveMainActivity
            liveMainActivity?.onSeatUpdate(userInfo)
        }
    }

    /**
     * Handles the prize image and sound, then the burst win; each part runs only when its item is
     * non-null.
     */
    private fun showPrizeEffect(prizeItem: PrizeItem?, winItem: GiftBurstWinItem?) {
        if (prizeItem != null) {
            if (bitmapCache == null) {
                bitmapCache = GiftBitmapLoader()
            }
            // If the loader returns no bitmap, the whole method returns, so the burst-win part
            // below is skipped as well.
            val loader = bitmapCache ?: return
            val bitmap = loader.load(prizeItem) ?: return

            // Replaces any earlier prize image at once; resetting pulse gives the new image its
            // full time before tick fades it.
            recycleImage(floatingImage)
            floatingImage = null
            pulse = 0.0

            val img = ImageView(activity)
            floatingImage = img
            img.setImageBitmap(bitmap)

            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Centres the bitmap vertically on a point a fixed dimension below the row top; for
            // example, a 60 px tall bitmap sits 30 px above that point.
            params.topMargin = topOffset +
                AppUtils.getDimenPixels(R.dimen.dimens_size_15) -
                bitmap.height / 2
            // Places the image just right of the row, which needs the width that exists only after
            // layout.
            params.leftMargin =
                contentView.width + AppUtils.getDimenPixels(R.dimen.dimens_size_8)
            img.layoutParams = params

            rootLayout.addView(img)

            val scaleX = ObjectAnimator.ofFloat(img, "scaleX", 3f, 1f)
            val scaleY = ObjectAnimator.ofFloat(img, "scaleY", 3f, 1f)
            val alpha = ObjectAnimator.ofFloat(img, "alpha", 0.3f, 1f)
            val set = AnimatorSet()
            set.playTogether(scaleX, scaleY, alpha)
            set.duration = 150L
            set.start()

            val myUserId = UserSession.instance.userId
            // A type-1 prize owned by another user has seValue set to -1 in place, on the shared
            // item.
            if (prizeItem.type == 1 && prizeItem.ownerId != myUserId) {
                prizeItem.seValue = -1
            }

            // A sound effect plays only when the resource manager knows this id and has a url for
            // it.
            if (prizeItem.id > 0) {
                val effectItem = LiveResourceManager.getInstance()
                    .getTabItem(prizeItem.id)
                val urlId = effectItem?.url
                if (urlId != null && effectItem != null) {
                    GiftEffectManager.getInstance().playEffect(
                        urlId,
                        effectItem.id,
                        effectItem.version,
                        R.raw.gift_reward_sound
                    )
                }
            }
        }

        if (winItem != null) {
            val myUserId = UserSession.instance.userId
            // A state-1 win from another user gets amount -1, so the check below skips playback
            // for it.
            if (winItem.state == 1 && winItem.userId != myUserId) {
                winItem.amount = -1
            }
            if (winItem.amount > 0) {
                // A new player is created for every win that plays.
                val player = GiftBurstPlayer(activity, floatRoot)
                player.play(winItem)
            }
        }
    }

    /**
     * For a BitmapDrawable with no size given, toBitmap returns the drawable's own bitmap, so the
     * loaded bitmap is the one recycled. Recycling is posted, so it runs after the view has left
     * the layout.
     */
    private fun recycleImage(imageView: ImageView?) {
        val img = imageView ?: return
        val bitmap = img.drawable.toBitmap()
        img.setImageBitmap(null)
        rootLayout.removeView(img)
        rootLayout.post { AppUtils.recycleBitmap(bitmap) }
    }

    /**
     * Starts the row fully off-screen to the left (width plus 100 px). It then overshoots to 86 px
     * and settles through 0, 8 and 0 within 300 ms.
     */
    private fun slideIn() {
        contentView.visibility = View.VISIBLE
        val dx = (-100 - contentView.width).toFloat()
        val anim = ObjectAnimator.ofFloat(contentView, "translationX", dx, 86f, 0f, 8f, 0f)
        anim.duration = 300L
        anim.start()
    }

    /**
     * Shows the latest count with a short pop from three times its size.
     */
    private fun pulseCount() {
        val tv = contentView.findViewById<TextView>(R.id.gift_num_num_tv)
        tv.text = count.toString()

        val scaleX = ObjectAnimator.ofFloat(tv, "scaleX", 3f, 1f)
        val scaleY = ObjectAnimator.ofFloat(tv, "scaleY", 3f, 1f)
        val alpha = ObjectAnimator.ofFloat(tv, "alpha", 0.3f, 1f)
        val set = AnimatorSet()
        set.playTogether(scaleX, scaleY, alpha)
        set.duration = 180L
        set.start()
    }

    @SuppressLint("SetTextI18n")
    fun onGiftMessage(msg: GiftMessage) {
        var prizeItem: PrizeItem? = null
        var burstWin: GiftBurstWinItem? = null

        // Same sender and same gift continue the combo. A different sender or gift resets the
        // count and timer, restyles the texts and reloads the gift icon.
        if (lastSendUserId == msg.sendUserId && lastGiftId == msg.giftId) {
            comboCount += 1.0
        } else {
            comboCount = 1.0
            startTime = System.currentTimeMillis()
            count = 1

            // isCached picks the shadowed or plain text style for the count and gift text.
            if (msg.isCached) {
                val numX = contentView.findViewById<AppCompatTextView>(R.id.gift_num_x)
                TextShadowUtils.applyShadowedText(numX, android.graphics.Color.parseColor("#FFF5EBCC"))

                val numTv = contentView.findViewById<AppCompatTextView>(R.id.gift_num_num_tv)
                TextShadowUtils.applyShadowedText(numTv, android.graphics.Color.parseColor("#FFF5EBCC"))

                TextShadowUtils.applyShadowedText(giftNumText, android.graphics.Color.parseColor("#FFFFE76E"))
            } else {
                val numX = contentView.findViewById<AppCompatTextView>(R.id.gift_num_x)
                TextShadowUtils.applyPlainText(numX, android.graphics.Color.parseColor("#FFF5EBCC"))

                val numTv = contentView.findViewById<AppCompatTextView>(R.id.gift_num_num_tv)
                TextShadowUtils.applyPlainText(numTv, android.graphics.Color.parseColor("#FFF5EBCC"))

                TextShadowUtils.applyPlainText(giftNumText, android.graphics.Color.parseColor("#FFFFE76E"))
            }

            // The avatar and name are reloaded only when the sender changes, not when the same
            // sender switches gifts.
            if (lastSendUserId != msg.sendUserId) {
                lastSendUserId = msg.sendUserId
                val avatarImg = contentView.findViewById<ImageView>(R.id.gift_num_avater)
                Glide.with(avatarImg)
                    .load(msg.sendUserHeadUrl)
                    .placeholder(R.drawable.user_def_icon2)
                    .error(R.drawable.user_def_icon2)
                    .transform(CircleCrop())
                    .into(avatarImg)

                val nameTv = contentView.findViewById<AppCompatTextView>(R.id.gift_num_user_name_tv)
                nameTv.text = msg.sendUserName

                if (msg.isCached) {
                    TextShadowUtils.applyShadowedName(nameTv)
                } else {
                    TextShadowUtils.applyPlainName(nameTv)
                }
            }

            lastGiftId = msg.giftId

            val giftImg = contentView.findViewById<ImageView>(R.id.gift_num_gift_icon)
            val giftUrl = msg.giftUrl
            // A missing or empty gift url shows the default icon.
            if (giftUrl.isNullOrEmpty()) {
                giftImg.setImageResource(R.drawable.user_default_icon)
            } else {
                val cachePath = DataCache.instance.buildGiftIconPath(giftUrl)
                ImageLoader2.imageDisplay.display(
                    giftImg,
                    giftUrl,
                    cachePath,
                    R.drawable.user_default_icon
                )
            }
        }

        // Any parse failure is printed and swallowed; fields read before the failure, such as
        // count, keep their new values.
        try {
            val otherMsg = msg.otherMsgContent
            if (otherMsg != null) {
                val giftMsg = otherMsg.getJSONObject("giftMsg")
                count = JsonUtil.getInt(giftMsg, "a")

                val accVal: CharSequence = JsonUtil.getString(giftMsg, "d") ?: ""

                // When "d" is non-empty, the arguments are the gift name and "d". Otherwise they
                // are the send-out string and the gift name.
                giftNumText.text = contentView.resources.getString(
                    R.string.send_out_format,
                    if (accVal.isNotEmpty()) msg.giftName ?: "" else contentView.resources.getString(R.string.send_out),
                    if (accVal.isNotEmpty()) accVal else msg.giftName ?: ""
                )

                // A prize item is built only when "b" is positive.
                val effId = JsonUtil.getInt(giftMsg, "b")
                if (effId > 0) {
                    val item = PrizeItem()
                    item.id = effId
                    item.name = JsonUtil.getString(giftMsg, "c") ?: ""
                    item.seValue = JsonUtil.getInt(giftMsg, "se")
                    item.sfValue = JsonUtil.getInt(giftMsg, "sf")
                    item.ownerId = lastSendUserId
                    prizeItem = item
                }

                // A burst win is built only when "e" is positive.
                val burstValue = JsonUtil.getInt(giftMsg, "e")
                if (burstValue > 0) {
                    val winItem = GiftBurstWinItem()
                    winItem.amount = burstValue
                    winItem.userName = JsonUtil.getString(giftMsg, "f") ?: ""
                    winItem.rank = JsonUtil.getInt(giftMsg, "g")
                    winItem.state = JsonUtil.getInt(giftMsg, "h")
                    winItem.iconUrl = msg.giftUrl ?: ""
                    // The values of "gd" and "ed" are multiplied by 1000; for example gd 3 gives
                    // level 3000.
                    winItem.level = JsonUtil.getInt(giftMsg, "gd") * 1000
                    winItem.bonus = JsonUtil.getInt(giftMsg, "ed") * 1000
                    winItem.multiplier = JsonUtil.getInt(giftMsg, "em")
                    winItem.userId = lastSendUserId
                    burstWin = winItem
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // First message: the count is set without animation, and the slide-in plus prize effect
        // are posted so they run after layout gives the row a width.
        if (!isActive) {
            isActive = true
            val tv = contentView.findViewById<TextView>(R.id.gift_num_num_tv)
            tv.setText(count.toString())
            contentView.post {
                if (isActive) {
                    slideIn()
                    showPrizeEffect(prizeItem, burstWin)
                }
            }
        } else {
            // Later messages pulse the count instead of sliding the row in again.
            pulseCount()
            contentView.post {
                if (isActive) {
                    showPrizeEffect(prizeItem, burstWin)
                }
            }
        }

        // Each message restarts the lifetime, so the row lasts seven ticks after the last message
        // (7 × 0.5 = 3.5).
        lifeTime = 0.0
    }

    // Advances the timers by one step; a negative lifeTime means the view is already dismissed.
    fun tick() {
        if (lifeTime < 0) return

        lifeTime += 0.5
        pulse += 0.5

        // Counting from the reset, pulse reaches 1.5 on the third tick (0.5, 1.0, 1.5).
        // floatingImage is cleared first, so dismiss or a new prize cannot recycle the image while
        // it fades.
        if (pulse >= 1.5) {
            val img = floatingImage
            if (img != null) {
                floatingImage = null
                val hideAnim = AlphaAnimation(1.0f, 0.0f)
                hideAnim.duration = 150L
                hideAnim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        recycleImage(img)
                    }
                })
                img.startAnimation(hideAnim)
            }
        }

        if (lifeTime >= 3.5) {
            // Set before dismiss, so later ticks return early.
            lifeTime = -100.0
            dismiss()
        }
    }

    fun dismiss() {
        // A second call returns here, so the listener and the fade run only once.
        if (!isActive) return
        isActive = false

        val cb = listener
        if (cb != null) {
            cb.onDismissed(this)
            listener = null
        }

        // The prize image is removed at once, with no fade of its own.
        recycleImage(floatingImage)
        floatingImage = null

        val hideAnim = AlphaAnimation(1.0f, 0.0f)
        hideAnim.duration = 300L
        hideAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The row leaves rootLayout only when the 300 ms fade ends.
                rootLayout.removeView(contentView)
            }
        })
        contentView.startAnimation(hideAnim)
    }

    /**
     * Replaces the avatar only when the url is non-empty; a later sender change reloads it through
     * Glide.
     */
    fun bindUserInfo(info: UserInfo) {
        val avatarImg = contentView.findViewById<ImageView>(R.id.gift_num_avater)
        val url = info.avatarUrl
        if (!url.isNullOrEmpty()) {
            val cachePath = DataCache.instance.buildImagePath(url)
            ImageLoader2.imageDisplay.display(avatarImg, url, cachePath, R.drawable.user_default_icon)
        }
    }

    // Time elapsed since the first gift of the current combo, divided by the combo count.
    fun getProgressRatio(currTime: Long): Double {
        // For example, a start of 1000, a currTime of 4000 and 3 combo messages give 1000.0. With
        // comboCount still 0, the Double division gives Infinity or NaN instead of throwing.
        val elapsed = (currTime - startTime).toDouble()
        return elapsed / comboCount
    }
}
