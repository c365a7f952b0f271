package app.video.avc;

import androidx.media3.common.ParserException;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;

/** Reads the payload of one kind of FLV tag into a track: a header, then the sample it carries. */
abstract class TagReader {

    /** The tag holds a format this reader does not take. */
    static final class UnsupportedFormatException extends ParserException {
        UnsupportedFormatException(String message) {
            super(message, null, false, androidx.media3.common.C.DATA_TYPE_MEDIA);
        }
    }

    protected final TrackOutput output;

    protected TagReader(TrackOutput output) {
        this.output = output;
    }

    /** Reads one tag's data at {@code position}; true when a sample was written. */
    public final boolean consume(ParsableByteArray data, long position) throws ParserException {
        return parseHeader(data) && readSample(data, position);
    }

    protected abstract boolean parseHeader(ParsableByteArray data) throws ParserException;

    protected abstract boolean readSample(ParsableByteArray data, long position) throws ParserException;
}
