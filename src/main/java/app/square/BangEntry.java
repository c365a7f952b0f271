package app.square;

public class BangEntry {
}
