package om;

import java.io.IOException;

import okhttp3.Call;

/** OkHttp's Call under the short name its callers use. */
public final class e_2 {
    private final Call call;

    e_2(Call call) {
        this.call = call;
    }

    /** execute */
    public e0_2 F() throws IOException {
        return new e0_2(call.execute());
    }

    public void cancel() {
        call.cancel();
    }
}
