package model;

public class ScoreEntry {
    private String id;
    private int score;

    public ScoreEntry(int a0, int a1) {
    }

    public ScoreEntry() {
    }

    public String getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
