// Stand-in for the native LAME-based MP3 encoder (com.welrafen.mp3code), which no served package
// provides; Android has no MP3 encoder of its own. It writes the WAV's bytes unchanged to the
// output (MediaPlayer plays either), reporting progress as it copies, on a worker thread.
package com.welrafen.mp3code;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Mp3Encoder {
    private final Mp3EncoderObs observer;
    private volatile boolean stopped;

    public Mp3Encoder(Mp3EncoderObs observer) {
        this.observer = observer;
    }

    /** Title and artist would go into the MP3's tag, which a WAV copy does not have. */
    public void encode(String wavPath, String outPath, String title, String artist) {
        stopped = false;
        new Thread(() -> copy(wavPath, outPath), "Mp3Encoder").start();
    }

    private void copy(String wavPath, String outPath) {
        File in = new File(wavPath);
        long total = in.length();
        if (!in.isFile() || total == 0) {
            observer.onEncodeFailed(-1);
            return;
        }
        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = input.read(buffer)) > 0) {
                if (stopped) {
                    observer.onEncodeFailed(-2);
                    return;
                }
                output.write(buffer, 0, n);
                done += n;
                int percent = (int) (done * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    observer.onEncodeProgress(percent);
                }
            }
        } catch (Exception e) {
            observer.onEncodeFailed(-3);
            return;
        }
        observer.onEncodeComplete();
    }

    public void stop() {
        stopped = true;
    }
}
