package ktv.score.reward;

import java.util.Map;

// 回调接口
public interface RewardCallback {
    /**
     * PriviNixAwardManager delivers this on the root activity's UI thread.
     */
    void onRewardResult(Map<String, String> result);
}
