/*
 * Wraps the live_cp_progress layout: a close button, a progress bar and two text views under a
 * ConstraintLayout root. inflate inflates against the optional parent, attaches the view by hand
 * when asked and hands it to bind. bind resolves all four children by platform ids and builds the
 * binding only if every one is found.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.R;

import m3.PageBinding;
import m3.ViewLookup;

public final class LiveCpProgressBinding implements PageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView summary;

  /**
   * Bound from the view under android.R.id.text1, not an id named title.
   */
  @NonNull
  public final AppCompatTextView title;

  private LiveCpProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton closeButton, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView summary, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.progressBar = progressBar;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root, which bind
    // can cast. Attaching is done by addView below.
    View root = inflater.inflate(R.layout.live_cp_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpProgressBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order closeButton, progress, summary, text1; if several views are
    // missing, only the first in that order is reported.
    missingId: {
      id = android.R.id.closeButton;
      AppCompatImageButton closeButton = ViewLookup.findChild(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = android.R.id.progress;
      ProgressBar progressBar = ViewLookup.findChild(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = android.R.id.summary;
      AppCompatTextView summary = ViewLookup.findChild(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.text1;
      AppCompatTextView title = ViewLookup.findChild(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LiveCpProgressBinding((ConstraintLayout) rootView, closeButton, progressBar,
          summary, title);
    }
    // For example, when progress is absent, id is left at android.R.id.progress and the message
    // ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
