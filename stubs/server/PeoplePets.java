// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend's replacement: the pets a listener can give a work (the online player's 点赞
 * panel) and the pet levels a work reaches, from data/pets.tsv, as RecordApi.parsePetList reads them:
 * "peti" the picture folder, "t" the pets (t how many, c price, p picture), "l" the levels (c the
 * score a level needs, l the level). Pictures under /pic/pet/.
 */
final class PeoplePets {
    static final String PICTURES = SongService.SD + "/pic/pet/";

    private PeoplePets() {
    }

    static void register() {
        Server.route("/api/GetPetInfo", req -> petInfo());
        Server.prefix("/pic/pet/", req -> Reply.bytes("image/png", Media.png(48, 48, Media.colourOf(SongService.stem(req.path)))));
    }

    private static Reply petInfo() throws Exception {
        JSONArray pets = new JSONArray();
        JSONArray levels = new JSONArray();
        for (String line : Server.data("pets.tsv")) {
            String[] f = line.split("\t");
            if (f[0].equals("pet") && f.length >= 4) {
                pets.put(new JSONObject().put("t", f[2]).put("c", f[3]).put("p", f[1] + ".png"));
            } else if (f[0].equals("level") && f.length >= 3) {
                levels.put(new JSONObject().put("c", f[2]).put("l", f[1]));
            }
        }
        return Reply.json(new JSONObject().put("o", 0).put("peti", PICTURES).put("t", pets).put("l", levels));
    }
}
