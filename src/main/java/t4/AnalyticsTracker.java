package t4;

import android.view.View;

import chorus.ChorusItem2;

/**
 * What a row of the chorus hall reports to its screen: the sing button, the singer's name and the
 * row's menu.
 */
public interface AnalyticsTracker {

	void addSongToList(ChorusItem2 chorus);

	void onSingerClick(String singer);

	void onItemMenuClick(View view, String songId);
}
