package settings;

public class SongVolumeState {
    public boolean earphone;
    public String volume;
    public String speed;
    public String fade;
    public String pitch;
    public String ratio;
    public String accompanyVolume;
    public String micVolume;
    public int reverbLevel;
    public int key;
    public String musicVolume;

    public SongVolumeState(float a0, float a1, float a2, int a3, float a4, boolean a5) {
        this.volume = String.valueOf(a0);
        this.speed = String.valueOf(a1);
        this.fade = String.valueOf(a2);
        this.pitch = String.valueOf(a3);
        this.ratio = String.valueOf(a4);
        this.earphone = a5;
    }

    public SongVolumeState() {
    }
}
