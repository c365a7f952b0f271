/*
 * Creates a fragment of a given class through its no-argument constructor and attaches the given
 * arguments to it.
 */
package emotionpanel;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Makes a panel fragment of the given class with its arguments.
 */
public final class EmotionFactory {
    private EmotionFactory() {
    }

    public static Fragment create(Class<? extends Fragment> type, Bundle args) {
        try {
            Fragment fragment = type.getDeclaredConstructor().newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible no-argument constructor, or a constructor that throws,
            // becomes an unchecked error naming the class.
            throw new IllegalArgumentException("cannot create " + type.getName(), e);
        }
    }
}
