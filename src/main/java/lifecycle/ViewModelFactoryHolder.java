package lifecycle;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import javax.inject.Provider;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

/**
 * The app's name for Hilt's HiltViewModelFactory: the entry point through which the factory reads
 * the view-model component's providers.
 */
public final class ViewModelFactoryHolder {

    private ViewModelFactoryHolder() {
    }

    /** Implemented by the view-model component: its view-model providers by class name. */
    public interface FactoriesEntry extends HiltViewModelFactory.ViewModelFactoriesEntryPoint {

        Map<String, Provider<ViewModel>> getMapOfStringAndProviderOfViewModel();

        /** Hilt's view of the same map. */
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        default Map<String, Provider<ViewModel>> getHiltViewModelMap() {
            return (Map) getMapOfStringAndProviderOfViewModel();
        }
    }
}
