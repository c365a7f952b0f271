/*
 * Holds one page of reposters together with their total count.
 */
package model;

import java.util.List;

import java.util.ArrayList;

public class RepostPage {
    private int total;
    private ArrayList<RepostUser> reposts;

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

    /** The parsed reposters, the list the status screen shows. */
    public void setUsers(List<RepostUser> users) {
        // Copies into a new ArrayList because the field needs that type and the argument can be
        // any List. Later changes to the caller's list do not show here, and a null argument
        // throws.
        this.reposts = new ArrayList<>(users);
    }
}
