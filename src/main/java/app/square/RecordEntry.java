package app.square;

public class RecordEntry {
}
