/*
 * Downloads a remote file to a local path over HttpURLConnection in two ways, both blocking the
 * calling thread. startDownload always writes the file from byte zero and reports each stage to a
 * weakly held SongActionListener2. fetchFile may resume from the existing file length with a Range
 * request and returns a numeric code without callbacks. Both share the connection, the file and
 * the volatile finished and cancelled flags, so another thread can stop a transfer with disconnect
 * or cleanup. cleanup also deletes the file unless the last transfer reached end of stream.
 */
package app.download3;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.SecureFileUtils;

import app.network.HttpClientUtil;

import app.chorus.download.SongActionListener2;

import com.app.hero.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Objects;

import exception.NetworkException;

public class SongDownloader {

    /**
     * finished is set only when a read returns -1, and cleanup keeps the file only while it is
     * true. Both flags are volatile so a change made by disconnect on another thread is seen by
     * the read loop.
     */
    private volatile boolean finished = false;
    private volatile boolean cancelled = false;

    /**
     * Held weakly, so callbacks are silently skipped once the listener has been garbage-collected;
     * every notification re-reads the reference and checks it for null.
     */
    private WeakReference<SongActionListener2> listener = null;
    /**
     * Shared with disconnect so another thread can close a connection whose read is blocked; each
     * transfer's finally block disconnects it and clears it.
     */
    private volatile HttpURLConnection connection = null;
    /**
     * Target of the most recent transfer, which cleanup deletes when that transfer did not finish.
     */
    private File file = null;

    public SongDownloader(SongActionListener2 actionListener) {
        this.listener = new WeakReference<>(actionListener);
    }

    public void cleanup() {
        disconnect();
        if (file != null && !finished && file.exists()) file.delete();
    }

    /**
     * Checks storage and network before any I/O and throws if either is missing, so nothing is
     * written. It then resets both flags so an earlier cancel does not stop this transfer.
     * Failures during the transfer itself are reported through the listener, not thrown.
     */
    public void startDownload(final String songCode, final String fileUrl, final String path, final int fileSize) throws Exception {
        if (!SecureFileUtils.isStorageAvailable())
            throw new Exception(AppUtils.getStringRes(R.string.sorry_no_sd));
        if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();
        finished = false;
        cancelled = false;
        download(songCode, fileUrl, path, fileSize);
    }

    /**
     * The outcome goes only to callbacks. onSongPaused is called once with the size before
     * reading, and onSongFinished with the running byte count after each non-empty read. At end of
     * stream, onSongAdded or onSongRemoved is chosen by the running total. Response -1 or 416
     * gives onSongAdded, other error codes give onSongRemoved, and so does an exception not caused
     * by cancelling.
     */
    private void download(String songCode, String fileUrl, String path, int fileSize) {
        Logger.kLog("filesize:" + fileSize + ",fileUrl:" + fileUrl + "\npath:" + path);
        InputStream is = null;
        OutputStream os = null;
        int bytesRead;
        int totalRead = 0;
        int progressRead = 0;
        int currFileSize = fileSize;
        try {
            Logger.getInstance().debugLog("开始下载:" + System.currentTimeMillis());
            byte[] buffer = new byte[1024];
            String url = HttpClientUtil.normalizeUrl(fileUrl);

            DataCache.instance.ensureFile(path);
            file = new File(path);
            Logger.getInstance().debugLog("url创建成功:" + System.currentTimeMillis());
            connection = HttpClientUtil.openConnection2(url, true);
            Logger.getInstance().debugLog("连接已打开:" + System.currentTimeMillis());
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");
            connection.setConnectTimeout(HttpClientUtil.connectTimeout);
            connection.setReadTimeout(HttpClientUtil.readTimeout);

            // An existing file is discarded and recreated, so this path never resumes a partial
            // download.
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            } else {
                Logger.getInstance().debugLog("******************else file currPos:0 fileSize = " + fileSize);
            }

            int responseCode = connection.getResponseCode();
            Logger.kLog("ytb--->>> 连接返回状态:" + System.currentTimeMillis() + " 状态码:" + responseCode);
            // Anything outside 200–399 takes the error branch. getResponseCode returns -1 when the
            // reply carries no valid HTTP status, and that case reports onSongAdded like a
            // completed transfer.
            if (!(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST)) {
                if (responseCode == -1) {
                    if (this.listener != null) {
                        SongActionListener2 l = listener.get();
                        if (l != null)
                            l.onSongAdded(songCode);
                    }
                    return;
                } else if (responseCode == 416) {
                    // 416 (range not satisfiable) removes the file before reporting onSongAdded;
                    // every other error code falls through to onSongRemoved.
                    file.delete();
                    if (this.listener != null) {
                        SongActionListener2 l = listener.get();
                        if (l != null)
                            l.onSongAdded(songCode);
                    }
                    return;
                }
                if (this.listener != null) {
                    SongActionListener2 l = listener.get();
                    if (l != null)
                        l.onSongRemoved(songCode);
                }
            } else {
                int contentLength = connection.getContentLength();
                // A chunked reply has no Content-Length (getContentLength gives -1), so the
                // caller's fileSize is kept. Otherwise the header value replaces it, even when
                // that value is -1.
                if (Objects.equals(connection.getHeaderField("Transfer-Encoding"), "chunked")) {
                    Logger.kLog("Transfer-Encoding: chunked!!!");
                } else {
                    currFileSize = contentLength;
                }
                Logger.getInstance().debugLog("*******************currFileSize:" + currFileSize);
                // Both size notifications go out before any byte is read: first the path-specific
                // callback, then onSongPaused for every path.
                notifyListenerByType(songCode, path, currFileSize);


                if (this.listener != null) {
                    SongActionListener2 l = listener.get();
                    if (l != null)
                        l.onSongPaused(songCode, currFileSize);
                }
                is = connection.getInputStream();
                // The file is either new or was just recreated empty, so append mode still writes
                // from byte zero.
                os = new FileOutputStream(file, true);
                // cancelled is checked once per 1024-byte read. A read blocked on the network ends
                // only when disconnect closes the connection, and the cancelled flag then keeps
                // the catch block from reporting onSongRemoved.
                while (!cancelled) {
                    bytesRead = is.read(buffer);
                    if (bytesRead > 0) {
                        os.write(buffer, 0, bytesRead);
                    }
                    // progressRead keeps the total from before this read, so the check below is
                    // true only when bytes arrived. For example, with 2048 bytes so far, a read of
                    // 1024 gives onSongFinished with 3072; a zero-byte read sends no callback.
                    progressRead = totalRead;
                    totalRead += bytesRead;

                    // End of stream marks the transfer finished, so cleanup keeps the file, and
                    // the running total picks between onSongAdded and onSongRemoved.
                    if (bytesRead == -1) {
                        finished = true;
                        Logger.kLog("下载完成:" + totalRead);
                        if (this.listener != null) {
                            SongActionListener2 l = listener.get();
                            if (l != null) {
                                if (totalRead > 0)
                                    l.onSongAdded(songCode);
                                else
                                    l.onSongRemoved(songCode);
                            }
                        }
                        break;
                    }
                    if (totalRead > progressRead) {
                        if (this.listener != null) {
                            SongActionListener2 l = listener.get();
                            if (l != null)
                                l.onSongFinished(songCode, totalRead);
                        }
                    }

                    if (bytesRead == -1)
                        break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().debugLog(fileUrl + "下载异常了: " + e.getLocalizedMessage());
            // Exceptions that follow a cancel are not reported; any other exception gives
            // onSongRemoved.
            if (!cancelled) {
                if (this.listener != null) {
                    SongActionListener2 l = listener.get();
                    if (l != null)
                        l.onSongRemoved(songCode);
                }
            }
        } finally {
            // Errors while closing are swallowed so they cannot change the outcome already
            // reported. Clearing connection leaves disconnect with nothing to close once the
            // transfer is over.
            try {

                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception e) {
            }
        }
    }


    // Returns 1 when complete, 2 without storage, 3 when not found, 4 otherwise.
    public int fetchFile(final String fileUrl, final String path) throws NetworkException {
        // Sends nothing to the listener. Unlike startDownload, missing storage returns 2 instead
        // of throwing, while a missing network still throws.
        finished = false;
        cancelled = false;

        Logger.getInstance().debugLog("********************fileUrl:" + fileUrl + ",path:" + path);

        if (!SecureFileUtils.isStorageAvailable())
            return 2;
        else if (!HttpClientUtil.isNetworkAvailable())
            throw new NetworkException();

        InputStream is = null;
        OutputStream os = null;
        // 4 stays the result for error codes other than 404 and 416, for exceptions and for a
        // cancel before the body is read.
        int rst = 4;
        int totalRead = 0;
        try {
            byte[] buffer = new byte[1024];
            String furl = HttpClientUtil.normalizeUrl(fileUrl);
            DataCache.instance.ensureFile(path);
            file = new File(path);
            connection = HttpClientUtil.openConnection2(furl, true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");
            connection.setConnectTimeout(HttpClientUtil.connectTimeout);
            connection.setReadTimeout(HttpClientUtil.readTimeout);

            // When isCtNet is false, an existing file is resumed: its length becomes the start
            // offset and the Range header asks for the rest, so a 1000-byte file sends
            // bytes=1000-. When isCtNet is true, the file is recreated empty and fetched whole.
            if (file.exists()) {
                if (!NetworkUtils.isCtNet()) {
                    totalRead = (int) file.length();
                    connection.setRequestProperty("Range", "bytes=" + totalRead + "-");
                } else {
                    file.delete();
                    file.createNewFile();
                }
            }

            int responseCode = connection.getResponseCode();
            // A cancel that arrives while waiting for the reply returns 4 before any body is read.
            if (cancelled) return rst;

            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                // A server that ignores Range sends the whole file, which is written from byte zero.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL)
                    totalRead = 0;
                // Length of the whole file: bytes already on disk plus the part sent now.
                int totalFileSize = totalRead + connection.getContentLength();

                // Result used when the loop is left by cancelling
                int cancelRst = totalRead == totalFileSize ? 1 : 4;

                is = connection.getInputStream();
                // Only a 206 reply appends to the bytes on disk; any other success truncates the
                // file. With 1000 bytes on disk, a 206 carrying Content-Length 500 gives
                // totalFileSize 1500 and appends. A 200 carrying 1500 resets totalRead to 0 and
                // rewrites the file.
                os = new FileOutputStream(file, responseCode == HttpURLConnection.HTTP_PARTIAL);
                while (!cancelled) {
                    int read = is.read(buffer);
                    if (read > 0) {
                        os.write(buffer, 0, read);
                        totalRead += read;
                    }
                    // End of stream returns 1 if the total, resumed bytes included, is positive,
                    // else 4; the finally block still closes the streams and the connection.
                    if (read == -1) {
                        finished = true;
                        if (totalRead > 0)
                            return 1;
                        else
                            return 4;
                    }
                    if (read == -1)
                        break;
                }
                // Reached only when a cancel stops the loop. The result is 1 only when the reply
                // declared zero remaining bytes, else 4.
                rst = cancelRst;
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                rst = 3;
            } else if (responseCode == 416) {
                // 416 means no bytes can be served from the current file length on, which is taken
                // as the file already being complete.
                rst = 1;
            }
        } catch (Exception e) {
            // Exceptions, including those that follow a disconnect, leave rst at 4.
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception e) {
            }
        }
        return rst;
    }

    /**
     * Sets cancelled before closing, so the running transfer sees it when its read fails or
     * returns. The field is copied to a local first because the transfer's finally block may set
     * it to null at the same time.
     */
    public void disconnect() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            try {
                c.disconnect();
                connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The new listener is also held weakly, so the caller must keep its own strong reference for
     * callbacks to arrive.
     */
    public void setListener(SongActionListener2 actionListener) {
        this.listener = new WeakReference<>(actionListener);
    }


    /**
     * Picks one callback from substrings of path, first match wins: /lrc/ gives
     * onSongStateChanged, /kr/ gives onSongResumed and /song/ gives onSongProgress. A /orgsong/
     * path does not contain /song/, so it gets onSongFailed, and only when the channel id equals
     * 109103. Any other path gets no callback here.
     */
    private void notifyListenerByType(String songCode, String path, int currFileSize) {
        if (this.listener != null) {
            SongActionListener2 l = listener.get();
            if (l != null) {
                if (path.contains("/lrc/")) {
                    l.onSongStateChanged(songCode, currFileSize);
                } else if (path.contains("/kr/")) {
                    l.onSongResumed(songCode, currFileSize);
                } else if (path.contains("/song/")) {
                    l.onSongProgress(songCode, currFileSize);
                } else if (DeviceInfo.getChannelId() == 109103) {
                    if (path.contains("/orgsong/"))
                        l.onSongFailed(songCode, currFileSize);
                }
            }
        }
    }
}
