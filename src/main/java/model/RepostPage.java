package model;

import java.util.List;

import java.util.ArrayList;

public class RepostPage {
    private int total;
    private ArrayList<RepostUser> reposts;
    private List<RepostUser> users;

    public int getTotal() {
        return total;
    }

    public ArrayList<RepostUser> getReposts() {
        return reposts;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setReposts(ArrayList<RepostUser> reposts) {
        this.reposts = reposts;
    }

    public void setUsers(List<RepostUser> users) {
        this.users = users;
    }
}
