/*
 * Shows the session user's ranking screen. onCreate sets up the top bar and hides the background,
 * then loadRankInfo runs through WeakAsyncTask: progress is shown before execution, getMeRankInfo
 * runs in the background, and the callback either binds the result or shows a failure toast.
 * bindRankInfo fills the avatar and frame, the name, the optional level icon, a list of
 * label/value pairs through LevelAdapter, and the tips. The background layout becomes visible only
 * after a successful bind, so a failed load leaves it hidden.
 */
package com.app.hero.ui.me

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.LiveApiClient
import app.async.WeakAsyncTask
import app.chorus.download.SvgaLoader
import app.chorus.download.UserSession
import app.util.AppUtils
import app.util.BitmapLoader
import app.util.DataCache
import app.util.DeviceInfo
import app.util.MessageHelper
import image.ImageLoader2
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.MyCircleImageView
import com.app.hero.ui.customview.TopBarView
import com.app.hero.ui.talentspace.UserSpaceInfoActivity
import com.opensource.svgaplayer.SVGAImageView
import config.PlayerConfig
import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback
import app.live.LiveLevelManager.sizeLevelIcon

class MyKtvLevelStatisticsActivity : SwipeBackActivity() {
    private var titleView: TextView? = null
    /**
     * Called from the background step of loadRankInfo, not from the main thread.
     */
    private val statisticsApi = LiveApiClient()
    private var rankInfo: PlayerConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_ktv_level_statistics_layout)
        //背景图片初始为隐藏
        findViewById<View>(R.id.bg_layout).setVisibility(View.GONE)

        //  设置顶部导航栏
        val topBarLayout = findViewById<TopBarView>(R.id.top_bar_layout)
        titleView = topBarLayout.findViewById(R.id.titleTV)
        titleView!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        titleView!!.text = "我的排名"
        topBarLayout.findViewById<View>(R.id.topLeftLayout).setOnClickListener { v ->
            onBackClicked(this, v)
        }

        // Top padding is the status bar height minus a fixed dimension; for a 72px status bar and
        // a 30px dimension the padding is 42px.
        findViewById<TextView>(R.id.update_alert_tv).setPadding(
            0,
            DeviceInfo.getStatusBarHeight(this) - AppUtils.getDimenPixels(R.dimen.dimens_size_10),
            0,
            0
        )
        findViewById<View>(R.id.ivHead).setOnClickListener { openUserSpace(this, it) }
        // Runs last, once every view it will touch has been inflated.
        loadRankInfo()
    }

    private fun loadRankInfo() {
        // The builder steps are registered in order (pre-execute, background work, completion
        // callback), and nothing runs until launch().
        WeakAsyncTask.runAsync<MyKtvLevelStatisticsActivity, Any>(this)
            .setPreExecute(RefreshAction()) // 在加载前执行的方法
            .setAsyncExec(object :
                Action<MyKtvLevelStatisticsActivity, Any> {
                override fun execute(target: MyKtvLevelStatisticsActivity): Any? {
                    val userId = UserSession.getInstance().userId
                    // Any exception becomes a null result, which the callback reports with the
                    // default failure toast.
                    return try {
                        statisticsApi.getMeRankInfo(userId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            })
            .setCallback(object : AsyncDoneCallback<MyKtvLevelStatisticsActivity, Any> {
                override fun onDone(target: MyKtvLevelStatisticsActivity, result: Any?) {
                    // The result can arrive after the user has left, so views are touched only
                    // while the activity is neither finishing nor destroyed.
                    if (!target.isFinishing && !target.destroyed) {
                        target.dismissProgress()
                        // A PlayerConfig is bound; a String is shown as the toast text; anything
                        // else, including null, shows the default failure text.
                        when (result) {
                            is PlayerConfig -> {
                                rankInfo = result
                                bindRankInfo(result)
                            }
                            else -> {
                                val errorMsg: String? = if (result is String) result else null
                                MessageHelper.showFailToast(errorMsg ?: "数据加载失败")
                            }
                        }
                    }
                }
            })
            .launch()
    }

    /**
     * Declared as a nested, not inner, class, so it holds no activity reference of its own and
     * acts only on the target it is given.
     */
    class RefreshAction : TaskCallback<MyKtvLevelStatisticsActivity> {
        override fun onPreExecute(target: MyKtvLevelStatisticsActivity) {
            target.showProgress(null)
        }
    }


    private fun bindRankInfo(rankInfo: PlayerConfig) {
        //展示背景图片
        findViewById<View>(R.id.bg_layout).setVisibility(View.VISIBLE)

        val userIconView = findViewById<MyCircleImageView>(R.id.ivHead)
        val dataCache = DataCache
        val userIconPath = dataCache.getImagePathByUrl(rankInfo.getCaption())
        ImageLoader2.displayHead(userIconView, rankInfo.getCaption(), userIconPath, R.drawable.user_default_icon)
        // A frame is drawn only when the footer URL is non-empty: version 1 plays it as an SVGA
        // animation, and any other version shows it as a static image, both using the locally
        // cached path.
        if (rankInfo.getFooter().isNotEmpty()) {
            val framePath = dataCache.getImagePathByUrl(rankInfo.getFooter())
            // 用户头像框动画
            if (rankInfo.getVersion() == 1) {
                val svgaImageView = findViewById<SVGAImageView>(R.id.iv_headFrame)
                svgaImageView.visibility = View.VISIBLE
                SvgaLoader.loadSvga(rankInfo.getFooter(), framePath, svgaImageView)
            } else {
                val headFrameIView = findViewById<ImageView>(R.id.ivFrame)
                headFrameIView.visibility = View.VISIBLE
                ImageLoader2.displayFrame(headFrameIView, rankInfo.getFooter(), framePath)
            }
        }

        findViewById<TextView>(R.id.user_name_tv).text = rankInfo.getHeading()
        // The level icon appears only when the label is non-empty and getAdHeight() is above zero;
        // that value, passed through toInt(), sizes the icon.
        if (rankInfo.getRankLabel().isNotEmpty() && rankInfo.getAdHeight() > 0) {
            val levelIconView = findViewById<ImageView>(R.id.user_lv_iv)
            levelIconView.visibility = View.VISIBLE
            sizeLevelIcon(levelIconView, rankInfo.getAdHeight().toInt())
            val levelIconPath = dataCache.getGiftIconPath(rankInfo.getRankLabel())
            // A locally decoded icon is tried first; if decoding returns null, the icon is loaded
            // by its label instead.
            val bitmap = BitmapLoader.decodeDrawable(levelIconPath)
            if (bitmap != null) {
                levelIconView.setImageDrawable(bitmap)
            } else {
                ImageLoader2.displayLevelIcon(levelIconView, rankInfo.getRankLabel())
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.info_recyclerView)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        // Each bind creates a new layout manager and adapter, so rows always reflect the latest
        // pairs.
        val levelAdapter = LevelAdapter(this, rankInfo.getPairs())
        recyclerView.adapter = levelAdapter

        findViewById<TextView>(R.id.instruction_tv).text = rankInfo.getTips()
        findViewById<View>(R.id.chart_view_bg).visibility = View.GONE
    }

    companion object {
        private fun onBackClicked(activity: MyKtvLevelStatisticsActivity, v: View?) {
            activity.finish()
        }

        /**
         * Always opens the session user's space, whatever rankInfo holds.
         */
        private fun openUserSpace(activity: MyKtvLevelStatisticsActivity, v: View?) {
            UserSpaceInfoActivity.start(activity, UserSession.getInstance().userId)
        }
    }
}
