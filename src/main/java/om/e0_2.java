package om;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** OkHttp's Response under the short name its callers use. */
public final class e0_2 {
    final Response response;
    private ResponseBody body;

    e0_2(Response response) {
        this.response = response;
    }

    /** code */
    public int j() {
        return response.code();
    }

    /** isSuccessful */
    public boolean u() {
        return response.isSuccessful();
    }

    /** body */
    public synchronized ResponseBody e() {
        ResponseBody real = response.body();
        if (body == null && real != null) {
            body = real;
        }
        return body;
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
