/*
 * Pairs a UserInfo state with a count that starts at zero, through plain getters and setters.
 */
package app.gift2;

public class ViewState {
    private UserInfo state;//用户状态
    private int count = 0;//数量

    public int getCount() {
        return count;
    }

    public UserInfo getState() {
        return state;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(UserInfo state) {
        this.state = state;
    }
}
