/*
 * Runs the fee-status refresh flow as a process-wide singleton. pay records the activity and shows
 * an account picker. Confirming a non-empty selection shows a loading dialog and posts work to a
 * background handler thread, where fetchOrderStates signs and POSTs the selection and parses the
 * XML reply into PaySettings. Results come back to the UI thread through runOnUiThread: a
 * non-empty list is cached and reported, an empty one offers a retry, and an exception shows a
 * network-error prompt. The activity, progress and dialog fields are shared across these steps and
 * replaced on each call.
 */
package app.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Xml;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.chorus.download.InfoCache;
import app.dialog.AccountCallback;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.LoadingDialog;
import app.dialog.PayAccountDialog;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.bean.ProductItem;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.xml.XmlOrderHandler;

public class PaymentManager {

	private Activity activity = null;
	/**
	 * Created on the first getInstance call and reused afterwards, so all callers share the
	 * background thread and the HTTP client.
	 */
	private static PaymentManager instance = null;
	private Handler handler = null;
	/**
	 * Created lazily by fetchOrderStates and reused for later requests.
	 */
	private HttpClientUtil client = null;

	private ConfirmDialog resultDialog = null;
	private PayAccountDialog feeQueryTask = null;
	private LoadingDialog progressDialog = null;

	private PaymentManager() {
		initHandler();
	}

	/** 关闭进度条 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	private void initHandler() {
		if (handler != null) {
			return;
		}
		// Requests run on this thread's looper, which keeps network work off the UI thread.
		HandlerThread handlerThread = new HandlerThread("myThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	
	private void showSuccess(String msg) {
		ConfirmDialog sDialog = new ConfirmDialog(activity, new DialogClickListener() {
			
			@Override
			public void onClick(int clickId) {
				
			}
		});

		sDialog.setTitle(AppUtils.getStringRes(R.string.get_prompt));
		sDialog.setMessage(msg);
		sDialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), null);
		sDialog.show();
	}

	
	private void showFailDialog() {
		resultDialog = new ConfirmDialog(activity, new DialogClickListener() {
			
			@Override
			public void onClick(int clickId) {

				switch (clickId) {
				// Button 1 restarts the whole flow with the last recorded activity, reopening the
				// account picker.
				case 1:
					// 再次尝试
					pay(activity);
					break;
				default:
					break;
				}
			}
		});

		resultDialog.setTitle(AppUtils.getStringRes(R.string.get_prompt));
		resultDialog.setMessage(AppUtils.getStringRes(R.string.get_fee_state_fail));
		resultDialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.again_prompt), HeroApplication.getInstance().getResources()
				.getString(R.string.dia_cancel_str));
		resultDialog.show();
	}

	
	private void showProgress(String msg) {
		// Dismisses any earlier loading dialog first, so progressDialog tracks only the one on
		// screen.
		dismissProgress();
		progressDialog = new LoadingDialog(activity);
		progressDialog.show();
	}

	// 计费查询流程：
	// 1.从选中的帐号中提取计费查询的参数
	// 2.调用服务器获取最新的帐号计费状态
	// 3.更新到本地计费状态缓存
	public void pay(final Activity act) {
		activity = act;
		feeQueryTask = new PayAccountDialog(act, new AccountCallback() {

			@Override
			public void onAccountsConfirmed(final ArrayList<ProductItem> list) {
				feeQueryTask.dismiss();
				if (list != null && list.size() > 0) {
					// The selection is handed to the background thread; a null or empty list only
					// closes the picker.
					showProgress(HeroApplication.getInstance().getResources().getString(R.string.get_fee_statiing_please_waiting));
					// 启动线程查询服务器
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								ArrayList<PaySettings> pvs = fetchOrderStates(list);
								// 更新计费条件
								if (pvs != null && pvs.size() > 0) {
									// 更新本地缓存
									InfoCache.getInstance().saveItems(pvs);
									// Dialogs must be touched on the UI thread, so each outcome is
									// posted back through the activity.
									act.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											dismissProgress();
											showSuccess(HeroApplication.getInstance().getResources().getString(R.string.get_fee_state_succ));
										}
									});
								} else {
									act.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											dismissProgress();
											showFailDialog();
										}
									});
								}
							} catch (Exception e) {
								// Any failure, including the exception fetchOrderStates throws on
								// a null reply, shows the network-error text in the single-button
								// prompt.
								act.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										dismissProgress();
										showSuccess(HeroApplication.getInstance().getResources().getString(R.string.net_error));
									}
								});
							}
						}
					});
				}
			}
		});

		feeQueryTask.show();
	}

	/**
	 * 从服务器获取帐号计费信息
	 * @throws Exception
	 */
	public ArrayList<PaySettings> fetchOrderStates(ArrayList<ProductItem> accountsWithoutCache)
			throws Exception {
		// Returns null for a null or empty list without contacting the server.
		if (accountsWithoutCache != null && accountsWithoutCache.size() > 0) {
			String cmds = "";
			String key = "";

			String accounts = "";
			String types = "";

			for (int i = 0; i < accountsWithoutCache.size(); i++) {
				accounts = accounts + "," + accountsWithoutCache.get(i).accountId;
				
				types = types + "," + accountsWithoutCache.get(i).payType;
			}

			// Each loop step prepends a comma, so dropping the first character turns ,a1,a2 and
			// ,1,2 into a1,a2 and 1,2.
			accounts = accounts.substring(1, accounts.length());
			
			types = types.substring(1, types.length());
			if (client == null) {
				client = new HttpClientUtil();
			}

			cmds = "accounts=" + accounts + "&imei=" + DeviceInfo.getSignature() + "&payType=" + types;
			// The sign is the UTF-8 MD5 of accounts, the device signature and types, followed by a
			// fixed suffix string, in that order.
			key = Md5Util.md5(accounts + DeviceInfo.getSignature() + types + "SIGN_SALT_PLACEHOLDER", "UTF-8");
			cmds = (new StringBuilder(String.valueOf(cmds))).append("&sign=").append(key).toString();

			String re = client.sendPostForString(UrlConfig.getInstance().payInfoUrl, cmds.getBytes());
			
			if (re != null) {
				XmlOrderHandler mHandler = new XmlOrderHandler();
				// The handler collects the parsed results, and its list is returned as the
				// method's result.
				Xml.parse(re, mHandler);
				return mHandler.getResults();
			} else {
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			}
		}
		return null;
	}
}
