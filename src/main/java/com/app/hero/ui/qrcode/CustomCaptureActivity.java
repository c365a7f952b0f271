/*
 * Hosts the barcode scanning screen: it places the scanner view below the status bar, then hands
 * it to a CaptureManager that reads its settings from the launching intent and starts decoding.
 * Each lifecycle, state-saving and permission callback is forwarded to that manager, so it has to
 * exist from onCreate onwards. The top bar's left button closes the screen, and the "my QR code"
 * view opens QRCodeActivity for the current family when the user is logged in.
 */
package com.app.hero.ui.qrcode;

import app.util.DeviceInfo;
import app.util.DialogManager;
import app.login.ActivityNavigator;
import app.chorus.download.UserSession;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.family.QRCodeActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CustomCaptureActivity extends SwipeBackActivity
{
	private DecoratedBarcodeView barcodeView;
	private CaptureManager captureManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing_layout);
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();

        initTopBar();
        initExtraViews();
		
		barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);

        // 扫描区域下移到状态栏之下
        int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
        // The cast requires the scanner's parent to be a FrameLayout; setMargins also sets the
        // left, right and bottom margins to zero, replacing any from the layout file.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)barcodeView.getLayoutParams();
        params.setMargins(0, statusBarHeight, 0, 0);
        barcodeView.setLayoutParams(params);

		// initializeFromIntent runs before decode so the intent's options and any saved state are
		// applied before scanning starts.
		captureManager = new CaptureManager(this, barcodeView);
		captureManager.initializeFromIntent(getIntent(), savedInstanceState);
		captureManager.decode();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// captureManager is used without a null check; this holds because onCreate assigns it
		// before any later callback.
		captureManager.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		captureManager.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		captureManager.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		captureManager.onSaveInstanceState(outState);
	}
	
	// 扩展点
	private void initExtraViews() { }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The scanner view sees each key first; only keys it does not consume reach the default
		// handling.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Permission results go only to the manager; super is not called.
		captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    private void initTopBar() {
        View topView = findViewById(R.id.topLayout);
        View leftlayout = topView.findViewById(R.id.topLeftLayout);
        leftlayout.setVisibility(View.VISIBLE);
        leftlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) topView.findViewById(R.id.titleTV);
        title.setText("扫一扫");

        findViewById(R.id.zxing_my_qrcode_view).setOnClickListener(v -> onMyQRCodeClick(v));
    }

    private void onMyQRCodeClick(View v) {
        if (UserSession.getInstance().isLogin()) {
            // Skips opening when QRCodeActivity is already the top activity, so that screen is not
            // stacked twice.
            if (ActivityStack.getInstance().getTopActivity().getClass() != QRCodeActivity.class) {
                DialogManager.Feature feature = DialogManager.Feature.QRCode;
                // checkFeature receives a dialog callback that opens the same screen; when it
                // returns true the screen starts at once. Both paths send type 1, isSelf true and
                // the current family id.
                boolean canShowForm = DialogManager.checkFeature(feature,(dialog, which) -> {
                    openQRCodeActivity(dialog, which);
                });

                if (canShowForm) {
                    Intent intent = new Intent(this,QRCodeActivity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("isSelf",true);
                    intent.putExtra("familyId", UserSession.getInstance().getFamilyId());
                    this.startActivity(intent);
                }
            }
        }
        else {
            openLoginActivity();
        }
    }

    private void openQRCodeActivity(DialogInterface dialog, int which) {
        Intent intent = new Intent(this,QRCodeActivity.class);
        intent.putExtra("type",1);
        intent.putExtra("isSelf",true);
        intent.putExtra("familyId", UserSession.getInstance().getFamilyId());
        this.startActivity(intent);
    }

    private void openLoginActivity() {
        Bundle data = new Bundle();
        data.putBoolean("start_activity_state",true);

        ActivityNavigator navi = new ActivityNavigator(this);
        navi.setExtras(data);
        navi.setAutoFinish(false);
    }
}
