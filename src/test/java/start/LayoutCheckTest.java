/*
 * Launches the mail-or-ID and phone sign-in screens and checks the hint and link text each one
 * shows. It then scans each screen's view description to confirm that none of the room controls
 * (the chat, gift, more, input and sing buttons) appear in it.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The sign-in screens hold their own fields and buttons, with hints a user can read. */
@RunWith(AppTestRunner.class)
public class LayoutCheckTest {

    @Test
    public void signInScreensShowOnlyTheirOwnFields() throws Exception {
        Activity mail = StartApp.launch("com.app.hero.ui.account.AccountMailOrIDLoginActivity", "");
        assertEquals("请输入ID或邮箱", ((TextView) mail.findViewById(R.id.account_et)).getHint().toString());
        assertEquals("找回密码/账号", ((TextView) mail.findViewById(R.id.find_pwd_or_acc_tv)).getText().toString());

        Activity phone = StartApp.launch("com.app.hero.ui.account.TePhoneNewLoginActivity", "");
        assertEquals("请输入手机号", ((TextView) phone.findViewById(R.id.phone_et)).getHint().toString());

        // StartApp.describe renders a screen's views as text, where a control would appear as
        // "@id/" plus its name; the failure message prints that whole description.
        for (Activity screen : new Activity[] {mail, phone}) {
            String views = StartApp.describe(screen);
            for (String live : new String[] {"chatButton", "giftButton", "moreButton", "inputButton", "singButton"}) {
                assertFalse(views, views.contains("@id/" + live));
            }
        }
    }
}
