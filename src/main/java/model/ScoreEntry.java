package model;

public class ScoreEntry {
    private int id;
    private int score;

    public ScoreEntry(int a0, int a1) {
        this.id = a0;
        this.score = a1;
    }

    public ScoreEntry() {
    }

    public int getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
