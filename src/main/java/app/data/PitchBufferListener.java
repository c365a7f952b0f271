package app.data;

/** Receives recorded audio as 16-bit samples, block by block, for pitch detection. */
public interface PitchBufferListener {
    void onPitchBuffer(short[] data);
}
