package app.util;

/** Where a downloaded chorus keeps its files on the device, by the chorus's sing id. */
public final class SongFiles {
    private SongFiles() {
    }

    public static final class PathEncoder {
        public static final PathEncoder instance = new PathEncoder();

        private PathEncoder() {
        }

        /** The chorus's mixed audio. */
        public String getMp3Path(String singId) {
            return StorageUtil.PathEncoder.encode(singId) + ".mp3";
        }

        /** The original singer's part alone. */
        public String getOrgMp3Path(String singId) {
            return StorageUtil.PathEncoder.encode(singId) + "_org.mp3";
        }

        public String getLrcPath(String singId) {
            return StorageUtil.PathEncoder.encodeName(singId + ".lrc");
        }

        /** The chorus's part marks (who sings which line). */
        public String getKrPath(String singId) {
            return StorageUtil.PathEncoder.encode(singId) + ".kr";
        }
    }
}
