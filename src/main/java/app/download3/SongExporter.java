/*
 * Downloads a song file into a per-user local directory on the calling thread, reporting
 * percentage progress and completion to a strongly held ExportListener. exportSong builds the path
 * and checks storage and network. It resumes an existing file with a Range request unless isCtNet
 * is true, then copies the body in 1024-byte reads. cancel sets the volatile flag and closes the
 * connection; cleanup also deletes the file unless the export reached end of stream. Failures
 * surface as exceptions, not callbacks.
 */
package app.download3;

import app.chorus.download.UserSession;

import app.network.HttpClientUtil;

import app.util.DataCache;
import app.util.Logger;
import app.util.Md5Util;
import app.util.NetworkUtils;
import app.util.SecureFileUtils;
import app.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class SongExporter {

    public interface ExportListener {
        void onProgress(int percent);
        void onComplete(String path);
    }

    private boolean finished = false;
    private volatile boolean cancelled = false;

    private ExportListener listener = null;
    private volatile HttpURLConnection connection = null;
    private File file = null;
    /**
     * Base directory, read once when the exporter is built; the file name is appended to it
     * directly.
     */
    private String dir = StorageUtil.Holder.PribeTecHelper.getDirPath();

    public SongExporter(ExportListener listener) {
        this.listener = listener;
    }

    public void cleanup() {
        cancel();
        if (file != null && !finished && file.exists()) file.delete();
    }

    public void exportSong(final String fileUrl, final String songName) throws Exception {
        finished = false;
        cancelled = false;

        // The name is the MD5 of user id plus song name, so repeated exports of one song by one
        // user reuse, and may resume, the same file.
        String path = dir + Md5Util.stringMd5(UserSession.getInstance().getUserId() + songName) + ".mp3";

        Logger.getInstance().debugLog("********************doExport fileUrl:" + fileUrl + ",path:" + path);

        if (!SecureFileUtils.isStorageAvailable())
            throw new Exception("导出歌曲失败，SD卡不存在！");

        if (!HttpClientUtil.isNetworkAvailable())
            throw new Exception("网络异常！");

        DataCache.instance.ensureFile(path);

        InputStream is = null;
        OutputStream os = null;
        int bytesRead;
        int totalRead = 0;
        try {
            byte[] buffer = new byte[1024];
            String url = HttpClientUtil.normalizeUrl(fileUrl);
            file = new File(path);

            NetworkUtils.releaseApn();

            connection = HttpClientUtil.openConnection2(url, true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");
            connection.setConnectTimeout(HttpClientUtil.connectTimeout);
            connection.setReadTimeout(HttpClientUtil.readTimeout);

            if (file.exists()) {
                if (!NetworkUtils.isCtNet()) {
                    totalRead = (int) file.length();
                    connection.setRequestProperty("Range", "bytes=" + totalRead + "-");
                } else {
                    file.delete();
                    file.createNewFile();
                }
            } else file.createNewFile();

            int responseCode = connection.getResponseCode();
            // A cancel during the wait for the reply returns with no callback and no exception.
            if (cancelled) return;
            int fileSize = connection.getContentLength();
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                // When a full (non-206) reply's Content-Length equals the existing length, completion
                // is reported without reading.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL && totalRead == fileSize) {
                    finished = true;
                    if (listener != null)
                        listener.onComplete(path);
                    return;
                }
                is = connection.getInputStream();
                // A non-206 reply rewrites from zero. For a 206, the bytes already on disk are
                // added to the declared remainder so percentages cover the whole file. For
                // example, 1000 bytes on disk and Content-Length 3000 give fileSize 4000, and 1000
                // more bytes report 50%.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL) totalRead = 0;
                else if (fileSize > 0) fileSize += totalRead;
                // Appends only when a 206 continues bytes already on disk.
                os = new FileOutputStream(file, totalRead > 0);
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // This message never reaches the caller: the catch below replaces every exception
                // from the try with a generic one and only logs the original.
                throw new Exception("歌曲文件不存在！");
            } else if (responseCode == 416) {
                // 416 (range not satisfiable) is treated as an already complete file.
                finished = true;
                if (listener != null)
                    listener.onComplete(path);
                return;
            } else throw new Exception("下载失败！");

            while (!cancelled) {
                bytesRead = is.read(buffer);
                if (bytesRead > 0) {
                    os.write(buffer, 0, bytesRead);
                    totalRead += bytesRead;
                    // Skipped when the length is unknown (-1) or zero. The long multiplication
                    // keeps totalRead times 100 from overflowing int for files above about 21 MB.
                    if (listener != null && fileSize > 0)
                        listener.onProgress((int) (totalRead * 100L / fileSize));
                }
                if (bytesRead == -1) {
                    finished = true;
                    if (listener != null)
                        listener.onComplete(path);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().debugLog(e.getLocalizedMessage());
            throw new Exception("下载失败！");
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
    }

    /**
     * Sets the flag before closing, so the read loop or the check after the reply sees the cancel.
     * The field is read once into a local so it cannot turn null between the check and the call.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
