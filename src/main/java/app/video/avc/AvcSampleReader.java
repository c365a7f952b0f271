/*
 * Reads H.264 video tags and feeds them to a TrackOutput. parseHeader runs on each tag, checking
 * for codec 7 and storing the frame type. readSample then does one of two things. It parses the
 * decoder configuration once to publish the Format. Or it rewrites a NAL-unit packet from
 * length-prefixed form into start-code form and writes it as one sample. Packets that arrive
 * before the first keyframe is written are dropped.
 */
package app.video.avc;

import androidx.media3.common.Format;
import androidx.media3.common.ParserException;

import androidx.media3.container.NalUnitUtil;

import androidx.media3.extractor.AvcConfig;
import androidx.media3.extractor.TrackOutput;

import androidx.media3.common.util.ParsableByteArray;

final class AvcSampleReader extends TagReader {

    private final ParsableByteArray startCodeBuffer;
    private final ParsableByteArray lengthBuffer;

    /**
     * Frame type from the latest header; 1 marks a keyframe.
     */
    private int frameType;
    /**
     * Byte width of each NAL length prefix, between 1 and 4, taken from the decoder configuration.
     */
    private int nalLengthSize;
    private boolean formatReady;
    /**
     * Stays false until the first sample is written; until then non-keyframes are skipped so
     * output starts on a keyframe.
     */
    private boolean sampleWritten;

    public AvcSampleReader(TrackOutput output) {
        super(output);
        this.startCodeBuffer = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);
        // Four bytes, so shorter prefixes can be right-aligned and read as one unsigned int.
        this.lengthBuffer = new ParsableByteArray(4);
    }

    @Override
    protected boolean parseHeader(ParsableByteArray s) throws TagReader.UnsupportedFormatException {
        int i = s.readUnsignedByte();
        // The high nibble is the frame type and the low nibble is the codec ID. Frame type 5 makes
        // this return false.
        int frameType = i >> 4 & 0x0F;
        int videoCodec = i & 0x0F;
        if (videoCodec != 7) {
            throw new TagReader.UnsupportedFormatException("Video format not supported: " + videoCodec);
        }
        this.frameType = frameType;
        return frameType != 5;
    }

    @Override
    protected boolean readSample(ParsableByteArray s, long position) throws ParserException {
        int packetType = s.readUnsignedByte();
        int compositionTimeMs = s.readInt24();
        // The composition offset is scaled by 1000; for example, 40 adds 40,000 to the timestamp.
        position += (compositionTimeMs * 1000L);
        // Packet type 0 carries the decoder configuration.
        if (packetType == 0 && !formatReady) {
            // Copies the rest of the payload into its own buffer so AvcConfig parses only the
            // configuration bytes.
            ParsableByteArray data = new ParsableByteArray(new byte[s.bytesLeft()]);
            s.readBytes(data.getData(), 0, s.bytesLeft());

            AvcConfig avcConfig = AvcConfig.parse(data);
            // A length-field size outside 1..4 would not fit lengthBuffer, so no format is output
            // and formatReady stays false.
            if (avcConfig.nalUnitLengthFieldLength < 1 || avcConfig.nalUnitLengthFieldLength > 4) {
                return false;
            }
            nalLengthSize = avcConfig.nalUnitLengthFieldLength;
            Format format = new Format.Builder()
                    .setSampleMimeType("video/avc")
                    .setCodecs(avcConfig.codecs)
                    .setWidth(avcConfig.width)
                    .setHeight(avcConfig.height)
                    .setPixelWidthHeightRatio(avcConfig.pixelWidthHeightRatio)
                    .setInitializationData(avcConfig.initializationData)
                    .build();
            output.format(format);
            formatReady = true;
            return false;
        }

        // Packet type 1 carries NAL units, written only once the format is known.
        if (packetType == 1 && formatReady) {
            boolean keyframe = this.frameType == 1;
            if (!sampleWritten && !keyframe) {
                return false;
            }
            // The top three bytes are cleared once per packet. Each prefix is then read into the
            // last nalLengthSize bytes, starting at index 4 - nalLengthSize (index 2 for a
            // two-byte prefix).
            byte[] headerData = lengthBuffer.getData();
            headerData[0] = 0;
            headerData[1] = 0;
            headerData[2] = 0;
            int i = 4 - nalLengthSize;
            int sampleBytesWritten = 0;
            // Replace each NAL length prefix with a four-byte start code.
            while (s.bytesLeft() >= nalLengthSize && s.bytesLeft() > 0) {

                s.readBytes(lengthBuffer.getData(), i, nalLengthSize);
                lengthBuffer.setPosition(0);
                // The top bit can be set only with four-byte prefixes, when the value exceeds an
                // int. In that case the rest of the packet is taken as one unit. Every length is
                // also capped at the bytes left.
                int nalLength = (headerData[0] & 0x80) != 0
                        ? s.bytesLeft()
                        : lengthBuffer.readUnsignedIntToInt();
                nalLength = Math.min(nalLength, s.bytesLeft());

                startCodeBuffer.setPosition(0);
                // Each unit is written as the four-byte start code followed by its payload, so the
                // sample size grows by 4 per unit.
                output.sampleData(startCodeBuffer, 4);
                sampleBytesWritten += 4;
                output.sampleData(s, nalLength);
                sampleBytesWritten += nalLength;
            }

            int offset = 0;
            int size = sampleBytesWritten;
            // Flag 1 marks a sync sample. The whole rewritten packet forms one sample, and offset
            // 0 places it at the end of the data just written.
            output.sampleMetadata(position, keyframe ? 1 : 0, size, offset, null);
            sampleWritten = true;
            return true;
        }
        // Other packet types, and NAL data that arrives before the configuration, produce no
        // sample.
        return false;
    }
}
