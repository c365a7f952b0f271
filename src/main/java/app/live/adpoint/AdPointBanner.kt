/*
 * Shows a room promo banner: a looping ViewPager of images with dot indicators that auto-advances,
 * slides the container in and out and opens an item's link on tap. bindAdData builds the pages and
 * calls slideIn. The end of slideIn starts auto-advance and, after showDelay seconds, calls
 * slideOut. The end of slideOut hides the container and, after hideDelay seconds, calls slideIn
 * again. slideHandler drives page advances and animationHandler drives the show/hide cycle.
 */
package app.live.adpoint

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import app.util.ResourceTextHelper
import image.ImageLoader2
import com.app.hero.ui.R
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.webview.WebViewController

// 房间推广广告视图（包含 ViewPager 轮播与动画）
open class AdPointBanner(
    parentView: ConstraintLayout,
    private val liveActivity: BaseActivity,
    private val onClose: (() -> Unit)? = null
) : ViewPager.OnPageChangeListener, View.OnClickListener {

    protected open val activity: BaseActivity
        get() = liveActivity

    val container: ConstraintLayout
    private val viewPager: ViewPager
    private val dotLayout: LinearLayout
    private val closeButton: LinearLayout
    /**
     * Read by auto-advance, taps and the show/hide delays, but bindAdData does not set it. While
     * it is null, pages never advance, taps do nothing and the cycle stops after one slide-in.
     */
    protected var adInfo: AdPointConfig? = null

    /**
     * With n > 1 items this holds n+2 pages: a copy of the last item first and a copy of the first
     * item last, so index 1 is the real first item.
     */
    private val imageViews = arrayListOf<ImageView>()
    /**
     * Raw pager position, padding included.
     */
    private var currentPage = 0 // 当前活动页面索引
    private var scrolling = false
    /**
     * Marks a slideOut asked for mid-drag; the idle handler retries it after 3000 ms instead of
     * resuming auto-advance.
     */
    private var pendingRestart = false

    /**
     * Runs the advancePage chain; the loader also posts refreshes on it.
     */
    protected val slideHandler = Handler(Looper.getMainLooper())
    private val animationHandler = Handler(Looper.getMainLooper())

    init {
        container = parentView
        viewPager = container.findViewById(R.id.ktv_room_ad_point_img_pager)
        dotLayout = container.findViewById(R.id.ktv_room_ad_point_dot_layout)
        closeButton = container.findViewById(R.id.ktv_room_ad_point_close)

        // 初始隐藏
        container.visibility = View.GONE
        closeButton.setOnClickListener { onCloseClicked(it) }
        viewPager.addOnPageChangeListener(this)
    }

    /**
     * The flag makes slideIn and slideOut return at once, for every instance.
     */
    private fun onCloseClicked(view: View?) {
        slideHandler.removeCallbacksAndMessages(null)
        animationHandler.removeCallbacksAndMessages(null)
        container.visibility = View.GONE
        dismissed = true
        onClose?.invoke()
    }

    /**
     * advancePage calls back here, so the chain runs until slideHandler is cleared; removing
     * earlier posts first keeps at most one advance pending.
     */
    private fun scheduleAutoSlide() {
        val currentAd = adInfo
        if (isActive() && currentAd != null && imageViews.size > 1) {
            slideHandler.removeCallbacksAndMessages(null)
            slideHandler.postDelayed(
                { this.advancePage() },
                currentAd.intervalMs.toLong()
            )
        }
    }

    /**
     * From the trailing copy of the first item it jumps silently to the real one, then scrolls on;
     * e.g. with 3 items (5 pages), 4 jumps to 1 and then animates to 2.
     */
    private fun advancePage() {
        val size = imageViews.size
        var current = viewPager.currentItem
        if (current >= size - 1) {
            viewPager.setCurrentItem(1, false)
            current = 1
        }
        viewPager.setCurrentItem(current + 1, true)
        scheduleAutoSlide()
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            // A drag cancels auto-advance and, if it starts on a padding copy, swaps silently to
            // the matching real page: size-1 becomes 1 and 0 becomes size-2.
            ViewPager.SCROLL_STATE_DRAGGING -> {
                scrolling = true
                slideHandler.removeCallbacksAndMessages(null)
                val currentAd = adInfo
                if (currentAd == null || imageViews.size <= 1) {
                    return
                }

                val size = imageViews.size
                val current = viewPager.currentItem
                if (current >= size - 1) {
                    viewPager.setCurrentItem(1, false)
                } else if (current <= 0) {
                    viewPager.setCurrentItem(size - 2, false)
                }
            }

            // Only the idle state that ends a user drag acts, since scrolling is set only when
            // dragging.
            ViewPager.SCROLL_STATE_IDLE -> {
                if (scrolling) {
                    scrolling = false
                    if (pendingRestart) {
                        animationHandler.removeCallbacksAndMessages(null)
                        animationHandler.postDelayed({ this.runDelayedSlideOut() }, 3000)
                    } else {
                        scheduleAutoSlide()
                    }
                }
            }
        }
    }

    /**
     * Positions map to dots by subtracting one for the leading copy and wrapping; with 3 items,
     * position 0 maps to dot 2 and position 4 to dot 0. The previous position is mapped the same
     * way so its dot can be reset.
     */
    override fun onPageSelected(position: Int) {
        if (imageViews.size > 1) {
            val dotCount = imageViews.size - 2
            var selected = position - 1
            if (selected < 0) {
                selected = dotCount - 1
            } else if (selected >= dotCount) {
                selected = 0
            }

            var prev = currentPage - 1
            if (prev < 0) {
                prev = dotCount - 1
            } else if (prev >= dotCount) {
                prev = 0
            }

            dotLayout.getChildAt(prev)?.setBackgroundResource(R.drawable.ktv_room_ad_point_def)
            dotLayout.getChildAt(selected)?.setBackgroundResource(R.drawable.ktv_room_ad_point_curr)
            currentPage = position
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // 将服务器返回的广告数据绑定到 UI
    fun bindAdData(adInfo: AdPointConfig) {
        // Uses only the parameter, which shadows the property. With several items the list is
        // padded as last, items, first: A, B, C become C, A, B, C, A.
        val imageCount = adInfo.items.size
        val imgItems = arrayListOf<AdPointItem>()
        if (imageCount > 1) {
            imgItems.add(adInfo.items.last())
            imgItems.addAll(adInfo.items)
            imgItems.add(adInfo.items.first())
        } else {
            imgItems.addAll(adInfo.items)
        }

        // idx becomes the view id that onClick maps back to an item; pages and dots are appended,
        // so clear() must run before rebinding.
        var idx = 0
        for (item in imgItems) {
            val image = ImageView(activity)
            image.id = idx
            ImageLoader2.ImageDisplay.loadImage(
                image,
                adInfo.baseUrl + item.imageUrl,
                R.drawable.user_default_icon
            )
            imageViews.add(image)
            image.setOnClickListener(this)

            // Only the first imageCount pages add a 4dp dot, giving one dot per real item.
            if (idx < imageCount) {
                val dot = View(activity)
                dot.setBackgroundResource(R.drawable.ktv_room_ad_point_def)
                val size = ResourceTextHelper.dipToPx(activity, 4f)
                val params = LinearLayout.LayoutParams(size, size)
                if (idx > 0) {
                    params.leftMargin = size
                }
                dotLayout.addView(dot, params)
            }
            idx++
        }

        // Needs at least one item; the loader never returns a config with an empty list.
        dotLayout.getChildAt(0).setBackgroundResource(R.drawable.ktv_room_ad_point_curr)
        viewPager.adapter = AdPointPagerAdapter(imageViews, viewPager)
        if (imageCount > 1) {
            viewPager.setCurrentItem(1, false)
        }

        slideIn()
    }

    /**
     * Leaves currentPage, scrolling and pendingRestart unchanged.
     */
    fun clear() {
        container.visibility = View.GONE
        slideHandler.removeCallbacksAndMessages(null)
        animationHandler.removeCallbacksAndMessages(null)
        dotLayout.removeAllViews()
        viewPager.removeAllViews()
        imageViews.clear()
    }

    // 将广告滑出屏幕
    fun slideOut() {
        // A dismissed banner does nothing; mid-drag the request is only flagged for the idle
        // handler.
        animationHandler.removeCallbacksAndMessages(null)
        if (isDismissed()) {
            return
        }
        if (scrolling) {
            pendingRestart = true
            return
        }

        pendingRestart = false
        slideHandler.removeCallbacksAndMessages(null)
        // With reverse off the evaluator uses getUp, which starts at 0 and reads none of these
        // values, so the path comes from its curve.
        val startX = ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_70).toFloat()
        val endX = -ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_12).toFloat()
        val anim = ObjectAnimator.ofFloat(container, "translationX", endX, startX)
        anim.duration = 1000
        anim.interpolator = LinearInterpolator()

        val evaluator = BounceEvaluator()
        evaluator.reverse = false
        evaluator.startPos = endX
        evaluator.endPos = startX
        anim.setEvaluator(evaluator)
        anim.start()

        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // The banner returns after hideDelay seconds (5 gives 5000 ms); with 0 it stays hidden
            // until slideIn is called again.
            override fun onAnimationEnd(animation: Animator) {
                if (isDismissed()) {
                    return
                }

                container.visibility = View.GONE
                val currentAd = adInfo
                if (currentAd != null) {
                    if (currentAd.hideDelay > 0) {
                        animationHandler.removeCallbacksAndMessages(null)
                        animationHandler.postDelayed(
                            { runSlideIn() },
                            (currentAd.hideDelay * 1000).toLong()
                        )
                    }
                }
            }

            private fun runSlideIn() {
                slideIn()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * The id is the padded page index, so with several items it is lowered by one and wrapped:
     * with 3 items, id 0 opens item 2 and id 4 opens item 0.
     */
    override fun onClick(view: View) {
        val currentAd = adInfo
        if (currentAd != null) {
            val imgCount = currentAd.items.size
            var imgIndex = view.id
            if (imgCount > 1) {
                imgIndex--
                if (imgIndex < 0) {
                    imgIndex = imgCount - 1
                } else if (imgIndex >= imgCount) {
                    imgIndex = 0
                }
            }
            val url = currentAd.items[imgIndex].linkUrl
            val webViewController = WebViewController(activity)
            webViewController.openUrl(url, null)
        }
    }

    // 将图片从屏幕右侧滑入到显示位置
    fun slideIn() {
        // The reversed curve, getOut, starts at startPos, the dimens_size_70 offset; the
        // animator's own range is not read.
        animationHandler.removeCallbacksAndMessages(null)
        if (isDismissed()) {
            return
        }
        container.visibility = View.VISIBLE
        val startX = ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_70).toFloat()
        val endX = -ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_16).toFloat()

        val anim = ObjectAnimator.ofFloat(container, "translationX", startX, endX)
        anim.duration = 1000
        anim.interpolator = LinearInterpolator()

        val evaluator = BounceEvaluator()
        evaluator.reverse = true
        evaluator.startPos = startX
        evaluator.endPos = endX
        anim.setEvaluator(evaluator)
        anim.start()

        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // With a positive showDelay, slideOut follows that many seconds later, and the end of
            // that slideOut schedules the next slideIn.
            override fun onAnimationEnd(animation: Animator) {
                if (isDismissed()) {
                    return
                }

                resumeAutoSlide()
                val currentAd = adInfo
                if (currentAd != null) {
                    if (currentAd.showDelay > 0) {
                        animationHandler.removeCallbacksAndMessages(null)
                        animationHandler.postDelayed(
                            { runSlideOut() },
                            (currentAd.showDelay * 1000).toLong()
                        )
                    }
                }
            }

            private fun runSlideOut() {
                slideOut()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    private fun resumeAutoSlide() {
        scheduleAutoSlide()
    }

    private fun runDelayedSlideOut() {
        slideOut()
    }

    /**
     * Checked by auto-advance and by the loader's refresh and bind steps, not by slideIn or
     * slideOut.
     */
    protected fun isActive(): Boolean = !activity.isFinishing && !activity.destroyed

    companion object {
        /**
         * Shared by every instance and only ever set to true, so one close dismisses all banners
         * for as long as the class stays loaded.
         */
        private var dismissed: Boolean = false

        fun isDismissed(): Boolean {
            return dismissed
        }
    }
}
