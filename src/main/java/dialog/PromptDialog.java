/*
 * Builds the level-up notice text from a WelfareInfo each time the notice is shown and puts it in
 * a ConfirmDialog. The dialog's title and single button are set once in the constructor.
 */
package dialog;

import android.app.Activity;

import java.util.ArrayList;

import app.dialog.ConfirmDialog;
import w7.WelfareInfo;
import w7.WelfareItem;

/**
 * The notice shown after a level-up: the new level and the rewards granted with it (type 0 gold,
 * type 1 diamonds).
 */
public class PromptDialog {
    private final ConfirmDialog dialog;
    private WelfareInfo welfareInfo;

    public PromptDialog(Activity activity) {
        dialog = new ConfirmDialog(activity);
        dialog.setTitle("升级成功");
        dialog.setPositiveButton("确定", null);
    }

    public void setWelfareInfo(WelfareInfo welfareInfo) {
        this.welfareInfo = welfareInfo;
    }

    public void show() {
        // Without a WelfareInfo only this prefix shows, with no level. Otherwise the level
        // follows, and each reward adds a line: level 5 with a type 0 reward of 100 and a type 1
        // reward of 20 gives three lines. Other types are skipped.
        StringBuilder text = new StringBuilder("恭喜升到 Lv.");
        if (welfareInfo != null) {
            text.append(welfareInfo.getLevel());
            ArrayList<WelfareItem> rewards = welfareInfo.getRewardList();
            if (rewards != null) {
                for (WelfareItem reward : rewards) {
                    if (reward.getType() == 0) {
                        text.append("\n金币 +").append(reward.getAmount());
                    } else if (reward.getType() == 1) {
                        text.append("\n钻石 +").append(reward.getAmount());
                    }
                }
            }
        }
        dialog.setMessage(text.toString());
        dialog.show();
    }
}
