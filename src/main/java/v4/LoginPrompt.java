package v4;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.login.ActivityNavigator;

import com.app.hero.ui.R;

/**
 * Fills the chorus screen's login layout with a hint for the tab that needs a signed-in user and a
 * button that opens the login screen for a result under the given request code.
 */
public class LoginPrompt {

	private static final int TYPE_FRIEND = 1;
	private static final int TYPE_MY_LEADER = 2;

	public LoginPrompt(final Activity activity, final int requestCode, int chorusType) {

		LinearLayout layout = activity.findViewById(R.id.loginUiLayout);
		layout.removeAllViews();
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView hint = new TextView(activity);
		if (chorusType == TYPE_FRIEND) {
			hint.setText("登录后查看好友的合唱");
		} else if (chorusType == TYPE_MY_LEADER) {
			hint.setText("登录后查看由我发起的合唱");
		} else {
			hint.setText("登录后查看我参与的合唱");
		}
		hint.setGravity(Gravity.CENTER);
		layout.addView(hint);

		Button login = new Button(activity);
		login.setText("登录");
		login.setOnClickListener(v -> new ActivityNavigator(activity).launch(true, requestCode));
		layout.addView(login);
	}
}
