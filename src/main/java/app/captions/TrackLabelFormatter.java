/*
 * Declares one method that turns a track Format into a display label.
 */
package app.captions;

import androidx.media3.common.Format;

public interface TrackLabelFormatter {
    public abstract String getLabel(Format format);
}
