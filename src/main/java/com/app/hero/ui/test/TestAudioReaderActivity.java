/*
 * A button starts and stops a microphone reader. startReading opens a 16 kHz mono 16-bit
 * AudioRecord and passes it to a new thread running readLoop. While the volatile recording flag is
 * set, readLoop reads blocks and posts each block's peak and the running sample count to the text
 * view. stopReading and onDestroy only clear the flag. The reader thread sees it after its current
 * read returns, then stops and releases the recorder, which that thread owns once started.
 */
package com.app.hero.ui.test;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.context.BaseActivity;

/** Test screen for audio capture: records from the microphone and shows the level of what is read. */
public class TestAudioReaderActivity extends BaseActivity {
    private static final int SAMPLE_RATE = 16000;

    private TextView levelText;
    private Button toggleButton;
    private volatile boolean recording = false;
    private Thread readerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toggleButton = new Button(this);
        toggleButton.setText("开始录音");
        toggleButton.setOnClickListener(v -> {
            if (recording) {
                stopReading();
            } else {
                startReading();
            }
        });
        levelText = new TextView(this);
        root.addView(toggleButton);
        root.addView(levelText);
        setContentView(root);
    }

    private void startReading() {
        // A size in bytes; Math.max below keeps the buffer at least 2048 bytes even when this
        // returns a smaller value or a negative error code.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2048));
        } catch (RuntimeException e) {
            levelText.setText("无法打开麦克风: " + e.getMessage());
            return;
        }
        // If the recorder was built but not initialized, it is released here, because readLoop
        // never receives it.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            levelText.setText("无法打开麦克风");
            return;
        }
        recording = true;
        toggleButton.setText("停止录音");
        // Bytes halved into 16-bit samples: a 2048-byte buffer gives a 1024-short read buffer.
        readerThread = new Thread(() -> readLoop(record, Math.max(bufferSize, 2048) / 2));
        readerThread.start();
    }

    private void readLoop(AudioRecord record, int samples) {
        short[] buffer = new short[samples];
        long total = 0;
        try {
            record.startRecording();
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                // A zero or negative count skips the block, and the loop tests the flag again.
                if (read <= 0) {
                    continue;
                }
                total += read;
                int peak = 0;
                for (int i = 0; i < read; i++) {
                    // The short is widened to int before abs, so a sample of -32768 gives 32768;
                    // the peak ranges from 0 to 32768.
                    peak = Math.max(peak, Math.abs(buffer[i]));
                }
                final String text = "峰值: " + peak + "  已读取: " + total + " 采样";
                runOnUiThread(() -> levelText.setText(text));
            }
            record.stop();
        } catch (RuntimeException e) {
            final String text = "录音出错: " + e.getMessage();
            runOnUiThread(() -> levelText.setText(text));
        } finally {
            // Runs on both the normal stop and the error path.
            record.release();
        }
    }

    private void stopReading() {
        recording = false;
        toggleButton.setText("开始录音");
    }

    @Override
    protected void onDestroy() {
        recording = false;
        super.onDestroy();
    }
}
