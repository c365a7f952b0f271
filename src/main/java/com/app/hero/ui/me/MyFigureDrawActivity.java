/*
 * Runs a figure lottery screen. It loads the draw page data and a recharge card list, lets the
 * user draw once or ten times, and shows the won cards one at a time or as a grid. Network work
 * runs on plain threads or on an RxJava io subscription, and each result comes back to the main
 * thread as a Message on handler. The handler's switch updates the shared drawInfo, drawResults
 * and cardItems fields, then calls refreshDrawView or showResultOne to redraw. A payment success
 * recorded by isPaySucc is shown as a dialog on the next onResume, and confirming it reloads the
 * draw data.
 */
package com.app.hero.ui.me;

import adapter.CardAdapter;
import adapter.GridAdapter;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.api.EventBus;
import app.fashion.ApiClientFactory;
import app.fashion.BgmPlayer;
import app.fashion.CountdownListener;
import app.fashion.CountdownTimer;
import fashion.FigureApi;
import app.fashion.FigureManager;
import app.fashion.PaymentChoiceDialog;
import app.live.gift.OnSecondsChangedListener;
import image.ImageDisplay;
import imageloader.ImageLoader;
import app.login.ActivityNavigator;
import model.CardItem;
import model.FigureDrawInfo;
import model.FigureInfo;
import model.PayMode;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.HttpLowIntervalMonitor;
import app.network.UrlConfig;
import app.notify.MessageManager;
import app.chorus.download.UserSession;
import figuredata.FigureTheme;
import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.DeviceInfo;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.TextLayout;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 形象抽奖页
 */
public class MyFigureDrawActivity extends SwipeBackActivity implements View.OnClickListener, CardAdapter.OnCardClickListener, CountdownListener {
    /**
     * The what codes that workers put on handler messages. The switch below has cases for the
     * draw-info success, card-list and draw-content codes, so any other code only hides the
     * progress view.
     */
    private final int MSG_FIGURE_DRAWINFO = 0;
    private final int MSG_FIGURE_DRAWINFO_FAIL = 1;
    private final int MSG_FIGURE_CONTENT = 2;
    private final int MSG_FIGURE_CONTENT_FAIL = 3;
    private final int MSG_FIGURE_CARDLIST = 4;
    private final int MSG_FIGURE_CARDLIST_NET_FAIL = 5;
    private final int MSG_FIGURE_CARDLIST_FAIL = 6;
    private final int MSG_FIGURE_CONTENT_NET_FAIL = 7;
    private final int MSG_FIGURE_PAY = 4;
    private final int MSG_FIGURE_PAY_FAIL = 5;

    //当前用户ID
    private String userId;
    /**
     * 加载进度View
     */
    private View progressLayout;
    /**
     * 返回按钮
     */
    private RelativeLayout backBtn;
    /**
     * 抽奖失败View
     */
    private View faultLayout;
    /**
     * 刷新按钮
     */
    private TextView refreshBtn;
    /**
     * 免费抽奖倒计时
     */
    private TextView freeDrawTimeTv;
    /**
     * 抽一次按钮
     */
    private TextView oneDrawBtn;
    /**
     * 抽一次提示
     */
    private TextView oneDrawTipTv;
    /**
     * 抽十次按钮
     */
    private TextView tenDrawBtn;
    /**
     * 抽十次提示
     */
    private TextView tenDrawTipTv;
    /**
     * 我的水晶数
     */
    private TextView drawCardNumTv;
    /**
     * 人物介绍
     */
    private TextView figureIntroTv;
    /**
     * 立绘图片
     */
    private SimpleDraweeView drawImg;
    //立绘图片背景
    private View drawImgLayout;
    /**
     * Stays null until the first successful page load. onClick returns early while it is null, so
     * every draw and recharge action runs with it set. After each draw the handler adjusts its
     * free count and balance locally.
     */
    private FigureDrawInfo drawInfo; //抽奖数据

    /**
     * Index into figureImageUrls of the portrait that refreshDrawView loads.
     */
    private int figureIndex; //抽奖索引
    /**
     * Built in onDrawInfo by putting the image base URL in front of each non-empty name from a
     * pipe-separated list.
     */
    private ArrayList<String> figureImageUrls; //立绘图片地址列表
    private AnimationSet drawAnimation;//抽奖动画

    private AnimationSet resultAnimation;//显示结果动画
    /**
     * 免费抽奖倒计时
     */
    private CountdownTimer freeDrawTimer;
    //抽奖一次结果Layout
    private LinearLayout resultOneLayout;
    private LinearLayout showOneLayout;
    private RelativeLayout exitLayout;
    private RelativeLayout skipLayout;
    //结果卡片图片
    private SimpleDraweeView resultImg;
    //结果卡片标准图片
    private SimpleDraweeView resultTypeImg;
    //结果卡片名称tv
    private TextView resultIntroTv;
    //结果卡片内容
    private TextView scrapNameTv;
    //抽奖十次结果
    private LinearLayout resultTenLayout;
    private RelativeLayout oneRootLayout;
    private RelativeLayout tenRootLayout;
    //关闭十次结果按钮
    private ImageView resultTenBtn;
    //结果列表
    private GridView resultGridView;
    //结果数据源
    private GridAdapter gridAdapter;
    private RelativeLayout rechargeLayout; //充值页面
    private RelativeLayout rechargeRootLayout; //充值我的水晶数根部局
    //水晶数
    private TextView rechargeNumTv;
    //卡片列表
    private RecyclerView cardRecyclerView;
    /**
     * Holds the cards won by the last draw and is null while no result panel is open. resultIndex
     * points at the card shown in the single-result panel and goes back to 0 whenever the panels
     * close.
     */
    private ArrayList<FigureInfo> drawResults; //抽奖结果数据
    private ArrayList<CardItem> cardItems; //卡片列表数据

    private CardAdapter cardAdapter = null;
    /**
     * Set in onCardSelected just before the payment dialog opens for that card.
     */
    private CardItem selectedCard = null;// 当前选择的充值信息
    /**
     * Set when the user asks for the recharge panel before the card list has loaded. The card-list
     * case in handler then opens the panel once and clears the flag.
     */
    private boolean pendingShowRecharge;
    private int resultIndex = 0;//抽奖显示索引
    //音乐按钮
    private SimpleDraweeView musicBtn;

    //音乐开关标志
    private boolean musicOn = false;
    /**
     * Makes the saved music preference be read and applied only once. In mode 1 that happens after
     * the portrait loads; in other modes it happens inside refreshDrawView.
     */
    private boolean musicInited = false;
    /**
     * Maps card id to count for the latest draw. saveCardCounts rebuilds it and posts it on the
     * event bus.
     */
    private HashMap<Integer, Integer> cardCounts = new HashMap<>();

    /**
     * Rx subscriptions keyed by request name. requestDrawCardList stores its subscription under
     * "getDrawCardList" so that onDestroy can dispose it if it is still running.
     */
    private HashMap<String, Disposable> disposables = new HashMap<>();

    // 支付成功标志
    private boolean paySucceeded = false;
    /**
     * Created on the first card selection and reused for later cards.
     */
    private PaymentChoiceDialog paymentDialog = null;
    private ImageView figureNameBg = null;
    private ImageView drawIv = null;
    private TextView drawCountTv = null;
    private View drawBottomLayout = null;
    private View drawIvLayout = null;
    /**
     * Copied from the current figure theme in onCreate and sent with every draw and page request.
     * Value 1 selects the layout with one-draw and ten-draw buttons and a crystal balance; other
     * values select a single draw icon with a remaining draw count.
     */
    private int drawMode = 1;
    private String figureNameImageUrl = null;
    private String drawIconUrl = null;
    /**
     * Guards only the start of a request (showing progress and starting the worker). It covers
     * neither the background work nor the handler updates.
     */
    private final byte[] lock = new byte[0];
    /**
     * Only cleared in onDestroy; all results travel through handler below.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private ArrayList<PayMode> payModes = null;

    private int figureSex;
    /**
     * Main-looper handler that applies results on the UI thread. Workers put the payload in
     * msg.obj, and a draw request also puts its draw count in arg1. Views and the shared result
     * fields are therefore only changed here, and hideProgress runs for every message that gets
     * past the destroyed check.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after onDestroy is dropped.
            if (destroyed) {
                return;
            }
            hideProgress();
            switch (msg.what) {
                case MSG_FIGURE_DRAWINFO: {
                    if (msg.obj != null) {
                        final FigureDrawInfo info = (FigureDrawInfo) msg.obj;
                        onDrawInfo(info);
                    }
                    break;
                }
                case MSG_FIGURE_CARDLIST: {
                    // The payload from parseCardBuyList is a two-element array: card items first,
                    // pay modes second. An array of any other length is ignored.
                    if (msg.obj == null) {
                        return;
                    }
                    Object[] result = (Object[]) msg.obj;
                    if (result == null || result.length != 2) {
                        return;
                    }
                    //获取到卡片列表
                    final ArrayList<CardItem> cardList = (ArrayList<CardItem>) result[0];
                    // An empty card list only raises a toast, but the pay modes in the same reply
                    // are still taken below.
                    if (cardList != null && cardList.size() > 0) {
                        cardItems = cardList;
                        if (cardAdapter == null) {
                            cardAdapter = new CardAdapter(MyFigureDrawActivity.this);
                            cardAdapter.setListener(MyFigureDrawActivity.this);
                        }
                        cardAdapter.setData(cardItems);
                        cardAdapter.notifyDataSetChanged();
                        if (drawInfo != null) {
                            // Refreshes the balance shown on the recharge panel, since draw info
                            // may have arrived after the panel was first filled.
                            String strPrice = String.format(AppUtils.getStringRes(R.string.figure_draw_recharge_myprice_num), drawInfo.getMyPrice());
                            rechargeNumTv.setText(strPrice);
                        }
                        /*没有抽奖点数时 -- 直接显示充值界面*/
                        if (pendingShowRecharge) {
                            rechargeLayout.setVisibility(View.VISIBLE);
                        } else {
                            rechargeLayout.setVisibility(View.GONE);
                        }
                        pendingShowRecharge = false;

                    } else {
                        MessageHelper.showWarningToast("网络连接异常!");
                    }

                    //获取支付方式

                    final ArrayList<PayMode> paymentModes = (ArrayList<PayMode>) result[1];
                    // Pay modes are kept only when non-empty, so a reply without them keeps the
                    // earlier list. onCardSelected needs a non-empty list before it opens payment.
                    if (paymentModes != null && paymentModes.size() > 0) {
                        payModes = paymentModes;
                    }


                    break;
                }
                case MSG_FIGURE_CARDLIST_NET_FAIL: {
                    MessageHelper.showWarningToast("网络连接异常!");
                    break;
                }
                case MSG_FIGURE_CONTENT: {
                    if (msg.obj == null) {
                        return;
                    }
                    // The payload from drawFigure has four elements: status code, countdown
                    // seconds, the won cards, and a fourth entry not read here. arg1 carries the
                    // number of draws requested (1 or 10).
                    Object[] result = (Object[]) msg.obj;
                    int count = msg.arg1;
                    if (result == null || result.length != 4) {
                        return;
                    }
                    int nRes = (Integer) result[0];
                    int countdownSecs = (Integer) result[1];
                    //刷新界面
                    if (nRes == 1) {
                        drawResults = null;
                        resultIndex = 0;
                        // Relies on drawInfo being set. Draws only start from onClick, which
                        // returns while drawInfo is null.
                        drawInfo.setCountdownSeconds(countdownSecs);
                        final ArrayList<FigureInfo> list = (ArrayList<FigureInfo>) result[2];
                        if (list != null && list.size() > 0 && count > 0) {
                            drawResults = list;
                            saveCardCounts(drawResults);
                            // Mirrors the server charge locally instead of refetching: free draws
                            // are used first, otherwise the cost comes out of the balance.
                            // Example: freeCount 0, myPrice 100, count 10, tenDrawCost 90 leaves
                            // myPrice 10. With freeCount 1 and count 1 the free count drops to 0,
                            // which triggers resetFreeCount with the initial free count.
                            if (drawInfo.getFreeCount() >= count) {
                                drawInfo.setFreeCount(drawInfo.getFreeCount() - count);
                                if (drawInfo.getFreeCount() <= 0) {
                                    drawInfo.resetFreeCount(drawInfo.getInitialFreeCount());
                                }
                            } else {
                                int cost = (count == 1 ? drawInfo.getOneDrawCost() : drawInfo.getTenDrawCost());
                                drawInfo.setMyPrice(drawInfo.getMyPrice() - cost);
                            }
                        }
                        //显示第一条结果
                        showResultOne();
                        //刷新界面
                        refreshDrawView();
                    } else if (nRes == 2) {
                        //金币不足
                        showGoldLackTip();
                    } else {
                        MessageHelper.showWarningToast("网络连接异常!");
                    }
                    break;
                }
                case MSG_FIGURE_CONTENT_FAIL: {
                    MessageHelper.showWarningToast("网络连接异常!");
                    break;
                }
                case MSG_FIGURE_CONTENT_NET_FAIL: {
                    MessageHelper.showWarningToast("网络连接异常,充值失败!");
                    break;
                }
            }
        }
    };

    /**
     * 刷新抽奖项
     */
    private void refreshDrawView() {
        // The draw-icon row is hidden first; only the branch for modes other than 1 shows it
        // again.
        drawIvLayout.setVisibility(View.GONE);
        if (drawInfo != null) {
            figureIntroTv.setText(drawInfo.getIntro());
            int nIntroTextHeight = AppUtilsKt.measureTextBox(figureIntroTv).height;
            // If the measured intro height is less than 20 px over 127dp, the view is sized to the
            // text. Otherwise the layout height is kept and the text scrolls through the
            // ScrollingMovementMethod set in initViews. At density 2, 127dp is 254 px: a 200 px
            // text gives -54, so the height becomes 200; a 300 px text gives 46, so nothing
            // changes.
            if ((nIntroTextHeight - AppUtils.dipToPxApp(127)) < 20) {
                ViewGroup.LayoutParams params = figureIntroTv.getLayoutParams();
                params.height = nIntroTextHeight;
                figureIntroTv.setLayoutParams(params);
            }

            if (drawInfo.getMode() == 1) {
                if (figureImageUrls != null && figureImageUrls.size() > 0) {
                    faultLayout.setVisibility(View.GONE);//隐藏抽卡失败View
                    drawImg.setVisibility(View.VISIBLE);
                    int imgSize = AppUtils.dipToPx(MyFigureDrawActivity.this, 41);
                    String strProp = String.format(AppUtils.getStringRes(R.string.figure_draw_myprice_num), drawInfo.getMyPrice());
                    int propWidth = TextLayout.measureTextWidth(strProp, AppUtils.getDimenPixels(R.dimen.dimens_size_10));

                    //设置水晶数宽度
                    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) drawCardNumTv.getLayoutParams();
                    // The balance view is as wide as the text at dimens_size_10 plus 41dp for the
                    // icon, so its background fits the number.
                    layoutParam.width = propWidth + imgSize;
                    drawCardNumTv.setLayoutParams(layoutParam);
                    drawCardNumTv.setText(strProp);

                    String strFreeDraw = null;

                    // While free draws remain, the countdown is hidden. Otherwise the one-draw tip
                    // shows the cost, and a countdown runs unless the server sent -1 for none.
                    if (drawInfo.getFreeCount() > 0) {
                        freeDrawTimeTv.setVisibility(View.INVISIBLE);
                        strFreeDraw = String.format(AppUtils.getStringRes(R.string.figure_draw_free_num), drawInfo.getFreeCount(), drawInfo.getFreeCount());
                    } else {
                        strFreeDraw = String.format(AppUtils.getStringRes(R.string.figure_draw_spend_tip), drawInfo.getOneDrawCost());
                        if (drawInfo.getCountdownSeconds() != -1) {
                            freeDrawTimeTv.setVisibility(View.VISIBLE);
                            showFreeDrawCountdown(drawInfo.getCountdownSeconds());
                        } else {
                            freeDrawTimeTv.setVisibility(View.INVISIBLE);
                        }

                    }
                    oneDrawTipTv.setText(strFreeDraw);
                    //抽10次花费提示
                    tenDrawTipTv.setText(String.format(AppUtils.getStringRes(R.string.figure_draw_spend_tip), drawInfo.getTenDrawCost()));

                    loadFigureImage(figureImageUrls.get(figureIndex));
                }
            } else {
                // Other modes show the portrait, the draw icon and the remaining draw count. The
                // music preference is applied here directly instead of waiting for the portrait
                // load as mode 1 does; musicInited keeps it from being applied twice.
                drawImg.setVisibility(View.VISIBLE);
                if (figureImageUrls != null && figureImageUrls.size() > 0) {
                    loadFigureImage(figureImageUrls.get(figureIndex));
                }
                if (TextLayout.isNotBlank(drawIconUrl)) {
                    ImageDisplay.Companion.display(drawIv, drawIconUrl);
                }
                drawCountTv.setText(AppUtils.formatResString(R.string.figure_draw_count, drawInfo.getDrawCount()));
                drawIvLayout.setVisibility(View.VISIBLE);
                figureNameBg.setVisibility(View.VISIBLE);
                figureIntroTv.setText(drawInfo.getIntro());
                figureIntroTv.setVisibility(View.VISIBLE);
                if (!musicInited) {
                    musicOn = Prefs.getBoolean("FIGURE_ISOPEN_MUSIC", true);
                    setMusicOn(musicOn);
                    musicInited = true;
                }

            }
        } else {
            // With no draw data, the fault layout and its refresh button replace the portrait.
            MessageHelper.showWarningToast("网络连接异常!");
            faultLayout.setVisibility(View.VISIBLE);
            drawImg.setVisibility(View.GONE);
        }
    }

    /**
     * 提示金币不足
     */
    private void showGoldLackTip() {
        MessageManager.getInstance().showDialogTip(AppUtils.getStringRes(R.string.exch_gold_lack3), this, this.userId, -1);
    }

    /**
     * 显示支付成功对话框
     */
    private void showPayFinishDialog() {
        // When the dialog reports button index 1, the draw page is reloaded so the balance
        // reflects the purchase.
        ConfirmDialog dialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int nClickBtnItemIdx) {
                if (nClickBtnItemIdx == 1) {
                    getFigureDrawInfo();
                }
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.fingure_pay_finish_tip));
        dialog.show();
    }

    /**
     * 显示加载进度
     */
    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示抽奖结果（1）
     */
    private void showResultOne() {
        // The size check keeps resultIndex inside drawResults. When no card is left, the exit
        // button is shown instead of skip.
        if (drawResults != null && drawResults.size() > 0 && drawResults.size() > resultIndex) {
            resultOneLayout.setVisibility(View.VISIBLE);
            resultTenLayout.setVisibility(View.GONE);
            // Both images are cleared before loading so the previous card does not show while the
            // new one loads.
            resultImg.setImageDrawable(null);
            resultTypeImg.setImageDrawable(null);
            // The fade is cleared and cancelled so it restarts from the beginning. After onDestroy
            // resultAnimation is null, and the card is shown without a fade.
            if (resultAnimation != null && oneRootLayout != null) {
                oneRootLayout.clearAnimation();
                resultAnimation.cancel();
                oneRootLayout.startAnimation(resultAnimation);
            }


            //一条跳过按钮不可见
            if (drawResults.size() > 1) {
                exitLayout.setVisibility(View.GONE);
                skipLayout.setVisibility(View.VISIBLE);
            } else {
                exitLayout.setVisibility(View.VISIBLE);
                skipLayout.setVisibility(View.GONE);
            }

            resultIntroTv.setText(drawResults.get(resultIndex).getTitle());

            String strContent = null;
            // Type -1 marks a result with no type badge. Only the sub name is shown, and
            // resultTypeImg keeps the empty image set above.
            if (drawResults.get(resultIndex).getType() != -1) {
                strContent = drawResults.get(resultIndex).getPrefix() + drawResults.get(resultIndex).getSubName();
                loadImageInto(drawResults.get(resultIndex).getIconUrl(), resultTypeImg);

            } else {
                strContent = drawResults.get(resultIndex).getSubName();
            }

            loadImageInto(drawResults.get(resultIndex).getImageUrl(), resultImg);

            scrapNameTv.setText(strContent);

        } else {
            exitLayout.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示抽奖结果(10)
     */
    private void showResultTen() {
        // The grid opens only for more than one result, matching when skip is visible.
        if (drawResults != null && drawResults.size() > 1) {

            resultOneLayout.setVisibility(View.GONE);
            resultTenLayout.setVisibility(View.VISIBLE);

            if (resultAnimation != null && tenRootLayout != null) {
                tenRootLayout.clearAnimation();
                resultAnimation.cancel();
                tenRootLayout.startAnimation(resultAnimation);
            }
            // The adapter is created on first use and then refilled with the current results each
            // time.
            if (gridAdapter == null) {
                gridAdapter = new GridAdapter(this);
                gridAdapter.setData(drawResults);
                resultGridView.setAdapter(gridAdapter);
            }
            gridAdapter.setData(drawResults);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示界面
     *
     * @param activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyFigureDrawActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 保存卡片数据
     */
    private void saveCardCounts(ArrayList<FigureInfo> data) {
        // Counts are cleared first so they describe only the latest draw. Each id maps to
        // Collections.frequency of that entry in the list, which depends on FigureInfo's equals.
        // The map is posted under "figureDrawData" for subscribers on the event bus.
        if (data != null && data.size() > 0) {
            if (cardCounts == null) {
                cardCounts = new HashMap<>();
            }
            cardCounts.clear();
            for (FigureInfo info : data) {
                if (!cardCounts.containsKey(info)) {
                    cardCounts.put(info.getId(), Collections.frequency(data, info));
                }
            }
            EventBus.getInstance().post("figureDrawData", cardCounts);
        }
    }

    /**
     * 设置音乐开关
     *
     * @param isOn
     */
    private void setMusicOn(boolean isOn) {
        // Every toggle goes through this method. It swaps the icon (the animated one when on),
        // saves the preference so the choice survives restarts, and tells BgmPlayer to enable or
        // disable playback.
        musicOn = isOn;
        if (musicBtn != null) {
            if (musicOn) {
                loadMusicIcon(R.drawable.figure_music_open_gif_btn);
            } else {
                loadMusicIcon(R.drawable.figure_music_off_btn);
            }
        }
        //保存音乐开关
        Prefs.putBoolean("FIGURE_ISOPEN_MUSIC", musicOn);
        BgmPlayer.getInstance().setEnabled(musicOn, this);
    }

    /**
     * 隐藏加载提示
     */
    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 请求卡片列表
     */
    private void requestDrawCardList(boolean bDelay) {
        // With bDelay true, as onCreate calls it, a parsed reply is not sent to handler; only a
        // null body still produces a failure message. Card data that reaches the UI therefore
        // comes from a later call with bDelay false made by showRechargeOrDraw.
        synchronized (lock) {
            showProgress();
            try {
                final long startTime = System.currentTimeMillis();
                final Handler mHandler = handler;
                final boolean bHeartBeat = bDelay;
                // The Retrofit service is built on every call. With subscribeOn(io) and no
                // observeOn, the callbacks run on an io thread, which is why results go through
                // mHandler.
                FigureApi destService = ApiClientFactory.getInstance().createRetrofit().create(FigureApi.class);
                destService.getDrawCardList(userId, DeviceInfo.getPlatformCode()).subscribeOn(Schedulers.io()).subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onNext(ResponseBody t) {

                        Message msg = Message.obtain();
                        try {
                            // The call duration is logged for this endpoint with status 200 once
                            // any reply arrives.
                            String url = HttpClientUtil.normalizeUrl(UrlConfig.getUrl(ApiEndpoint.KURO_BASE_GO)) + "GetDrawCardList";
                            long duration = System.currentTimeMillis() - startTime;
                            HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, duration, 200);

                            if (t == null) {
                                msg.what = MSG_FIGURE_CARDLIST_NET_FAIL;
                                if (mHandler != null) {
                                    mHandler.sendMessage(msg);
                                }
                                return;
                            }
                            // The body is decrypted with AppUtils.decryptToString, then
                            // FigureManager parses it into the card and pay-mode array, or null on
                            // failure.
                            byte[] data = t.bytes().clone();
                            String decode = AppUtils.decryptToString(data);
                            Logger.getInstance().debugLog("请求回调成功   +" + decode);
                            Object[] result = FigureManager.getInstance().parseCardBuyList(decode);
                            if (mHandler == null) {
                                return;
                            }
                            if (result == null) {
                                msg.what = MSG_FIGURE_CARDLIST_NET_FAIL;
                            } else {
                                msg.obj = result;
                                msg.what = MSG_FIGURE_CARDLIST;
                            }
                        } catch (Exception e) {
                            msg.what = MSG_FIGURE_CARDLIST_NET_FAIL;
                            e.printStackTrace();
                        }

                        // Heartbeat calls drop the prepared message so the startup fetch does not
                        // change the UI.
                        if (bHeartBeat) {
                            return;
                        }
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            Logger.getInstance().debugLog("兑换形象秀  主线程");
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                        // The subscription is stored so onDestroy can dispose it. A later call
                        // replaces the entry under the same key.
                        if (disposables == null) {
                            disposables = new HashMap<>();
                        }
                        disposables.put("getDrawCardList", disposable);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // The HTTP status comes from Retrofit's HttpException; any other error is
                        // logged with code 0.
                        int code = 0;
                        if (e instanceof retrofit2.HttpException) {
                            code = ((retrofit2.HttpException) e).code();
                        }
                        String url = HttpClientUtil.normalizeUrl(UrlConfig.getUrl(ApiEndpoint.KURO_BASE_GO)) + "GetDrawCardList";
                        long duration = System.currentTimeMillis() - startTime;
                        HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, duration, code);

                        Message msg = Message.obtain();
                        msg.what = MSG_FIGURE_CARDLIST_NET_FAIL;
                        if (bHeartBeat) {
                            return;
                        }
                        handler.sendMessage(msg);
                    }
                });
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = MSG_FIGURE_CARDLIST_NET_FAIL;
                if (bDelay) {
                    return;
                }
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 异步抽奖
     *
     * @param number
     */
    private void drawAsync(final int number) {
        // Each tap starts a new thread. The progress view stays until handler receives the reply.
        synchronized (lock) {
            showProgress();
            new Thread(() -> drawInBackground(number)).start();
        }
    }

    /**
     * 后台抽奖
     *
     * @param number
     */
    private void drawInBackground(int number) {
        // Runs off the main thread and calls drawFigure synchronously. A null result becomes the
        // CONTENT_FAIL toast. Otherwise the array goes out with the draw count in arg1, which the
        // handler needs to charge free draws or balance.
        Message msg = Message.obtain();

        // 请求详细信息
        Object[] result = FigureManager.getInstance().drawFigure(this.userId, number, drawMode);

        final Handler mHandler = handler;
        if (mHandler == null) {
            return;
        }
        if (result == null) {
            msg.what = MSG_FIGURE_CONTENT_FAIL;
            mHandler.sendMessage(msg);
            return;
        }
        msg.obj = result;
        msg.arg1 = number;
        msg.what = MSG_FIGURE_CONTENT;
        mHandler.sendMessage(msg);
    }

    /**
     * 异步获取抽奖数据
     */
    public void getFigureDrawInfo() {
        // Progress is shown only on the first load. Later reloads from refresh, countdown end or
        // payment confirm update the screen without it.
        synchronized (lock) {
            if (drawInfo == null) {
                showProgress();
            }
            new Thread(() -> fetchDrawInfo()).start();
        }
    }

    /**
     * 加载抽奖数据
     */
    private void fetchDrawInfo() {
        // A null page is sent as DRAWINFO_FAIL. The switch has no case for that code, so only the
        // progress view is hidden.
        Message msg = Message.obtain();

        // 请求详细信息
        FigureDrawInfo drwaInfo = FigureManager.getInstance().getDrawPage(userId, drawMode);

        final Handler mHandler = handler;
        if (mHandler == null) {
            return;
        }
        if (drwaInfo == null) {
            msg.what = MSG_FIGURE_DRAWINFO_FAIL;
        } else {
            msg.obj = drwaInfo;
            msg.what = MSG_FIGURE_DRAWINFO;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * 加载抽奖数据后，刷新界面
     *
     * @param info
     */
    private void onDrawInfo(FigureDrawInfo info) {

        // A non-null page replaces drawInfo, and the URL list is cleared and refilled so old
        // portraits are dropped. Example: names "a.png||b.png" with base B give "Ba.png" and
        // "Bb.png"; the empty middle name is skipped.
        if (info != null) {
            drawInfo = info;

            if (drawInfo.getImageNames() != null && drawInfo.getImageBaseUrl() != null) {
                String[] nameArray = drawInfo.getImageNames().split("\\|");
                if (nameArray != null && nameArray.length > 0) {
                    if (figureImageUrls == null) {
                        figureImageUrls = new ArrayList<>();
                    }
                    figureImageUrls.clear();
                    for (int i = 0; i < nameArray.length; i++) {
                        String imageName = nameArray[i];
                        if (imageName == null || imageName.length() <= 0) {
                            continue;
                        }
                        imageName = drawInfo.getImageBaseUrl() + imageName;
                        figureImageUrls.add(imageName);
                    }
                }
            }
            refreshDrawView();
        } else {
            // Reached with null, refreshDrawView shows the fault layout; handler itself only calls
            // this method with a non-null page.
            refreshDrawView();
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // Every button routed here needs the draw data. Refresh and back have their own listeners
        // and work before it loads.
        if (drawInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.drawCarNumTv: {
                showRechargeOrDraw();    // 显示充值页面隐藏充值抽奖操作
                break;
            }
            //顶部显示抽奖结果按钮
            case R.id.exit_layout:
            case R.id.resultTenBtn: {
                // Closing either panel resets the result state so the next draw starts at its
                // first card.
                resultIndex = 0; //每次重新开始结果显示
                drawResults = null;
                resultOneLayout.setVisibility(View.GONE);
                resultTenLayout.setVisibility(View.GONE);
                break;
            }
            //音乐按钮
            case R.id.musicConBtn: {
                setMusicOn(!musicOn);
                break;
            }
            case R.id.oneDrawBtn: {
                //抽奖
                if (drawInfo.getMyPrice() >= drawInfo.getOneDrawCost() || drawInfo.getFreeCount() > 0) {
                    drawAsync(1);
                } else {
                    showRechargeOrDraw();
                }

                break;
            }
            case R.id.recharRootLayout: {
                rechargeLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.resultOneLayout:
            case R.id.showoneLayout: {
                //顶部显示抽奖结果单次结果显示按钮
                if (drawResults != null && drawResults.size() > 1) {
                    if (drawResults != null) {
                        resultIndex++;
                        if (drawResults == null || resultIndex >= drawResults.size()) {
                            resultIndex = 0;
                            drawResults = null;
                            resultOneLayout.setVisibility(View.GONE);
                            resultTenLayout.setVisibility(View.GONE);
                        } else {
                            showResultOne();
                        }
                    } else {
                        resultIndex = 0;
                        drawResults = null;
                        resultOneLayout.setVisibility(View.GONE);
                        resultTenLayout.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case R.id.skip_layout: {

                showResultTen();
                break;
            }
            case R.id.tenDrawBtn: {
                //抽十次
                if (drawInfo.getMyPrice() >= drawInfo.getTenDrawCost()) {
                    drawAsync(10);
                } else {
                    showRechargeOrDraw();
                }
                break;
            }
            case R.id.draw_iv: {
                // In icon mode the server's remaining draw count is the only gate; there is no
                // balance check.
                if (drawInfo.getDrawCount() > 0) {
                    drawAsync(1);
                } else {
                    MessageHelper.showFailToast("您还没有获得抽奖机会唷～");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read before setContentView and initViews because initViews depends on
        // drawMode and figureNameImageUrl.
        FigureTheme t = FigureManager.getInstance().getCurrentFigure();
        drawMode = t.getDrawMode();
        figureNameImageUrl = FigureManager.getInstance().getImagePath(t.getImageKey());
        drawIconUrl = FigureManager.getInstance().getImagePath(t.getBgKey());
        userId = UserSession.getInstance().getUserId();
        // 初始化服务
        ImageLoader.init(this);
        // Hides the status bar; initViews then sizes the top bar spacer to cover it.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        setContentView(R.layout.my_figure_draw_activity_layout);

        figureSex = Prefs.getInt("FIGURE_SET_SEX", 1);


        initViews();
        // drawStyle 1 hides the bottom lottery layout but keeps its space, since it is set
        // INVISIBLE rather than GONE.
        if (t.drawStyle == 1) {
            findViewById(R.id.draw_lottery_bottom_layout).setVisibility(View.INVISIBLE);
        }
        //订阅事件
        EventBus.getInstance().subscribe(this, "getFigureDrawInfo", "reshPayResult");
        EventBus.getInstance().subscribe(this, "isPaySucc", "reshPaySucc");
        // 异步加载抽奖数据
        getFigureDrawInfo();
        // The card list is prefetched in heartbeat mode, which leaves the UI unchanged.
        pendingShowRecharge = false;
        // 异步加载充值列表
        requestDrawCardList(true);

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        //侵入式状态栏
        android.view.ViewGroup.LayoutParams params;
        // The spacer height is the status bar height minus 20dp, plus 5 px, and is applied only
        // when that difference is above -5. Example: a 72 px status bar at density 3 minus 60 px
        // gives 12, so the spacer becomes 17 px.
        int topMargin = DeviceInfo.getStatusBarHeight(this) - AppUtils.dipToPx(this, 20);
        if (topMargin > -5) {
            params = findViewById(R.id.topbarView).getLayoutParams();
            params.height = topMargin + 5;
        }

        progressLayout = findViewById(R.id.progressBarLayout);
        backBtn = (RelativeLayout) findViewById(R.id.figure_backBtn);
        // 抽奖初始化
        freeDrawTimeTv = (TextView) findViewById(R.id.freeDrawTimeTv);
        oneDrawBtn = (TextView) findViewById(R.id.oneDrawBtn);
        oneDrawTipTv = (TextView) findViewById(R.id.oneDrawTip);
        tenDrawBtn = (TextView) findViewById(R.id.tenDrawBtn);
        tenDrawTipTv = (TextView) findViewById(R.id.tenDrawTip);
        drawCardNumTv = (TextView) findViewById(R.id.drawCarNumTv);
        figureIntroTv = (TextView) findViewById(R.id.figureIntroTv);
        figureNameBg = findViewById(R.id.figureNameBg);
        drawImg = (SimpleDraweeView) findViewById(R.id.drawImgBg);
        drawImgLayout = findViewById(R.id.drawImgBgLayout);
        figureIntroTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        drawBottomLayout = findViewById(R.id.drawBottomLayout);
        drawIvLayout = findViewById(R.id.draw_iv_layout);
        drawCountTv = findViewById(R.id.draw_count);
        drawIv = findViewById(R.id.draw_iv);
        // Only modes other than 1 listen for clicks on draw_iv; mode 1 uses the one-draw and
        // ten-draw buttons.
        if (drawMode == 1) {
            figureNameBg.setVisibility(View.VISIBLE);
            drawIvLayout.setVisibility(View.GONE);
            drawBottomLayout.setVisibility(View.VISIBLE);
            figureIntroTv.setVisibility(View.VISIBLE);
        } else {
            drawBottomLayout.setVisibility(View.GONE);
            figureNameBg.setVisibility(View.INVISIBLE);
            figureIntroTv.setVisibility(View.INVISIBLE);
            drawIv.setOnClickListener(this);
        }
        // The figure name image appears only when FigureManager reports more figures and the URL
        // is not blank. It overrides the INVISIBLE state set just above.
        if (FigureManager.getInstance().isHasMore() && TextLayout.isNotBlank(figureNameImageUrl)) {
            ImageDisplay.Companion.display(figureNameBg, figureNameImageUrl);
            figureNameBg.setVisibility(View.VISIBLE);
        }
        // 抽奖一次初始化
        resultOneLayout = (LinearLayout) findViewById(R.id.resultOneLayout);
        oneRootLayout = (RelativeLayout) findViewById(R.id.oneRootLayout);
        showOneLayout = (LinearLayout) findViewById(R.id.showoneLayout);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
        skipLayout = (RelativeLayout) findViewById(R.id.skip_layout);
        resultImg = (SimpleDraweeView) findViewById(R.id.resultImg);
        resultTypeImg = (SimpleDraweeView) findViewById(R.id.resultTypeImg);
        resultIntroTv = (TextView) findViewById(R.id.resultIntroTv);
        scrapNameTv = (TextView) findViewById(R.id.scrapNameTv);

        // 抽奖十次初始化
        resultTenLayout = (LinearLayout) findViewById(R.id.resultTenLayout);
        tenRootLayout = (RelativeLayout) findViewById(R.id.tenRootLayout);
        resultTenBtn = (ImageView) findViewById(R.id.resultTenBtn);
        resultGridView = (GridView) findViewById(R.id.resultGridView);
        // 充值页面
        rechargeLayout = (RelativeLayout) findViewById(R.id.rechargeLayout);
        rechargeRootLayout = (RelativeLayout) findViewById(R.id.recharRootLayout);
        rechargeNumTv = (TextView) findViewById(R.id.rechargeNumTv);
        cardRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        musicBtn = findViewById(R.id.musicConBtn);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        cardRecyclerView.setLayoutManager(layoutManager);


        if (cardAdapter == null) {
            cardAdapter = new CardAdapter(this);
            cardAdapter.setListener(this);
        }
        rechargeLayout.setVisibility(View.GONE);
        cardRecyclerView.setAdapter(cardAdapter);

        // 设置数据展示数据源
        resultGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // 8.5dp is used for the side padding and for the spacing between cells in both directions.
        int space = AppUtils.dipToPx(this, 8.5f);
        resultGridView.setPadding(space, 0, space, 0);
        resultGridView.setHorizontalSpacing(space);
        resultGridView.setVerticalSpacing(space);

        resultOneLayout.setVisibility(View.GONE);
        resultTenLayout.setVisibility(View.GONE);

        // Fade-ins are 1200 ms for the portrait and 800 ms for results. Each is built once and
        // reused by cancelling and restarting it, and both are dropped in onDestroy.
        drawAnimation = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(1200);
        alpha.setRepeatMode(Animation.REVERSE);
        drawAnimation.addAnimation(alpha);
        resultAnimation = new AnimationSet(true);
        AlphaAnimation showAlpha = new AlphaAnimation(0, 1);
        showAlpha.setDuration(800);
        showAlpha.setRepeatMode(Animation.REVERSE);
        resultAnimation.addAnimation(showAlpha);
        resultAnimation.setFillAfter(false);

        faultLayout = findViewById(R.id.fault_graph_layout);
        refreshBtn = (TextView) findViewById(R.id.refresh_all);
        faultLayout.setVisibility(View.GONE);

        // 刷新按钮点击事件
        refreshBtn.setOnClickListener(v -> onRefreshClick(v));
        backBtn.setOnClickListener(v -> onBackClick(v));
        oneDrawBtn.setOnClickListener(this);
        tenDrawBtn.setOnClickListener(this);
        drawCardNumTv.setOnClickListener(this);
        skipLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        resultOneLayout.setOnClickListener(this);
        showOneLayout.setOnClickListener(this);
        resultTenBtn.setOnClickListener(this);
        rechargeRootLayout.setOnClickListener(this);

        // 音乐按钮
        musicBtn.setOnClickListener(this);
    }

    /**
     * 卡片点击
     *
     * @param info
     */
    @Override
    public void onCardSelected(CardItem info) {
        // A tap is ignored until the card-list reply has supplied a non-empty pay mode list.
        if (info != null && payModes != null && payModes.size() > 0) {
            String userId = UserSession.getInstance().getUserId();
            if (!UserSession.getInstance().isLoggedIn(userId)) //如果未登录，则进入登录界面
            {
                //若已经显示则不再显示
                if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                    ActivityNavigator loginLauncher = new ActivityNavigator(this);
                    loginLauncher.showLogin(false);
                }
            } else {
                // The dialog is built once with the first card's title and reused. updateData
                // swaps in the title and modes for each card, and selectedCard remembers which
                // card is being paid for.
                if (paymentDialog == null) {
                    paymentDialog = new PaymentChoiceDialog(this, info.getTitle(), payModes, this);
                }
                selectedCard = info;
                paymentDialog.updateData(info.getTitle(), payModes);
                paymentDialog.show();
            }
        }

    }


    /**
     * 倒计时结束
     */
    @Override
    public void onFinish() {

    }

    /**
     * 显示免费抽奖倒计时
     *
     * @param countdownSecs
     */
    public void showFreeDrawCountdown(int countdownSecs) {
        // The timer is created once, bound to freeDrawTimeTv, and started again on every refresh
        // with the new seconds. When it reaches zero the draw info is reloaded, and that refresh
        // recomputes the free draw display.
        if (freeDrawTimer == null) {
            freeDrawTimeTv.setVisibility(View.VISIBLE);
            freeDrawTimer = new CountdownTimer(freeDrawTimeTv);
        }
        freeDrawTimer.start(countdownSecs, new OnSecondsChangedListener() {
            @Override
            public void onSecondsChanged(int seconds) {
                if (seconds <= 0) {
                    getFigureDrawInfo();
                }
            }
        });
    }

    /**
     * 显示充值或抽奖
     */
    private void showRechargeOrDraw() {
        // The panel is hidden first, so it stays closed until the card data is available.
        rechargeLayout.setVisibility(View.GONE);
        //若已获取卡片数据
        if (cardItems != null && cardItems.size() > 0 && drawInfo != null) {
            rechargeLayout.setVisibility(View.VISIBLE);
            if (cardAdapter == null) {
                cardAdapter = new CardAdapter(MyFigureDrawActivity.this);
                cardAdapter.setListener(MyFigureDrawActivity.this);
            }
            cardAdapter.setData(cardItems);
            cardAdapter.notifyDataSetChanged();
            if (drawInfo != null) {
                String strPrice = String.format(AppUtils.getStringRes(R.string.figure_draw_recharge_myprice_num), drawInfo.getMyPrice());
                rechargeNumTv.setText(strPrice);
            }
        } else {
            // Requests with bDelay false so the reply reaches handler, which then opens the panel
            // because of the flag.
            pendingShowRecharge = true;
            requestDrawCardList(false);
        }
    }

    /**
     * 加载立绘图片
     *
     * @param url
     */
    public void loadFigureImage(String url) {
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                MessageHelper.showWarningToast("网络连接异常!");
                drawImg.setVisibility(View.GONE);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                if (!musicInited) {
                    musicOn = Prefs.getBoolean("FIGURE_ISOPEN_MUSIC", true);
                    setMusicOn(musicOn);
                    musicInited = true;
                }

                //图片设置完成高度 不设置为WRAP_CONTENT
                if (drawImgLayout != null && imageInfo != null) {
                    // The height follows the image's aspect ratio across the full screen width. A
                    // 1000x1500 image on a 1080 px wide screen gives 1.5 × 1080 = 1620 px. Weight
                    // is set to 0 so a LinearLayout uses that height instead of distributing
                    // space.
                    float fScale = (float) imageInfo.getHeight() / (float) imageInfo.getWidth();
                    int par = (int) (fScale * Resources.getSystem().getDisplayMetrics().widthPixels);
                    ViewGroup.LayoutParams params = drawImgLayout.getLayoutParams();

                    params.height = par;
                    if (params instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) params).weight = 0;
                    }
                    drawImgLayout.setLayoutParams(params);
                }
                drawImg.setVisibility(View.VISIBLE);
                if (drawAnimation != null) {
                    drawAnimation.cancel();
                    drawImg.clearAnimation();
                    drawImg.startAnimation(drawAnimation);
                }
            }
        };
        // A null URL leaves the current image in place and no listener fires.
        if (url != null) {
            Uri uri = Uri.parse(HttpClientUtil.normalizeUrl(url));
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setControllerListener(listener).setAutoPlayAnimations(true).build();
            drawImg.setController(controller);
        }
    }

    /**
     * 加载图片
     *
     * @param url
     * @param simpleDraweeView
     */
    public void loadImageInto(String url, SimpleDraweeView simpleDraweeView) {
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                MessageHelper.showWarningToast("网络连接异常!");
                // Failure hides the target view and success shows it, so a missing badge or card
                // image leaves no empty frame.
                simpleDraweeView.setVisibility(View.GONE);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                simpleDraweeView.setVisibility(View.VISIBLE);
            }
        };
        if (url != null) {
            Uri uri = Uri.parse(HttpClientUtil.normalizeUrl(url));
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setControllerListener(listener).setAutoPlayAnimations(true).build();
            simpleDraweeView.setController(controller);
        }
    }

    /**
     * 加载音频Icon
     *
     * @param resourceId
     */
    public void loadMusicIcon(int resourceId) {
        Uri uri = Uri.parse("res:///" + resourceId);
        if (uri == null) {
            return;
        }

        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // The button becomes visible only once its icon has been set.
                musicBtn.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }
        };

        PipelineDraweeControllerBuilder requestBuilder = Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(musicBtn.getController());

        DraweeController controller = requestBuilder.setControllerListener(listener).setAutoPlayAnimations(true).build();

        musicBtn.setController(controller);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Fresco's in-memory image caches when the screen is destroyed.
        Fresco.getImagePipeline().clearMemoryCaches();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Removes queued result messages; the destroyed check in handler drops any that arrive
        // later.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        //取消订阅事件
        EventBus.getInstance().unsubscribe("reshPayResult");
        EventBus.getInstance().unsubscribe("reshPaySucc");
        // Disposes any subscription still running so no network callback fires after destroy.
        if (disposables != null) {
            Iterator<Map.Entry<String, Disposable>> entries = disposables.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Disposable> entry = entries.next();
                Disposable disposable = entry.getValue();
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
        // The animations are reset and nulled, and the show methods check for null before
        // animating.
        if (drawAnimation != null) {
            drawAnimation.reset();
            drawAnimation = null;
        }

        if (resultAnimation != null) {
            resultAnimation.reset();
            resultAnimation = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Background music resumes only when switched on; onPause pauses it.
        if (musicOn) {
            BgmPlayer.getInstance().play(this);
        }

        //在此处显示支付结果
        if (paySucceeded) {
            paySucceeded = false;
            showPayFinishDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BgmPlayer.getInstance().pause();
    }

    private void onRefreshClick(View view) {
        // Reloads the draw data. In mode 1, a successful reload with portraits hides the fault
        // layout.
        getFigureDrawInfo();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Only records the payment success; the dialog waits for onResume.
     */
    public void isPaySucc() {
        paySucceeded = true;
    }
}
