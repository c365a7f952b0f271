/*
 * Callback interface asking the implementer to show a user card from two strings and a
 * MyCircleImageView.
 */
package app.listener;

import com.app.hero.ui.customview.MyCircleImageView;

public interface UserCardListener {


    void showUserCard(String str, String str2, MyCircleImageView myCircleImageView);

}
