/*
 * Binds the audience layout's tab strip and view pager. inflate builds the layout and then calls
 * bind, which finds each required view by id. If any view is missing, bind throws an error that
 * names the missing view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.google.android.material.tabs.TabLayout;

import m3.PageBinding;
import m3.ViewLookup;

/**
 * Typed views of live_audience_tabs. The room's audience page: its tabs over their pages.
 */
public final class AudienceTabsBinding implements PageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager viewPager;

  private AudienceTabsBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabs, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudienceTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the layout's own root, then adds it by hand.
    // Passing attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.live_audience_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudienceTabsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id always holds the id that was looked up last, so the code after the block can name the
    // view that was missing.
    missingId: {
      id = R.id.tabs;
      TabLayout tabs = ViewLookup.findChild(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewLookup.findChild(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root throws a
      // ClassCastException.
      return new AudienceTabsBinding((LinearLayout) rootView, tabs, viewPager);
    }
    // The message carries the missing view's full resource name, not its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
