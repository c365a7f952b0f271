/*
 * Shows a list of provinces and either returns a chosen area to the caller or starts a download
 * for the tapped province. The intent extra read in onCreate fixes `mode` for the life of the
 * screen. In choose mode the list comes from a bundled raw text file, and a tap opens the city
 * screen for a result, which is then forwarded to this screen's caller. In the other mode the list
 * is parsed from cached text; if that yields nothing, it is fetched on a worker thread whose
 * outcome reaches the main-looper `handler`. A tap in that mode downloads `baseUrl` plus the
 * province path.
 */
package com.app.hero.ui.account;

import area.ProvinceData;
import area.Song;

import app.api.TalentBangRepository;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.StorageUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import exception.DataException;
import exception.NetworkException;

import adapter.ProvinceAdapter;

import share.LiveShareHelper;

public class TalentSelectAreaProvinceActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Intent extra key read in onCreate; when the extra is absent the screen runs as
     * TYPE_CHOOSE_AREA.
     */
    public static String INTENT_SRC_TYPE = "INTENT_SRC_TYPE";
    public static int TYPE_CHOOSE_AREA = 1;
    public static int TYPE_BANG_AREA = 2;

    /**
     * Codes posted by the worker thread in loadProvinces and dispatched in `handler`.
     */
    private final int MSG_SUCCESS = 1;
    private final int MSG_DATA_FAIL = 2;
    private final int MSG_NET_ERROR = 3;

    /**
     * Set once in onCreate; initTitle and onItemClick treat any value other than TYPE_CHOOSE_AREA
     * as the bang-area mode.
     */
    public int mode = 0;
    /**
     * Filled by buildProvinceList or loadProvinces, read by showProvinceList and onItemClick, and
     * cleared in onDestroy.
     */
    private ArrayList<Song> provinces = null;
    /**
     * Prefix joined with each province's path to form the download URL in onItemClick; only set on
     * the cache/network path.
     */
    private String baseUrl = null;
    private ProvinceAdapter adapter = null;
    private TalentBangRepository service = null;
    private LiveShareHelper downloader = null;
    private ListView listView = null;

    /**
     * 初始化视图数据
     */
    private void initViews() {
        // initTitle branches on `mode`, so initViews must run after onCreate has read the intent.
        initTitle();
        listView = (ListView) findViewById(R.id.lvArea);
        listView.setOnItemClickListener(this);
        // The list stays hidden until showProvinceList has a non-empty list to show.
        listView.setVisibility(View.GONE);
    }

    /**
     * 初始化title
     */
    private void initTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTV);
        if (mode == TYPE_CHOOSE_AREA) {
            titleTextView.setText(AppUtils.getStringRes(R.string.choose_area_str));
        } else {
            titleTextView.setText(AppUtils.getStringRes(R.string.bang_area_str));
        }
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(this);
    }

    /**
     * 展示省列表
     */
    private void showProvinceList() {
        // A null or empty list leaves the list hidden and builds no adapter.
        if (provinces != null && provinces.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            this.adapter = new ProvinceAdapter(this, this.provinces, AppUtils.recordStepOne);
            listView.setAdapter(this.adapter);
        }
    }

    /**
     * 展示错误
     *
     * @param resId 错误提示
     */
    private void showError(int resId) {
        LinearLayout llErr = (LinearLayout) findViewById(R.id.llErr);
        llErr.setVisibility(View.VISIBLE);
        TextView errInfo = (TextView) findViewById(R.id.errInfo);
        errInfo.setText(AppUtils.getStringRes(resId));
    }

    /**
     * 展示进度
     */
    private void showProgress() {
        LinearLayout llErr = (LinearLayout) findViewById(R.id.progress);
        llErr.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度
     */
    private void hideProgress() {
        LinearLayout llErr = (LinearLayout) findViewById(R.id.progress);
        llErr.setVisibility(View.GONE);
    }

    /**
     * 加载区域缓存数据
     */
    private void loadProvinces() {
        if (service == null) {
            service = new TalentBangRepository();
        }
        // The same root path serves as the key for the cached read and as the argument to
        // getAreaList.
        final String basePath = StorageUtil.provider.getRootPath();

        String content = DataCache.INSTANCE.readText(basePath);
        // A null parse result is taken to mean there is no usable cache, which sends control to
        // the network branch.
        ProvinceData sections = service.parseAreaList(content);
        if (sections != null) {
            provinces = sections.getProvinces();
            baseUrl = sections.getBaseUrl();
            showProvinceList();
            // Cached data is shown at once, and getAreaList is then called again off the UI
            // thread.
            refreshInBackground(basePath);
        } else {
            // 在线获取区域列表
            showProgress();
            // Runs the network call off the UI thread. `provinces` and `baseUrl` are assigned here
            // before the message is sent, so the handler reads them only after they are set.
            new Thread() {
                @Override
                public void run() {
                    try {
                        ProvinceData data = service.getAreaList(basePath);
                        if (data != null) {
                            provinces = data.getProvinces();
                            baseUrl = data.getBaseUrl();
                            handler.sendEmptyMessage(MSG_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(MSG_DATA_FAIL);
                        }
                    } catch (NetworkException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_NET_ERROR);
                    } catch (DataException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_DATA_FAIL);
                    }
                }
            }.start();
        }
    }

    /**
     * Calls getAreaList again on a worker thread; the returned data is discarded and both
     * exception types are only printed.
     */
    private void refreshInBackground(final String basePath) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    service.getAreaList(basePath);
                } catch (NetworkException e) {
                    e.printStackTrace();
                } catch (DataException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 从province.txt 主要的区域数据
     */
    private void buildProvinceList() {
        // readProvinceRaw appends '|' after every line, so splitting on it gives one entry per
        // line: lines "A" and "B" become "A|B|", which split turns into ["A","B"] because trailing
        // empty strings are dropped.
        String provinceStr = readProvinceRaw();
        // The bar is escaped because split takes a regex, where a bare '|' means alternation.
        String[] data = provinceStr.split("\\|");
        provinces = new ArrayList<Song>();
        for (int i = 0; i < data.length; i++) {
            provinces.add(new Song(data[i]));
        }
    }

    /**
     * 读取文件 province.txt
     *
     * @return 文件内容的字符串
     */
    private String readProvinceRaw() {
        Resources res = getResources();
        StringBuffer sb = new StringBuffer();
        sb.append("");
        InputStream is = null;

        BufferedReader br = null;
        String line = null;
        try {
            is = res.openRawResource(R.raw.province);
            // The raw resource is decoded as UTF-8 line by line.
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("|");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Bound to the main looper so results from the worker thread update views on the UI thread;
     * progress is hidden for every message before the switch.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case MSG_SUCCESS:
                    showProvinceList();
                    break;
                case MSG_NET_ERROR:
                    showError(R.string.net_error);
                    break;
                case MSG_DATA_FAIL:
                    showError(R.string.get_data_fail);
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topLeftLayout) {
            this.finish();
        }
    }

    /**************************************************************************************************************************
     * lifecycle method
     **************************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_select_area_province_layout);
        Intent data = getIntent();
        // Extras other than TYPE_CHOOSE_AREA select the cache/network path below.
        mode = data.getIntExtra(TalentSelectAreaProvinceActivity.INTENT_SRC_TYPE, TalentSelectAreaProvinceActivity.TYPE_CHOOSE_AREA);
        initViews();
        // Choose mode reads the bundled file synchronously and shows it immediately; the other
        // mode may show progress while it waits for the network.
        if (mode == TYPE_CHOOSE_AREA) {
            buildProvinceList();
            showProvinceList();
        } else {
            loadProvinces();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled city screen leaves this screen open so another province can be picked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The request code used when the city screen is started in onItemClick. The chosen
            // area name is copied into this screen's result, and this screen finishes so the
            // caller receives it directly.
            case 3028:
                String areaName = data.getStringExtra("areaName");
                Intent returnIntent = new Intent();

                Bundle mbundle = new Bundle();
                mbundle.putString("areaName", areaName);
                returnIntent.putExtras(mbundle);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        this.provinces = null;
        this.adapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry at the tapped position is ignored.
        if (provinces.get(position) == null) {
            return;
        }

        String provinceName = provinces.get(position).getName();
        if (mode == TYPE_CHOOSE_AREA) {
            // Skips the launch when a city screen is already on top of the activity stack, for
            // example after a quick double tap.
            if (ActivityStack.getInstance().getTopActivity().getClass() == TalentSelectAreaCityActivity.class) {
                return;
            }
            Intent intent = new Intent(this, TalentSelectAreaCityActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putInt("position", position);
            mBundle.putString("provinceName", provinceName);
            intent.putExtras(mBundle);
            startActivityForResult(intent, 3028);
        } else {
            if (downloader == null) {
                downloader = new LiveShareHelper();
            }
            // The URL is `baseUrl` plus the province path, and the title is the province name
            // followed by a string resource.
            downloader.startDownload(this, this.baseUrl + provinces.get(position).getPath(), 1, provinceName + AppUtils.getStringRes(R.string.power_list), 1);
        }
    }
}
