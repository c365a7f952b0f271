package c;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/** androidx OnContextAvailableListener under the short name the app's generated Hilt code uses; a() is onContextAvailable(). */
public interface b_2 extends OnContextAvailableListener {
    void a(Context context);

    @Override
    default void onContextAvailable(Context context) {
        a(context);
    }
}
