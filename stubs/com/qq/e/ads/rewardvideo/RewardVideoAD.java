// Stand-in for Tencent's GDT ad SDK (com.qq.e), which no served package provides.
// There is no ad server here: every load ends in onError with "no fill", so no reward is ever granted by it.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    public static final int ERROR_NO_FILL = 5004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Context context, String placementId, RewardVideoADListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAD() {
        loaded = false;
        handler.post(() -> listener.onError(new AdError(ERROR_NO_FILL, "no ad for placement " + placementId)));
    }

    public boolean isValid() {
        return loaded;
    }

    public void showAD() {
        if (!loaded) {
            handler.post(() -> listener.onError(new AdError(ERROR_NO_FILL, "no ad loaded")));
        }
    }
}
