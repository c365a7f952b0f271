/*
 * Runs the purchase flow: it asks the server for an order number, opens the pay page in a browser,
 * then polls the server for the order's status and acts on the result. paySong and payDiamond both
 * go through startOrder, which sends the order request on a background task behind a progress
 * dialog and hands the outcome to onOrderResult. The caller later invokes showVerifyDialog, and
 * its confirm choice starts pollSongOrder or pollDiamondOrder. Polling runs on a private
 * HandlerThread and re-posts itself every 60 seconds while the order is pending or the network is
 * down. Results reach the listeners through a lazily created callbackHandler, and pending order
 * numbers are kept both in fields and in Prefs, which are cleared together.
 */
package app.payment;

import app.async.WeakAsyncTask;
import app.api.LiveApiClient;
import app.chorus.download.InfoCache;
import app.chorus.download.UserSession;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import model.Song;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.notify.MessageManager;
import app.parser.OrderXmlHandler;
import app.callback.TaskCallback;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.voucher.VoucherHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Xml;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import java.lang.ref.WeakReference;

public class PaymentManager2 {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static PaymentManager2 instance;
	private final int sourceSong=0;
	private final int sourceDiamond=1;
	/**
	 * Message.what codes used both for the order-request Message and for callbackHandler messages;
	 * they are constants so they can serve as switch labels.
	 */
	private final int resultSuccess=0;
	private final int resultFailure=1;
	/**
	 * When true, pollOrderResult returns at once. startOrder sets it for payKind 3, and each poll
	 * entry point clears it.
	 */
	private boolean stopped=false;
	/**
	 * True from a successful order request that opened the pay page until a verify dialog is shown
	 * or resetOrder runs.
	 */
	private boolean orderReady=false;
	//1:即时显示获取中
	private int tipMode=0;
	/**
	 * Sent with the order and with the pay page URL, and it picks the verify dialog. startOrder
	 * sets it to 4.
	 */
	private int serviceType=4;
	/**
	 * 3 for payDiamond, 12 for paySong. With 12, a new order number goes to VoucherHelper instead
	 * of opening the pay page.
	 */
	private int payKind=3;
	private int feeType=0;
	/**
	 * Holds the caller's extraData, which is sent as the order's custom data.
	 */
	private String songId=null;
	private String songOrderNo=null;
	private String diamondOrderNo=null;
	private String productName=null;
	private Activity activity=null;
	private Handler callbackHandler=null;
	private Handler workHandler=null;
	private HttpClientUtil network=null;
	/**
	 * Must be set through setSongListener before a paid result is handled, because the handler
	 * calls songListener.get() without checking the reference itself.
	 */
	private WeakReference<SongPayListener> songListener=null;
	private PayErrorListener errorListener=null;
	private VoucherHelper voucherHelper=null;
	/**
	 * Process-wide and not persisted. It is set when a paid result has kind 2, and while it is
	 * true pollSongOrder does nothing.
	 */
	private static boolean bypassPay=false;

	/**
	 * Reads songOrderNo when it runs, so a later setSongOrderNo or clear changes what a delayed
	 * retry polls.
	 */
	Runnable songPollTask = new Runnable() {

		@Override
		public void run() {
			pollOrderResult(songOrderNo, true);
		}
	};

	/**
	 * Reads diamondOrderNo when it runs, so a clear before a delayed retry makes that retry only
	 * clear again.
	 */
	Runnable diamondPollTask = new Runnable() {

		@Override
		public void run() {
			pollOrderResult(diamondOrderNo, false);
		}
	};
	/**
	 * Only one confirm dialog exists at a time; each show method dismisses the previous one.
	 */
	private ConfirmDialog verifyDialog=null;

	/**
	 * The work thread is started once, for the singleton's lifetime.
	 */
	private PaymentManager2() {
		initWorkThread();
	}

	public static PaymentManager2 getInstance() {
		if (instance == null)
			instance = new PaymentManager2();
		return instance;
	}

	/**
	 * payKind 3 also sets stopped, which halts any queued poll until a poll entry point runs
	 * again.
	 */
	public void payDiamond(Activity act, String extraData, int fee, PayErrorListener listener) {
		startOrder(act, extraData, fee, 3, null, listener);
	}

	/**
	 * Passes no error listener, so later failure messages fall back to warning toasts.
	 */
	public void paySong(Activity act, String extraData, int fee,String name) {
		startOrder(act, extraData, fee, 12,name, null);
	}

	/**
	 * Lets a caller restore a saved song order number before calling pollSongOrder.
	 */
	public void setSongOrderNo(String songOrderNo) {
		this.songOrderNo = songOrderNo;
	}

	public void setSongListener(SongPayListener listener) {
		songListener = new WeakReference<SongPayListener>(listener);
	}
	
	public boolean isOrderReady() {
		return orderReady;
	}

	/** Drops the order waiting for confirmation; nothing is credited for it. */
	public void resetOrder() {
		// Only the fields are cleared; the order numbers saved in Prefs stay.
		orderReady = false;
		songOrderNo = null;
		diamondOrderNo = null;
	}

	/**
	 * 显示确认对话框
	 */
	public void showVerifyDialog() {
		// startOrder always sets serviceType to 4, so orders started through it get the diamond
		// dialog.
		if (serviceType == 4)
			showDiamondVerifyDialog();
		else
			showSongVerifyDialog();
	}

	/**
	 * Reads InfoCache slot 0, decrypts it and expects "signature|flag". It returns true only when
	 * the first part equals this device's signature, or appears as a substring of the saved
	 * KURO_OK_IMEI list, and the flag is "1". For example, "abc|1" on a device with signature abc
	 * gives true, while "abc|0" or a three-part record gives false. Decode errors are printed and
	 * give false.
	 */
	public boolean hasLocalPaidRecord() {
		boolean result = false;
		InfoCache infoCache = InfoCache.getInstance();
		byte[] buffer = infoCache.readBytes(0);
		if (buffer != null && buffer.length > 0) {
			buffer = KCryptor.decrypt(buffer);
			try {
				String record = new String(buffer, "UTF-8");
				if (record.trim().length() > 0) {
					String[] arr = record.split("\\|");
					if (arr != null && arr.length == 2) {
						String imeis = Prefs.getString("KURO_OK_IMEI", null);
						if ((DeviceInfo.getSignature().equals(arr[0]) || (imeis != null && imeis.contains(arr[0])))
								&& "1".equals(arr[1]))
							result = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 订单号查询订单结果
	 * 
	 * @param type
	 *            1: 即时显示查询中
	 */
	public void pollSongOrder(int type) {
		// stopped and tipMode are updated even when one of the checks below returns early.
		stopped = false;
		tipMode = type;
		if (isBypassPay())
			return;
		if (songOrderNo == null) {
			return;
		}
		// isClipboardChecked blocks a second song poll. It is set here and released by
		// clearPendingOrder or by the song verify dialog's buttons.
		if (AppUtils.isClipboardChecked) {
			return;
		}
		if (type == 1) {
			MessageHelper.showProgress(activity, null);
		}
		AppUtils.isClipboardChecked = true;
		// Removing any queued run first, including a 60-second retry, keeps at most one poll
		// pending.
		workHandler.removeCallbacks(songPollTask);
		workHandler.post(songPollTask);
	}

	public void pollDiamondOrder(int type, String orderNo) {
		stopped = false;
		tipMode = type;
		// Stored before the null check, so calling with null also clears diamondOrderNo. This path
		// has no bypass or in-progress guard.
		diamondOrderNo = orderNo;
		if (orderNo == null) {
			return;
		}
		if (type == 1) {
			MessageHelper.showProgress(activity, null);
		}
		workHandler.removeCallbacks(diamondPollTask);
		workHandler.post(diamondPollTask);
	}

	/**
	 * Stores the state that the order task and the poll code read later, then starts the request.
	 * The songId parameter carries the caller's extraData and feeType carries the fee.
	 */
	private void startOrder(Activity act, String songId, int feeType, int payKind,
			String productName, PayErrorListener listener) {
		activity = act;
		this.songId = songId;
		this.serviceType = 4;
		this.feeType = feeType;
		this.errorListener = listener;
		this.payKind = payKind;
		this.productName = productName;
		if (this.payKind == 3) {
			stopped = true;
		}
		// Cleared before the request so that a failed request leaves no stale number;
		// buildOrderMessage saves the new one on success.
		Prefs.putString("KURO_OK_DIAMOND_ORDER", "");
		runOrderTask();
	}

	private static boolean isPayLocked() {return false;}

	public static boolean isPayAvailable() {
		return isPayLocked();
	}

	/**
	 * Static bridges for the lambdas in runOrderTask. They act on the instance the task passes in
	 * instead of capturing this.
	 */
	private static Message fetchOrderMessage(PaymentManager2 outer) {
		return outer.buildOrderMessage();
	}

	/**
	 * Runs as the task's background step: it requests an order number and packs the outcome into a
	 * Message. what starts at -1000 and becomes resultFailure (obj is the exception message, or
	 * null for a blank number) or resultSuccess (obj is the order number).
	 */
	private Message buildOrderMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		String orderNo = null;
		try {
			if (serviceType == 4) {
				orderNo = requestOrderNo();
			} else {
				orderNo = requestOrderNo();
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = resultFailure;
			msg.obj = e.getMessage();
			return msg;
		}

		if (orderNo == null || orderNo.trim().length() <= 0) {
			msg.what = resultFailure;
			return msg;
		}

		// The number is kept in Prefs as well. Song orders also save the fee and, for serviceType
		// 1, the song record that a kind-1 paid result reads back.
		if (serviceType == 4) {
			// 缓存钻石订单号
			Prefs.putString("KURO_OK_DIAMOND_ORDER", orderNo);
		} else {
			Prefs.putString("kurok_order_no_pay", orderNo);
			Prefs.putInt("kurook_order_fee_type", feeType);
			if (serviceType == 1 && songId != null) {
				Prefs.putString("kurok_payg_song_pay", songId);
			}
		}
		msg.what = resultSuccess;
		msg.obj = orderNo;
		return msg;
	}

	/**
	 * Runs the task; it is called only from the progress dialog's callback.
	 */
	private static void finishOrderTask(WeakAsyncTask.Builder<PaymentManager2, Message> builder) {
		builder.execute();
	}

	/**
	 * Pre-execute step: the request is started from the callback given to showProgress, not
	 * directly.
	 */
	private static void showWaitDialog(WeakAsyncTask.Builder<PaymentManager2, Message> builder, PaymentManager2 outer) {
		MessageHelper.showProgress(outer.activity, () -> finishOrderTask(builder));
	}

	/**
	 * Completion step: closes the progress dialog before handing the Message to onOrderResult.
	 */
	private static void dispatchOrderResult(PaymentManager2 target, Message msg) {
		MessageHelper.dismissProgress();
		target.onOrderResult(msg);
	}

	/**
	 * Pre-execute shows the wait dialog and triggers execute from it, the background step builds
	 * the order Message, and the callback step delivers it.
	 */
	private void runOrderTask() {
		WeakAsyncTask.Builder<PaymentManager2, Message> builder = WeakAsyncTask.Companion.runAsync(this);
		builder.withPreExecute((TaskCallback<PaymentManager2>) t -> showWaitDialog(builder, t))
				.withAsyncExec(t -> fetchOrderMessage(t))
				.withCallback((t, msg) -> dispatchOrderResult(t, msg))
				.start();
	}

	// 获取订单号
	private String requestOrderNo() throws Exception {
		// The HTTP client is created lazily and is shared with pollOrderResult.
		if (network == null)
			network = new HttpClientUtil();
		
		PayOrder order = buildOrderParams();
		String orderParam = order.toQueryString();

		String orderNo = null;
		String result = network.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.REQUEST_ORDER_NO), orderParam.getBytes());
		Logger.getInstance().debugLog("***********************getOrder:" + result + ",param:" + orderParam);
		ErrorCodeParser parser = new ErrorCodeParser();
		orderNo = parser.parseResult(result);
		return orderNo;
	}

	/**
	 * A success with payKind 12 hands the number to VoucherHelper without setting orderReady or
	 * opening a page. Any other success stores the number, sets orderReady and opens the pay page.
	 * A what of -1000 matches no case and is ignored.
	 */
	private void onOrderResult(Message msg) {
		if (msg == null)
			return;
		switch (msg.what) {
		case resultFailure:
			if (msg.obj != null) {
				MessageHelper.showWarningDialog(activity, (String) msg.obj);
			} else {
				MessageHelper.showWarningDialog(activity,
						HeroApplication.getInstance().getResources().getString(R.string.fee_fail));
			}
			break;
		case resultSuccess:
			if (msg.obj != null) {
				String orderNo = (String) msg.obj;
				if (serviceType == 4) {
					if (payKind == 12) {
						if (voucherHelper == null)
							voucherHelper = new VoucherHelper(HeroApplication.getInstance());
						voucherHelper.submitOrder(orderNo);
					} else {
						diamondOrderNo = orderNo;
						orderReady = true;
						openPayPage(orderNo);
					}
				} else {
					songOrderNo = orderNo;
					orderReady = true;
					openPayPage(orderNo);
				}
			} else {
				MessageHelper.showWarningDialog(activity,
						HeroApplication.getInstance().getResources().getString(R.string.fee_fail));
			}
			break;
		}
	}

	/**
	 * Builds the pay URL and opens it with ACTION_VIEW. The sign is the MD5 of orderId +
	 * bargainorId + serviceType + key, in that order; for order A1 the signed string is "A1" +
	 * "10000011" + "4" + key. The special-channel variant adds type=8 and puts the 8 right after
	 * the bargainorId in the signed string, so the URL and the signature must change together.
	 */
	private void openPayPage(String orderNo) {
		String param = "?orderId=" + orderNo + "&bargainorId=10000011&serviceType=" + serviceType + "&sign="
				+ Md5Util.md5(orderNo + "10000011" + serviceType + "SIGN_KEY_PLACEHOLDER", "UTF-8");
		String action = Intent.ACTION_VIEW;
		if (DeviceInfo.isSpecialChannel()) {
			param = "?orderId=" + orderNo + "&bargainorId=10000011&type=8&serviceType=" + serviceType + "&sign="
					+ Md5Util.md5(orderNo + "100000118" + serviceType + "SIGN_KEY_PLACEHOLDER", "UTF-8");
			param = UrlConfig.getUrlForPath(ApiEndpoint.PAY_URL_OF_SONY) + param;
		} else {
			param = UrlConfig.getUrlForPath(ApiEndpoint.PAY) + param;
		}
		Intent i = new Intent(action);
		i.setData(Uri.parse(param));
		// activity is the one passed to the last startOrder call.
		activity.startActivity(i);
	}

	/**
	 * With serviceType 4, the name is the product name when payKind is 12 and the name isn't
	 * blank; otherwise it is app name + version + diamond label + "(android)". The id is 1025 for
	 * serviceType 4 and 1009 otherwise.
	 */
	private PayOrder buildOrderParams() {
		PayOrder order = new PayOrder();
		if (serviceType == 4) {
			if(payKind==12 && productName!=null && productName.trim().length()>0)
				order.setName(productName);
			else order.setName(AppUtils.getStringRes(com.qq.e.R.string.app_name) + DeviceInfo.getVersionName()
					+ AppUtils.getStringRes(R.string.buy_diamond) + "(android)");
			order.setId("1025");
		} else {
			order.setName(AppUtils.getStringRes(com.qq.e.R.string.app_name) + DeviceInfo.getVersionName()+"(android)");
			order.setId("1009");
		}
		order.setFee(feeType + "");
		order.setBargainorId("10000011");
		order.setCustomData(songId);
		order.setImei(DeviceInfo.getSignature());
		order.setServiceType(serviceType);
		order.setKey("SIGN_KEY_PLACEHOLDER");
		order.setPayType(payKind);
		return order;
	}

	/**
	 * Gives polls their own looper thread, so the network calls stay off the caller's thread.
	 */
	private void initWorkThread() {
		if (workHandler != null)
			return;
		HandlerThread t = new HandlerThread("myThread");
		t.start();
		workHandler = new Handler(t.getLooper());
	}

	/**
	 * Handler(Callback) binds to the calling thread's looper. In the shown calls, initHandler is
	 * first reached from pollOrderResult or sendFailure on the work thread, so listener callbacks
	 * run there. The weak reference is dereferenced right away, so the Handler holds the callback
	 * strongly.
	 */
	private void initHandler() {
		if (callbackHandler != null)
			return;
		// Handle order result callback
		callbackHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				// songId is "-1" for kind 2 and null for kind 1, and a null songId notifies no
				// one.
				case resultSuccess: {
					Bundle b = msg.getData();
					if (b == null)
						break;
					final String songId = b.getString("songId");
					if (songListener.get() != null && songId != null) {
						songListener.get().onSongPaid(songId);
					}
				}
					break;
				// Also carries the diamond success text. The error listener takes precedence;
				// without it, a non-blank message is toasted, and otherwise the generic
				// diamond-fail string is shown.
				case resultFailure:
					String error = (String) msg.obj;
					if (errorListener != null) {
						errorListener.showError(error);
					} else {
						if (error != null && error.trim().length() > 0) {
							MessageHelper.showWarningToast(error);
						} else {
							MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.buy_diamond_fail));
						}
					}
					break;
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		}).get());
	}

	/**
	 * Makes one status poll on the work thread. A null parse result or any exception clears the
	 * pending order. A code outside 0–2 dismisses the progress and stops polling while the order
	 * stays stored.
	 */
	private void pollOrderResult(String orderNo, boolean songOrder) {
		// Checked only on entry, so it cancels the next run, not a request already in flight.
		if (stopped)
			return;
		String result = null;
		if (orderNo == null || orderNo.length() <= 0) {
			clearPendingOrder(songOrder);
			return;
		}

		if (network == null)
			network = new HttpClientUtil();
		
		// While offline the poll retries after 60 s without clearing anything; the tip toast shows
		// once when tipMode is 1.
		if(!HttpClientUtil.isNetworkAvailable()) {
			MessageHelper.dismissProgress();
			if (tipMode == 1) {
				tipMode = 0;
				MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.geting_operating_res));
			}
			workHandler.postDelayed(songOrder ? songPollTask : diamondPollTask, 60000);
			return;
		}
		try {
			// Unlike the pay page, this sign leaves out serviceType: it is the MD5 of orderId +
			// bargainorId + key.
			String param = "orderId=" + orderNo + "&bargainorId=10000011&sign="
					+ Md5Util.md5(orderNo + "10000011" + "SIGN_KEY_PLACEHOLDER", "UTF-8");
			result = network.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_RESULT), param.getBytes());
			// Parse XML
			if(result==null)
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			OrderXmlHandler handler = new OrderXmlHandler();
			Xml.parse(result, handler);
			OrderResult oResult = handler.getResult();
			// Handle result according to order result
			MessageHelper.dismissProgress();
			if (oResult == null) {
				MessageHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.fee_fail));
				clearPendingOrder(songOrder);
				return;
			}else
			switch (oResult.getCode()) {
			case 1:
				// Fail
				clearPendingOrder(songOrder);
				if (songOrder) {
					MessageHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.fee_fail));
				} else {
					sendFailure(HeroApplication.getInstance().getResources().getString(R.string.buy_diamond_fail));
				}
				return;
			case 2:
				// Pending
				if (tipMode == 1) {
					tipMode = 0;
					MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.geting_operating_res));
				}

				workHandler.postDelayed(songOrder ? songPollTask : diamondPollTask, 60000);
				break;
			case 0:
				// Paid
				int resultKind = oResult.getKind();
				String songId = null;
				// Kind 1 restores the song record saved at order time. That record must split into
				// exactly 30 "|" fields; otherwise the method returns without clearing the order
				// or notifying anyone.
				if (resultKind == 1) {
					String songIdInStore = Prefs.getString("kurok_payg_song_pay", null);
					if (songIdInStore == null)
						return;
					String[] arr = songIdInStore.split("\\|");
					if (arr == null || arr.length != 30)
						return;
					Song s = InfoCache.getInstance().parseRecord(songIdInStore);
					Prefs.putString("kurok_payg_song_pay", null);
					InfoCache.getInstance().storeSong(s);
				} else if (resultKind == 2) {
					// Kind 2 turns on the bypass flag and writes an encrypted paid record for this
					// device, which hasLocalPaidRecord checks later.
					songId = "-1";
					setBypassPay(true);
					saveLocalPaidFlag(true);
				}
				
				// The order is cleared before notifying, so a later poll can't pick up the same
				// number.
				clearPendingOrder(songOrder);
				
				initHandler();
				
				// Kinds 1 and 2 go to the song listener. Any other kind is handled as a diamond
				// top-up, and the new balance is fetched.
				if(resultKind==1 || resultKind==2) {
					MessageHelper.showSuccessToast(
							HeroApplication.getInstance().getResources().getString(R.string.fee_succ));
					Message msg = new Message();
					Bundle b=new Bundle();
					b.putString("songId", songId);
					msg.setData(b);
					msg.what = resultSuccess;
					callbackHandler.sendMessage(msg);
				}else {
					// 充值钻石，获取结果
					String userId = UserSession.getInstance().getUserId();
					if (userId != null && userId.trim().length() > 0) {
						LiveApiClient lc = new LiveApiClient();
						// This network call also runs on the work thread; a negative count is
						// reported with the getdiamond_fail string.
						int count = lc.getDiamond(UserSession.getInstance().getUserId());
						if (count >= 0) {
							MessageManager mes = MessageManager.getInstance();
							mes.putCount(userId, count);
							// The success text is sent on the resultFailure channel, so it reaches
							// errorListener.showError or a warning toast.
							sendFailure(HeroApplication.getInstance().getResources().getString(R.string.buy_diamond_succ));
						} else {
							sendFailure(HeroApplication.getInstance().getResources().getString(R.string.buy_diamond_getdiamond_fail));
						}
					} else {
						sendFailure(HeroApplication.getInstance().getResources().getString(R.string.buy_diamond_getdiamond_fail));
					}
					
				}
				break;
			}

		} catch (Exception e1) {
			MessageHelper.dismissProgress();
			// Parse or network errors clear the order. Song orders toast the message directly,
			// while diamond orders go through the failure channel.
			clearPendingOrder(songOrder);
			if (songOrder) {
				MessageHelper.showWarningToast(e1.getMessage());
			} else {
				sendFailure(e1.getMessage());
			}
		}
	}

	private void clearPendingOrder(boolean songOrder) {
		// 清空订单号
		if (songOrder) {
			Prefs.putString("kurok_order_no_pay", "");
			Prefs.putString("kurok_payg_song_pay", "");
			songOrderNo = null;
			AppUtils.isClipboardChecked = false;
		} else {
			Prefs.putString("KURO_OK_DIAMOND_ORDER", "");
			diamondOrderNo = null;
		}
	}

	private void sendFailure(String reason) {
		// Creates callbackHandler if needed, then queues reason as a resultFailure message.
		initHandler();
		Message m = Message.obtain();
		m.what = resultFailure;
		m.obj = reason;
		callbackHandler.sendMessage(m);
	}

	/**
	 * Appends this device's signature to the "&"-joined KURO_OK_IMEI list unless the list already
	 * contains it, then writes "signature|1" or "signature|0" encrypted to InfoCache slot 0. For
	 * example, list "a" and signature "b" become "a&b", and flag true gives the record "b|1".
	 * Encoding or write errors are printed and swallowed.
	 */
	public static void saveLocalPaidFlag(boolean flag) {
		String imei = DeviceInfo.getSignature();
		String imeis = Prefs.getString("KURO_OK_IMEI", null);
		if (imeis == null || imeis.trim().length() <= 0) {
			Prefs.putString("KURO_OK_IMEI", imei);
		} else {
			if (!imeis.contains(imei)) {
				Prefs.putString("KURO_OK_IMEI", imeis + "&" + imei);
			}
		}
		String record = flag ? (imei + "|1") : (imei + "|0");
		byte[] buffer;
		try {
			buffer = record.getBytes("UTF-8");
			buffer = KCryptor.encrypt(buffer);
			// If slot 0 is already loaded it is overwritten in place; otherwise it is written
			// fresh.
			if (InfoCache.getInstance().isLoaded(0))
				InfoCache.getInstance().writeBytesAt(buffer, 0);
			else
				InfoCache.getInstance().writeBytes(buffer, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Result 1 polls the diamond order with the immediate tip, and result 3 drops the saved
	 * number. The dialog isn't cancelable, so only a button closes it.
	 */
	private void showDiamondVerifyDialog() {
		if (verifyDialog != null) {
			if (verifyDialog.isShowing())
				verifyDialog.dismiss();
			verifyDialog = null;
		}
		verifyDialog = new ConfirmDialog(activity, new DialogClickListener() {

			@Override
			public void onClick(int result) {
				switch (result) {
				case 1:
					pollDiamondOrder(1, diamondOrderNo);
					break;
				case 3:
					Prefs.putString("KURO_OK_DIAMOND_ORDER", "");
					diamondOrderNo = null;
					break;
				}
			}

		});
		verifyDialog.setTitle(AppUtils.getStringRes(R.string.fee_verify));
		verifyDialog.setMessage(AppUtils.getStringRes(R.string.fee_opera_finish));
		verifyDialog.setButtons(AppUtils.getStringRes(R.string.dia_yes_str), AppUtils.getStringRes(R.string.dia_no_str));
		verifyDialog.setCancelable(false);
		verifyDialog.show();
		// Cleared once the dialog is shown, so the dialog is offered once per order.
		orderReady=false;
	}

	private void showSongVerifyDialog() {
		if (verifyDialog != null) {
			if (verifyDialog.isShowing())
				verifyDialog.dismiss();
			verifyDialog = null;
		}
		verifyDialog = new ConfirmDialog(activity, new DialogClickListener() {

			@Override
			public void onClick(int result) {
				switch (result) {
				case 1:
					// Released first so that pollSongOrder isn't blocked by its own guard.
					AppUtils.isClipboardChecked = false;
					pollSongOrder(1);
					break;
				case 3:
					AppUtils.isClipboardChecked = false;
					Prefs.putString("kurok_order_no_pay", "");
					songOrderNo = null;
					break;
				}
			}

		});
		verifyDialog.setTitle(AppUtils.getStringRes(R.string.fee_verify));
		verifyDialog.setMessage(AppUtils.getStringRes(R.string.fee_opera_finish));
		verifyDialog.setButtons(AppUtils.getStringRes(R.string.dia_yes_str), AppUtils.getStringRes(R.string.dia_no_str));
		verifyDialog.setCancelable(false);
		// If the activity is finishing, a toast is shown instead of the dialog and no poll starts.
		if (!activity.isFinishing())
			verifyDialog.show();
		else
			MessageHelper.showSuccessToast(HeroApplication.getInstance().getResources().getString(R.string.verify_fee_succ));
		orderReady=false;
	}

	public static void setBypassPay(boolean flag) {
		bypassPay=flag;
	}

	public static boolean isBypassPay() {
		return bypassPay;
	}

}
