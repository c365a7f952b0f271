/*
 * Callback interface for showing or hiding a StarIconImageView tied to a StarInfo, plus plain text
 * updates.
 */
package app.listener;

import app.model.StarInfo;

import com.app.hero.ui.customview.StarIconImageView;

public  interface StarIconListener {

    void onStarIconShow(StarIconImageView starButton, StarInfo starInfo);

    void onTextUpdate(String text);

    void onStarIconHide(StarIconImageView starButton, StarInfo starInfo);


}
