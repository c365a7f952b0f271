/*
 * Fetches a list of recommended apps from the server and shows it. Tapping an item opens its
 * download URL with ACTION_VIEW. In a background task, loadAppList calls fetchAppList, which POSTs
 * a binary body from buildRequestBody to one of two endpoints, parses the XML reply with
 * AppListXmlHandler and stores the list in appList. The callback hides the loading view and either
 * sets the list adapter or shows the empty layout. Fetch failures are caught and still reported as
 * MSG_LOAD_OK with appList unchanged, so an error at first load shows the empty layout.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.async.WeakAsyncTask;
import app.ktv.adapter.AppListAdapter;
import app.listener.OnAppClickListener;
import app.model.AppItem;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.parser.AppListXmlHandler;
import app.payment.PaymentManager2;
import app.util.AppUtils;
import app.util.ByteUtil;
import app.util.DeviceInfo;

import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackAnimActivity;

import java.util.ArrayList;

/**
 * 应用推荐
 *
 * @Name RecommendAppActivity
 */
public class RecommendAppActivity extends SwipeBackAnimActivity implements OnAppClickListener {

    /**
     * The only result code. loadAppList sets it whether or not the fetch succeeded.
     */
    private final int MSG_LOAD_OK = 1;

    /**
     * 加载视图
     */
    private View loadingView = null;
    /**
     * 没有数据属性布局
     */
    private LinearLayout emptyLayout = null;

    private AppListAdapter appAdapter = null;

    /** 应用列表数据 */
    private ArrayList<AppItem> appList = null;
    
    /**
     * Runs on the background thread. Any exception is logged and swallowed, leaving appList as it
     * was.
     */
    private Message loadAppList() {
        Message resultMsg = Message.obtain();
        try {
            appList = fetchAppList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        resultMsg.what = MSG_LOAD_OK;
        return resultMsg;
    }

    /**
     * The fields are packed back to back with no separators, in the order channel id, signature
     * length, signature, platform, version length, version, network type, OS version length, OS
     * version, resolution length, resolution. Each length prefix is String.length(), a character
     * count, and each following byte array comes from getBytes() in the default charset. Integers
     * are converted by ByteUtil.intToBytes with false as its second argument.
     */
    private byte[] buildRequestBody() { 
        // 渠道号
        byte[] channelBytes = ByteUtil.intToBytes(DeviceInfo.getChannelId(),false);
        // 签名长度
        byte[] signLengthBytes = ByteUtil.intToBytes(DeviceInfo.getSignature().length(),false);
        // 签名
        byte[] signBytes = DeviceInfo.getSignature().getBytes();
        // 平台
        byte[] platBytes = ByteUtil.intToBytes(DeviceInfo.getPlatformCode(),false);
        // 版本号长度
        byte[] versionLengthBytes = ByteUtil.intToBytes(DeviceInfo.getVersionName().length(),false);
        // 版本号
        byte[] versionBytes = DeviceInfo.getVersionName().getBytes();
        // 网络类型
        byte[] netBytes = ByteUtil.intToBytes(DeviceInfo.getNetworkType(),false);
        // 终端系统版号长度
        byte[] devBytes = ByteUtil.intToBytes(DeviceInfo.getOsVersion().length(),false);
        // 终端系统版号
        byte[] devVsersionBytes = DeviceInfo.getOsVersion().getBytes();
        // 分辩率长度
        String resolution = ScreenAdapter.screenWidth + "X" + ScreenAdapter.screenHeight;
        // Example: a 1080 by 1920 screen gives "1080X1920", so the prefix encodes 9 and nine bytes
        // follow.
        byte[] deviceResolutionLengthBytes = ByteUtil.intToBytes(resolution.length(),false);
        // 分辩率
        byte[] deviceResolutionBytes = resolution.getBytes();
        // 拼装字节流
        byte[] sendLoginRequestBytes = new byte[channelBytes.length + signLengthBytes.length
                + signBytes.length + platBytes.length + versionLengthBytes.length + versionBytes.length
                + netBytes.length + devBytes.length + devVsersionBytes.length
                + deviceResolutionLengthBytes.length + deviceResolutionBytes.length];
        // The write offset advances by each piece's length after its copy. The copies must stay in
        // the same order as the pieces summed into the array size, or the buffer would be
        // misaligned.
        int xOffset = 0;
        System.arraycopy(channelBytes, 0, sendLoginRequestBytes, xOffset, channelBytes.length);
        xOffset += channelBytes.length;
        System
                .arraycopy(signLengthBytes, 0, sendLoginRequestBytes, xOffset,
                        signLengthBytes.length);
        xOffset += signLengthBytes.length;
        System.arraycopy(signBytes, 0, sendLoginRequestBytes, xOffset, signBytes.length);
        xOffset += signBytes.length;
        System.arraycopy(platBytes, 0, sendLoginRequestBytes, xOffset, platBytes.length);
        xOffset += platBytes.length;
        System.arraycopy(versionLengthBytes, 0, sendLoginRequestBytes, xOffset,
                versionLengthBytes.length);
        xOffset += versionLengthBytes.length;
        System.arraycopy(versionBytes, 0, sendLoginRequestBytes, xOffset, versionBytes.length);
        xOffset += versionBytes.length;
        System.arraycopy(netBytes, 0, sendLoginRequestBytes, xOffset, netBytes.length);
        xOffset += netBytes.length;
        System.arraycopy(devBytes, 0, sendLoginRequestBytes, xOffset, devBytes.length);
        xOffset += devBytes.length;

        System.arraycopy(devVsersionBytes, 0, sendLoginRequestBytes, xOffset,
                devVsersionBytes.length);

        xOffset += devVsersionBytes.length;
        System.arraycopy(deviceResolutionLengthBytes, 0, sendLoginRequestBytes, xOffset,
                deviceResolutionLengthBytes.length);

        xOffset += deviceResolutionLengthBytes.length;
        System.arraycopy(deviceResolutionBytes, 0, sendLoginRequestBytes, xOffset,
                deviceResolutionBytes.length);

        return sendLoginRequestBytes;
    }
    
    /**
     * 启动异步加载任务
     */
    private void startLoad() {
        // showLoading runs before the background work, runLoad runs on the background thread, and
        // onLoadFinished runs with the result.
        WeakAsyncTask.Companion.<RecommendAppActivity, Message>create(this)
                .withPreExecute(activity -> RecommendAppActivity.showLoading(activity))
                .withAsyncExec(activity -> RecommendAppActivity.runLoad(activity))
                .withCallback((activity, resultMsg) -> RecommendAppActivity.onLoadFinished(activity, resultMsg))
                .start();
    }

    /**
     * These static helpers get the activity from the task as a parameter instead of capturing
     * this.
     */
    private static void showLoading(RecommendAppActivity activity) {
        activity.loadingView.setVisibility(View.VISIBLE);
    }

    private static Message runLoad(RecommendAppActivity activity) {
        Message resultMsg = activity.loadAppList();
        return resultMsg;
    }

    /**
     * Skips all view work once the screen is finishing or destroyed.
     */
    private static void onLoadFinished(RecommendAppActivity activity, Message resultMsg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.loadingView.setVisibility(View.GONE);
            activity.onLoadResult(resultMsg);
        }
    }

    private ArrayList<AppItem> fetchAppList() throws Exception {
        HttpClientUtil httpClient = new HttpClientUtil();
        String xml;
        // The same body goes to the fee endpoint when isBypassPay is true and to the no-fee
        // endpoint otherwise.
        if(PaymentManager2.isBypassPay()) {
            xml = httpClient.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.RECOMMEND_APP_FEE), buildRequestBody());
        }
        else {
            xml = httpClient.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.RECOMMEND_APP_NO_FEE), buildRequestBody());
        }

        // A null reply becomes an exception carrying the net_error text, which loadAppList
        // catches.
        if (xml == null) {
            throw new Exception(HeroApplication.getInstance().getResources()
                    .getString(R.string.net_error));
        }
        AppListXmlHandler handler = new AppListXmlHandler();
        // Xml.parse feeds the reply to the SAX handler, which builds the list returned next.
        Xml.parse(xml, handler);
        return handler.getAppList();
    }

    private void onLoadResult(Message resultMsg) {
        if (resultMsg == null) {
            return;
        }
        // A new adapter is built on each result. A null or empty list shows the empty layout
        // instead.
        if (resultMsg.what == MSG_LOAD_OK) {
            if (appList != null && appList.size() > 0) {
                appAdapter = new AppListAdapter(this, appList, getListView(), this);
                setListAdapter(appAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAppClick(int position) {
        // position is used directly as an index into appList, and a null item is ignored.
        if (appList != null && appList.size() > 0) {
            AppItem selectItem = appList.get(position);
            if (selectItem == null) {
                return;
            }

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(appList.get(position).getDownloadUrl()));
            startActivity(intent);
        }
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.hot_software_recommends);

        View backLayout = findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_app_list);
        emptyLayout = (LinearLayout) findViewById(R.id.no_data);
        loadingView = findViewById(R.id.loadingLayout);
        // Made visible here as well as in showLoading. loadingView must be assigned before
        // startLoad, because the task's pre-execute step uses it.
        loadingView.setVisibility(View.VISIBLE);
        startLoad();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, the root layout is handed to AppUtils.unbindLayout and the list
        // references are dropped.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        appList = null;
        appAdapter = null;
    }

}
