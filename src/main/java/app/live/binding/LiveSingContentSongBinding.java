/*
 * Wraps live_sing_content_song: a ConstraintLayout root with a Barrier and a Guideline, a
 * RecyclerView, a LiveLyricView, a StageBackground, an SVGA avatar view and user level and name
 * views. inflate inflates the layout without attaching, adds it to the parent on request and
 * passes it to bind. bind resolves all eight children by app ids in a fixed order and builds the
 * binding only after every lookup succeeds, so each public field is non-null once an instance
 * exists.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.decorate.StageBackground;
import com.app.hero.ui.page.live.utils.LiveLyricView;
import com.opensource.svgaplayer.SVGAImageView;

import m3.PageBinding;
import m3.ViewLookup;

public final class LiveSingContentSongBinding implements PageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Guideline guideline;

  /**
   * Set from the constructor parameter lyricList; the view is found under R.id.lm_user.
   */
  @NonNull
  public final RecyclerView lmUser;

  @NonNull
  public final LiveLyricView lyric;

  @NonNull
  public final StageBackground stageBackground;

  /**
   * Stored from the constructor parameter avatar and found under R.id.user_avatar.
   */
  @NonNull
  public final SVGAImageView userAvatar;

  @NonNull
  public final AppCompatImageView userLevel;

  @NonNull
  public final AppCompatTextView userName;

  /**
   * Parameter names lyricList, avatar, level and name differ from the fields they fill; position,
   * not name, decides which view lands in which field.
   */
  private LiveSingContentSongBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull Guideline guideline, @NonNull RecyclerView lyricList, @NonNull LiveLyricView lyric,
      @NonNull StageBackground stageBackground, @NonNull SVGAImageView avatar,
      @NonNull AppCompatImageView level, @NonNull AppCompatTextView name) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.guideline = guideline;
    this.lmUser = lyricList;
    this.lyric = lyric;
    this.stageBackground = stageBackground;
    this.userAvatar = avatar;
    this.userLevel = level;
    this.userName = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSingContentSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_sing_content_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSingContentSongBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Barrier and Guideline are ConstraintLayout helpers, but bind treats them like any other
      // child and fails if their ids are absent.
      id = R.id.barrier1;
      Barrier barrier = ViewLookup.findChild(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.guide_line1;
      Guideline guideline = ViewLookup.findChild(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // lmUser (the link-mic user row) is looked up under R.id.lm_user.
      id = R.id.lm_user;
      RecyclerView lyricList = ViewLookup.findChild(rootView, id);
      if (lyricList == null) {
        break missingId;
      }

      id = R.id.lyric;
      LiveLyricView lyric = ViewLookup.findChild(rootView, id);
      if (lyric == null) {
        break missingId;
      }

      id = R.id.stage_background;
      StageBackground stageBackground = ViewLookup.findChild(rootView, id);
      if (stageBackground == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      SVGAImageView avatar = ViewLookup.findChild(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.user_level;
      AppCompatImageView level = ViewLookup.findChild(rootView, id);
      if (level == null) {
        break missingId;
      }

      id = R.id.user_name;
      AppCompatTextView name = ViewLookup.findChild(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Argument order matches the constructor: barrier, guideline, lyricList, lyric,
      // stageBackground, avatar, level, name.
      return new LiveSingContentSongBinding((ConstraintLayout) rootView, barrier, guideline,
          lyricList, lyric, stageBackground, avatar, level, name);
    }
    // For example, if user_level is absent, the first six lookups succeed, id is left at
    // R.id.user_level and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
