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

    /** source, as the app's okio names */
    public en.b0_2 o() {
        return new en.SourceHandle(source());
    }

    /** string */
    public String p() throws IOException {
        return string();
    }
}
