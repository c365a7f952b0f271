// Stand-in for the native LAME-based MP3 encoder (com.welrafen.mp3code), which no served package
// provides under this name; Android has no MP3 encoder of its own. It hands on to jump3r
// (de.sciss:jump3r, a Java port of LAME): the WAV is read with javax.sound.sampled and encoded at
// 128 kbit/s, on a worker thread, reporting progress as it reads. No ID3 tag is written.
package com.welrafen.mp3code;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Mp3Encoder {
    private final Mp3EncoderObs observer;
    private volatile boolean stopped;

    public Mp3Encoder(Mp3EncoderObs observer) {
        this.observer = observer;
    }

    /** Title and artist would go into the MP3's tag, which this encoder does not write. */
    public void encode(String wavPath, String outPath, String title, String artist) {
        stopped = false;
        new Thread(() -> convert(wavPath, outPath), "Mp3Encoder").start();
    }

    private void convert(String wavPath, String outPath) {
        File in = new File(wavPath);
        if (!in.isFile() || in.length() == 0) {
            observer.onEncodeFailed(-1);
            return;
        }
        LameEncoder encoder = null;
        try (AudioInputStream input = AudioSystem.getAudioInputStream(in);
             OutputStream output = new BufferedOutputStream(new FileOutputStream(outPath))) {
            encoder = new LameEncoder(input.getFormat(), 128, LameEncoder.CHANNEL_MODE_AUTO,
                    LameEncoder.QUALITY_MIDDLE, false);
            long total = Math.max(1, input.getFrameLength() * input.getFormat().getFrameSize());
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = input.read(pcm)) > 0) {
                if (stopped) {
                    observer.onEncodeFailed(-2);
                    return;
                }
                output.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
                done += n;
                int percent = (int) Math.min(100, done * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    observer.onEncodeProgress(percent);
                }
            }
            output.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (Exception e) {
            observer.onEncodeFailed(-3);
            return;
        } finally {
            if (encoder != null) {
                encoder.close();
            }
        }
        observer.onEncodeComplete();
    }

    public void stop() {
        stopped = true;
    }
}
