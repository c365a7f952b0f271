/*
 * Wraps the inflated fragment_host_music_edit layout, holding its ConstraintLayout root, a
 * ViewPager2 and a LiveDrawerTabLayout as final fields. Callers either call inflate, which hands
 * the new view to bind, or pass an existing view straight to bind. Either way, bind resolves both
 * children and throws if one is absent, so a built instance never holds a missing view.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.widget.LiveDrawerTabLayout;

import m3.PageBinding;
import m3.ViewLookup;

public final class FragmentHostMusicEditBinding implements PageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager2 content;

  @NonNull
  public final LiveDrawerTabLayout tabLayout;

  private FragmentHostMusicEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager2 content, @NonNull LiveDrawerTabLayout tabLayout) {
    this.rootView = rootView;
    this.content = content;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostMusicEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to build layout params. Attaching is
    // then done by addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_host_music_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostMusicEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The pager (content) sits under the platform id android.R.id.content and the tab layout under
      // android.R.id.tabs. The layout's ids must keep matching these.
      id = android.R.id.content;
      ViewPager2 content = ViewLookup.findChild(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      LiveDrawerTabLayout tabLayout = ViewLookup.findChild(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new FragmentHostMusicEditBinding((ConstraintLayout) rootView, content, tabLayout);
    }
    // id still holds the last id tried, so the message names the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
