package app.square;

public class TalentEntry {
}
