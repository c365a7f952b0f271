// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The room part's room agreements (room_agreements.tsv): a room may ask its users to accept an agreement
 * before they enter. Until a user has accepted that version (AcceptLiveAgreement, kept in
 * LiveRooms.AGREED), the room info carries it under LiveInfo's names: agreementVersion, and
 * agreementTime, the seconds it stays open before it can be accepted.
 */
final class RoomAgreements {
    private RoomAgreements() {
    }

    static void put(JSONObject json, int roomId, String userId) throws JSONException {
        for (String line : Server.data("room_agreements.tsv")) {
            String[] f = line.split("\t", -1);
            if (Integer.parseInt(f[0]) == roomId && !f[1].equals(LiveRooms.AGREED.get(userId))) {
                json.put("agreementVersion", f[1]);
                json.put("agreementTime", Integer.parseInt(f[2]));
            }
        }
    }
}
