/*
 * Binds one panel to the first user whose info it receives, then updates the views only for that
 * same user id.
 */
package ktv;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.gift2.UserInfo;

/** The panel of one room user (avatar and nickname), kept current as their info arrives. */
public class UserPanel {
    private final ImageView avatarView;
    private final TextView nameView;
    private String userId;

    public UserPanel(ImageView avatarView, TextView nameView) {
        this.avatarView = avatarView;
        this.nameView = nameView;
    }

    public void updateUser(UserInfo user) {
        // Until an id is known any user is accepted; after that, info for a different user is
        // ignored.
        if (user == null || (userId != null && !userId.equals(user.getUserId()))) {
            return;
        }
        userId = user.getUserId();
        if (nameView != null) {
            nameView.setText(user.getNickname());
        }
        // A null avatar URL leaves the previous image in place.
        if (avatarView != null && user.getAvatarUrl() != null) {
            Glide.with(avatarView).load(user.getAvatarUrl()).into(avatarView);
        }
    }
}
