// Stand-in for Tencent VAP (com.tencent.qgame.animplayer), which no served package provides.
// The "vapc" box of a VAP mp4: the animation's size and frames, and where its colour lies in the video.
package com.tencent.qgame.animplayer;

import org.json.JSONObject;

public class AnimConfig {
    int width;
    int height;
    int totalFrames;

    /** width */
    public int j() {
        return width;
    }

    /** height */
    public int d() {
        return height;
    }

    static AnimConfig parse(JSONObject json) {
        JSONObject info = json.optJSONObject("info");
        if (info == null) {
            return null;
        }
        AnimConfig config = new AnimConfig();
        config.width = info.optInt("w");
        config.height = info.optInt("h");
        config.totalFrames = info.optInt("f");
        return config;
    }
}
