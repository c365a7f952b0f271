package v4;

import android.app.Activity;

import java.util.List;

import app.api.ChorusService;
import app.api.ServerApi;

import chorus.ChorusInfo;

import com.app.hero.ui.chorus.ChorusPartakeActivity;

import exception.DataException;
import exception.NetworkException;

/**
 * The user's own choruses: those the user started and those the user joined, their deletion, and
 * the screen of a chorus's singers.
 */
public class ChorusApi {

	public List<ChorusInfo> fetchLeaderChorus(String userId, int page, int pageSize)
			throws NetworkException, DataException {

		return ChorusService.getInstance().getUserChorus(userId, page, pageSize);
	}

	public List<ChorusInfo> fetchJoinChorus(String userId, int page, int pageSize)
			throws NetworkException, DataException {

		return ChorusService.getInstance().getFriendPartChorus(userId, page, pageSize);
	}

	/** The server's answer: 0 when the chorus was deleted. */
	public int deleteChorus(String userId, String songId) throws NetworkException {

		return ServerApi.getInstance().delRecord(userId, songId);
	}

	/** A chorus the user started; its singers' screen opens on it. */
	public void openLeaderChorus(Activity activity, String songId, String leaderId, String userId) {

		ChorusPartakeActivity.launch(activity, songId, null, null);
	}

	public void openChorus(Activity activity, String songId) {

		ChorusPartakeActivity.launch(activity, songId, null, null);
	}
}
