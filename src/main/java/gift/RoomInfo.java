package gift;

import app.live.gift3.HuaweiVolFragment;

/** Member injection of the room's tuning sheet, which the fragment component provides. */
public interface RoomInfo {
    void injectHuaweiVolFragment(HuaweiVolFragment huaweiVolFragment);
}
