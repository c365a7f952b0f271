/*
 * Wraps the live_activity_background_set layout: a pager, a button, a fragment container, a plain
 * layer view and two nested sub-layouts that get their own binding objects. The one-argument
 * inflate inflates without a parent; the three-argument form inflates against the parent and can
 * attach. bind then looks up each child in a fixed order, stopping at the first absent one. It
 * wraps the bottom app bar and public message views by calling BottomAppBarBinding.bind and
 * PublicMessageBinding.bind on them.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;

import m3.PageBinding;
import m3.ViewLookup;

public final class LiveActivityBackgroundSetBinding implements PageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final FragmentContainerView customContainer;

  /**
   * Nested binding built from the view found under R.id.bottom_app_bar, rather than the raw view.
   */
  @NonNull
  public final BottomAppBarBinding bottomAppBar;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final PublicMessageBinding publicMessage;

  @NonNull
  public final View layer;

  private LiveActivityBackgroundSetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager2 pager, @NonNull BottomAppBarBinding bottomAppBar,
      @NonNull MaterialButton button, @NonNull FragmentContainerView customContainer,
      @NonNull View layer, @NonNull PublicMessageBinding publicMessage) {
    this.rootView = rootView;
    this.button = button;
    this.customContainer = customContainer;
    this.bottomAppBar = bottomAppBar;
    this.pager = pager;
    this.publicMessage = publicMessage;
    this.layer = layer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveActivityBackgroundSetBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root gets no layout params from a parent
    // and stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveActivityBackgroundSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_activity_background_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveActivityBackgroundSetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = android.R.id.background;
      ViewPager2 pager = ViewLookup.findChild(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.bottom_app_bar;
      View bottomAppBar = ViewLookup.findChild(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }
      // The nested binding is created as soon as its root is found, so its own checks run before
      // the lookups for button1, custom, layer1 and public_message.
      BottomAppBarBinding binding_bottomAppBar = BottomAppBarBinding.bind(bottomAppBar);

      id = android.R.id.button1;
      MaterialButton button = ViewLookup.findChild(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = android.R.id.custom;
      FragmentContainerView customContainer = ViewLookup.findChild(rootView, id);
      if (customContainer == null) {
        break missingId;
      }

      id = R.id.layer1;
      View layer = ViewLookup.findChild(rootView, id);
      if (layer == null) {
        break missingId;
      }

      id = R.id.public_message;
      View publicMessage = ViewLookup.findChild(rootView, id);
      if (publicMessage == null) {
        break missingId;
      }
      PublicMessageBinding binding_publicMessage = PublicMessageBinding.bind(publicMessage);

      // Constructor arguments are matched by position, not by field order, so pager comes before
      // the nested bar binding here.
      return new LiveActivityBackgroundSetBinding((ConstraintLayout) rootView, pager,
          binding_bottomAppBar, button, customContainer, layer, binding_publicMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
