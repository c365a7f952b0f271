// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides.
// Decodes SVGA 2.x (zlib-deflated protobuf MovieEntity) and 1.x (zip with movie.spec JSON and PNGs),
// off the main thread, and reports to the completion on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Only what bitmap sprites need is decoded: the viewBox, frame rate, frame count, images, and each
 * sprite's image key and per-frame alpha, layout and transform. The library's parser also loads
 * audio, vector shapes, clip paths and mattes, which are all passed over here.
 */
public class SVGAParser {
    public interface ParseCompletion {
        /** onComplete */
        void a(SVGAVideoEntity videoItem);

        /** onError */
        void b();
    }

    public static final class Companion {
        private SVGAParser shared;

        private Companion() {
        }

        /** shareParser */
        public synchronized SVGAParser b() {
            if (shared == null) {
                shared = new SVGAParser();
            }
            return shared;
        }
    }

    public static final Companion h = new Companion();

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser() {
    }

    /**
     * The context is dropped, whereas the library's parser keeps it, among other uses for opening
     * assets.
     */
    public SVGAParser(Context context) {
    }

    /** decodeFromInputStream */
    public void r(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        executor.execute(() -> {
            SVGAVideoEntity entity = null;
            try {
                entity = decode(readAll(inputStream));
            } catch (IOException | RuntimeException e) {
                entity = null;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    // already read
                }
            }
            SVGAVideoEntity result = entity;
            mainHandler.post(() -> {
                if (result != null) {
                    callback.a(result);
                } else {
                    callback.b();
                }
            });
        });
    }

    /**
     * decodeFromInputStream(inputStream, cacheKey, callback, closeInputStream, playCallback, alias):
     * as the three-argument one; the stream is closed whatever closeInputStream says.
     */
    public void q(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream,
                  Object playCallback, String alias) {
        r(inputStream, cacheKey, callback);
    }

    /** Decodes a whole SVGA file; returns null when the bytes are neither format. */
    protected static SVGAVideoEntity decode(byte[] bytes) throws IOException {
        if (bytes.length >= 4 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 3 && bytes[3] == 4) {
            return decodeZip(bytes);
        }
        return decodeProto(inflate(bytes));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] bytes) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    // --- 1.x: zip of movie.spec and images ---

    private static SVGAVideoEntity decodeZip(byte[] bytes) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory() && !entry.getName().contains("..")) {
                    String name = entry.getName();
                    files.put(name.substring(name.lastIndexOf('/') + 1), readAll(zip));
                }
            }
        }
        byte[] spec = files.get("movie.spec");
        if (spec == null) {
            byte[] binary = files.get("movie.binary");
            return binary != null ? decodeProto(binary) : null;
        }
        try {
            JSONObject json = new JSONObject(new String(spec, StandardCharsets.UTF_8));
            SVGAVideoEntity entity = new SVGAVideoEntity();
            JSONObject movie = json.optJSONObject("movie");
            if (movie != null) {
                JSONObject viewBox = movie.optJSONObject("viewBox");
                if (viewBox != null) {
                    entity.videoSize = new SVGARect(0, 0, viewBox.optDouble("width", 0), viewBox.optDouble("height", 0));
                }
                entity.fps = movie.optInt("fps", 20);
                entity.frames = movie.optInt("frames", 0);
            }
            JSONObject images = json.optJSONObject("images");
            if (images != null) {
                for (Iterator<String> it = images.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String file = images.optString(key);
                    byte[] data = files.get(file + ".png");
                    if (data == null) {
                        data = files.get(file);
                    }
                    Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                    if (bitmap != null) {
                        entity.images.put(key, bitmap);
                    }
                }
            }
            JSONArray sprites = json.optJSONArray("sprites");
            for (int i = 0; sprites != null && i < sprites.length(); i++) {
                JSONObject s = sprites.getJSONObject(i);
                SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
                sprite.imageKey = s.optString("imageKey", null);
                JSONArray frames = s.optJSONArray("frames");
                for (int f = 0; frames != null && f < frames.length(); f++) {
                    JSONObject fr = frames.getJSONObject(f);
                    // Only alpha, layout and transform are read from a 1.x frame; its shapes and
                    // clip path are not, so shape-only sprites draw nothing.
                    SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
                    frame.alpha = (float) fr.optDouble("alpha", 0);
                    JSONObject layout = fr.optJSONObject("layout");
                    if (layout != null) {
                        float x = (float) layout.optDouble("x", 0);
                        float y = (float) layout.optDouble("y", 0);
                        frame.layout.set(x, y, x + (float) layout.optDouble("width", 0), y + (float) layout.optDouble("height", 0));
                    }
                    JSONObject t = fr.optJSONObject("transform");
                    if (t != null) {
                        setTransform(frame.transform, (float) t.optDouble("a", 1), (float) t.optDouble("b", 0),
                                (float) t.optDouble("c", 0), (float) t.optDouble("d", 1),
                                (float) t.optDouble("tx", 0), (float) t.optDouble("ty", 0));
                    }
                    sprite.frames.add(frame);
                }
                entity.sprites.add(sprite);
            }
            return entity;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    // --- 2.x: protobuf MovieEntity ---

    private static final class Reader {
        final ByteBuffer buf;

        Reader(byte[] bytes, int offset, int length) {
            buf = ByteBuffer.wrap(bytes, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
        }

        boolean more() {
            return buf.hasRemaining();
        }

        long varint() {
            long result = 0;
            int shift = 0;
            while (shift < 64) {
                byte b = buf.get();
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
                shift += 7;
            }
            throw new IllegalArgumentException("bad varint");
        }

        float fixed32Float() {
            return buf.getFloat();
        }

        Reader message() {
            int length = (int) varint();
            Reader r = new Reader(buf.array(), buf.arrayOffset() + buf.position(), length);
            buf.position(buf.position() + length);
            return r;
        }

        byte[] bytes() {
            int length = (int) varint();
            byte[] out = new byte[length];
            buf.get(out);
            return out;
        }

        void skip(int wireType) {
            switch (wireType) {
                case 0: varint(); break;
                case 1: buf.position(buf.position() + 8); break;
                case 2: buf.position(buf.position() + (int) varint()); break;
                case 5: buf.position(buf.position() + 4); break;
                default: throw new IllegalArgumentException("wire type " + wireType);
            }
        }
    }

    private static SVGAVideoEntity decodeProto(byte[] bytes) {
        Reader r = new Reader(bytes, 0, bytes.length);
        SVGAVideoEntity entity = new SVGAVideoEntity();
        while (r.more()) {
            long tag = r.varint();
            int field = (int) (tag >>> 3);
            int wire = (int) (tag & 7);
            // Field 1 (version) and field 5 (audios) fall to skip, so a movie's sounds are never
            // loaded or played here, unlike in the library.
            if (field == 2 && wire == 2) {
                readParams(r.message(), entity);
            } else if (field == 3 && wire == 2) {
                readImage(r.message(), entity);
            } else if (field == 4 && wire == 2) {
                entity.sprites.add(readSprite(r.message()));
            } else {
                r.skip(wire);
            }
        }
        return entity;
    }

    private static void readParams(Reader r, SVGAVideoEntity entity) {
        float width = 0;
        float height = 0;
        while (r.more()) {
            long tag = r.varint();
            int field = (int) (tag >>> 3);
            int wire = (int) (tag & 7);
            if (field == 1 && wire == 5) width = r.fixed32Float();
            else if (field == 2 && wire == 5) height = r.fixed32Float();
            else if (field == 3 && wire == 0) entity.fps = (int) r.varint();
            else if (field == 4 && wire == 0) entity.frames = (int) r.varint();
            else r.skip(wire);
        }
        entity.videoSize = new SVGARect(0, 0, width, height);
    }

    private static void readImage(Reader r, SVGAVideoEntity entity) {
        String key = null;
        byte[] data = null;
        while (r.more()) {
            long tag = r.varint();
            int field = (int) (tag >>> 3);
            int wire = (int) (tag & 7);
            if (field == 1 && wire == 2) key = new String(r.bytes(), StandardCharsets.UTF_8);
            else if (field == 2 && wire == 2) data = r.bytes();
            else r.skip(wire);
        }
        if (key != null && data != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                entity.images.put(key, bitmap);
            }
        }
    }

    private static SVGAVideoEntity.Sprite readSprite(Reader r) {
        SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
        while (r.more()) {
            long tag = r.varint();
            int field = (int) (tag >>> 3);
            int wire = (int) (tag & 7);
            // Field 3, the matte key, is skipped; SVGADrawable instead leaves out any sprite whose
            // own image key ends in .matte.
            if (field == 1 && wire == 2) sprite.imageKey = new String(r.bytes(), StandardCharsets.UTF_8);
            else if (field == 2 && wire == 2) sprite.frames.add(readFrame(r.message()));
            else r.skip(wire);
        }
        return sprite;
    }

    private static SVGAVideoEntity.Frame readFrame(Reader r) {
        SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
        while (r.more()) {
            long tag = r.varint();
            int field = (int) (tag >>> 3);
            int wire = (int) (tag & 7);
            if (field == 1 && wire == 5) {
                frame.alpha = r.fixed32Float();
            } else if (field == 2 && wire == 2) {
                float[] v = readFloats(r.message(), 4, new float[]{0, 0, 0, 0});
                frame.layout.set(v[0], v[1], v[0] + v[2], v[1] + v[3]);
            } else if (field == 3 && wire == 2) {
                float[] v = readFloats(r.message(), 6, new float[]{1, 0, 0, 1, 0, 0});
                setTransform(frame.transform, v[0], v[1], v[2], v[3], v[4], v[5]);
            } else {
                // Clip paths (field 4) and vector shapes (field 5) are skipped, so a frame built
                // from shapes rather than an image draws nothing.
                r.skip(wire);
            }
        }
        return frame;
    }

    private static float[] readFloats(Reader r, int count, float[] defaults) {
        float[] values = defaults.clone();
        if (count == 6) {
            // an absent field of a transform is 0 in protobuf, not the identity's 1
            values[0] = 0;
            values[3] = 0;
        }
        while (r.more()) {
            long tag = r.varint();
            int field = (int) (tag >>> 3);
            int wire = (int) (tag & 7);
            if (field >= 1 && field <= count && wire == 5) values[field - 1] = r.fixed32Float();
            else r.skip(wire);
        }
        return values;
    }

    private static void setTransform(android.graphics.Matrix matrix, float a, float b, float c, float d, float tx, float ty) {
        matrix.setValues(new float[]{a, c, tx, b, d, ty, 0, 0, 1});
    }
}
