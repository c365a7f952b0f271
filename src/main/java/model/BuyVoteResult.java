/*
 * Holds four integer counts; result and left have getters, while votes and free can be set but not
 * read back through this class.
 */
package model;

public class BuyVoteResult {
    private int result;
    private int votes;
    private int free;
    private int left;

    public void setResult(int result) {
        this.result = result;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getResult() {
        return result;
    }

    public int getLeft() {
        return left;
    }
}
