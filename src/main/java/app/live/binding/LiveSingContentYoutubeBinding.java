/*
 * Wraps live_sing_content_youtube: a ConstraintLayout root with a Barrier, a message text, a
 * circular progress indicator, a toggle button and a FrameLayout. inflate builds the view tree and
 * attaches it to the parent if asked. bind then checks every child by id in order and either
 * builds the binding or throws with the name of the first missing id.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import m3.PageBinding;
import m3.ViewLookup;

public final class LiveSingContentYoutubeBinding implements PageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final AppCompatButton toggle;

  /**
   * A FrameLayout under android.R.id.widget_frame, the same id that LiveCpRoomMenuBinding binds to
   * a Group; each binding only sees its own layout.
   */
  @NonNull
  public final FrameLayout widgetFrame;

  private LiveSingContentYoutubeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull AppCompatTextView message,
      @NonNull CircularProgressIndicator progressIndicator, @NonNull AppCompatButton toggle,
      @NonNull FrameLayout widgetFrame) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.message = message;
    this.progressIndicator = progressIndicator;
    this.toggle = toggle;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSingContentYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with the parent for layout params but not attached, so addView below is
    // the single place it joins the parent. attachToParent true with a null parent would throw
    // there.
    View root = inflater.inflate(R.layout.live_sing_content_youtube, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSingContentYoutubeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.barrier1;
      Barrier barrier = ViewLookup.findChild(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = android.R.id.message;
      AppCompatTextView message = ViewLookup.findChild(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Bound as a CircularProgressIndicator here, while other layouts put a ProgressBar or a
      // RadioGroup under android.R.id.progress.
      id = android.R.id.progress;
      CircularProgressIndicator progressIndicator = ViewLookup.findChild(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = android.R.id.toggle;
      AppCompatButton toggle = ViewLookup.findChild(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      FrameLayout widgetFrame = ViewLookup.findChild(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      return new LiveSingContentYoutubeBinding((ConstraintLayout) rootView, barrier, message,
          progressIndicator, toggle, widgetFrame);
    }
    // The name comes from the resources of rootView, so it is the full resource name of whichever
    // id broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
