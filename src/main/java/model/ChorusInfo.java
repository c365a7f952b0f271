/*
 * Pairs a user id with that user's chorus count, kept as two fields with plain getters and
 * setters.
 */
package model;

public class ChorusInfo {
    private int chorusCount;
    private String userId;

    public int getChorusCount() {
        return chorusCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setChorusCount(int chorusCount) {
        this.chorusCount = chorusCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
