package app.share;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFetcher {

    /**
     * Created once by the static initializer and shared by every fetchText call.
     */
    static DefaultHttpClient httpClient;

    static {
        httpClient = new DefaultHttpClient();
    }

    public static String fetchText(String url, String charset) throws Exception {
        HttpGet request = new HttpGet(url);
        HttpResponse rsp = httpClient.execute(request);
        return readResponse(rsp, charset);
    }

    /**
     * Decodes the whole body with the named charset. consumeContent then releases the entity so
     * the shared client can reuse its connection. That step runs even if decoding throws.
     */
    public static String readResponse(HttpResponse rsp, String charset) throws Exception {
        HttpEntity entity = rsp.getEntity();
        try {
            String content = StreamUtils.readStringWithName(entity.getContent(), charset);
            return content;
        } finally {
            entity.consumeContent();
        }
    }
}
