/*
 * A dialog that lets the user pick one of up to four sub-room options of a RoomInfo and reports
 * the choice through UpgradeListener. Call setData before show(). show() first runs Dialog.show,
 * which runs onCreate on first display to inflate the layout and bind clicks, and then
 * refreshTexts fills the title, tip, detail and slots. The options are right-aligned in the four
 * slots, and onRoomChosen turns a tapped slot back into a sub-room index. The type picks the title
 * texts and whether the coin or the gold listener method is called.
 */
package app.carshop.dialog;

import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.callback.UpgradeListener;
import model.RoomInfo;
import app.dialog.SafeDialog;

public class UpgradeDialog extends SafeDialog implements View.OnClickListener {
    /**
     * Type 1 means the upgrade texts and onBoxPayCoin. Any other value means the keep texts and
     * onBoxPayGold.
     */
    private int type = 1;
    private String roomId = null;
    private RoomInfo roomInfo = null;
    private UpgradeListener listener = null;
    /**
     * These view lists are looked up once on first fill and then reused. Index i in each list is
     * slot i+1 of the layout.
     */
    private ArrayList<RelativeLayout> layoutViews = null;
    private ArrayList<TextView> detailViews = null;
    private ArrayList<TextView> numViews = null;

    /**
     * The number of slots in the layout. It sets the offset between slot index and sub-room index.
     */
    private final int maxItems = 4;

    public UpgradeDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }

    private void fillRooms(ArrayList<RoomInfo> rooms) {
        if ((rooms != null) && (rooms.size() >= 0)) {
            if (layoutViews == null) {
                layoutViews = new ArrayList<>();
                layoutViews.add((RelativeLayout) findViewById(R.id.rl_layout1));
                layoutViews.add((RelativeLayout) findViewById(R.id.rl_layout2));
                layoutViews.add((RelativeLayout) findViewById(R.id.rl_layout3));
                layoutViews.add((RelativeLayout) findViewById(R.id.rl_layout4));
            }
            if (detailViews == null) {
                detailViews = new ArrayList<TextView>();
                detailViews.add((TextView) findViewById(R.id.tv_detail1));
                detailViews.add((TextView) findViewById(R.id.tv_detail2));
                detailViews.add((TextView) findViewById(R.id.tv_detail3));
                detailViews.add((TextView) findViewById(R.id.tv_detail4));
            }
            if (numViews == null) {
                numViews = new ArrayList<TextView>();
                numViews.add((TextView) findViewById(R.id.tv_num1));
                numViews.add((TextView) findViewById(R.id.tv_num2));
                numViews.add((TextView) findViewById(R.id.tv_num3));
                numViews.add((TextView) findViewById(R.id.tv_num4));
            }

            // the options are shown in the last slots; the leading unused slots are hidden
            for (int i = 0; i < (maxItems - rooms.size()); i++) {
                layoutViews.get(i).setVisibility(View.GONE);
            }
            for (int i = (maxItems - rooms.size()); i < maxItems; i++) {
                layoutViews.get(i).setVisibility(View.VISIBLE);
                layoutViews.get(i).setOnClickListener(this);

                detailViews.get(i).setText(rooms.get((i - maxItems) + rooms.size()).name);
                numViews.get(i).setText(String.format(AppUtils.getStringRes(R.string.live_room_room_price), rooms.get((i - maxItems) + rooms.size()).price));
            }
        }
    }

    private void bindClicks() {
        findViewById(R.id.rl_layout1).setOnClickListener(this);
        findViewById(R.id.rl_layout2).setOnClickListener(this);
        findViewById(R.id.rl_layout3).setOnClickListener(this);
        findViewById(R.id.rl_layout4).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * It returns early while no RoomInfo has been set, so show() before setData leaves the
     * layout's own texts.
     */
    private void refreshTexts() {
        if (roomInfo == null) {
            return;
        }
        TextView title = (TextView) findViewById(R.id.tv_titile);
        TextView tip = (TextView) findViewById(R.id.tv_tip);
        if (type == 1) {
            title.setText(AppUtils.getStringRes(R.string.live_room_room_update));
            tip.setText(AppUtils.getStringRes(R.string.live_room_updata_tip));
        } else {
            title.setText(AppUtils.getStringRes(R.string.live_room_room_keep));
            tip.setText(AppUtils.getStringRes(R.string.live_room_keep_tip));
        }

        ((TextView) findViewById(R.id.tv_detail)).setText(roomInfo.detail);
        fillRooms(roomInfo.subRooms);
    }

    /**
     * This reverses the right-aligned mapping: room index = which + (n-4). For example, with n=2,
     * tapping slot 2 (which=2) picks room 0. The sub-room's bId, the room id and its price as a
     * string go to the listener, and then the dialog closes.
     */
    private void onRoomChosen(int which) {
        if (roomInfo == null) {
            return;
        }
        if ((roomInfo.subRooms == null) || (roomInfo.subRooms.size() < 0)) {
            return;
        }
        if (type == 1) {
            if (listener != null) {
                listener.onBoxPayCoin(roomInfo.subRooms.get(which + (roomInfo.subRooms.size() - maxItems)).bId, roomId,
                        String.valueOf(roomInfo.subRooms.get(which + (roomInfo.subRooms.size() - maxItems)).price));
            }
        } else {
            if (listener != null) {
                listener.onBoxPayGold(roomInfo.subRooms.get(which + (roomInfo.subRooms.size() - maxItems)).bId, roomId,
                        String.valueOf(roomInfo.subRooms.get(which + (roomInfo.subRooms.size() - maxItems)).price));
            }
        }
        dismiss();
    }

    public void setData(RoomInfo roomInfo, int type, UpgradeListener listener, String roomId) {
        this.roomInfo = roomInfo;
        this.type = type;
        this.roomId = roomId;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The four slot ids map to positions 0 through 3, matching the slot order used by
        // fillRooms.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.rl_layout1:
                onRoomChosen(0);
                break;
            case R.id.rl_layout2:
                onRoomChosen(1);
                break;
            case R.id.rl_layout3:
                onRoomChosen(2);
                break;
            case R.id.rl_layout4:
                onRoomChosen(3);
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_upgrade_dialog_layout);
        bindClicks();
    }

    @Override
    public void show() {
        super.show();
        refreshTexts();
    }
}
