/*
 * Wraps live_sing_content_none: a LinearLayout root holding an image view and a text view. bind
 * finds the message under android.R.id.message and the icon under R.id.sing_def_icon, then builds
 * the binding. If either is absent, it throws, naming that id.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.app.hero.ui.R;

import m3.PageBinding;
import m3.ViewLookup;

public final class LiveSingContentNoneBinding implements PageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView message;

  /**
   * Parameters come icon first, while bind looks up message first; the constructor call reorders
   * them.
   */
  private LiveSingContentNoneBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView icon, @NonNull AppCompatTextView message) {
    this.rootView = rootView;
    this.icon = icon;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSingContentNoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the returned view the layout's root, so the LinearLayout
    // cast in bind sees the right view.
    View root = inflater.inflate(R.layout.live_sing_content_none, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSingContentNoneBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = android.R.id.message;
      AppCompatTextView message = ViewLookup.findChild(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.sing_def_icon;
      AppCompatImageView icon = ViewLookup.findChild(rootView, id);
      if (icon == null) {
        break missingId;
      }

      return new LiveSingContentNoneBinding((LinearLayout) rootView, icon, message);
    }
    // Reached only through break, with id set to the first lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
