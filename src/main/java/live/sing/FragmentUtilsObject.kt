package live.sing

import androidx.fragment.app.Fragment
import com.app.hero.ui.page.live.LiveSingContent

/**
 * The sing content's fragment choice under the name the room screen calls: isCurrent tells
 * whether fragment already shows content, createFragment makes the one that does.
 */
object FragmentUtils {
    fun isCurrent(content: LiveSingContent, fragment: Fragment?): Boolean =
        fragment != null && content.matchesFragment(fragment)

    fun createFragment(content: LiveSingContent): Fragment = content.createFragment()
}
