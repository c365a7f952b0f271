package model;

public class ThirdPartyLoginResult {
    private UserInfo userInfo;
    /** "0": the account has a bound phone, "1": it has none. */
    public String status;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
