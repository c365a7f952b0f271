/*
 * Runs an in-app purchase through GoogleBillingHelper and then credits it through a backend call.
 * Setup marks billing ready, startPurchase launches the flow, and purchaseListener consumes a
 * successful purchase. consumeListener checks the consumed purchase, stores a PayOrder in
 * currentOrder and posts message 2; the handler then runs verifyOrder, whose worker thread calls
 * the server and posts message 5, 6 or 7 back. Every outcome reaches the user as a dialog shown by
 * the handler, chosen by an integer message code. The pending product id, the current order and
 * the account and profile ids are instance state read across these callbacks.
 */
package app.pay;

import app.api.LiveApiClient;
import app.dialog.ConfirmDialog;
import app.dialog.LoadingDialog;
import model.CheckResult;
import exception.DataException;
import exception.NetworkException;
import order.PayOrder;
import storage.OrderStore;
import app.util.Clock;
import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.app.hero.ui.R;

import java.lang.ref.WeakReference;

public class PayManager implements PayAccountCallback {

	/**
	 * Prefix for variable-amount products; buildOrderName drops the first seven characters, which
	 * is this prefix's length, and reads the rest as a number.
	 */
	private final String ddProductPrefix = "kuro_dd";
	private final String product600Id = "kuro_d600";
	private final String product3000Id = "kuro_d3000";
	private final String product12800Id = "kuro_d12800";
	private final String product32800Id = "kuro_d32800";
	private final String product99800Id = "kuro_d99800";
	
	/**
	 * Request code passed to launchPurchaseFlow for the purchase activity.
	 */
	private final int payRequestCode = 10001;
	private final String publicKey = "GOOGLE_PLAY_PUBLIC_KEY_PLACEHOLDER";

	/**
	 * Becomes true only when setup reports success; startPurchase refuses to start while it is
	 * false.
	 */
	private boolean billingReady = false;
	/**
	 * Product asked for by the latest startPurchase; consumeListener accepts a purchase only if
	 * its product id equals this value.
	 */
	private String pendingProductId = null;

	private Activity activity = null;
	private GoogleBillingHelper billingHelper = null;
	private LiveApiClient serverApi = null;
	private LoadingDialog progressDialog = null;

	/**
	 * Order built after a consumed purchase checks out; verifyOrder sends it, and the handler
	 * later marks it verified and removes it from the store.
	 */
	private PayOrder currentOrder = null;
	private OrderStore orderManager = null;

	private String obfuscatedAccountId = null;
	private String obfuscatedProfileId = null;

	/**
	 * The handler field is created on the constructing thread, so this constructor must run on a
	 * thread with a Looper, such as the main thread, for the dialogs to be shown there.
	 */
	public PayManager(Activity activity) {
		this.activity = activity;
		initBilling();
	}

	/**
	 * Setup is asynchronous, so billingReady stays false until its callback reports success; a
	 * failed result or an exception during setup leaves it false and purchases are refused.
	 */
	private void initBilling() {
		billingReady = false;
		try {
			// 初始化google支付
			billingHelper = new GoogleBillingHelper(activity, publicKey);
			billingHelper.setListener(this);
			billingHelper.setDebugLogging(true);
			billingHelper.startSetup(new GoogleBillingHelper.SetupListener() {
				@Override
				public void onSetupFinished(AnalyticsTracker result) {
					if (!result.isSuccess()) {
						return;
					}
					billingReady = true;
				}
			});
		} catch (Exception ex) {
			billingReady = false;
		}
	}

	/**
	 * The host activity must call this so the helper receives the purchase flow's result; it does
	 * nothing if the helper was never created.
	 */
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		if (billingHelper == null) {
			return;
		}
		billingHelper.handleActivityResult(reqCode, resCode, data);
	}

	/**
	 * Checks billing readiness first, then the product id; an id that is null, blank or the
	 * literal "0" shows a warning instead of starting a purchase.
	 */
	public void startPurchase(String obfuscatedProfileId, String productId) {
		this.pendingProductId = productId;
		if (!this.billingReady) {
			showMessageDialog(ResourceTextHelper
					.getStringRes(R.string.google_pay_unable));
			return;
		}
		// -------------------------- 基本信息验证 --------------------------//
		if (productId == null || productId.trim().length() <= 0
				|| "0".equals(pendingProductId)) {
			MessageHelper.showWarningDialog(activity, ResourceTextHelper
					.getStringRes(R.string.google_pay_info_invalide));
			return;
		}

		billingHelper.reset();
		// 开始支付
		billingHelper.launchPurchaseFlow(activity, obfuscatedProfileId, payRequestCode,
				purchaseListener, pendingProductId);
	}

	// -------------------------- 支付监听 --------------------------//

	GoogleBillingHelper.PurchaseListener purchaseListener = new GoogleBillingHelper.PurchaseListener() {
		// A failed purchase posts message 1; a successful one is consumed first and only checked
		// afterwards, in consumeListener.
		@Override
		public void onPurchaseFinished(AnalyticsTracker result, Flow purchase) {
			if (billingHelper == null) {
				return;
			}

			if (result.isFailure()) {
				// 失败
				handler.sendEmptyMessage(1);
				return;
			}
			// 成功
			billingHelper.consumeAsync(purchase, consumeListener);
		}
	};

	// -------------------------- 消费商品 --------------------------//
	GoogleBillingHelper.ConsumeListener consumeListener = new GoogleBillingHelper.ConsumeListener() {
		// A successful consume is checked in two steps: the signature check using the ids given to
		// setAccountInfo, then a match of purchase state 0 and product id against
		// pendingProductId. For a failure, response code 1 maps to the cancel message 3 and any
		// other code to message 1.
		public void onConsumeFinished(Flow purchase, AnalyticsTracker result) {
			if (billingHelper == null) {
				return;
			}

			if (result.isSuccess()) {
				// 成功，但这里我们还需要继续验证订单。进入下面的验证状态
				if (!FlowKt.verifyPurchase(publicKey, obfuscatedAccountId, obfuscatedProfileId)) {
					// 验证订单失败
					if (result.getResponseCode() == 1) {
						// 支付取消
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(1);
					}
					return;
				}

				// Example: if pendingProductId and the purchase both name the 600 product and the
				// state is 0, an order is built; a different product or state posts message 4 and
				// nothing is saved.
				if (purchase != null
						&& purchase.getPurchaseState() == 0
						&& pendingProductId != null
						&& pendingProductId.equals(purchase.getProductId())) {
					currentOrder = new PayOrder(
							pendingProductId,
							purchase.getOrderId(),
							purchase.getSku(),
							buildOrderName(purchase.getSku()),
							Clock.now(),
							purchase.getPurchaseTime(),
							purchase.getToken(),
							false);
					// Saved before the server call, so the order stays in the store if crediting
					// fails; only server code 0, or code 3 with a message, removes it.
					saveOrder(currentOrder); // 保存
					// 订单创建成功，跳到下一步，验证订单
					handler.sendEmptyMessage(2);
				} else {
					// 信息不符，订单创建失败
					handler.sendEmptyMessage(4);
				}
				return;
			}
			// 订单验证失败
			if (result.getResponseCode() == 1) {
				// 支付取消
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * Handles the integer codes on the Looper thread: 1 failure, 2 start server verification, 3
	 * cancel, 4 mismatched purchase, 5 data error, 6 server result in msg.obj, 7 network error.
	 * Codes 5 to 7 come from verifyOrder, so they also close its progress dialog.
	 */
	private Handler handler = new Handler((Handler.Callback) new WeakReference(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // 支付失败
					showMessageDialog(ResourceTextHelper
							.getStringRes(R.string.google_pay_fail));
					break;
				case 2:
					// 验证订单，向得到的订单发送到后台去验证
					verifyOrder();
					break;
				case 3:// 支付取消
					showMessageDialog(ResourceTextHelper.getStringRes(R.string.google_pay_cancel));
					break;
				case 4:
					showMessageDialog(ResourceTextHelper.getStringRes(R.string.google_pay_eroor));
					break;
				case 5:// 冲点失败
					dismissProgress();
					showMessageDialog(ResourceTextHelper.getStringRes(R.string.google_pay_add_diamond_fail));
					break;
				case 6:// 冲点结果返回
					dismissProgress();

					CheckResult checkResult = (CheckResult) msg.obj;
					if (checkResult != null) {
						// Code 0 means the purchase was credited: the order is flagged verified
						// and dropped from the store.
						if (checkResult.getCode() == 0) {
							if (currentOrder != null) {
								currentOrder.setVerified(true);
								removeOrder(currentOrder);
							}
							showMessageDialog(ResourceTextHelper
									.getStringRes(R.string.google_pay_add_diamond_succ));

							// 成功
						} else {
							// A non-zero code with a non-blank message shows the server's own
							// text; without one, the generic failure text is shown.
							if (checkResult.getMessage() != null && checkResult.getMessage().trim().length() > 0) {
								showMessageDialog(checkResult.getMessage());
								// 订单在案，而且证实，不须要再查询
								if (checkResult.getCode() == 3) {
									// Code 3 with a message also removes the order from the store;
									// any other non-zero code leaves it saved.
									if (currentOrder != null) {
										currentOrder.setVerified(true);
										removeOrder(currentOrder);
									}
								}
							} else {
								showMessageDialog(ResourceTextHelper
										.getStringRes(R.string.google_pay_add_diamond_fail));
							}
						}
					} else {
						showMessageDialog(ResourceTextHelper.getStringRes(R.string.google_pay_add_diamond_fail));
					}
					break;
				case 7:
					dismissProgress();
					showMessageDialog(ResourceTextHelper.getStringRes(R.string.google_pay_add_diamond_net_error));
					break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// in the base class.
			return false;
		}
	}).get());

	/**
	 * Shows the progress dialog on the calling thread, then makes the blocking server call on a
	 * new thread and posts one message back: 6 with the result, 7 on NetworkException, 5 on
	 * DataException.
	 */
	private void verifyOrder() {
		showProgress();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The client is created on the worker thread the first time it is needed and
				// reused by later calls.
				if (serverApi == null) {
					serverApi = new LiveApiClient();
				}
				Message msg = Message.obtain();
				try {
					CheckResult result = serverApi.googlePayAddDiamond(currentOrder);
					msg.what = 6;
					msg.obj = result;

				} catch (NetworkException e) {
					e.printStackTrace();
					msg.what = 7;
				} catch (DataException e) {
					e.printStackTrace();
					msg.what = 5;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	// -------------------------- 通知 --------------------------//

	private void showMessageDialog(String message) {
		// Each call builds and shows a new dialog with a single OK button and the warm-prompt
		// title.
		ConfirmDialog conf = new ConfirmDialog(activity, null);
		conf.setPositiveButton(
				ResourceTextHelper.getStringRes(R.string.dia_ok_str), null);
		conf.setMessage(message);
		conf.setTitle(ResourceTextHelper
				.getStringRes(R.string.dia_warm_prompt));
		conf.show();
	}

	// -------------------------- 进度 --------------------------//

	private void showProgress() {
		// The loading dialog is created once and reused by later verifications.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(activity);
		}
		progressDialog.show();
	}

	/**
	 * dismiss progress dialog
	 */
	private void dismissProgress() {
		// Does nothing when no dialog exists or it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// -------------------------- 订单保存 --------------------------//

	private void saveOrder(PayOrder oo) {
		// The store is created lazily, in the same way as in removeOrder.
		if (orderManager == null) {
			orderManager = new OrderStore();
		}
		orderManager.save(oo);
	}

	private void removeOrder(PayOrder oo) {
		if (orderManager == null) {
			orderManager = new OrderStore();
		}
		orderManager.remove(oo);
	}

	/**
	 * Fills the order-name format with an amount chosen by product id: the five fixed ids give 6,
	 * 30, 128, 328 and 998. A null or blank id returns null, and an id that matches nothing
	 * returns an empty string.
	 */
	private String buildOrderName(String productId) {
		if (productId == null || productId.trim().length() <= 0) {
			return null;
		}

		String productName = "";
		if (product600Id.equals(productId)) {
			productName = String
					.format(ResourceTextHelper
							.getStringRes(R.string.google_order_name), 6);
		} else if (product3000Id.equals(productId)) {
			productName = String
					.format(ResourceTextHelper
							.getStringRes(R.string.google_order_name), 30);
		} else if (product12800Id.equals(productId)) {
			productName = String
					.format(ResourceTextHelper
							.getStringRes(R.string.google_order_name), 128);
		} else if (product32800Id.equals(productId)) {
			productName = String
					.format(ResourceTextHelper
							.getStringRes(R.string.google_order_name), 328);
		} else if (product99800Id.equals(productId)) {
			productName = String
					.format(ResourceTextHelper
							.getStringRes(R.string.google_order_name), 998);
		} else if (productId.contains(ddProductPrefix)) {
			// Example: an id with "12800" after the seven-character prefix parses to 12800, and
			// integer division by 100 gives 128.
			String price = productId.substring(7, productId.length());
			int dd = ResourceTextHelper.parseIntOrZero(price);
			productName = String
					.format(ResourceTextHelper
							.getStringRes(R.string.google_order_name), dd / 100);
		}

		return productName;
	}

	/**
	 * Supplies the ids used by consumeListener's signature check; they stay null until this is
	 * called.
	 */
	@Override
	public void setAccountInfo(String obfuscatedAccountId, String obfuscatedProfileId) {
		this.obfuscatedAccountId = obfuscatedAccountId;
		this.obfuscatedProfileId = obfuscatedProfileId;
	}
}
