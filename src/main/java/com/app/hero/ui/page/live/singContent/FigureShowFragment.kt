/*
 * Builds the figure show stage in code as two full-size ImageViews stacked in a FrameLayout. While
 * the fragment is started, it watches the live view model's sing content and reacts only to
 * FigureShow states. It reloads both images through Glide only when the pair of image urls
 * changes.
 */
package com.app.hero.ui.page.live.singContent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import app.banner.ImageConfig
import app.coroutine.launchRepeatOnLifecycle
import com.app.hero.ui.page.live.LiveSingContent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import widget.lazyGlide

/**
 * The stage while a requester's fashion show is on: the figure image over its background image
 * (none when the show has no background).
 */
class FigureShowFragment : SingContentFragment() {

    private val glide by lazyGlide()
    private lateinit var backgroundImage: ImageView
    private lateinit var figureImage: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        // CENTER_CROP fills the whole stage and crops the background's edges.
        backgroundImage = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        // FIT_CENTER shows the whole figure without cropping.
        figureImage = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        return FrameLayout(context).apply {
            addView(backgroundImage, MATCH_PARENT, MATCH_PARENT)
            // Added after the background, so the figure is drawn over it.
            addView(figureImage, MATCH_PARENT, MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Other sing content states are filtered out, so the last figure stays on screen until
            // a new FigureShow arrives.
            liveViewModel.state
                .map { it.singContent }
                .filterIsInstance<LiveSingContent.FigureShow>()
                .distinctUntilChangedBy { it.figureShow.imageUrl to it.figureShow.dynamicImgUrl }
                .collectLatest { showFigure(it.figureShow) }
        }
    }

    private fun showFigure(config: ImageConfig) {
        glide.load(config.imageUrl).into(figureImage)
        // An empty dynamicImgUrl means the show has no background.
        if (config.dynamicImgUrl.isEmpty()) {
            // Clearing removes the previous show's background instead of leaving it behind the new
            // figure.
            glide.clear(backgroundImage)
        } else {
            glide.load(config.dynamicImgUrl).into(backgroundImage)
        }
    }
}
