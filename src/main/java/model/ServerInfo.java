/*
 * Carries a signed-in user's account, profile and session values in public fields that callers
 * read and write directly. The class also keeps one process-wide list of group ids, which
 * addGroupId appends to.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public class ServerInfo {
    /**
     * Static and final: the list object itself never changes, only its contents, and every
     * ServerInfo shares it.
     */
    private static final List<String> GROUP_IDS = new ArrayList<>();
    public String headUrl;
    public String userId;
    public String nickName;
    public String province;
    public String city;
    public String gender;
    public String sessionKey;
    public String displayId;
    public int idModifiable;
    public int idStatus;
    public String accountId;
    public String sex;
    public String intro;
    public String serverMark;
    public String serverId;
    public String serverToken;
    public String serverSecret;
    public String avatarUrl;
    public String userName;
    public String accountType;
    public String areaCode;
    public String loginName;
    public String openId;
    public String accessToken;
    public String refreshToken;
    public String unionId;
    public String id;
    public String area;
    public String abroadArea;
    public String groupIds;
    public String level;
    public String theme;
    public String avatar;
    public String phone;
    public String account;
    public String token;
    public String iconUrl;
    public String countryCode;
    public String kgId;
    /** Whether the user has filled in the profile, as GetMeInfo reports it. */
    public String profileFlag;

    /** Remembers a group the user's server belongs to. */
    public static void addGroupId(String id) {
        // Appends as given: a repeated id is stored twice, and null is accepted.
        GROUP_IDS.add(id);
    }
}
