package music

import androidx.lifecycle.ViewModelProvider
import com.app.hero.ui.page.live.compere.hostMusic.HostMusicHiltFragment
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories

/**
 * Base of the host's music screen: HostMusicHiltFragment injects it as the [HostMusicView] through
 * the fragment component this fragment manages, and its view models come from Hilt's factory.
 */
abstract class BaseHostFragment : HostMusicHiltFragment(), HostMusicView, GeneratedComponentManager<Any> {

    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)
}
