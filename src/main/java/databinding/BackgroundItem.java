/*
 * Binds the views of one queue row layout to typed fields, so a caller can set the row's texts and
 * images without looking views up itself. inflate creates the row and hands it to bind, or bind is
 * given a root that is already inflated. bind looks up each child by id in a fixed order and
 * builds the instance only when all ten are found; otherwise it throws, naming the first id it
 * could not find. The fields are final, so an instance stays tied to one root view.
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
 * Typed views of live_song_item. One row of the room's song queue: the singer, the song and its marks.
 */
public final class BackgroundItem implements PageBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView songTag;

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

  @NonNull
  public final TextView songHonor;

  @NonNull
  public final ImageView songWave;

  @NonNull
  public final ImageView offlineTag;

  @NonNull
  public final ImageView youtubeTag;

  private BackgroundItem(@NonNull View rootView, @NonNull TextView songTag, @NonNull ImageView userAvatar, @NonNull ImageView userLevel, @NonNull ImageView userRole, @NonNull TextView userName, @NonNull TextView songName, @NonNull TextView songHonor, @NonNull ImageView songWave, @NonNull ImageView offlineTag, @NonNull ImageView youtubeTag) {
    this.rootView = rootView;
    this.songTag = songTag;
    this.userAvatar = userAvatar;
    this.userLevel = userLevel;
    this.userRole = userRole;
    this.userName = userName;
    this.songName = songName;
    this.songHonor = songHonor;
    this.songWave = songWave;
    this.offlineTag = offlineTag;
    this.youtubeTag = youtubeTag;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundItem inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToParent false so the root gets layout parameters from the
    // parent without being added; the root is added below only when the caller asks for it.
    View root = inflater.inflate(R.layout.live_song_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundItem bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step stores the id before the lookup, so on a break id holds exactly the view that was
    // missing; a new view needs the same set, look up and break steps plus a constructor argument.
    missingId: {
      id = R.id.song_tag;
      TextView songTag = ViewLookup.findChild(rootView, id);
      if (songTag == null) {
        break missingId;
      }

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

      id = R.id.song_honor;
      TextView songHonor = ViewLookup.findChild(rootView, id);
      if (songHonor == null) {
        break missingId;
      }

      id = R.id.song_wave;
      ImageView songWave = ViewLookup.findChild(rootView, id);
      if (songWave == null) {
        break missingId;
      }

      id = R.id.offline_tag;
      ImageView offlineTag = ViewLookup.findChild(rootView, id);
      if (offlineTag == null) {
        break missingId;
      }

      id = R.id.youtube_tag;
      ImageView youtubeTag = ViewLookup.findChild(rootView, id);
      if (youtubeTag == null) {
        break missingId;
      }

      return new BackgroundItem(rootView, songTag, userAvatar, userLevel, userRole, userName, songName, songHonor, songWave, offlineTag, youtubeTag);
    }
    // Reached only by a break. For example, if song_tag and user_avatar are found but user_level
    // is not, id is R.id.user_level and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
