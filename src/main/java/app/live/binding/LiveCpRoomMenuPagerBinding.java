/*
 * Wraps live_cp_room_menu_pager, whose root view is a RecyclerView with no bound children. inflate
 * inflates against the optional parent, attaches the view only when asked and passes the root to
 * bind, which checks for null and casts.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;

import m3.PageBinding;

public final class LiveCpRoomMenuPagerBinding implements PageBinding {
  @NonNull
  private final RecyclerView rootView;

  private LiveCpRoomMenuPagerBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpRoomMenuPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_room_menu_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpRoomMenuPagerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException rather than a missing-view
    // error.
    return new LiveCpRoomMenuPagerBinding((RecyclerView) rootView);
  }
}
