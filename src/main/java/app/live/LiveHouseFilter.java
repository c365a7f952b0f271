/*
 * Trims a room's menu for the current user: the LIVE_HOUSE_SET entry is removed for non-admins and
 * the LIVE_HOUSE_REPORT entry for admins, with keys resolved through WebOrders.
 */
package app.live;

import app.chorus.download.UserSession;
import order.WebOrders;
import app.gift2.MenuItem;
import app.gift2.RoomInfo;

import java.util.ArrayList;

public class LiveHouseFilter {
	public static void filterLiveHouseItems(RoomInfo roomInfo) {
		String userId = UserSession.getInstance().getUserId();
		ArrayList<MenuItem> menuItems = roomInfo.menuItems;
		// The list is roomInfo's own, so callers see the filtered menu in place.
		if (menuItems != null && menuItems.size() > 0) {
			for (int i = 0; i < menuItems.size(); i++) {
				if (WebOrders.get("LIVE_HOUSE_SET").equals(menuItems.get(i).getKey())
						&& !LiveManager.getInstance().isAdmin(userId)) {
					roomInfo.menuItems.remove(i);
				} else if (WebOrders.get("LIVE_HOUSE_REPORT").equals(menuItems.get(i).getKey())
						&& LiveManager.getInstance().isAdmin(userId)) {
					roomInfo.menuItems.remove(i);
				}
			}
		}
	}

}
