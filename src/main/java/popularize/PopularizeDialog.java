package popularize;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.hero.model.PopularizeStatus;

/**
 * Shows what popularizing the family costs (or why it cannot be done now) and hands the user's
 * choice back to the listener: popularize, switch between paying with oil and with level, or open
 * the promotion times.
 */
public class PopularizeDialog {
	private final Activity activity;
	private final PopularizeStatus status;
	private final FamilyEventListener listener;

	public PopularizeDialog(Activity activity, PopularizeStatus status, FamilyEventListener listener) {
		this.activity = activity;
		this.status = status;
		this.listener = listener;
	}

	public void display() {
		if (activity == null || activity.isFinishing() || status == null) {
			return;
		}
		final boolean level = status.getType() == 1;
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, 0);

		TextView text = new TextView(activity);
		String message = status.getMessage() != null && status.getMessage().trim().length() > 0
				? status.getMessage() : status.getDescription();
		text.setText(message != null ? message : "");
		content.addView(text);
		if (status.getCost() > 0) {
			TextView cost = new TextView(activity);
			cost.setText("消耗 " + status.getCost());
			content.addView(cost);
		}
		final CheckBox levelBox = new CheckBox(activity);
		levelBox.setText("使用等级推广");
		levelBox.setChecked(level);
		content.addView(levelBox);

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(status.getTitle() != null ? status.getTitle() : "家族推广")
				.setView(content)
				.setPositiveButton("推广", (d, which) -> listener.onJoinChanged(level))
				.setNeutralButton("推广时间", (d, which) -> listener.onPromoTime())
				.setNegativeButton("取消", (d, which) -> listener.onCancel())
				.create();
		// Switching the variant asks the server for the other variant's status, which opens a new
		// dialog, so this one closes.
		levelBox.setOnCheckedChangeListener((button, checked) -> {
			dialog.dismiss();
			listener.onOilChanged(checked);
		});
		dialog.setOnDismissListener(d -> listener.onDismiss());
		dialog.show();
	}
}
