package om;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/** OkHttp's ResponseBody under the short name its callers use. */
public class f0_2 extends ResponseBody {
    private final ResponseBody body;

    public f0_2(ResponseBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        return body.source();
    }

    /** bytes */
    public byte[] g() throws IOException {
        return bytes();
    }

    /** string */
    public String p() throws IOException {
        return string();
    }
}
