/*
 * Base fragment that inflates a subclass-chosen layout through a display-scaled, AppCompat-themed
 * inflater, then hands the root to setupViews before returning it; onCreateView is final so this
 * order holds.
 */
package app.mvvm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment

import com.app.hero.ui.R

import display.withDisplayScale

abstract class LayoutFragment : Fragment() {
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val scaledContext = context.withDisplayScale()
        val wrappedContext = ContextThemeWrapper(scaledContext, R.style.Theme_AppCompat_Light_NoActionBar)
        // 用带主题的缩放Context创建inflater
        val scaledInflater = inflater.cloneInContext(wrappedContext)
        // Passing container supplies layout params, while false leaves attaching the view to the
        // fragment framework.
        val rootView = scaledInflater.inflate(getLayoutId(), container, false)
        // Runs after inflation completes, so subclasses can look up child views.
        setupViews(rootView)
        return rootView
    }

    abstract fun getLayoutId(): Int
    abstract fun setupViews(rootView: View)
}
