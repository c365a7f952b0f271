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
     * the shared client can reuse its connection. If decoding throws, that step is skipped.
     */
    public static String readResponse(HttpResponse rsp, String charset) throws Exception {
        HttpEntity entity = rsp.getEntity();
        String content = StreamUtils.readStringWithName(entity.getContent(), charset);
        entity.consumeContent();
        return content;
    }
}
