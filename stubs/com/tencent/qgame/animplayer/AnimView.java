// Stand-in for Tencent VAP (com.tencent.qgame.animplayer), which no served package provides.
// Reads the "vapc" config of a VAP mp4 and plays the video with MediaPlayer on a TextureView, laid
// out by the scale type. The alpha half of the video is not blended: the frames show as encoded.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.IScaleType;
import com.tencent.qgame.animplayer.util.ScaleTypeCenterCrop;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class AnimView extends FrameLayout {
    public static final int ERROR_TYPE_PARSE_CONFIG = 10005;
    public static final int ERROR_TYPE_PLAY = 10001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextureView textureView;
    private IAnimListener listener;
    private IScaleType scaleType = new ScaleTypeCenterCrop();
    private boolean mute;
    private int loop = 1;
    private int played;
    private MediaPlayer player;
    private AnimConfig config;
    private File pending;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setOpaque(false);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (pending != null) {
                    File file = pending;
                    pending = null;
                    play(file);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void setAnimListener(IAnimListener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) {
            float volume = mute ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public void setLoop(int loop) {
        this.loop = Math.max(loop, 1);
    }

    public void setScaleType(IScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /** startPlay(file) */
    public void j(File file) {
        release();
        config = readConfig(file);
        if (config == null) {
            fail(ERROR_TYPE_PARSE_CONFIG, "vapc config not found in " + file);
            return;
        }
        if (listener != null && !listener.c(config)) {
            return;
        }
        if (textureView.isAvailable()) {
            play(file);
        } else {
            pending = file;
        }
    }

    private void play(File file) {
        played = 0;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(file.getAbsolutePath());
            mp.setSurface(new Surface(textureView.getSurfaceTexture()));
            float volume = mute ? 0f : 1f;
            mp.setVolume(volume, volume);
            mp.setOnPreparedListener(p -> {
                layoutVideo();
                p.start();
                if (listener != null) {
                    listener.onVideoStart();
                }
            });
            mp.setOnCompletionListener(p -> {
                played++;
                if (listener != null) {
                    // In this stub, onVideoRender is called only once per finished pass, with the
                    // last frame's index (or 0 when the config gives no frame count), whereas VAP
                    // itself calls it for every frame it renders.
                    listener.b(config.totalFrames > 0 ? config.totalFrames - 1 : 0, config);
                }
                if (played < loop) {
                    p.seekTo(0);
                    p.start();
                } else {
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                    release();
                }
            });
            mp.setOnErrorListener((p, what, extra) -> {
                fail(ERROR_TYPE_PLAY, "MediaPlayer error " + what + "/" + extra);
                release();
                return true;
            });
            mp.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            fail(ERROR_TYPE_PLAY, String.valueOf(e.getMessage()));
            release();
        }
    }

    private void layoutVideo() {
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        textureView.setLayoutParams(scaleType.a(getWidth(), getHeight(), config.width, config.height, params));
    }

    private void fail(int type, String message) {
        if (listener != null) {
            IAnimListener l = listener;
            mainHandler.post(() -> l.onFailed(type, message));
        }
    }

    private void release() {
        pending = null;
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            mp.release();
            if (listener != null) {
                listener.a();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /** Finds the top-level "vapc" box of the mp4 and reads its JSON. */
    static AnimConfig readConfig(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long position = 0;
            long length = in.length();
            byte[] header = new byte[8];
            while (position + 8 <= length) {
                in.seek(position);
                in.readFully(header);
                long size = ((header[0] & 0xffL) << 24) | ((header[1] & 0xffL) << 16) | ((header[2] & 0xffL) << 8) | (header[3] & 0xffL);
                String type = new String(header, 4, 4, StandardCharsets.US_ASCII);
                int headerSize = 8;
                if (size == 1) {
                    size = in.readLong();
                    headerSize = 16;
                } else if (size == 0) {
                    size = length - position;
                }
                if (size < headerSize) {
                    return null;
                }
                if ("vapc".equals(type)) {
                    byte[] body = new byte[(int) (size - headerSize)];
                    in.readFully(body);
                    return AnimConfig.parse(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                }
                position += size;
            }
        } catch (IOException | org.json.JSONException | RuntimeException e) {
            return null;
        }
        return null;
    }
}
