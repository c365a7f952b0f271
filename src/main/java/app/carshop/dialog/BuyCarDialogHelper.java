package app.carshop.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.live.CarMarketActivity;
import com.bumptech.glide.Glide;

import app.gift2.Badge;

/**
 * A car's card: its picture, name and days of use, for the user who has it. From the room's car
 * list it offers the car market to buy a car for that user; after a purchase in the market
 * (position 1) it only shows the bought car.
 */
public class BuyCarDialogHelper {

    private final Activity activity;
    private Badge car;
    private String userId;
    private int position;

    public BuyCarDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /** userId, avatarUrl, roomId, level and titleId describe the user the car belongs to. */
    public void setData(Badge car, String userId, String avatarUrl, String roomId, int level, String titleId, int position) {
        this.car = car;
        this.userId = userId;
        this.position = position;
    }

    public void show() {
        if (car == null || activity.isFinishing()) {
            return;
        }
        int size = (int) (160 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView picture = new ImageView(activity);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(activity).load(car.getCarImage() != null ? car.getCarImage() : car.getImageUrl()).into(picture);
        content.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        TextView days = new TextView(activity);
        days.setText(car.getTenancyDays());
        content.addView(days);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(car.getCarName())
                .setView(content);
        if (position == 1) {
            builder.setPositiveButton(R.string.dia_ok_str, null);
        } else {
            builder.setPositiveButton(R.string.dia_ok_str, (dialog, which) -> {
                Intent intent = new Intent(activity, CarMarketActivity.class);
                intent.putExtra("INTENT_CAR_USER_ID", userId);
                activity.startActivity(intent);
            });
            builder.setNegativeButton(R.string.dia_cancel_str, null);
        }
        builder.show();
    }
}
