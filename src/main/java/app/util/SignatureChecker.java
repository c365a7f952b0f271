/*
 * Checks the installed package's signature through the crypt library and, on failure, shows a
 * non-cancelable warning dialog whose only button finishes the activity and ends the process.
 * verifySignature returns false at once, without waiting for the dialog.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.welrafen.kcrypt.KCryptor;

public class SignatureChecker {
    public static boolean verifySignature(Activity activity) {

        boolean result = KCryptor.verifySignApk(activity);
        if (!result) {
            showInvalidSignDialog(activity);
            return false;
        }

        return true;
    }

    private static void exitApp(Activity activity, DialogInterface dialog, int which) {
        activity.finish();
        // Finishing alone would leave other activities and the process running.
        System.exit(0); // 结束进程
    }

    private static void showInvalidSignDialog(Activity activity) {

        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Dialog_Alert));
        // Not cancelable, so back or an outside touch cannot dismiss it; the button is the only
        // way out.
        alertbBuilder.setCancelable(false);
        // 标题文字大小以及居中
        TextView titleView = new TextView(activity);
        titleView.setTextSize(22);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setText("警告");
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        alertbBuilder.setCustomTitle(titleView);

        // 设置弹窗内容
        alertbBuilder.setMessage("\t非正规渠道下载的App，无权限使用");
        // 点击确定退出应用
        alertbBuilder.setNegativeButton("确定", (dialog, which) -> exitApp(activity, dialog, which));
        alertbBuilder.create().show();
    }
}
