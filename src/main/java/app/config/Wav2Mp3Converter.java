/*
 * Converts queued encrypted WAV recordings to encrypted MP3 files one at a time. A polling thread
 * checks every two seconds. When nothing is being encoded and the path store has entries, it
 * decrypts the first entry to a temporary WAV and starts the encoder. The encoder callbacks finish
 * the job: on success the output is renamed, the source deleted, the MP3 encrypted and the song's
 * lyrics saved encrypted. On success or failure the path is dequeued and outputBase reset, so the
 * next poll can pick another file.
 */
package app.config;

import app.util.FileCipher;
import app.util.Logger;
import app.util.DataCache;
import app.util.LyricUtil;

import app.chorus.download.LocalSongStore;
import app.chorus.download.WavPathStore;
import model.AwardData;

import com.welrafen.kcrypt.KCryptor;
import com.welrafen.mp3code.Mp3Encoder;
import com.welrafen.mp3code.Mp3EncoderObs;

public class Wav2Mp3Converter implements Mp3EncoderObs {
    private Mp3Encoder encoder;
    private long startTime = 0;
    /**
     * Path of the file in progress. Null means idle, and the value is also the prefix for the
     * _temp and _mp3 outputs.
     */
    private String outputBase = null;
    /**
     * While true, the poller starts no new file.
     */
    public boolean enabled;

    // 将歌曲歌词加密后保存
    private void saveEncryptedLrc(String songName) {
        // Nothing is written if the song is not in the local store, and encoding or write errors
        // are only printed.
        AwardData curSong = LocalSongStore.getInstance().findSong(songName);

        if (null != curSong) {
            try {
                String songStoreDir = curSong.getStoreDir();

                byte[] encryptedBytes = KCryptor.encrypt(curSong.getLyrics().getBytes("UTF-8"));

                LocalSongStore.getInstance().saveFile(app.util.StorageUtil.instance.encodeLegacy(
                        new java.io.File(songStoreDir, curSong.getFileName()).getPath()), encryptedBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startEncoding() {
        Thread encodingThread = new Thread() {
            public void run() {
                do {
                    if (outputBase == null) {
                        // Example: a queued path /d/song is decrypted to the temp WAV, encoded to
                        // /d/song_temp, and after completion renamed to /d/song_mp3.
                        if (WavPathStore.getInstance().hasPaths() && !enabled) {
                            if (encoder == null) {
                                encoder = new Mp3Encoder(Wav2Mp3Converter.this);
                            }

                            startTime = System.currentTimeMillis();
                            outputBase = WavPathStore.getInstance().firstPath();
                            String tempWav = LyricUtil.INSTANCE.getTempWavPath();
                            FileCipher.decryptFileRaw(outputBase, tempWav);
                            encoder.encode(tempWav, outputBase + "_temp", "title", "artist");
                        }
                    }

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (true);
            }
        };

        encodingThread.start();
    }

    public void stopEncoding() {
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
    }

    @Override
    public void onEncodeProgress(int aPercent) {
        Logger.kLog("EncoderWavToMp3 aPercent=" + aPercent);
    }

    @Override
    public void onEncodeComplete() {
        // Work after encoding runs on its own thread. outputBase stays set until the end, so the
        // poller does not start another file in the meantime.
        new Thread() {
            public void run() {
                Logger.getInstance().debugLog("EncoderWavToMp3 time=" + ((System.currentTimeMillis() - startTime) / 1000) + "s");

                DataCache.instance.renameFile(outputBase + "_temp", outputBase + "_mp3");

                DataCache.instance.deleteFile(outputBase);

                FileCipher.encryptFile(outputBase + "_mp3");

                // The text after the last slash is the song name, so /d/song looks up lyrics for
                // "song".
                saveEncryptedLrc(outputBase.substring(outputBase.lastIndexOf("/") + 1));

                WavPathStore.getInstance().removePath(outputBase);
                // Dropping the encoder means the poller builds a fresh one for the next file.
                stopEncoding();

                outputBase = null;
            }
        }.start();
    }

    @Override
    public void onEncodeFailed(int aErrCode) {
        Logger.getInstance().debugLog("EncoderWavToMp3 aErrCode=" + aErrCode);

        // The failed file is removed from the queue rather than retried.
        WavPathStore.getInstance().removePath(outputBase);
        stopEncoding();

        outputBase = null;
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }
}
