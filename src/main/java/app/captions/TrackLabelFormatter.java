package app.captions;

import common.Format;

/**
 * Turns a track Format into a label string for display.
 */
public interface TrackLabelFormatter {
    public abstract String getLabel(Format format);
}
