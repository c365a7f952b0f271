/*
 * Builds a readable label for a media track from its Format, using localized strings from the
 * supplied Resources. getLabel first infers the track type. For video it joins the role,
 * resolution and bitrate parts. For audio it joins the language-or-fallback part, the channel
 * layout and the bitrate. For anything else it uses only the language-or-fallback part. Parts are
 * joined pairwise through a list string resource with empty ones skipped, and an all-empty result
 * becomes the unknown-track string.
 */
package app.captions;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

public class DefaultTrackLabelFormatter  implements TrackLabelFormatter{

    private final Resources resources;

    public DefaultTrackLabelFormatter(Resources resources) {
        // A null Resources fails here rather than at the first string lookup.
        this.resources = Assertions.checkNotNull(resources);
    }

    private String getAudioChannelsLabel(Format format) {
        int channelCount = format.channelCount;
        // -1 marks an unset count; zero and other negative counts also yield no part.
        if (channelCount == -1 || channelCount < 1) {
            return "";
        }
        // Counts 3, 4, 5 and anything above 8 reach default and read as plain surround; 6 and 7
        // read as 5.1 and 8 reads as 7.1.
        switch (channelCount) {
            case 1:
                return resources.getString(TrackLabelStrings.trackMono);
            case 2:
                return resources.getString(TrackLabelStrings.trackStereo);
            case 4:
            case 5:
            default:
                return resources.getString(TrackLabelStrings.trackSurround);
            case 6:
            case 7:
                return resources.getString(TrackLabelStrings.trackSurround5Point1);
            case 8:
                return resources.getString(TrackLabelStrings.trackSurround7Point1);
        }
    }

    private String getBitrateLabel(Format format) {
        int bitrate = format.bitrate;
        if (bitrate == -1) {
            return "";
        }
        // Example: a bitrate of 2,500,000 gives 2.5, which is passed to the bitrate format string.
        float megabits = bitrate / 1_000_000f;
        return resources.getString(TrackLabelStrings.trackBitrate, megabits);
    }

    private String buildBaseLabel(Format format) {
        String language = getLanguageLabel(format);
        String roleAccessibility = getRoleFlagsLabel(format);
        String label = joinWithSeparator(language, roleAccessibility);
        // Format.label is used only when neither the language nor the role flags produced any
        // text.
        return TextUtils.isEmpty(label) ? getFallbackLabel(format) : label;
    }

    private String getLanguageLabel(Format format) {
        String language = format.language;
        // An empty code or the undetermined code "und" gives no language part.
        if (TextUtils.isEmpty(language) || "und".equals(language)) {
            return "";
        }
        Locale languageLocale = Util.SDK_INT >= 21 ?
                Locale.forLanguageTag(language) : new Locale(language);
        Locale displayLocale = Util.getDefaultDisplayLocale();
        String languageName = languageLocale.getDisplayName(displayLocale);
        if (TextUtils.isEmpty(languageName)) {
            return "";
        }
        try {
            // Upper-cases only the first code point in the display locale, so a surrogate pair
            // stays whole. If offsetting fails, the catch leaves the name as it was.
            int firstCodePointLength = languageName.offsetByCodePoints(0, 1);
            String capitalizedFirstCodePoint = languageName
                    .substring(0, firstCodePointLength)
                    .toUpperCase(displayLocale);
            languageName = capitalizedFirstCodePoint + languageName.substring(firstCodePointLength);
        } catch (IndexOutOfBoundsException e) {
        }
        return languageName;
    }

    private String getResolutionLabel(Format format) {
        int width = format.width;
        int height = format.height;
        return width == -1 || height == -1
                ? ""
                : resources.getString(TrackLabelStrings.trackResolution, width, height);
    }

    private String getRoleFlagsLabel(Format format) {
        String preference = "";
        // Each set role bit appends its string in a fixed order: alternate, supplementary,
        // commentary, closed captions. The 0x440 mask tests two bits that both map to closed
        // captions.
        if ((format.roleFlags & 2) != 0) {
            preference = resources.getString(TrackLabelStrings.trackRoleAlternate);
        }
        if ((format.roleFlags & 4) != 0) {
            preference = joinWithSeparator(preference, resources.getString(TrackLabelStrings.trackRoleSupplementary));
        }
        if ((format.roleFlags & 8) != 0) {
            preference = joinWithSeparator(preference, resources.getString(TrackLabelStrings.trackRoleCommentary));
        }
        if ((format.roleFlags & 0x440) != 0) {
            preference = joinWithSeparator(preference, resources.getString(TrackLabelStrings.trackRoleClosedCaptions));
        }
        return preference;
    }

    private static int getTrackType(Format format) {
        // Tries the sample MIME type first, then the codec string, then the dimensions, then the
        // audio fields. It returns 2 for video-like and 1 for audio-like tracks, and -1 when none
        // match.
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        if (trackType != -1) {
            return trackType;
        }
        if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
            return 2;
        }
        if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
            return 1;
        }
        if (format.width != -1 || format.height != -1) {
            return 2;
        }
        if (format.channelCount != -1 || format.sampleRate != -1) {
            return 1;
        }
        return -1;
    }

    /**
     * Parts must be non-null; empty ones are skipped. For example, ("", "English", "Stereo") gives
     * the list string applied to English and Stereo.
     */
    private String joinWithSeparator(String... parts) {
        String result = "";
        for (String part : parts) {
            if (part.length() > 0) {
                if (TextUtils.isEmpty(result)) {
                    result = part;
                } else {
                    result = resources.getString(TrackLabelStrings.itemList, result, part);
                }
            }
        }
        return result;
    }

    @Override
    public String getLabel(Format format) {
        int trackType = getTrackType(format);
        String label;
        if (trackType == 2) {
            label =
                    joinWithSeparator(
                            getRoleFlagsLabel(format),
                            getResolutionLabel(format),
                            getBitrateLabel(format));
        } else if (trackType == 1) {
            label =
                    joinWithSeparator(
                            buildBaseLabel(format), getAudioChannelsLabel(format), getBitrateLabel(format));
        } else {
            label = buildBaseLabel(format);
        }
        // An empty label from any branch is replaced by the unknown-track string.
        return label.length() == 0 ? resources.getString(TrackLabelStrings.trackUnknown) : label;
    }

    private String getFallbackLabel(Format format) {
        return TextUtils.isEmpty(format.label) ? "" : format.label;
    }
}
