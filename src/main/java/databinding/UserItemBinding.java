/*
 * Binds the five views of one audience row layout to typed fields. inflate creates the row from
 * its layout and passes the root to bind. bind looks up the avatar, level, role, name and song
 * name in that order and returns a binding only when every one is found; otherwise it throws with
 * the resource name of the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.hero.ui.R;

import m3.PageBinding;
import m3.ViewLookup;

/**
 * Typed views of live_user_item. One user row of the room's audience list.
 */
public final class UserItemBinding implements PageBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final ImageView userLevel;

  @NonNull
  public final ImageView userRole;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView songName;

  private UserItemBinding(@NonNull View rootView, @NonNull ImageView userAvatar, @NonNull ImageView userLevel, @NonNull ImageView userRole, @NonNull TextView userName, @NonNull TextView songName) {
    this.rootView = rootView;
    this.userAvatar = userAvatar;
    this.userLevel = userLevel;
    this.userRole = userRole;
    this.userName = userName;
    this.songName = songName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UserItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent without attaching, so the root still takes the parent's layout
    // parameters; it is added only when attachToParent is true.
    View root = inflater.inflate(R.layout.live_user_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Because id is set before each lookup, a break leaves it pointing at the missing view; when
    // several are missing, the one earliest in this order is reported.
    missingId: {
      id = R.id.user_avatar;
      ImageView userAvatar = ViewLookup.findChild(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_level;
      ImageView userLevel = ViewLookup.findChild(rootView, id);
      if (userLevel == null) {
        break missingId;
      }

      id = R.id.user_role;
      ImageView userRole = ViewLookup.findChild(rootView, id);
      if (userRole == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewLookup.findChild(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.song_name;
      TextView songName = ViewLookup.findChild(rootView, id);
      if (songName == null) {
        break missingId;
      }

      return new UserItemBinding(rootView, userAvatar, userLevel, userRole, userName, songName);
    }
    // getResourceName gives the full package, type and entry name, which makes the failing id
    // readable in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
