/*
 * Wraps the live_cp_room_menu layout: a Layer and a Group from the ConstraintLayout helpers, two
 * MaterialButtons, two text views, a ViewPager2 and a RadioGroup. Both inflate forms lead into
 * bind, which resolves each child by a platform id. bind either returns a fully populated binding
 * or throws naming the first id not found. Several fields sit under ids whose names differ from
 * the field, so the layout's ids must keep matching what bind looks up rather than the field
 * names.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager2.widget.ViewPager2;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;

import m3.PageBinding;
import m3.ViewLookup;

public final class LiveCpRoomMenuBinding implements PageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Layer background;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final AppCompatTextView hint;

  /**
   * Filled from the local playButton, found under android.R.id.button1.
   */
  @NonNull
  public final MaterialButton button1;

  /**
   * Looked up under android.R.id.list.
   */
  @NonNull
  public final ViewPager2 pager;

  /**
   * Looked up under android.R.id.progress.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final Group widgetFrame;

  private LiveCpRoomMenuBinding(@NonNull ConstraintLayout rootView, @NonNull Layer background,
      @NonNull MaterialButton closeButton, @NonNull AppCompatTextView hint,
      @NonNull MaterialButton playButton, @NonNull ViewPager2 pager,
      @NonNull RadioGroup radioGroup, @NonNull AppCompatTextView title,
      @NonNull Group widgetFrame) {
    this.rootView = rootView;
    this.background = background;
    this.closeButton = closeButton;
    this.hint = hint;
    // The constructor parameter is playButton, while the public field keeps the name button1.
    this.button1 = playButton;
    this.pager = pager;
    this.radioGroup = radioGroup;
    this.title = title;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpRoomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveCpRoomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_room_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpRoomMenuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run as background, button1, closeButton, hint, list, progress, title,
      // widget_frame, which is not the constructor's parameter order. A missing-view error names
      // the earliest missing id in this sequence.
      id = android.R.id.background;
      Layer background = ViewLookup.findChild(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = android.R.id.button1;
      MaterialButton playButton = ViewLookup.findChild(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = android.R.id.closeButton;
      MaterialButton closeButton = ViewLookup.findChild(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = android.R.id.hint;
      AppCompatTextView hint = ViewLookup.findChild(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = android.R.id.list;
      ViewPager2 pager = ViewLookup.findChild(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = android.R.id.progress;
      RadioGroup radioGroup = ViewLookup.findChild(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView title = ViewLookup.findChild(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      Group widgetFrame = ViewLookup.findChild(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      // Arguments are passed in constructor order, so playButton goes after hint, not where it was
      // looked up.
      return new LiveCpRoomMenuBinding((ConstraintLayout) rootView, background, closeButton, hint,
          playButton, pager, radioGroup, title, widgetFrame);
    }
    // id holds the last id tried, for example android.R.id.hint when only the hint is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
