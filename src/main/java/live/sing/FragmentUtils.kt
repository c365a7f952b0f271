/*
 * Maps sing content to a fragment: NoContent gets SingContentNone, and any other value gets
 * LiveSingFragment.
 */
package live.sing

import androidx.fragment.app.Fragment
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.singContent.SingContentNone

fun LiveSingContent.createFragment(): Fragment {
  return if (this == LiveSingContent.NoContent) SingContentNone() else LiveSingFragment()
}

/**
 * True only when the fragment has the type that createFragment would build for this content; any
 * other fragment type gives false.
 */
fun LiveSingContent.matchesFragment(fragment: Fragment): Boolean {
  return when (fragment) {
    is SingContentNone -> this is LiveSingContent.NoContent
    is LiveSingFragment -> this !is LiveSingContent.NoContent
    else -> false
  }
}
