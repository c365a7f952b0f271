package model;

public class VoteStarResult {
    private int result;
    private String message;
    private int votes;
    private int freeVotes;
    private int leftVotes;
    private int rank;
    private int status;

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
}
