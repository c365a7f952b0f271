/*
 * Gives typed access to the live_host_edit layout. Both inflate overloads end in bind, which looks
 * up the one required view, the add-background TextView, and fails at once if it is absent. The
 * layout's root is kept as a RelativeLayout and returned by getRoot.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.hero.ui.R;

import m3.PageBinding;
import m3.ViewLookup;

/**
 * Typed views of live_host_edit. The host's background music page: top bar, tabs, pages and the
 * add button.
 */
public final class LiveHostEditBinding implements PageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView liveHostAddBg;

  private LiveHostEditBinding(@NonNull RelativeLayout rootView, @NonNull TextView liveHostAddBg) {
    this.rootView = rootView;
    this.liveHostAddBg = liveHostAddBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveHostEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveHostEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and then added by hand, so the returned root is the layout's own
    // root, which bind casts.
    View root = inflater.inflate(R.layout.live_host_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveHostEditBinding bind(@NonNull View rootView) {
    int id = R.id.live_host_add_bg;
    TextView liveHostAddBg = ViewLookup.findChild(rootView, id);
    if (liveHostAddBg == null) {
      // Turns the numeric id into its resource name, so the exception names the missing view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast needs the layout root to be a RelativeLayout, or it throws ClassCastException.
    return new LiveHostEditBinding((RelativeLayout) rootView, liveHostAddBg);
  }
}
