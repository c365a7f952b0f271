package song;

public class PlayTimer {
    public Object reset() { throw null; }
}
