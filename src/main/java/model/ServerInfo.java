package model;

public class ServerInfo {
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
}
