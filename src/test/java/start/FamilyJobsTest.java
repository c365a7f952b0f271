package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

import app.api.FamilyApi;
import app.chorus.download.UserSession;
import app.hero.model.DownloadStatus;
import app.hero.model.FamilyDetail;
import app.hero.model.FamilyMember;
import app.hero.model.FanUser;
import app.hero.model.MediaResult;
import app.hero.model.PagingInfo;
import exception.DataException;

/**
 * The family jobs of part S6 through the app's FamilyApi and screens against stubs/server: lists,
 * search, create, join and its requests, managers, kicking, quitting, dissolving, info, medals,
 * rank, sign-in, message setup, promotion, shares and their comments.
 */
@RunWith(AppTestRunner.class)
public class FamilyJobsTest {

    /** A fresh account, so that each test starts outside every family. */
    private static String newUser(String nickname) {
        server.Users.User user = server.Users.create();
        user.nickname = nickname;
        return user.id;
    }

    @Test
    public void familyListsShowTheFamiliesAndTheUsersOwnFamily() throws Exception {
        UserSession.getInstance().setActiveUser("100001");
        Activity top = StartApp.launch("com.app.hero.ui.family.FamilyAllActivity", "");

        String screen = StartApp.describe(top);
        assertTrue(screen, screen.contains("\"枫林歌会\""));
        assertTrue(screen, screen.contains("\"海风电音站\""));
        FamilyApi api = new FamilyApi();
        assertEquals("夜色民谣社", api.getRankList("100001", 1, 20).get(0).getName());
        ArrayList<FamilyDetail> recommended = api.getRecommendList("100001", 1, 20);
        for (FamilyDetail family : recommended) {
            assertTrue(!"20001".equals(family.getFamilyId()));
        }
    }

    @Test
    public void searchFindsFamiliesByNameOrRoomAndMissesOthers() throws Exception {
        FamilyApi api = new FamilyApi();
        ArrayList<FanUser> found = api.searchFamily("合唱", 1, 20);
        assertEquals(1, found.size());
        assertEquals("晨光合唱团", found.get(0).getDisplayName());
        assertEquals("20003", api.searchFamily("6003", 1, 20).get(0).getMemberId());
        assertEquals(0, api.searchFamily("爵士", 1, 20).size());
    }

    /** A family of the owner's own, made with the diamonds its creation takes. */
    static String createFamily(String owner) throws Exception {
        server.PayService.setBalance(owner, 1000, 0);
        return ((FamilyDetail) new FamilyApi().createFamilyMode2(owner)).getFamilyId();
    }

    @Test
    public void createGivesANewFamilyOnceAndDiamondCreationWantsABalance() throws Exception {
        String user = newUser("Pine");
        FamilyApi api = new FamilyApi();

        assertEquals(1000, ((PagingInfo) api.createFamilyMode1(user)).getTotalCount());
        assertEquals(2, ((PagingInfo) api.createFamilyMode2(user)).getResultCode());
        String created = createFamily(user);
        assertEquals(0, server.PayService.diamonds(user));
        assertEquals("Pine的家族", api.getFamilyInfo(created, user).getName());
        PagingInfo again = (PagingInfo) api.createFamilyMode2(user);
        assertEquals(1, again.getResultCode());
        assertEquals("你已经加入了家族，不能再创建", again.getMessage());
    }

    @Test
    public void joinIsDirectOrARequestTheManagerHandles() throws Exception {
        String free = newUser("Oak");
        String applicant = newUser("Elm");
        FamilyApi api = new FamilyApi();

        assertEquals(4, api.joinFamily("20002", free).getCode());
        assertEquals(3, api.getFamilyInfo("20002", free).getRole());
        assertEquals("申请已提交，请等待族长审核", api.joinFamily("20001", applicant).getMessage());
        assertEquals(0, api.getFamilyInfo("20001", applicant).getRole());
        assertEquals(1, api.handleRequest("20001", "100003", applicant, 1).getCode());
        assertEquals(0, api.handleRequest("20001", "100001", applicant, 1).getCode());
        assertEquals(3, api.getFamilyInfo("20001", applicant).getRole());
        assertEquals(2, api.handleRequest("20001", "100001", applicant, 1).getCode());
    }

    @Test
    public void theOwnerSetsAndCancelsAManagerAndKicksAMember() throws Exception {
        String member = newUser("Ash");
        FamilyApi api = new FamilyApi();
        api.joinFamily("20001", member);
        api.handleRequest("20001", "100001", member, 1);

        assertEquals(0, api.setManager("20001", member, "100001").getCode());
        assertEquals(2, role(api, "20001", member));
        assertEquals(3, api.setManager("20001", member, "100001").getCode());
        assertEquals(1, api.setManager("20001", "100003", member).getCode());
        assertEquals(0, api.cancelManager("20001", member, "100001").getCode());
        assertEquals(3, role(api, "20001", member));
        assertEquals(1, api.kickOut("20001", "100001", member).getCode());
        assertEquals(0, api.kickOut("20001", member, "100001").getCode());
        assertEquals(0, role(api, "20001", member));
    }

    private static int role(FamilyApi api, String familyId, String userId) throws Exception {
        for (FamilyMember member : api.getFamilyUsers(familyId, userId, 1, 50)) {
            if (userId.equals(member.getNickname())) {
                return member.getRank();
            }
        }
        return 0;
    }

    @Test
    public void membersQuitButTheOwnerOnlyDissolves() throws Exception {
        String owner = newUser("Fir");
        String member = newUser("Yew");
        FamilyApi api = new FamilyApi();
        String familyId = createFamily(owner);
        api.joinFamily(familyId, member);

        assertEquals(2, api.quitFamily(familyId, owner).getCode());
        assertEquals(1, api.dissolveFamily(familyId, member, 0).getCode());
        assertEquals(0, api.quitFamily(familyId, member).getCode());
        assertEquals(0, api.dissolveFamily(familyId, owner, 1).getCode());
        try {
            api.getFamilyInfo(familyId, owner);
            throw new AssertionError("a dissolved family has no info");
        } catch (DataException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("家族不存在或已解散"));
        }
    }

    @Test
    public void infoUpdateRenamesAndRefusesATakenName() throws Exception {
        String owner = newUser("Larch");
        FamilyApi api = new FamilyApi();
        String familyId = createFamily(owner);

        PagingInfo taken = api.updateFamilyInfo(familyId, null, "枫林歌会", "", false, "", 0, false, 0, 1);
        assertEquals("家族名称已被使用", taken.getMessage());
        assertEquals(0, api.updateFamilyInfo(familyId, null, "松间小唱", "一起唱歌", false, "周五聚会", 0, false, 0, 1).getCode());
        FamilyDetail info = api.getFamilyInfo(familyId, owner);
        assertEquals("松间小唱", info.getName());
        assertEquals("周五聚会", info.getNotice());
        assertEquals(0, api.updateFamilyNotice(familyId, "改到周六").getCode());
        assertEquals("改到周六", api.getFamilyInfo(familyId, owner).getNotice());
    }

    @Test
    public void medalsAndSigningInOnceADay() throws Exception {
        FamilyApi api = new FamilyApi();

        assertEquals("新星家族", api.getMedalList("20003").get(0).getName());
        assertTrue(api.signinFamily("20003", "100001") instanceof PagingInfo);
        String member = newUser("Birchling");
        api.joinFamily("20003", member);
        assertTrue(api.signinFamily("20003", member) instanceof DownloadStatus);
        PagingInfo again = (PagingInfo) api.signinFamily("20003", member);
        assertEquals("今天已经签到过了", again.getMessage());
    }

    @Test
    public void messageSetupIsKeptForMembersOnly() throws Exception {
        FamilyApi api = new FamilyApi();

        assertEquals("0", api.setFamilyMsgSetup("100003", "20001", 0, 1));
        assertEquals("你不是该家族成员", api.setFamilyMsgSetup("100002", "20001", 1, 1));
    }

    @Test
    public void promotionShowsItsCostAndWantsFamilyOil() throws Exception {
        FamilyApi api = new FamilyApi();

        assertEquals(100, api.checkPopularizeStatus("20001", "100001", 1).getCost());
        try {
            api.getPopularizeTime("20001", "100001");
            throw new AssertionError("the family has no oil");
        } catch (DataException e) {
            assertEquals("家族油量不足", e.getMessage());
        }
    }

    @Test
    public void sharesTakeCommentsAndReplies() throws Exception {
        String member = newUser("Willow");
        FamilyApi api = new FamilyApi();
        api.joinFamily("20003", member);

        assertEquals(1, api.addShare(member, "20001", "0", "不是成员", null).getCode());
        String shareId = api.addShare(member, "20003", "0", "今晚练习南山南", null).getMessage();
        MediaResult first = api.getShareFeed(member, "20003", 1, 20, "0").get(0);
        assertEquals("今晚练习南山南", first.getLabel());
        assertNull(api.addComment("100001", shareId, "加油"));
        String commentId = api.getCommentList(shareId, 1, 20).get(0).getName();
        assertNull(api.addReply(member, commentId, "谢谢"));
        assertEquals("回复 Maple：谢谢", api.getCommentList(shareId, 1, 20).get(1).getLabel());
        assertTrue(api.deleteShare(member, shareId).contains("\"o\":0"));
        assertEquals("该分享已被删除", api.addComment("100001", shareId, "还在吗"));
    }

    @Test
    public void aSongIsSharedToTheUsersFamily() throws Exception {
        FamilyApi api = new FamilyApi();

        assertEquals(0, api.shareSongToFamily("100003", "71001", "20001", "一起听 & 唱").code);
        assertEquals("小城故事", api.getShareFeed("100003", "20001", 1, 20, "0").get(0).getArtist());
        assertEquals("你还不是该家族成员", api.shareSongToFamily("100002", "71001", "20001", "听听").message);
    }
}
