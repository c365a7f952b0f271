package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCipherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] song() {
        byte[] data = new byte[25000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + 7);
        }
        return data;
    }

    @Test
    public void cachedSongIsStoredEncryptedAndReadBackWhole() throws Exception {
        File cached = folder.newFile("song.mp3");
        Files.write(cached.toPath(), song());

        FileCipher.encryptFile(cached.getPath());
        byte[] stored = Files.readAllBytes(cached.toPath());
        assertFalse(Arrays.equals(song(), Arrays.copyOfRange(stored, 16, stored.length)));

        File played = new File(folder.getRoot(), "play/song.mp3");
        FileCipher.decryptFile(cached.getPath(), played.getPath());
        assertArrayEquals(song(), Files.readAllBytes(played.toPath()));
    }

    @Test
    public void plainFileIsCopiedAsItIs() throws Exception {
        File plain = folder.newFile("plain.mp3");
        Files.write(plain.toPath(), song());
        File out = new File(folder.getRoot(), "out.mp3");
        FileCipher.decryptFile(plain.getPath(), out.getPath());
        assertArrayEquals(song(), Files.readAllBytes(out.toPath()));
    }
}
