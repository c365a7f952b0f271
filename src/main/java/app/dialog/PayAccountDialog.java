/*
 * Collects an Alipay account and a UnionPay account in a dialog, and passes the filled ones to an
 * AccountCallback when the confirm button is pressed. The view and the dialog are built once in
 * the constructor, and show and dismiss only open and close it. Confirming does not close the
 * dialog; the caller does that with dismiss.
 */
package app.dialog;

import app.util.DeviceInfo;
import app.util.MessageHelper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.bean.ProductItem;

//填写支付宝及银联账户
public class PayAccountDialog implements View.OnClickListener {
	private Context context = null;
	private Dialog dialog = null;
	private EditText aliPayAccount = null;
	private EditText unionPayAccount = null;
	private AccountCallback callback = null;
	
	public PayAccountDialog(Context context, AccountCallback callback) {
		this.context = context;
		this.callback = callback;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.check_pay_dialog, null);
		// On a special channel the UnionPay row is hidden, which leaves only the Alipay field to
		// fill.
		if (DeviceInfo.isSpecialChannel()) {
			((LinearLayout) view.findViewById(R.id.unionPayLayout)).setVisibility(View.GONE);
		}
		aliPayAccount = (EditText) view.findViewById(R.id.aliPayAccount);
		unionPayAccount = (EditText) view.findViewById(R.id.unionPayAccount);
		Button btn = (Button) view.findViewById(R.id.button_yes);
		btn.setOnClickListener(this);
		dialog = new Dialog(context, R.style.AlertDialogIOSStyle);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		String alipayText = aliPayAccount.getEditableText().toString();
		String unionpayText = unionPayAccount.getEditableText().toString();
		// A field is blank when it is empty or holds only whitespace. When both fields are blank,
		// a warning toast appears and the callback is not called.
		if ((alipayText == null || alipayText.trim().length() <= 0) 
				&& (unionpayText == null || unionpayText.trim().length() <= 0)) {
			MessageHelper.showWarningToast(
					HeroApplication.getInstance().getResources().getString(R.string.please_enter_buying_account));
		}else{
			ArrayList<ProductItem> accounts = new ArrayList<ProductItem>();
			// Trimming is used only for the check, so the text is passed as typed. Alipay is
			// tagged 3 and UnionPay 5, so "  " and "abc" give a single item ("abc", 5).
			if(alipayText != null && alipayText.trim().length() > 0){
				accounts.add(new ProductItem(alipayText, 3));
			}
			
			if(unionpayText != null && unionpayText.trim().length() > 0){
				accounts.add(new ProductItem(unionpayText, 5));
			}
			
			if(callback != null){
				callback.onAccountsConfirmed(accounts);
			}
		}
	}

	public void show() {
		dialog.show();
	}
}
