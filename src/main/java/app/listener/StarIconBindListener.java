/*
 * Callback interface letting an implementer bind and handle clicks on a StarIconImageView for a
 * StarInfo, and set a title.
 */
package app.listener;

import app.model.StarInfo;

import com.app.hero.ui.customview.StarIconImageView;

public  interface StarIconBindListener {


    void onStarIconBind(StarIconImageView starButton, StarInfo starInfo);

    void onTitleSet(String nickname);

    void onStarIconClick(StarIconImageView starButton, StarInfo starInfo);


}
