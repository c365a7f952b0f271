/*
 * Shows one room stage background inside a ConstraintLayout and controls how it is drawn. setStage
 * clears the previous child, sets the top padding and target ratio, optionally builds a vertical
 * fade gradient, then adds one child for the stage type and starts loading its media. When a
 * loader reports the media's size, fitToRatio gives that child a matching dimension ratio and
 * later reports this view's height through the stored callback. On each frame, draw fades the
 * content with the gradient in an offscreen layer and then lays a black dim over it, while
 * onMeasure and the default child layout params read the same stage info.
 */
package com.app.hero.ui.page.live.decorate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.network.ServerHost
import com.app.hero.ui.R
import com.app.hero.ui.page.live.RoomStageBg
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.IScaleType
import insets.statusBarHeight
import com.tencent.qgame.animplayer.util.ScaleTypeCenterCrop
import java.io.File

class StageBackground @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Shared by the offscreen layer, the DST_IN mask rect and the dim overlay, so each use resets
     * whatever it changed.
     */
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * DST_IN keeps the already drawn content only where the gradient is opaque, scaling it by the
     * gradient's alpha.
     */
    private val xfermode by lazy {
        PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    /**
     * Reused on every frame to stretch the 0..1 gradient to the canvas height.
     */
    private val shaderMatrix by lazy {
        Matrix()
    }
    /**
     * Null means no edge fade, and draw then skips the offscreen layer entirely.
     */
    private var shader: Shader? = null
    private var stageHeightCallback: ((Int) -> Unit)? = null
    /**
     * Read by draw, onMeasure and generateDefaultLayoutParams, and set in setStage before any
     * child is added.
     */
    private var stageInfo: RoomStageBg ?= null
    /**
     * Width over height of the media area. It starts at the same ratio onMeasure uses, and
     * setStage recomputes it to allow for top padding.
     */
    private var aspectRatio = 1.2738461f

    init {
        // ViewGroups skip their own draw by default, and without this the fade and dim in draw
        // would not run.
        setWillNotDraw(false)
    }

    private fun fitToRatio(view: View, width: Int, height: Int) {
        // A Drawable reports -1 when it has no intrinsic size, so such sizes and zero sizes are
        // ignored and the child keeps its current ratio.
        if (width > 0 && height > 0) {
            // Raises the height so the media is never shorter than the stage ratio allows. With
            // aspectRatio 1.2738461 and a 750x500 image, 750 / 1.2738461 is about 588, so the
            // ratio becomes H,750:588.
            val height = height.coerceAtLeast((width / aspectRatio).toInt())
            // The cast holds because children are added without params and so get theirs from
            // generateDefaultLayoutParams.
            val sizer = {
                var params = view.layoutParams as LayoutParams
                params.dimensionRatio = "H,$width:$height"
                view.layoutParams = params
                stageHeightCallback?.let {
                    // Posted so the height is read after the new ratio has gone through layout. It
                    // reports this view's height, not the local media height.
                    view.post { it(this@StageBackground.height) }
                }
            }
            // Layout params must change on the main thread, so media callbacks that arrive on
            // another thread are posted to the view's queue.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                sizer()
            } else {
                view.post { sizer() }
            }
        }
    }

    /**
     * Touches views, so it must run on the main thread. Each call replaces the previous stage
     * completely.
     */
    fun setStage(roomStageBG: RoomStageBg?, onStageHeight: (Int) -> Unit) {
        // If this view is attached, removing the old child also releases a previous video player
        // through StagePlayerView.
        removeAllViews()
        shader = null
        stageHeightCallback = null
        stageInfo = roomStageBG

        val statusBarInsets = ViewCompat.getRootWindowInsets(this)
        // Falls back to a dimension resource when no root insets are available yet, such as before
        // the view is attached.
        val statusBarHeight = statusBarInsets?.statusBarHeight() ?: resources.getDimensionPixelSize(R.dimen.status_bar_height)
        val topAppBarHeight = resources.getDimensionPixelSize(R.dimen.top_app_bar_height)

        // A null stage or a large one uses no top padding. Otherwise the content starts below the
        // status bar and the top app bar.
        val pt = if (roomStageBG?.isLargeSize ?: true) 0 else (statusBarHeight + topAppBarHeight)
        setPadding(paddingLeft, pt, paddingRight, paddingBottom)

        // Padding is applied before this return, so a cleared stage also drops the old padding.
        if (roomStageBG == null) {
            return
        }
        val screenWidth = resources.displayMetrics.widthPixels
        // The measured height stays width / 1.2738461, so taking off the padding widens the ratio.
        // On a 1080 px screen with 200 px padding, 1080 / (847.8 - 200) gives about 1.667.
        aspectRatio = screenWidth / (screenWidth / 1.2738461f - pt)

        // Set only for a non-null stage, so fitToRatio never reports a height for a cleared one.
        stageHeightCallback = onStageHeight

        // Both gradients run from y 0 to 1 and are stretched to the canvas height in draw.
        if (roomStageBG.isBlurEdge) {
            if (roomStageBG.isLargeSize) {
                // Large stages stay opaque down to 85% of the height and then fade out at the
                // bottom.
                shader = LinearGradient(
                    0f,
                    0f,
                    0f,
                    1f, intArrayOf(
                        Color.BLACK,
                        Color.BLACK,
                        Color.TRANSPARENT
                    ),
                    floatArrayOf(
                        0f,
                        0.85f,
                        1f
                    ),
                    Shader.TileMode.CLAMP,
                )
            } else {
                // Other stages fade in over the top 15% and fade out over the bottom 15%.
                shader = LinearGradient(
                    0f,
                    0f,
                    0f,
                    1f, intArrayOf(
                        Color.TRANSPARENT,
                        Color.BLACK,
                        Color.BLACK,
                        Color.TRANSPARENT
                    ),
                    floatArrayOf(
                        0f,
                        0.15f,
                        0.85f,
                        1f
                    ),
                    Shader.TileMode.CLAMP,
                )
            }
        }

        // Each case adds exactly one child. Any other type value leaves only the padding and fade.
        when (roomStageBG.type) {
            1 -> {
                val svgaImageView = SVGAImageView(context)
                // The view is added before the file check, so a missing file still leaves an empty
                // child in place.
                addView(svgaImageView)
                // Here the url is read as a local file path.
                val file = File(roomStageBG.url)
                if (!file.exists()) {
                    return
                }
                val svgaParser = SVGAParser.h.b()
                svgaParser.r(file.inputStream(), roomStageBG.key, object : SVGAParser.ParseCompletion {
                    // The parsed entity's two values are passed to fitToRatio as width and height
                    // before the entity is set on the view.
                    override fun a(videoItem: SVGAVideoEntity) {
                        fitToRatio(svgaImageView, videoItem.r().b().toInt(), videoItem.r().a().toInt())
                        svgaImageView.setVideoItem(videoItem)
                        svgaImageView.t()
                    }

                    override fun b() {
                    }
                })
            }

            2 -> {
                val appCompatImageView = AppCompatImageView(context)
                addView(appCompatImageView)
                // Returning false from both listener methods lets Glide go on to set the drawable
                // or the error on the view itself.
                Glide.with(appCompatImageView)
                    .asGif()
                    .load(roomStageBG.url)
                    .listener(object : RequestListener<GifDrawable> {
                        override fun onLoadFailed(
                            q: GlideException?,
                            model: Any?,
                            target: Target<GifDrawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: GifDrawable,
                            model: Any,
                            target: Target<GifDrawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            fitToRatio(appCompatImageView, resource.intrinsicWidth, resource.intrinsicHeight)
                            return false
                        }
                    })
                    .into(appCompatImageView)
            }

            3 -> {
                val appCompatImageView = AppCompatImageView(context)
                addView(appCompatImageView)
                // Same flow as the GIF case, but for any drawable Glide decodes. One without an
                // intrinsic size is skipped by fitToRatio.
                Glide.with(appCompatImageView)
                    .load(roomStageBG.url)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            q: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            fitToRatio(appCompatImageView, resource.intrinsicWidth, resource.intrinsicHeight)
                            return false
                        }
                    })
                    .into(appCompatImageView)
            }

            4 -> {
                val qjView = AnimView(context)
                addView(qjView)
                qjView.setAnimListener( object : IAnimListener{
                    override fun c(config: AnimConfig): Boolean {
                        // The config's two values are passed to fitToRatio as width and height,
                        // and the super call keeps the interface's default result.
                        fitToRatio(qjView, config.j(), config.d())
                        return super.c(config)
                    }

                    override fun onFailed(errorType: Int, errorMsg: String?) {
                    }

                    override fun a() {
                    }

                    override fun b(frameIndex: Int, config: AnimConfig?) {
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onVideoStart() {
                    }

                })
                qjView.setMute(true)
                qjView.setLoop(Integer.MAX_VALUE)
                // FixedRatioScaleType captures aspectRatio as already recomputed for this stage.
                qjView.setScaleType(if (roomStageBG.isStageBgTypeOne) {
                    ScaleTypeCenterCrop()
                } else {
                    FixedRatioScaleType(aspectRatio)
                })
                // The listener and scale type are set before this check, so a missing file leaves
                // a configured but empty view.
                val file = File(roomStageBG.url)
                if (!file.exists()) {
                    return
                }
                qjView.j(file)
            }

            5 -> {  // 视频
                val playerView = StagePlayerView(context)
                addView(playerView)

                // The player is muted, starts on its own and repeats its single item. Its reported
                // video size drives fitToRatio as in the other cases.
                val videoPlayer = ExoPlayer.Builder(playerView.context).build().apply {
                    setVolume(0f)
                    playWhenReady = true
                    repeatMode = Player.REPEAT_MODE_ONE
                    addListener(object : Player.Listener {
                        override fun onVideoSizeChanged(videoSize: VideoSize) {
                            fitToRatio(playerView, videoSize.width, videoSize.height)
                        }
                    })
                }

                // Unlike cases 1 and 4, the url here is not opened as a local file.
                val item = MediaItem.fromUri(ServerHost.apply(roomStageBG.url))
                videoPlayer.setMediaItem(item)
                videoPlayer.prepare()
                // Once assigned, the player is released with this view on detach.
                playerView.player = videoPlayer
            }
        }
    }

    /**
     * Clips the children to the canvas bounds. Restoring afterwards keeps that clip from reaching
     * the fade and dim steps in draw.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        try {
            canvas.clipRect(0, 0, canvas.width, canvas.height)
            super.dispatchDraw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * The order matters. Children render into an offscreen layer, the gradient cuts them with
     * DST_IN, and the layer is composited back. Only then does the dim go on top, so the dim
     * itself is never faded.
     */
    override fun draw(canvas: Canvas) {
        if (shader != null) {
            // The overload with save flags is needed before Lollipop. Both forms save a layer the
            // size of the canvas.
            val count =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
                } else {
                    canvas.saveLayer(
                        0f,
                        0f,
                        canvas.width.toFloat(),
                        canvas.height.toFloat(),
                        paint,
                        Canvas.ALL_SAVE_FLAG
                    )
                }
            try {
                super.draw(canvas)
                val width = canvas.width.toFloat()
                val height = canvas.height.toFloat()
                // Maps the gradient's 0..1 range onto 0..height. On a 900 px canvas, the 0.85 stop
                // lands at 765 px.
                shaderMatrix.setScale(1f, height)
                shader?.run {
                    setLocalMatrix(shaderMatrix)
                    paint.xfermode = xfermode
                    paint.shader = this
                    canvas.drawRect(0f, 0f, width, height, paint)
                    // Cleared so the next saveLayer with this paint does not apply the mask mode
                    // or the gradient.
                    paint.xfermode = null
                    paint.shader = null
                }
            } finally {
                canvas.restoreToCount(count)
            }
        } else {
            super.draw(canvas)
        }
        // Covers the whole canvas, padding included. For example, a mask of 0.4 gives black at
        // alpha 102.
        stageInfo?.effectiveMask?.let { maskAlpha ->
            if (maskAlpha > 0f) {
                paint.color = Color.BLACK
                paint.alpha = (maskAlpha * 255).toInt()
                paint.style = Paint.Style.FILL
                canvas.drawPaint(paint)
                // Reset because the next frame's saveLayer composites its layer using this paint's
                // alpha.
                paint.alpha = 255
            }
        }
    }

    /**
     * Unless stageBgType is 1, the height is forced to width / 1.2738461 whatever the parent
     * asked. A 1080 px width gives 847 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (stageInfo?.stageBgType == 1 ) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((width / 1.2738461f).toInt(),
            MeasureSpec.EXACTLY))
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        // Used for every child setStage adds, and stageInfo is already set by then. A height of 0
        // lets the H,1:1 ratio make a square until fitToRatio replaces it.
        return LayoutParams(LayoutParams.MATCH_PARENT, if (stageInfo?.stageBgType == 1) LayoutParams.MATCH_PARENT else 0).apply {
            dimensionRatio = "H,1:1"
            topToTop = LayoutParams.PARENT_ID
        }
    }

    /**
     * Makes the content fill the layout width and at least the height the ratio gives. It is
     * anchored to the top and centred horizontally, so any overflow is cut at the bottom or the
     * sides.
     */
    private class FixedRatioScaleType(private val ratio: Float) : IScaleType {
        private var width = 0
        private var height = 0

        override fun a(
            layoutWidth: Int,
            layoutHeight: Int,
            videoWidth: Int,
            videoHeight: Int,
            layoutParams: FrameLayout.LayoutParams
        ): FrameLayout.LayoutParams {
            val (w, h) = fitSize(layoutWidth, layoutHeight, videoWidth, videoHeight)
            if (w <= 0 && h <= 0) {
                return layoutParams
            }
            // Stored so that getRealSize reports the size last applied.
            width = w
            height = h
            return layoutParams.apply {
                this.width = w
                this.height = h
                this.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
        }

        override fun getRealSize(): Pair<Int, Int> {
            return width to height
        }

        private fun fitSize(
            layoutWidth: Int,
            layoutHeight: Int,
            videoWidth: Int,
            videoHeight: Int
        ): Pair<Int, Int> {
            // With ratio 1.5 and a 1080 px layout, a 720x1280 video (0.5625) is narrower and gets
            // 1080x1920. A 1920x1080 video (1.778) is wider, giving height 720 and width 1280.
            val videoRatio = videoWidth.toFloat() / videoHeight
            return if (videoRatio < ratio) {
                val h = (layoutWidth / videoRatio).toInt()
                layoutWidth to h
            } else {
                val h = (layoutWidth / ratio).toInt()
                (h * videoRatio).toInt() to h
            }
        }
    }

    private class StagePlayerView(
        context: Context,
    ) : PlayerView(context) {

        init {
            useController = false
            // Zoom fills the view and crops whatever overflows, leaving the child's size to
            // fitToRatio.
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }

        /**
         * Ties the player's lifetime to this view, so removeAllViews in setStage frees the
         * previous player.
         */
        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            player?.release()
        }
    }
}
