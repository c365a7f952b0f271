package v4;

import android.app.Activity;

import java.util.ArrayList;

import app.api.ChorusService;

import chorus.ChorusItem2;

import com.app.hero.ui.chorus.ChorusPartakeActivity;

import exception.DataException;
import exception.NetworkException;

/**
 * Choruses started by the people the user follows, from ChorusService's friend chorus request.
 */
public class FriendSongApi {

	public ArrayList<ChorusItem2> fetchFriendSongs(String userId, int page, int pageSize)
			throws NetworkException, DataException {

		return HallSongApi.toChorusItems(ChorusService.getInstance().getFriendChorus(userId, page, pageSize));
	}

	/** Opens the chorus and the users who sang in it. */
	public void openFriendSong(Activity activity, String songId, String songName, String singerName) {

		ChorusPartakeActivity.launch(activity, songId, null, null);
	}
}
