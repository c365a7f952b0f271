/*
 * Wraps live_cp_room_menu_item, a layout whose root is itself an AppCompatButton, so the binding
 * holds only that root and does no child lookups. bind checks the view for null and casts it.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.app.hero.ui.R;

import m3.PageBinding;

public final class LiveCpRoomMenuItemBinding implements PageBinding {
  @NonNull
  private final AppCompatButton rootView;

  private LiveCpRoomMenuItemBinding(@NonNull AppCompatButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatButton getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpRoomMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_room_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpRoomMenuItemBinding bind(@NonNull View rootView) {
    // With no child lookup to fail, this explicit check is what turns a null argument into a
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LiveCpRoomMenuItemBinding((AppCompatButton) rootView);
  }
}
