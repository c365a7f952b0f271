/*
 * A Dialog that logs show and dismiss, remembers the view passed to setContentView(View), and
 * skips dismissing once its Activity is finishing or destroyed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import app.util.Logger;

//安全对话框
public class SafeDialog extends Dialog {
	private View contentView = null;

	public SafeDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	public SafeDialog(Context context) {
		super(context);
		
	}
	
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void dismiss() {
		Logger.kLog("CustomDialog  close");
		// Any exception thrown in this block is caught and printed, including a ClassCastException
		// when the context is not a ContextWrapper, so it does not reach the caller.
		try {
			if (isShowing()) {
				Context c = ((ContextWrapper) this.getContext()).getBaseContext();
				if (c instanceof Activity) {
					if (!((Activity) c).isFinishing() && !((Activity) c).isDestroyed()) {
						super.dismiss();
					}
				} else {
					super.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
        contentView = view;
	}

	/**
	 * Stays null until setContentView(View) is called, because the other setContentView overloads
	 * do not set it.
	 */
	public View getContentView() {
		return contentView;
	}
	
    @Override
    public void show() {
        Logger.kLog("CustomDialog  show");
        super.show();
    }
}
