/*
 * Gathers media3-ui string resource ids as package-private int constants, so code in this package
 * can refer to them by short names.
 */
package app.captions;

import androidx.media3.ui.R;

/** The track label texts of media3-ui that DefaultTrackLabelFormatter builds labels from. */
final class TrackLabelStrings {
    /**
     * Each constant is a resource id, not text, and has to be looked up through a Context or
     * Resources to get the label.
     */
    static final int trackMono = R.string.exo_track_mono;
    static final int trackStereo = R.string.exo_track_stereo;
    static final int trackSurround = R.string.exo_track_surround;
    static final int trackSurround5Point1 = R.string.exo_track_surround_5_point_1;
    static final int trackSurround7Point1 = R.string.exo_track_surround_7_point_1;
    static final int trackBitrate = R.string.exo_track_bitrate;
    static final int trackResolution = R.string.exo_track_resolution;
    static final int trackRoleAlternate = R.string.exo_track_role_alternate;
    static final int trackRoleSupplementary = R.string.exo_track_role_supplementary;
    static final int trackRoleCommentary = R.string.exo_track_role_commentary;
    static final int trackRoleClosedCaptions = R.string.exo_track_role_closed_captions;
    static final int itemList = R.string.exo_item_list;
    static final int trackUnknown = R.string.exo_track_unknown;

    /**
     * The private constructor means the class is never instantiated and only serves as a holder
     * for the constants.
     */
    private TrackLabelStrings() {
    }
}
