package v4;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;

import app.api.ChorusService;
import app.dialog.ActionMenu;

import chorus.ChorusItem;
import chorus.ChorusItem2;

import com.app.hero.ui.QuerySongActivity;
import com.app.hero.ui.chorus.ChorusPartakeActivity;

import exception.DataException;
import exception.NetworkException;

import menu.MenuItem;

/**
 * The chorus hall: its pages come from the chorus home page request of ChorusService, and its rows
 * open the chorus, the singer's songs or the row's menu.
 */
public class HallSongApi {

	private static final int MENU_PARTAKE = 0;

	public ArrayList<ChorusItem2> fetchHallSongs(int page, int pageSize)
			throws NetworkException, DataException {

		return toChorusItems(ChorusService.getInstance().getChorusHomePage(page, pageSize));
	}

	/** Opens the chorus and the users who sang in it. */
	public void openSong(Activity activity, String songId, String songName, String singerName) {

		ChorusPartakeActivity.launch(activity, songId, null, null);
	}

	/** Searches the songs of the singer. */
	public void openSinger(Activity activity, String singer) {

		if (singer == null || singer.trim().length() == 0) {
			return;
		}
		QuerySongActivity.launch(activity, singer, false);
	}

	public void openItemMenu(final Activity activity, final String songId) {

		ActionMenu menu = new ActionMenu(activity, itemId -> {
			if (itemId == MENU_PARTAKE) {
				ChorusPartakeActivity.launch(activity, songId, null, null);
			}
		});
		menu.setItems(Collections.singletonList(new MenuItem(MENU_PARTAKE, "查看合唱用户")));
		menu.show();
	}

	/** The chorus rows as the hall lists them; null stays null. */
	static ArrayList<ChorusItem2> toChorusItems(ArrayList<ChorusItem> items) {

		if (items == null) {
			return null;
		}
		ArrayList<ChorusItem2> ret = new ArrayList<ChorusItem2>(items.size());
		for (ChorusItem item : items) {
			ChorusItem2 chorus = new ChorusItem2();
			chorus.id = item.getId();
			chorus.chorusId = item.getChorusId();
			// The chorus's record: PriviNixDownloadActivity looks it up and keeps it under this id.
			chorus.musicId = item.getId();
			chorus.setSongId(item.getSongId() != null ? item.getSongId() : item.getId());
			chorus.setSongName(item.getSongName());
			chorus.singerName = item.getSingerName();
			chorus.userId = item.getUserId();
			chorus.userName = item.getUserName();
			chorus.nickName = item.getUserName();
			chorus.headUrl = item.getHeaderUrl();
			chorus.coverUrl = item.getCoverUrl();
			chorus.createTime = item.getRecordDate();
			chorus.joinCount = item.getJoinCount();
			ret.add(chorus);
		}
		return ret;
	}
}
