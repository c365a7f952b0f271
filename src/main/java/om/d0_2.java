package om;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** OkHttp's RequestBody under the short name its callers use. */
public final class d0_2 extends RequestBody {
    private final RequestBody body;

    private d0_2(RequestBody body) {
        this.body = body;
    }

    public static d0_2 create(y_2 contentType, byte[] content) {
        return new d0_2(RequestBody.create(content, contentType == null ? null : contentType.type));
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}
