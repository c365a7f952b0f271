package record;

/**
 * Times the user's own song: the baseline is the song position (seconds) the timing started from,
 * and update moves it to the player's position, adding the time sung since.
 */
public class SingTimer implements java.io.Serializable {
    private double baseline;
    private double sungSeconds;

    public SingTimer(double baseline) {
        this.baseline = baseline;
    }

    public double getBaseline() {
        return baseline;
    }

    public void update(double position) {
        if (position > baseline) {
            sungSeconds += position - baseline;
        }
        baseline = position;
    }

    public double getSungSeconds() {
        return sungSeconds;
    }
}
