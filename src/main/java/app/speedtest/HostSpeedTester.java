/*
 * Times one HTTP request against the URL held in a HostTestResult and writes the timings back into
 * that same object. run, meant for its own thread, stamps the start time, opens the connection,
 * takes the time until the response code is known as upTime, reads the whole body and stores its
 * size. Whatever happens, the finally block stamps the end time, derives downTime as total elapsed
 * minus upTime, saves any error text and then hands the result to the HostResultListener, so the
 * callback fires once per run even on failure.
 */
package app.speedtest;

import app.network.HttpClientUtil;
import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.apache.http.util.ByteArrayBuffer;

public class HostSpeedTester implements Runnable {
    private HostResultListener callback;
    private HostTestResult result;

    public HostSpeedTester(HostTestResult result, HostResultListener callback) {
        this.result = result;
        this.callback = callback;
    }


    @Override
    public void run() {
        String errorMessage = null;
        InputStream inputStream = null;


        byte[] body;
        String tempUrl;
        try {
            // A null result becomes an error; the finally block then skips the timing fields but
            // still calls the listener, passing null.
            if (this.result == null) {
                throw new Exception("测速数据为空!");
            }
            this.result.setStartTime(System.currentTimeMillis());
            if (this.result.getUrl() == null || this.result.getUrl().trim().length() <= 0) {
                throw new Exception("url is null!");
            } else if (HttpClientUtil.isNetworkAvailable()) {
                tempUrl = HttpClientUtil.normalizeUrl(this.result.getUrl());
                HttpURLConnection openConnection = HttpClientUtil.openConnection2(tempUrl, true);
                Logger.getInstance().debugLog("tempUrl=" + tempUrl + " check code == " + openConnection.getResponseCode());
                // upTime runs from the start stamp until getResponseCode has returned, so it
                // covers connection setup and waiting for the response headers.
                this.result.setUpTime(System.currentTimeMillis() - this.result.getStartTime());
                inputStream = openConnection.getInputStream();

                // An unknown (negative) content length gives an initial capacity of zero; the
                // buffer grows as chunks are appended.
                ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(Math.max(0, openConnection.getContentLength()));
                byte[] chunk = new byte[4096];
                while (true) {
                    int read = inputStream.read(chunk);
                    if (read == -1) {
                        break;
                    }
                    byteArrayBuffer.append(chunk, 0, read);
                }
                if (byteArrayBuffer.length() > 0) {
                    body = byteArrayBuffer.toByteArray();
                } else {
                    body = null;
                }
                this.result.setBodySize(body != null ? body.length : 0);
            } else {
                throw new Exception("当前网络不可用!");
            }
        } catch (MalformedURLException e) {
            errorMessage = e.toString();
        } catch (IOException e) {
            errorMessage = e.toString();
        } catch (Exception e) {
            errorMessage = e.toString();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (this.result != null) {
                this.result.setEndTime(System.currentTimeMillis());
                // Example: start 1000, end 1350 and upTime 120 give an elapsed time of 350 and a
                // downTime of 230.
                this.result.setDownTime(this.result.getElapsed() - this.result.getUpTime());
                this.result.setErrorMessage(errorMessage);
            }
            if (this.callback != null) {
                this.callback.onHostResult(this.result);
            }
        }
    }

}
