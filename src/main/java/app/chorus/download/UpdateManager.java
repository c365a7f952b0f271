/*
 * Drives the app update flow. It loads stored update info from an XML file, checks whether that
 * version is newer than the installed one, shows a confirm dialog, and on confirmation fetches a
 * download URL on a background thread and hands it to DownAPKService. The background thread
 * reports back only through handler, which runs on the main looper and turns message codes into
 * toasts, the update prompt or the download start. The singleton holds the shared state:
 * updateInfo once loaded, updateReady once a newer version was seen, the current activity and the
 * open dialog.
 */
package app.chorus.download;

import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.StorageUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.service.DownAPKService;

import parser.UpdateXmlHandler;

import model.ApiResult;
import model.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理App升级，包括检查新版本、获取下载链接并启动APK下载。
 *
 */
public class UpdateManager implements DialogClickListener
{
	private static UpdateManager instance = null;
	/**
	 * Values of Message.what that handler dispatches below.
	 */
	private final int codeUpdate = 1;
	private final int codeShowUpdate = 1;
	private final int codeNetworkError = 2;
	private final int codeDownloadOk = 3;
	private final int codeDownloadFail = 4;
	/**
	 * Set when a prompt dialog is built and never cleared in this class, so once it is true,
	 * setActivity only records the activity.
	 */
	private boolean dialogShowing = false;
	/**
	 * True once autoShowUpdate found a newer version; setActivity and canInstall depend on it.
	 */
	private boolean updateReady = false;
	private Activity activity = null;
	private UpdateInfo updateInfo = null;
	/**
	 * The open prompt, or null. A non-null value stops showForcedDialog from building a second
	 * one, and onClick clears it.
	 */
	private ConfirmDialog dialog = null;
	private HttpClientUtil httpClient = null;
	/**
	 * Bound to the main looper, so messages sent from the fetch thread are handled on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		public void dispatchMessage(Message msg)
		{
			switch (msg.what)
			{
				case codeUpdate:
					autoShowUpdate();
					break;

				case codeNetworkError:
					MessageHelper.showFailToast("网络连接失败");
					break;

				case codeDownloadOk:
				{
					String url = (String) msg.obj;
					// The cached file named after this URL is removed before startDownload is
					// called.
					DataCache.instance.deleteCacheFile(DataCache.instance.getUrlFileName(url));
					startDownload(url);
				}
				break;

				case codeDownloadFail:
				{
					String errStr = (String) msg.obj;
					// A null obj comes from sendEmptyMessage when the response could not be
					// parsed; a blank server message falls back to the same default text.
					if (errStr == null || errStr.trim().length() == 0)
					{
						errStr = "下载链接获取失败";
					}
					MessageHelper.showFailToast(errStr);
				}
				break;
			}
		}
	};

	private UpdateManager()
	{}

	private void autoShowUpdate()
	{
		// Goes on only for a strictly newer version: installed code 10 with stored code 12
		// continues, while stored 10 or 9 returns here.
		if (updateInfo == null || updateInfo.getVersionCode() <= DeviceInfo.getVersionCode())
		{
			return;
		}

		AppUtils.isPlayingLocal = true;
		AppUtils.isNetworkAvailable = true;
		AppUtils.isDebugMode = true;
		AppUtils.postBottomNavTag(3, 0);
		// Marks the prompt as pending so setActivity can show it later if no activity takes it
		// now.
		updateReady = true;
		if (ActivityStack.getInstance().getTopActivity() != null && Prefs.getLastVersionCode() != DeviceInfo.getVersionCode())
		{
			setActivity(ActivityStack.getInstance().getTopActivity());
		}

		// Offers the prompt on the stored activity; setActivity returns at once if a dialog was
		// already built just above.
		if (activity != null && !activity.isFinishing())
		{
			setActivity(activity);
		}
	}

	private void showUpdateDialog(Activity activity)
	{
		// On the manual check with no newer version, shows a one-button notice with no listener
		// instead of the update prompt.
		if (updateInfo == null || updateInfo.getVersionCode() <= DeviceInfo.getVersionCode())
		{
			ConfirmDialog dialog = new ConfirmDialog(activity, null);
			dialog.setTitleText(AppUtils.getStringRes(R.string.soft_ware_update));
			dialog.setMessageText(HeroApplication.getInstance().getResources().getString(R.string.software_is_new_conversion));
			dialog.setButtonTexts(AppUtils.getStringRes(R.string.dia_ok_str), null);
			dialog.showDialog();
			return;
		}

		showForcedDialog(activity);
	}

	private void fetchDownloadUrl()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				ApiResult result = null;
				if (!HttpClientUtil.isNetworkAvailable())
				{
					handler.sendEmptyMessage(codeNetworkError);
					return;
				}

				// Created once and kept for later fetches; it is never reset here.
				if (httpClient == null)
				{
					httpClient = new HttpClientUtil();
				}

				String rspString = null;
				try
				{
					String reqUrl = UrlConfig.getUrlForPath(ApiEndpoint.GET_DOWNLOAD_APP);
					rspString = httpClient.sendGetForString(reqUrl);
				}
				catch (Exception e)
				{
					// On failure rspString stays null, which parseDownloadResponse turns into null
					// and the else branch into codeDownloadFail.
					e.printStackTrace();
				}
				result = parseDownloadResponse(rspString);
				if (result != null)
				{
					Message msg = Message.obtain();
					// Code 0 means content holds the download URL; any other code passes the
					// server message to the failure toast.
					if (result.code == 0)
					{
						msg.what = codeDownloadOk;
						msg.obj = result.content;
					}
					else
					{
						msg.what = codeDownloadFail;
						msg.obj = result.message;
					}

					handler.sendMessage(msg);
				}
				else
				{
					handler.sendEmptyMessage(codeDownloadFail);
				}
			}
		}).start();
	}

	public static UpdateManager getInstance()
	{
		if (instance == null)
		{
			instance = new UpdateManager();
		}

		return instance;
	}

	private void fillDialog(ConfirmDialog dialog, boolean required)
	{
		// Reached only after a newer version was confirmed, so updateInfo is not null here.
		if (updateInfo.getTitle() != null && !updateInfo.getTitle().isEmpty())
		{
			dialog.setTitleText(updateInfo.getTitle());
		}
		else
		{
			dialog.setTitleText(AppUtils.getStringRes(R.string.find_new_version));
		}

		if (updateInfo.getContent() != null && !updateInfo.getContent().isEmpty())
		{
			// Escape sequences stored as text become real line breaks: the characters A,
			// backslash, n, B turn into A, newline, B, and a literal backslash-r is removed.
			dialog.setMessageText(updateInfo.getContent().replace("\\n", "\n").replace("\\r", ""));
		}
		else
		{
			dialog.setMessageText(AppUtils.getStringRes(R.string.is_start_update));
		}

		// A required update gets one button and cannot be closed; otherwise a second, decline
		// button appears and closing is allowed.
		if (required)
		{
			dialog.setButtonTexts(AppUtils.getStringRes(R.string.back_ground_update), null);
			dialog.setClosable(false);
		}
		else
		{
			dialog.setButtonTexts(HeroApplication.getInstance().getResources().getString(R.string.back_ground_update), HeroApplication.getInstance().getResources().getString(R.string.no_update));
			dialog.setClosable(true);
		}
	}

	/**
	 * Same layout as the other result parsers, except that content is read from u, which carries
	 * the download URL used in codeDownloadOk.
	 */
	private ApiResult parseDownloadResponse(String responseString)
	{
		ApiResult result = null;
		if (responseString == null || responseString.trim().length() == 0)
		{
			return result;
		}

		try
		{
			JSONObject json = new JSONObject(responseString);
			result = new ApiResult();
			if (!json.isNull("o"))
			{
				result.code = json.optInt("o");
			}

			if (!json.isNull("m"))
			{
				result.message = json.optString("m");
			}

			if (!json.isNull("u"))
			{
				result.content = json.optString("u");
			}
		}
		catch (JSONException e)
		{}

		return result;
	}

	private void loadUpdateInfo()
	{
		String xmlPath = null;
		// Loaded at most once. updateInfo is never reset in this class, so later changes to the
		// file are not seen by this instance.
		if (updateInfo != null)
		{
			return;
		}

		try
		{
			xmlPath = StorageUtil.instance.getUpdateInfoPath();
			String xmlStr = DataCache.instance.readInternalText(xmlPath);
			// A missing or empty file leaves updateInfo null, and every version check then stops
			// early.
			if (xmlStr != null && xmlStr.length() > 0)
			{
				Logger.kLog("**********xmlStr = " + xmlStr);
				UpdateXmlHandler handler = new UpdateXmlHandler();
				Xml.parse(xmlStr, handler);
				updateInfo = handler.getUpdateInfo();
			}
		}
		catch (Exception e)
		{
			// A file that fails to parse is deleted, so later calls find no file and leave
			// updateInfo null.
			if (xmlPath != null)
			{
				DataCache.instance.deleteFile(xmlPath);
			}
			e.printStackTrace();
		}
	}

	private void showForcedDialog(Activity act)
	{
		if (act == null || act.isFinishing())
		{
			return;
		}

		// An existing dialog means a prompt is already up, or a required update was confirmed and
		// its dialog kept.
		if (dialog != null)
		{
			return;
		}

		dialogShowing = true;
		dialog = new ConfirmDialog(act, this);
		dialog.setMode(3);
		// Update type 1 is treated as required: the dialog stays after a click and has no decline
		// button.
		if (updateInfo.getUpdateType() == 1)
		{
			dialog.autoDismiss = false;
			fillDialog(dialog, true);
		}
		else
		{
			fillDialog(dialog, false);
		}

		dialog.showDialog();
	}

	private void startDownload(String url)
	{
		// The log shows the URL from the stored info, while the download itself uses the URL
		// fetched from the server.
		Logger.kLog(">>>>>>>>>>>>>>>>>>>>> url = " + updateInfo.getUrl());
		DownAPKService.start(AppUtils.getStringRes(com.qq.e.R.string.app_name), url, updateInfo.getDownloadParam());
	}

	public void checkUpdate()
	{
		loadUpdateInfo();
		// The decision goes through handler, so autoShowUpdate runs on the main thread even when
		// this is called from another thread.
		handler.sendEmptyMessage(codeUpdate);
	}

	public void checkUpdateFrom(Activity activity)
	{
		loadUpdateInfo();
		// Runs on the caller's thread and shows either the up-to-date notice or the update prompt.
		showUpdateDialog(activity);
	}

	@Override
	public void onClick(int eventType)
	{
		// Any event other than 1 drops the dialog reference, so a later prompt can be built.
		if (eventType != 1)
		{
			dialog = null;
			return;
		}

		startBackgroundFetch();
		// A required-update dialog stays visible with its buttons disabled and a progress label;
		// an ordinary one is simply forgotten.
		if (dialog != null && !dialog.autoDismiss)
		{
			dialog.setButtonsEnabled(Boolean.FALSE, Boolean.FALSE);
			dialog.setButtonTexts("更新中...", null);
		}
		else
		{
			dialog = null;
		}
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
		// The activity is stored either way; the prompt appears only when an update is pending and
		// no dialog was built before.
		if (dialogShowing)
		{
			return;
		}

		if (updateReady)
		{
			showForcedDialog(activity);
		}
	}

	private void startBackgroundFetch()
	{
		fetchDownloadUrl();
	}

	public void refreshDownloadUrl()
	{
		fetchDownloadUrl();
	}

	public boolean canInstall()
	{
		// False for VIP users even when an update is pending.
		return updateReady && !AppUtils.isVipUser;
	}

	public void startUpdate()
	{
		checkUpdate();
	}
}
