package app.square;


public class SongInfo {
}
