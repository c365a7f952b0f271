package app.effect;

import java.io.File;

/**
 * A downloaded gift sound effect, known by its stored file, which is named
 * {@code <md5(url)>_<effectId>_<version>}. loadState: 0 not loaded, 1 loading, 2 loaded, -1 failed;
 * sampleId is the SoundPool sample once a load has started. Effect id 0 is the button-press sound.
 */
public class SoundEffect {
    private final String path;
    private int effectId;
    private final int version;
    private int sampleId;
    private int loadState;
    private String tempPath;

    private SoundEffect(String path, int effectId, int version) {
        this.path = path;
        this.effectId = effectId;
        this.version = version;
    }

    /** The effect named by a stored file's path, or null when the name does not have that form. */
    public static SoundEffect fromPath(String path) {
        if (path == null) return null;
        String[] parts = new File(path).getName().split("_");
        if (parts.length != 3 || parts[0].isEmpty()) return null;
        try {
            return new SoundEffect(path, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isPressed() {
        return effectId == 0;
    }

    public String getPath() {
        return path;
    }

    public int getEffectId() {
        return effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public int getVersion() {
        return version;
    }

    public int getSampleId() {
        return sampleId;
    }

    public void setSampleId(int sampleId) {
        this.sampleId = sampleId;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    @Override
    public String toString() {
        return "SoundEffect{" + effectId + "_" + version + ", sample=" + sampleId + ", state=" + loadState + "}";
    }
}
