package settings;

public class SongVolumeState {
    public String earphone;
    public String volume;
    public String speed;
    public String fade;
    public String pitch;
    public String ratio;
    public String accompanyVolume;
    public String micVolume;
    public int reverbLevel;
    public String key;
    public String musicVolume;

    public SongVolumeState(float a0, float a1, float a2, int a3, float a4, boolean a5) {
    }

    public SongVolumeState() {
    }
}
