/*
 * Runs QQ sharing, login and an open-id lookup through one SDK object kept in a static field, so
 * every instance shares it. initTencent creates that object and must run before any share, login
 * or session method, because they all dereference it. requestOpenId fetches the open id on a
 * worker thread, posts the result through a Handler to the thread that called it, and reports it
 * to listener. release drops both the handler and the listener.
 */
package app.share;

import model.ApiResult;
import exception.NetworkException;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.AppUtils;
import app.util.Logger;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.hero.ui.context.HeroApplication;
import com.qq.e.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QqShare {
	
	public interface ShareCallback {
		public void onResult(String msg);
	}

	private static ak.d_2 tencent = null;
	
	private Handler handler = null;
	
	public ShareCallback listener = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one object; later calls keep the
	 * existing one.
	 */
	public static synchronized void initTencent() {
		if (tencent == null) {
			tencent = ak.d_2.e("YOUR_QQ_APP_ID", HeroApplication.getInstance());
		}
	}
	
	/**
	 * Returns null for a null token and for any failure after the network check, such as a failed
	 * post or an unreadable reply; only a missing network throws.
	 */
	private ApiResult fetchOpenId(String accessToken) throws NetworkException {
		if (accessToken == null) {
			return null;
		}
		
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		
		HttpClientUtil client = new HttpClientUtil();
		try {
			String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_OPENID_AND_UNIOID);
			StringBuilder builder = new StringBuilder();
			// The body is the single pair "accessToken=<token>" with the token unescaped, for
			// example "accessToken=T1", and it is passed through AppUtils.encryptBytes before the
			// POST.
			builder.append("").append("accessToken").append("=").append(accessToken).append("");
			byte[] data = AppUtils.encryptBytes(builder.toString());
			
			String response = client.sendPostForString(url, data);
			return parseOpenId(response);
		} catch (Exception e) {
		}
		
		return null;
	}
	
	private ApiResult parseOpenId(String response) {
		if (response == null || response.trim().length() <= 0) {
			return null;
		}
		
		try {
			JSONObject object = new JSONObject(response);
			ApiResult rsp = new ApiResult();
			// Keys o, m and a map to code, message and data. A missing or null key leaves that
			// ApiResult field at its default, so {"o":0,"a":"X"} gives code 0 and data "X".
			if (!object.isNull("o")) {
				rsp.code = object.optInt("o");
			}
			if (!object.isNull("m")) {
				rsp.message = object.optString("m");
			}
			if (!object.isNull("a")) {
				rsp.data = object.optString("a");
			}
			return rsp;
		} catch (JSONException e) {
		}
		
		return null;
	}
	
	public void shareImage(Activity activity, String imageUri) {
		final Bundle params = new Bundle();
		 params.putInt("req_type", 5);
		 params.putString("imageLocalUrl", imageUri);
		 params.putString("appName", AppUtils.getStringRes(R.string.app_name));
		 tencent.r(activity, params, uiListener);
	}
	
	public void shareWebpage(Activity activity, String description, String title, String imageUri, 
			String webpageUrl) {
		final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("imageUrl", imageUri);
        params.putString("summary", description);
        params.putString("site",  AppUtils.getStringRes(R.string.app_name));
        params.putString("appName", AppUtils.getStringRes(R.string.app_name));
        params.putString("targetUrl", webpageUrl);
        tencent.r(activity, params, uiListener);
	}
	
	/**
	 * Each callback only writes a debug log line, so the outcomes of shareImage and shareWebpage
	 * never reach ShareCallback or the caller.
	 */
	private final ak.c_2 uiListener = new ak.c_2() {

		@Override
		public void a(ak.e_2 error) {
			Logger.getInstance().debugLog("***********shareTencent onError " + error.b + " ***********");
		}

		@Override
		public void b(int code) {
			Logger.getInstance().debugLog("***********shareTencent onWarning***********");
		}

		@Override
		public void c(Object response) {
			Logger.getInstance().debugLog("***********shareTencent onComplete***********");
		}

		@Override
		public void onCancel() {
			Logger.getInstance().debugLog("***********shareTencent onCancel***********");
		}
	};
	
	public void requestOpenId(final String accessToken) {
		// new Handler(callback) binds to the calling thread's Looper, so requestOpenId must be
		// called from a thread that has one, such as the main thread.
		handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				String openId = null;
				// Only what == 0 carries an open id; any other code, including -1 for no parsed
				// reply, is reported as null.
				if (msg != null && msg.what == 0) {
					openId = (String) msg.obj;
				}
				
				if (listener != null) {
					listener.onResult(openId);
				}
				return false;
			}
		}).get());
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 获取openId
				ApiResult rsp;
				// A NetworkException, or a handler already cleared by release, lands in the catch,
				// so no message is sent and listener is not called.
				try {
					rsp = fetchOpenId(accessToken);
					
					Message msg = Message.obtain();
					if (rsp != null) {
						String data = rsp.data;
						int code = rsp.code;
						
						msg.what = code;
						msg.obj = data;
					} else {
						msg.what = -1;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	public void loginSso(Activity activity, ak.c_2 listener) {
		new bj.a_2(activity, tencent.h()).l(listener);
	}
	
	public void login(Activity activity, ak.c_2 listener) {
		tencent.l(activity);
		tencent.j(activity, "all", listener);
	}
	
	public void setSession(String openId, String accessToken, String expires) {
		tencent.q(openId);
		tencent.n(accessToken, expires);
	}
	
	public void release() {
		if (handler != null) {
			handler = null;
		}
		
		if (listener != null) {
			listener = null;
		}
	}
	
	public void shareNews(Activity activity, String description, String title, String actionUri, String iconUri, ak.c_2 listener) {
		 final Bundle params = new Bundle();
		 params.putInt("req_type", 1);
		 params.putString("title", title);
		 params.putString("targetUrl", actionUri);
		 params.putString("summary", description);
		 ArrayList<String> imageUrls = new ArrayList<String>();
		 imageUrls.add(iconUri);
		 params.putStringArrayList("imageUrl", imageUrls);
		 tencent.s(activity, params, listener);
	}
}
