/*
 * Shows a user's car market list, either the viewer's own or another user's, and lets the viewer
 * buy a car and choose which car is in use. Three WeakAsyncTask pipelines share one pattern:
 * initData loads the list, onMicAction sets a car in use and onMicInvite buys a car. Each shows
 * progress, builds an android Message in the background through RoomApi, then a static handler
 * drops it if the activity is finishing or destroyed, hides progress and passes it to
 * dispatchMessage. That method routes on msg.what to the UI updates. Shared state includes
 * carList, a mixed list of a SeatInfo header, Badge cars and AddItem entries. The cached seatInfo
 * with its diamond and point counts is shared as well, as is currentCar, which is set when a car
 * is tapped and used when the buy result arrives.
 */
package com.app.hero.ui.live;

import app.live.adapter.CarAdapter;
import app.api.RoomApi;
import app.carshop.dialog.BuyCarDialog;
import app.carshop.dialog.BuyCarDialogHelper;
import app.chorus.download.UserSession;
import app.dialog.ConfirmDialog;
import exception.DataException;
import exception.NetworkException;
import app.gift2.AddItem;
import app.gift2.Badge;
import app.gift2.SeatInfo;
import app.hero.model.PagingInfo;
import app.listener.SeatActionListener;
import app.network.ApiEndpoint;
import app.network.UrlConfig;
import app.notify.MessageManager;
import app.async.WeakAsyncTask;
import app.util.AppUtils;
import app.util.Logger;
import app.util.MessageHelper;
import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CarMarketActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SeatActionListener, View.OnClickListener {
    /**
     * 消息类型
     */
    private final int typeNone = 1;
    /**
     * msg.what codes for the buy and seat flows; the values 1 to 4 coincide with the literal
     * list-loading codes that dispatchMessage switches on.
     */
    private final int typeNormal = typeNone;
    private final int typeSeat = 2;
    private final int typeDiamond = 3;
    private final int typeVip = 4;
    private final int typeBuyCarSuccess = 9;
    private final int typeBuyCarFail = 10;
    private final int typeBuyCarNetFail = 11;
    private final int typeAddPoint = 6;
    private final int typeAddDiamond = 7;
    private final int typeSelect = 8;

    private BuyCarDialog buyCarDialog;
    /**
     * Starts with the SeatInfo header at index 0; after showCarList removes it, the same list
     * object is shared with CarAdapter, so indexes match adapter positions.
     */
    private ArrayList<Object> carList = null;
    private CarAdapter carAdapter = null;
    private RoomApi carService = null;
    /**
     * A copy of the tapped car, made in onMessageReceived and inserted or updated in
     * onBuyCarResult.
     */
    private Badge currentCar = null;

    private LinearLayout footerMoreLayout;
    private View footerView = null;

    //接口获取的数据
    private ArrayList<Object> loadedList;

    //当前登录用户的userId
    private String myUserId = null;
    //上个界面传递过来的userId
    private String targetUserId = null;
    private ListView listView;
    private SeatInfo seatInfo = null;
    /**
     * Cached balances, first taken from seatInfo, passed to BuyCarDialog and recomputed after a
     * purchase.
     */
    private int diamondCount = 0;
    private int pointCount = 0;
    private LinearLayout addDiamondLayout;
    private LinearLayout addPointLayout;
    private TextView userNameTv;
    private TextView diamondCountTv;
    private TextView pointCountTv;
    //车位信息头布局
    private RelativeLayout carMarketInfoLayout;

    /**
     * Used for a DataException result and for a null or empty list in showCarList.
     */
    private void showGetDataFailed() {
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);

        TextView tvErr = (TextView) findViewById(R.id.tvError);
        tvErr.setVisibility(View.VISIBLE);
        tvErr.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }

    /**
     * 打开车市网页
     */
    public static void openCarMarket(Activity parent, String userId) {
        // Opens the market as a web page in the browse WebView instead of starting this activity.
        String url = UrlConfig.getUrlForPath(ApiEndpoint.CAR_MARKET);
        WebViewOfBrowseActivity.openWebView(parent, url, 0);
    }

    /**
     * Handles a typeAddPoint message, where arg1 holds the total count from the buy response and
     * arg2 holds the carTypeId that buildBuyCarMessage put there.
     */
    private void onBuyCarResult(Message msg) {
        // Clears the in-use flag on every listed car, then marks the bought copy as in use with
        // arg1 as its expire time.
        if (currentCar != null) {
            //更改当前车的属性
            clearCarSelection(carList);
            currentCar.setExpireTime(msg.arg1 + "");
            currentCar.setShowName(currentCar.getCarName());
            currentCar.setUsing(true);
        }
        //查看自己的车时，将新车加入列表
        if (myUserId.equals(targetUserId)) {
            ArrayList<Badge> badgeList = filterCars(carList);
            if (badgeList.size() <= 0) {
                //之前没有车时，移除购车入口项
                int positionAddItem = findBuyCarItemPosition(carList);
                carList.remove(positionAddItem);
            }
            carList.add(findAddItemPosition(carList), currentCar);
        }
        //更改钻石和积分信息
        if (seatInfo != null) {
            if (msg.arg2 == 2) {
                // With arg2 2, points are spent as diamonds, e.g. 100 diamonds, 30 points and
                // price 120 give 10 diamonds and 0 points. With arg2 1, only points drop, e.g. 50
                // minus 20 gives 30. Any other arg2 writes the cached counts back unchanged.
                diamondCount = seatInfo.getDiamondCount() - currentCar.getPrice() + seatInfo.getPointCount();
                pointCount = 0;
                diamondCountTv.setText(diamondCount + "");
                pointCountTv.setText(pointCount + "");
            } else if (msg.arg2 == 1) {
                //积分购车，从积分中扣除
                diamondCount = seatInfo.getDiamondCount();
                pointCount = seatInfo.getPointCount() - currentCar.getPrice();
                diamondCountTv.setText(diamondCount + "");
                pointCountTv.setText(pointCount + "");
            }
            seatInfo.setDiamondCount(diamondCount);
            seatInfo.setPointCount(pointCount);
        }
        if (carAdapter != null) {
            carAdapter.notifyDataSetChanged();
        }
        //弹出购买结果对话框
        BuyCarDialogHelper dialog = new BuyCarDialogHelper(this);
        dialog.setData(currentCar, null, null, null, -1, null, 1);
        dialog.show();
    }

    /**
     * 购车
     *
     * @return Message
     */
    private Message buildBuyCarMessage(String userId, String carUserId, int carTypeId, int purchaseMode, int maxPage) {
        // Runs in the background; what starts at -1000, which dispatchMessage ignores, and stays
        // so when the response is null. currentPage 0 means success (typeAddPoint). Any other page
        // is a failure, typeAddDiamond, with nextUrl carried as the dialog text. A
        // NetworkException maps to typeSelect.
        Message message = Message.obtain();
        message.what = -1000;
        if (carService == null) {
            carService = new RoomApi();
        }
        PagingInfo pagingInfo;
        try {
            pagingInfo = carService.buyCar(userId, carUserId, carTypeId, purchaseMode, maxPage);
            if (pagingInfo != null) {
                if (pagingInfo.getCurrentPage() == 0) {
                    message.what = typeAddPoint;
                    message.arg1 = pagingInfo.getTotalCount();
                    message.arg2 = carTypeId;
                } else {
                    message.what = typeAddDiamond;
                    message.obj = pagingInfo.getNextUrl();
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = typeSelect;
        }
        return message;
    }

    /**
     * 载入车列表
     *
     * @return Message
     */
    private Message buildLoadCarListMessage() {
        // Codes for dispatchMessage: 3 carries the list in obj, 2 is a null list, 1 is a
        // NetworkException and 4 is a DataException; the list is also kept in loadedList.
        Message message = Message.obtain();
        message.what = -1000;
        if (carService == null) {
            carService = new RoomApi();
        }
        try {
            loadedList = carService.getCarMarketList(targetUserId, myUserId, 1, AppUtils.defaultTextSize);
            if (loadedList == null) {
                message.what = 2;
            } else {
                message.what = 3;
                message.obj = loadedList;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = 1;
        } catch (DataException e) {
            e.printStackTrace();
            message.what = 4;
        }
        return message;
    }

    /**
     * currentPage 0 yields typeBuyCarSuccess with the view holder in obj, positionId in arg1 and
     * currentPosition in arg2. Other pages yield typeBuyCarFail with nextUrl, and a
     * NetworkException yields typeBuyCarNetFail.
     */
    private Message buildSelectSeatMessage(String userId, String targetUserId, String carId,
                                         int seatNumber, int positionId, int currentPosition, CarAdapter.ViewHolder holder) {
        Message message = Message.obtain();
        message.what = -1000;
        if (carService == null) {
            carService = new RoomApi();
        }
        PagingInfo pagingInfo;
        try {
            pagingInfo = carService.setCarUsing(userId, targetUserId, carId, seatNumber, 1, AppUtils.defaultTextSize);
            if (pagingInfo != null) {
                if (pagingInfo.getCurrentPage() == 0) {
                    message.what = typeBuyCarSuccess;
                    message.obj = holder;
                    message.arg1 = positionId;
                    message.arg2 = currentPosition;
                } else {
                    message.what = typeBuyCarFail;
                    message.obj = pagingInfo.getNextUrl();
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = typeBuyCarNetFail;
        }
        return message;
    }

    /**
     * Returns the first AddItem of any type, or 0 when there is none, which puts a new car at the
     * front.
     */
    private int findAddItemPosition(ArrayList<Object> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof AddItem) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds a new list of the Badge entries in order; it is empty when the list holds no cars.
     */
    private ArrayList<Badge> filterCars(ArrayList<Object> list) {
        ArrayList<Badge> gifts = new ArrayList<Badge>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Badge) {
                gifts.add((Badge) list.get(i));
            }
        }
        return gifts;
    }

    /**
     * Takes the first SeatInfo; if none is found, seatInfo and the counts keep their previous
     * values.
     */
    private void initSeatInfo(ArrayList<Object> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof SeatInfo) {
                seatInfo = (SeatInfo) list.get(i);
                break;
            }
        }
        if (seatInfo != null) {
            diamondCount = seatInfo.getDiamondCount();
            pointCount = seatInfo.getPointCount();
        }
    }

    /**
     * Looks only for AddItem type 4 and returns 0 when none matches, so the caller removes
     * whatever entry sits at index 0.
     */
    private int findBuyCarItemPosition(ArrayList<Object> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof AddItem) {
                if (((AddItem) list.get(i)).getType() == 4) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Must run before the list loads, because bindHeaderInfo and dispatchMessage write to these
     * views.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lvContent);
        listView.setOnScrollListener(this);

        addDiamondLayout = (LinearLayout) findViewById(R.id.ll_addDiamond);
        addPointLayout = (LinearLayout) findViewById(R.id.ll_addPoint);
        userNameTv = (TextView) findViewById(R.id.tv_userName);
        diamondCountTv = (TextView) findViewById(R.id.tv_diamondCount);
        pointCountTv = (TextView) findViewById(R.id.tv_pointCount);
        carMarketInfoLayout = (RelativeLayout) findViewById(R.id.carMarketInfo);
    }

    //初始化列表底部布局
    private void initFooter() {
        LayoutInflater inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.footer_view_buy_car, null);
        footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        footerMoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Casts index 0 to SeatInfo, so it must run before showCarList removes the header. The
     * viewer's own list wires up the top-up buttons and shows the balances. For another user's
     * list, the owner's name is shown and the buttons are made INVISIBLE, which keeps their space.
     */
    private void bindHeaderInfo(ArrayList<Object> cars) {
        carMarketInfoLayout.setVisibility(View.VISIBLE);
        SeatInfo seatInfo = (SeatInfo) cars.get(0);

        if (targetUserId.equals(myUserId)) {
            //查看自己的车
            addDiamondLayout.setOnClickListener(this);
            addPointLayout.setOnClickListener(this);
            userNameTv.setText(AppUtils.getStringRes(R.string.live_room_vip_my_car_seat));
            diamondCountTv.setText(seatInfo.getDiamondCount() + "");
            pointCountTv.setText(seatInfo.getPointCount() + "");
            addDiamondLayout.setVisibility(View.VISIBLE);
            addPointLayout.setVisibility(View.VISIBLE);
        } else {
            // 查看他人的车
            userNameTv.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_whoes_car_seat), seatInfo.getUserName()));
            addDiamondLayout.setVisibility(View.INVISIBLE);
            addPointLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initTitleBarView() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.live_room_vip_car);
        View v = findViewById(R.id.topLeftLayout);
        v.setVisibility(View.VISIBLE);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };
        v.setOnClickListener(listener);
    }

    /**
     * Static and given the activity by WeakAsyncTask, so the callback holds no captured reference;
     * late results after finishing or destruction are dropped.
     */
    private static void handleBuyCarMessage(CarMarketActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.hideProgress();
        activity.dispatchMessage(msg);
    }

    private static void handleCarListMessage(CarMarketActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }

        activity.hideProgress();
        activity.dispatchMessage(msg);
    }

    private static void handleSelectSeatMessage(CarMarketActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }

        activity.hideProgress();
        activity.dispatchMessage(msg);
    }

    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                showNetError();
                break;
            case 2:
                showNoData();
                break;
            case 3:
                // Unchecked cast; obj is the list set by buildLoadCarListMessage for code 3.
                carList = (ArrayList<Object>) msg.obj;
                //从车列表中取出SeatInfo数据
                initSeatInfo(carList);
                showCarList(carList);
                break;
            case 4:
                showGetDataFailed();
                break;
            case typeAddPoint:
                onBuyCarResult(msg);
                break;
            case typeAddDiamond:
                showErrorDialog((String) msg.obj);
                break;
            case typeSelect:
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.live_room_vip_car_set_net_error));
                break;
            case typeBuyCarFail:
                showErrorDialog((String) msg.obj);
                break;
            case typeBuyCarNetFail:
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.live_room_vip_car_set_net_error));
                break;
            case typeBuyCarSuccess:
                // arg1 is the position passed to onMicAction and arg2 the current position. Equal
                // values toggle that car and its holder background. An arg1 of -1 only marks car
                // arg2. Otherwise car arg1 is cleared and car arg2 set, e.g. 2 and 5 leave car 5
                // in use.
                CarAdapter.ViewHolder lastHolder = (CarAdapter.ViewHolder) msg.obj;
                if (msg.arg1 == msg.arg2) {
                    //点击同一条数据时，选中或者不选中；
                    Badge badge = (Badge) carList.get(msg.arg1);
                    if (badge.isUsing()) {
                        badge.setUsing(false);
                        lastHolder.selectView.setBackgroundResource(R.drawable.car_market_unselect);
                    } else {
                        badge.setUsing(true);
                        lastHolder.selectView.setBackgroundResource(R.drawable.car_market_select);
                    }
                } else {
                    //选中另一条数据，取消原来的选中
                    lastHolder.selectView.setBackgroundResource(R.drawable.car_market_select);
                    if (msg.arg1 == -1) {
                        Badge newCar = (Badge) carList.get(msg.arg2);
                        newCar.setUsing(true);
                        lastHolder.selectView.setBackgroundResource(R.drawable.car_market_select);
                    } else {
                        Badge lastCar = (Badge) carList.get(msg.arg1);
                        lastCar.setUsing(false);
                        Badge newCar = (Badge) carList.get(msg.arg2);
                        newCar.setUsing(true);
                    }
                }
                if (carAdapter != null) {
                    carAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The header is bound, then removed only when the adapter is first created. The footer is
     * added before setAdapter, and listViewLayout is made visible again.
     */
    private void showCarList(ArrayList<Object> carList) {
        if (carList != null && carList.size() > 0) {
            bindHeaderInfo(carList);
            if (carAdapter == null) {
                carList.remove(0);
                carAdapter = new CarAdapter(this, targetUserId, carList, this);
            }
            listView.addFooterView(footerView, null, false);
            listView.setAdapter(carAdapter);
            findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
        } else {
            showGetDataFailed();
        }
    }

    /**
     * IDs and views are set up before the loader starts, because the background call and the
     * callback read targetUserId, myUserId and the view fields.
     */
    private void initData() {
        //获取当前登录id
        myUserId = UserSession.getInstance().getUserId();

        //获取INTENT_CAR_USER_ID
        targetUserId = getIntent().getStringExtra("INTENT_CAR_USER_ID");

        //详情页头
        initTitleBarView();

        //初始化控件
        initViews();

        //列表页
        WeakAsyncTask.Builder<CarMarketActivity, Message> builder = WeakAsyncTask.Companion.with(this);

        builder.withPreExecute(activity -> beginLoading(activity))
                .withAsyncExec(activity -> buildLoadCarListMessageFor(activity))
                .withCallback((activity, message) -> handleCarListMessage(activity, message))
                .start();

        //底部布局
        initFooter();
    }

    /**
     * Resets the in-use flag on every Badge in the list.
     */
    private void clearCarSelection(ArrayList<Object> carList) {
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i) instanceof Badge) {
                ((Badge) this.carList.get(i)).setUsing(false);
            }
        }
    }

    //列表 暂无数据
    private void showNoData() {
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);

        TextView tvErr = (TextView) findViewById(R.id.tvError);
        tvErr.setVisibility(View.VISIBLE);
        tvErr.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }

    /**
     * Null or blank text falls back to the generic load-failure string.
     */
    private void showErrorDialog(String msg) {
        ConfirmDialog networkMsgDialog = new ConfirmDialog(CarMarketActivity.this, null);
        networkMsgDialog.setPositiveButton(AppUtils.getStringRes(R.string.dia_ok_str), null);
        networkMsgDialog.setTitleText(AppUtils.getStringRes(R.string.dia_warm_prompt));
        if (msg == null || msg.trim().length() <= 0) {
            networkMsgDialog.setMessageText(AppUtils.getStringRes(R.string.get_data_fail));
        } else {
            networkMsgDialog.setMessageText(msg);
        }
        networkMsgDialog.showDialog();
    }

    //提示无网络
    private void showNetError() {
        findViewById(R.id.listViewLayout)
                .setVisibility(View.GONE);

        TextView tvErr = (TextView) findViewById(R.id.tvError);
        tvErr.setVisibility(View.VISIBLE);
        tvErr.setText(AppUtils.getStringRes(R.string.net_error));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Called by the adapter through SeatActionListener; selectMark is sent as the seat number, and
     * cancelling the progress view cancels this task.
     */
    @Override
    public void onMicAction(int position, int currentPosition, CarAdapter.ViewHolder viewHolder, String userId, String targetUserId, String carId,
                            int selectMark) {
        Logger.getInstance().debugLog("*****activity pos, curPos,isUsing：：" + position + "||" + currentPosition + "||" + selectMark + "||");
        WeakAsyncTask.Builder<CarMarketActivity, Message> builder = WeakAsyncTask.Companion.with(this);
        builder.withPreExecute(activity -> startSeatLoading(builder, activity))
                .withAsyncExec(activity -> buildSelectSeatMessageFor(userId, targetUserId, carId, selectMark, position, currentPosition, viewHolder, activity))
                .withCallback((activity, msg) -> handleSelectSeatMessage(activity, msg))
                .start();
    }

    @Override
    public void onMicInvite(String userId, String targetUserId, int carId) {
        Logger.getInstance().debugLog("********CarMarketActivity buyCar");
        WeakAsyncTask.Builder<CarMarketActivity, Message> builder = WeakAsyncTask.Companion.with(this);
        builder.withPreExecute(activity -> startBuyCarLoading(builder, activity))
                .withAsyncExec(activity -> buildBuyCarMessageFor(userId, targetUserId, carId, activity))
                .withCallback((activity, msg) -> handleBuyCarMessage(activity, msg))
                .start();
    }

    //点击车辆，弹出购车对话框
    @Override
    public void onMessageReceived(Badge car) {
        //存储当前点击车的信息
        currentCar = new Badge();
        currentCar.setCarId(car.getCarId());
        currentCar.setCarType(car.getCarType());
        currentCar.setCarName(car.getCarName());
        currentCar.setUsing(false);
        currentCar.setOwner(car.getOwner());
        currentCar.setCarImage(car.getCarImage());
        currentCar.setPrice(car.getPrice());

        if (buyCarDialog == null) {
            buyCarDialog = new BuyCarDialog(this, this);
        }
        buyCarDialog.setData(diamondCount, pointCount, seatInfo.getSeatCount(), car, filterCars(carList));
        buyCarDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both top-up layouts open the same diamond purchase screen.
        if (v.getId() == R.id.ll_addPoint) {
            MessageManager.openBuyDiamond(this, myUserId);
        } else if (v.getId() == R.id.ll_addDiamond) {
            MessageManager.openBuyDiamond(this, myUserId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_market_layout);
        // The layout must be set before initData, which looks up views.
        initData();
    }

    private void showProgress() {
        findViewById(R.id.progressLayout)
                .setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(R.id.progressLayout)
                .setVisibility(View.GONE);
    }

    private static void stopBuyCarLoading(WeakAsyncTask.Builder b) {
        b.cancel();
    }

    private static void startBuyCarLoading(WeakAsyncTask.Builder b, CarMarketActivity activity) {
        // Registers a cancel action with the progress view that cancels the task builder.
        activity.showProgress(() -> stopBuyCarLoading(b));
    }

    private static Message buildBuyCarMessageFor(String userId, String carUserId, int carTypeId, CarMarketActivity activity) {
        return activity.buildBuyCarMessage(userId, carUserId, carTypeId, 1, AppUtils.defaultTextSize);
    }

    private static void beginLoading(CarMarketActivity activity) {
        activity.showProgress();
    }

    private static Message buildLoadCarListMessageFor(CarMarketActivity activity) {
        return activity.buildLoadCarListMessage();
    }

    private static void stopSeatLoading(WeakAsyncTask.Builder b) {
        b.cancel();
    }

    private static void startSeatLoading(WeakAsyncTask.Builder b, CarMarketActivity activity) {
        // Same cancel hook as the buy flow, for the set-in-use request.
        activity.showProgress(() -> stopSeatLoading(b));
    }

    private static Message buildSelectSeatMessageFor(String userId, String targetUserId, String carId,
                                                     int seatNum, int position, int currentPos, CarAdapter.ViewHolder holder,
                                                     CarMarketActivity activity) {
        return activity.buildSelectSeatMessage(userId, targetUserId, carId, seatNum, position, currentPos, holder);
    }
}
