package viewmodels;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/** The app's name for Hilt's DefaultViewModelFactories: the factory that lets Hilt supply view models. */
public final class ViewModelFactories {

    /** Entry point that an activity component implements. */
    public interface ActivityEntry extends DefaultViewModelFactories.ActivityEntryPoint {
    }

    /** Entry point that a fragment component implements. */
    public interface FragmentEntry extends DefaultViewModelFactories.FragmentEntryPoint {
    }

    private ViewModelFactories() {
    }

    public static ViewModelProvider.Factory forActivity(ComponentActivity activity, ViewModelProvider.Factory delegate) {
        return DefaultViewModelFactories.getActivityFactory(activity, delegate);
    }

    public static ViewModelProvider.Factory getActivityFactory(ComponentActivity activity, ViewModelProvider.Factory delegate) {
        return DefaultViewModelFactories.getActivityFactory(activity, delegate);
    }

    public static ViewModelProvider.Factory forFragment(Fragment fragment, ViewModelProvider.Factory delegate) {
        return DefaultViewModelFactories.getFragmentFactory(fragment, delegate);
    }
}
