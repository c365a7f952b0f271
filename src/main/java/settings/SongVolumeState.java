package settings;

public class SongVolumeState {
    public boolean earphone;
    public String volume;
    public String speed;
    public String fade;
    public String pitch;
    public String ratio;
    /** The same values under the names the live room reads: accompaniment, mic, reverb, key. */
    public float accompanyVolume;
    public float micVolume;
    public float reverbLevel;
    public int key;
    /** The magic-value set the room saves per song: "voice|music|reverb|pitch|echo". */
    public float voiceVolume;
    public float musicVolume;
    public float reverbGain;
    public int pitchShift;
    public float echoLevel;

    public SongVolumeState(float a0, float a1, float a2, int a3, float a4, boolean a5) {
        this.volume = String.valueOf(a0);
        this.speed = String.valueOf(a1);
        this.fade = String.valueOf(a2);
        this.pitch = String.valueOf(a3);
        this.ratio = String.valueOf(a4);
        this.earphone = a5;
        this.voiceVolume = a0;
        this.musicVolume = a1;
        this.reverbGain = a2;
        this.pitchShift = a3;
        this.echoLevel = a4;
        this.accompanyVolume = a0;
        this.micVolume = a1;
        this.reverbLevel = a2;
        this.key = a3;
    }

    /** A magic value saved without an echo level. */
    public SongVolumeState(float voiceVolume, float musicVolume, float reverbGain, int pitchShift, boolean earphone) {
        this(voiceVolume, musicVolume, reverbGain, pitchShift, 0f, earphone);
    }

    public SongVolumeState() {
    }
}
