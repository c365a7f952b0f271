package util;

/**
 * Play times as text for the online player. The player formats its times with app.util.Clock, so
 * nothing is declared here.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }
}
