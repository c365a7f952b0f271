/*
 * Checks, through the store DatabaseModule provides, that findByKey returns the second record
 * inserted under the same key, and that an unknown key gives null.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.chat.data.KeyedEntityStore;
import app.chat.model.DownloadRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The download records in the app's database, as ResourceDownloader reads and writes them (off the main thread). */
@RunWith(start.AppTestRunner.class)
public class DownloadStoreTest {

    @Test
    public void aKeyKeepsItsNewestRecord() throws Throwable {
        KeyedEntityStore store = DatabaseModule.INSTANCE.provideSongDao(
                DatabaseModule.INSTANCE.provideDatabase(RuntimeEnvironment.getApplication()));
        DownloadRecord first = new DownloadRecord("bgm", 10, 10, "/data/a.mp3", 0, 1);
        DownloadRecord second = new DownloadRecord("bgm", 20, 20, "/data/b.mp3", 0, 2);
        Object[] found = new Object[3];
        Throwable[] failure = new Throwable[1];
        // The store calls run on a worker thread; their results and any throwable come back
        // through the arrays.
        Thread worker = new Thread(() -> {
            try {
                store.insertEntity(first);
                found[0] = store.findByKey("bgm");
                store.insertEntity(second);
                found[1] = store.findByKey("bgm");
                found[2] = store.findByKey("other");
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        // join makes the worker's writes to the arrays visible here, so the checks read settled
        // values.
        worker.join();
        if (failure[0] != null) {
            // Rethrowing surfaces the worker's real failure instead of a misleading assertion on
            // null.
            throw failure[0];
        }

        assertEquals(first, found[0]);
        assertEquals(second, found[1]);
        assertNull(found[2]);
    }
}
