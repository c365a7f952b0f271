/*
 * Holds one SDK object per instance, built in the constructor from the app id string and the
 * application; login, loginSso and setSession pass their arguments on to it.
 */
package app.share;

import android.app.Activity;

import com.app.hero.ui.context.HeroApplication;

public class QZoneShare {

	private ak.d_2 tencent = null;

	public QZoneShare() {
		tencent = ak.d_2.e("YOUR_QZONE_APP_ID", HeroApplication.getInstance());
	}

	public void loginSso(Activity activity, ak.c_2 listener) {
		new bj.a_2(activity, tencent.h()).l(listener);
	}

	public void login(Activity activity, ak.c_2 listener) {
		tencent.l(activity);
		tencent.k(activity, "all", listener, false, "HeroOK", "HeroOK", "YOUR_QZONE_APP_ID");
	}

	public void setSession(String openId, String accessToken, String expires) {
		tencent.q(openId);
		tencent.n(accessToken, expires);
	}
}
