/*
 * Carries one user id string, stored and returned unchanged.
 */
package app.bean;

public class LoginInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
