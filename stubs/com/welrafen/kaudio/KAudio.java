// Stand-in for the native KAudio engine (com.welrafen.kaudio), which no served package provides.
// It keeps the headset state from the system's headset-plug broadcasts and AudioManager, and reads
// audio durations with MediaMetadataRetriever.
package com.welrafen.kaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KAudio {

    public interface HeadSetStateListener {
        void onStateChanged(boolean on);
    }

    private static final List<HeadSetStateListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean headSetOn;
    private static Context appContext;

    private KAudio() {
    }

    public static synchronized void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        headSetOn = readHeadSetState(appContext);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                setHeadSetOn(intent.getIntExtra("state", 0) == 1);
            }
        }, filter);
    }

    private static boolean readHeadSetState(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }

    private static void setHeadSetOn(boolean on) {
        if (headSetOn == on) {
            return;
        }
        headSetOn = on;
        for (HeadSetStateListener listener : listeners) {
            listener.onStateChanged(on);
        }
    }

    public static boolean isHeadSetOn() {
        return headSetOn;
    }

    public static void addHeadSetStateListener(HeadSetStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeHeadSetStateListener(HeadSetStateListener listener) {
        listeners.remove(listener);
    }

    /** Duration in milliseconds, 0 when the file can't be read. */
    public static long getAudioDuration(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
