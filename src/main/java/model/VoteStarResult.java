/*
 * Holds the reply to a star vote: result code, message, vote counts (votes, free and left), rank,
 * status and a reward list. Only result, message, votes and leftVotes have getters; freeVotes,
 * rank, status and rewards can be set but not read back through this class.
 */
package model;

import java.util.ArrayList;

public class VoteStarResult {
    private int result;
    private String message;
    private int votes;
    private int freeVotes;
    private int leftVotes;
    private int rank;
    private int status;
    /**
     * setRewards stores the caller's list reference, so later changes to that list show here.
     */
    private ArrayList<RewardEntry> rewards;

    public void setResult(int result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public void setFreeVotes(int freeVotes) {
        this.freeVotes = freeVotes;
    }

    public void setLeftVotes(int leftVotes) {
        this.leftVotes = leftVotes;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRewards(ArrayList<RewardEntry> rewards) {
        this.rewards = rewards;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public int getVotes() {
        return votes;
    }

    public int getLeftVotes() {
        return leftVotes;
    }
}
