package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import app.api.LiveApiClient;
import app.api.RoomApi;
import bean.LiveRoomInfo;
import model.RoomInfo;

/** The room and gift jobs through the app's own API classes, against the server (part S3). */
@RunWith(AppTestRunner.class)
public class LiveApiJobsTest {

    private static List<String> ids(List<RoomInfo> rooms) {
        List<String> ids = new ArrayList<>();
        for (RoomInfo room : rooms) {
            ids.add(room.roomId);
        }
        return ids;
    }

    private static List<String> liveIds(List<LiveRoomInfo> rooms) {
        List<String> ids = new ArrayList<>();
        for (LiveRoomInfo room : rooms) {
            ids.add(room.roomId);
        }
        return ids;
    }

    @Test
    public void roomListsAndSearch() throws Exception {
        RoomApi api = new RoomApi();
        assertEquals(List.of("101", "102", "103", "104", "105", "1000"), ids(api.getRecommRoomList(1, 20)));
        assertEquals(List.of("103", "105"), ids(api.getSysRoomList(1, 20)));

        assertEquals(List.of("105"), liveIds(api.searchKRooms("100001", 1, "harbour").rooms));
        assertNull(api.searchKRooms("100001", 1, "nowhere").rooms);
        assertEquals(1, api.searchKRooms("100001", 1, " ").status);
    }

    @Test
    public void collectAndUncollect() throws Exception {
        RoomApi api = new RoomApi();
        assertEquals(0, api.setCollectionRoom("100003", "102", 1).getCurrentPage());
        assertEquals(List.of("102"), liveIds(api.getCollectionRoomList("100003", 1).liveRooms));

        assertEquals("0", api.cancelCollectRooms("100003", "102"));
        assertNull(api.getCollectionRoomList("100003", 1).liveRooms);
        assertEquals(1, api.setCollectionRoom("100003", "999", 1).getCurrentPage());
    }

    @Test
    public void entryHistorySavedAndDeleted() throws Exception {
        RoomApi api = new RoomApi();
        api.saveRoomEnterHistory("100001", "103");
        api.saveRoomEnterHistory("100001", "102");
        assertEquals(List.of("102", "103"), ids(api.getUserRoomEnterHistory("100001", 1).rooms));

        assertEquals(0, api.deleteRoomEnterHistory("100001").status);
        assertNull(api.getUserRoomEnterHistory("100001", 1).rooms);
        assertEquals(1, api.deleteRoomEnterHistory("100001").status);
    }

    @Test
    public void blacklistedUserIsKeptOut() throws Exception {
        RoomApi api = new RoomApi();
        assertEquals(2, api.enterRoom("100003", "105").getEnterResult());
        assertEquals(0, api.enterRoom("100002", "105").getEnterResult());
    }

    @Test
    public void freeGiftGoesPaidGiftNeedsBalance() throws Exception {
        LiveApiClient api = new LiveApiClient();
        assertEquals(0, api.giveUserGift("100002", "100001", "1", 1, "101", null, "", 1, null, null, 0, "100001", 1, null).getErrorCode());
        model.CheckResult paid = api.giveUserGift("100002", "100001", "4", 1, "101", null, "", 1, null, null, 0, "100001", 1, null);
        assertEquals(1, paid.getErrorCode());
        assertEquals("余额不足", paid.message);
    }

    @Test
    public void carsOwnedUsedAndBoughtWithBalance() throws Exception {
        RoomApi api = new RoomApi();
        List<Object> market = api.getCarMarketList("100002", "100002", 1, 20);
        assertEquals(List.of("2"), carIds(market));

        assertEquals(0, api.setCarUsing("100002", "2", "100002-2", 1, 1, 20).getCurrentPage());
        assertTrue(((app.gift2.Badge) api.getCarMarketList("100002", "100002", 1, 20).get(1)).isUsing());
        assertEquals(1, api.setCarUsing("100002", "3", "100002-3", 1, 1, 20).getCurrentPage());

        app.hero.model.PagingInfo bought = api.buyCar("100002", "3", 0, 1, 20);
        assertEquals(1, bought.getCurrentPage());
        assertEquals("余额不足", bought.getMessage());
    }

    @Test
    public void roomCreatedOnlyWithDiamondsAndUpgradedByItsOwner() throws Exception {
        RoomApi api = new RoomApi();
        RoomInfo created = api.createRoom("100001", "11", "300", "1");
        assertNull(created.roomId);
        assertEquals("余额不足", created.message);
        assertEquals("只有房主可以操作", api.upgradeRoom("100003", "101", "12").message);
    }

    @Test
    public void memberCardAndRoomReport() throws Exception {
        RoomApi api = new RoomApi();
        assertEquals("Maple", api.getRoomMemberInfo("100001", "101").getNickName());
        assertNull(api.getRoomMemberInfo("999999", "101"));

        assertTrue(api.reportRoom(new app.common.ReportInfo("100002", "0", 1, "too loud", "102", "0", null, "0")));
        assertEquals(false, api.reportRoom(new app.common.ReportInfo("100002", "0", 1, "", "102", "0", null, "0")));
    }

    @Test
    public void audienceListsWhoEntered() throws Exception {
        RoomApi api = new RoomApi();
        api.enterRoom("100002", "103");
        List<String> names = new ArrayList<>();
        for (app.gift2.FriendInfo friend : api.getLiveKRoomFriends("103", 1).friends) {
            names.add(friend.getName());
        }
        assertTrue(names.toString(), names.contains("Cedar"));
        assertEquals(1, api.getLiveKRoomFriends("999", 1).status);
    }

    @Test
    public void barrageFliesUntilItsWriterIsShielded() throws Exception {
        app.chorus.download.BarrageApi api = new app.chorus.download.BarrageApi();
        assertEquals(0, api.addBarrage("100002", "r7", "好听", 1500, "").code);
        assertEquals(1, api.addBarrage("100002", "r7", "", 1500, "").code);
        assertEquals("好听", api.getRecordBarrages("r7", "100001", 0).items.get(0).recordText);

        assertEquals(0, api.shieldUser("r7", "100001", "100002").code);
        assertNull(api.getRecordBarrages("r7", "100001", 0).items);
        assertEquals(1, api.addBarrage("100002", "r7", "再来", 1500, "").code);
    }

    @Test
    public void onlyRoomMembersQueueASong() throws Exception {
        RoomApi api = new RoomApi();
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100001");
        api.enterRoom("100001", "102");
        assertEquals(0, com.app.hero.ui.live.kt.SingLrcRequestKt.buildSingLrcRequest(api, "102", "s1", "River", "Maple", 180.0, 0, false).code);
        assertEquals(1, com.app.hero.ui.live.kt.SingLrcRequestKt.buildSingLrcRequest(api, "104", "s1", "River", "Maple", 180.0, 0, false).code);
    }

    @Test
    public void auctionNeedsTheBuyersBalance() throws Exception {
        RoomApi api = new RoomApi();
        api.sendAuction("100001", "100001", "Maple", "100003", "Birch", 100, "101", 0);
        List<String> stars = new ArrayList<>();
        for (app.gift2.AuctionItem star : api.getActorList("100001")) {
            stars.add(star.getAuctionId() + ":" + star.getMasterName() + ":" + star.getPrice());
        }
        assertTrue(stars.toString(), stars.contains("100003::100"));
        assertTrue(stars.toString(), stars.contains("100002::100"));
    }

    @Test
    public void onlyTheOwnerSetsTheScoreboard() throws Exception {
        RoomApi api = new RoomApi();
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100001");
        org.json.JSONObject board = new org.json.JSONObject(api.updateKtvScoreboard("101", 2, "100002,100003"));
        assertEquals(1, board.getInt("status"));
        assertEquals("[\"100002\",\"100003\"]", board.getJSONArray("users").toString());
        assertEquals(0, new org.json.JSONObject(api.closeKtvScoreboard("101", 2)).getInt("status"));

        app.chorus.download.UserSession.getInstance().setCurrentUserId("100003");
        assertEquals("只有房主可以设置计分", api.updateKtvScoreboard("101", 2, "100002"));
    }

    @Test
    public void freeVotesRunOutAndMoreNeedBalance() throws Exception {
        LiveApiClient api = new LiveApiClient();
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100003");
        assertEquals(3, api.getUserVote());
        assertEquals(1, api.voteStarRec("100003", "rec9").getVotes());
        api.voteStarRec("100003", "rec9");
        model.VoteStarResult third = api.voteStarRec("100003", "rec9");
        assertEquals(3, third.getVotes());
        assertEquals(0, third.getLeftVotes());
        assertEquals(1, api.voteStarRec("100003", "rec9").getResult());
        assertEquals(1, api.buyVote("100003").getResult());
    }

    @Test
    public void ownerRenamesTheRoom() throws Exception {
        RoomApi api = new RoomApi();
        LiveRoomInfo settings = new LiveRoomInfo();
        settings.roomId = "103";
        settings.roomName = "Birch Grove";
        settings.roomDesc = "Quiet songs, kind words";
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100002");
        assertEquals(false, api.updateRoomInfo(settings));

        app.chorus.download.UserSession.getInstance().setCurrentUserId("100003");
        assertTrue(api.updateRoomInfo(settings));
        assertEquals(List.of("103"), liveIds(api.searchKRooms("100003", 1, "grove").rooms));
    }

    @Test
    public void animationSwitchNeedsASignedInUser() throws Exception {
        RoomApi api = new RoomApi();
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100002");
        assertTrue(api.setRoomAnimationSwitch(true, 0));
        app.chorus.download.UserSession.getInstance().setCurrentUserId("0");
        assertEquals(false, api.setRoomAnimationSwitch(false, 0));
    }

    @Test
    public void carSearchFindsOwnersByName() throws Exception {
        RoomApi api = new RoomApi();
        List<app.gift2.UserInfo> found = api.searchCar("map", 0, 0);
        app.gift2.UserInfo maple = found.stream().filter(user -> "Maple".equals(user.getNickName())).findFirst().get();
        assertEquals("1", maple.getCars().get(0).getCarId());
        assertNull(api.searchCar("nobody", 0, 0));
    }

    @Test
    public void ownerPicksTheServerLine() throws Exception {
        RoomApi api = new RoomApi();
        assertTrue(api.updateLiverLink("100002", "102", 2).endsWith("/OkeLive/room/102?line=2"));
        assertNull(api.updateLiverLink("100001", "102", 1));
    }

    private static List<String> carIds(List<Object> market) {
        List<String> ids = new ArrayList<>();
        for (Object item : market) {
            if (item instanceof app.gift2.Badge) {
                ids.add(((app.gift2.Badge) item).getCarId());
            }
        }
        return ids;
    }
}
