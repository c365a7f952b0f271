package song;

public class SongException {
}
