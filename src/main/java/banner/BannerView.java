/*
 * Shows a list of advert items as a swipeable, auto-advancing image carousel inside a
 * caller-supplied RelativeLayout, with an optional indicator row and an optional dot row. Each
 * constructor runs init, which builds one page view per item, attaches a ViewPager wired to
 * BannerAdapter and PageChangeListener, and queues a scroll message on a main-thread Handler that
 * re-queues itself every five seconds. With more than two items the adapter reports
 * Integer.MAX_VALUE positions, maps each one to an item by modulo, and starts from loopBase so the
 * user can swipe either way. Each page selection writes back into currentPage through the handler,
 * refreshes the indicators and loads that page's image. A click opens the item's link and uploads
 * a report, while pauseScroll, startScroll and destroy control the timer and teardown.
 */
package banner;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.StorageUtil;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewController;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.obtafen.UploadLogger;

import app.chorus.download.UserSession;

import advert.AdvertItem;

public class BannerView implements View.OnTouchListener {
    /**
     * A value of 1 saves images in the storage image directory and turns on the dot row; any other
     * value caches them under the "/ad" cache path.
     */
    private int source;

    private final BannerStyle style;

    /**
     * Holds a ViewPager adapter position, not an item index. When the list loops this can be a
     * number near a billion.
     */
    private int currentPage = 0;

    /**
     * Stays 0 unless there are more than two items. Otherwise it is the starting adapter position,
     * a multiple of the item count, so it always maps to item 0.
     */
    private int loopBase = 0;

    private ArrayList<AdvertItem> items = null;

    private ViewPager viewPager = null;

    private RelativeLayout container = null;

    private LinearLayout indicatorLayout = null;

    private LinearLayout pointLayout = null;

    private WebViewController clickHandler = null;

    private Drawable placeholder = null;

    private Activity activity;

    /**
     * Holds one page per item. When the list loops, the adapter reuses these same view objects for
     * many positions.
     */
    private List<RelativeLayout> pageViews;

    // 自动滚动消息
    private final int msgScroll = 1;

    // 拖动到新一页时的消息
    private final int msgSetPage = 4;

    // 自动滚动轮播延时（毫秒）
    private final long scrollDelay = 5000;

    // 消息处理
    private Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so every step that touches the ViewPager happens on the UI
        // thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If another scroll message is already queued while the pager is off its start page,
            // that message is dropped. For a scroll message, the one re-queued below then becomes
            // the only pending timer.
            if (handler.hasMessages(msgScroll)) {
                if (currentPage != loopBase) {
                    handler.removeMessages(msgScroll);
                }
            }

            switch (msg.what) {
                case msgScroll: {
                    // With two or fewer items the adapter does not loop, so the timer wraps from
                    // the last item back to position 0. In every other case it simply advances,
                    // because the looping adapter has positions to spare.
                    if(0 == loopBase && null != items && currentPage == items.size()-1){
                        currentPage = 0;
                    }else{
                        currentPage++;
                    }
                    // Skips the visual scroll once the activity is finishing, but the timer is
                    // still re-queued below.
                    if (!activity.isFinishing())
                        viewPager.setCurrentItem(currentPage, true);
                    // The timer re-queues itself, which keeps auto-scrolling going until its
                    // messages are removed.
                    handler.sendEmptyMessageDelayed(msgScroll, scrollDelay);
                    break;
                }
                case msgSetPage: {
                    currentPage = msg.arg1; // 当用户滑动到新页时，改变当前的currentPage
                    break;
                }
            }
        }
    };

    /**
     * Uses the default style. The caller-supplied source chooses the image folder and whether dots
     * are shown.
     */
    public BannerView(Activity activity, RelativeLayout container, ArrayList<AdvertItem> advertList, int source) {
        this.source = source;
        this.activity = activity;
        this.container = container;
        this.items = advertList;
        this.style = BannerStyle.Default.INSTANCE;
        init();
    }

    /**
     * Fixes source at 1, so the supplied pointLayout gets one dot per item.
     */
    public BannerView(Activity activity, RelativeLayout container, ArrayList<AdvertItem> advertList, LinearLayout pointLayout) {
        this.source = 1;
        this.activity = activity;
        this.container = container;
        this.items = advertList;
        this.pointLayout = pointLayout;
        this.style = BannerStyle.Default.INSTANCE;
        init();
    }

    /**
     * Fixes source at 1 but leaves pointLayout null, so only the styled indicator row appears.
     */
    public BannerView(Activity activity, RelativeLayout container, ArrayList<AdvertItem> advertList, BannerStyle style) {
        this.source = 1;
        this.activity = activity;
        this.container = container;
        this.items = advertList;
        this.style = style;
        init();
    }

    /**
     * The pager registers this object as its own touch listener. Returning the pager's result
     * means that when it is true, the framework does not call onTouchEvent a second time.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return viewPager.onTouchEvent(event);
    }

    /**
     * 销毁handler
     */
    public void release() {
        // Clears every message kind this class queues and then drops the handler. destroy relies
        // on this so that no queued scroll reaches a pager that has been removed.
        if (handler != null) {
            handler.removeMessages(msgScroll);
            handler.removeMessages(2);
            handler.removeMessages(msgSetPage);
            handler = null;
        }
    }

    /**
     * The first dot starts out selected. Its height is forced to 4dp while its width stays
     * wrap_content, and a 10dp right margin spaces the dots apart.
     */
    private void addPointDot(int index) {
        if (pointLayout == null)
            return;
        ImageView image = new ImageView(activity);
        int width = AppUtils.dipToPx(activity, 4);
        if (index == 0) {
            image.setBackgroundResource(R.drawable.ktv_page_point_select_bg);
        } else {
            image.setBackgroundResource(R.drawable.ktv_page_point_unselect_bg);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.height = width;
        params.setMargins(0, 0, AppUtils.dipToPx(activity, 10), 0);
        pointLayout.addView(image, params);
    }

    /**
     * Width and height come from the style in dp. Only index 0 starts out selected, to match the
     * start page, which always maps to item 0.
     */
    private void addIndicator(int index) {
        if (indicatorLayout == null)
            return;
        ImageView image = new ImageView(activity);
        int width = AppUtils.dipToPx(activity, style.getIndicatorWidth());
        int height = AppUtils.dipToPx(activity, style.getIndicatorHeight());
        if (index == 0) {
            image.setBackgroundResource(style.getSelectedIndicatorRes());
        } else {
            image.setBackgroundResource(style.getUnselectedIndicatorRes());
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.width = width;
        params.height = height;
        params.setMargins(0, 0, AppUtils.dipToPx(activity, 4), 0);
        indicatorLayout.addView(image, params);
    }

    /**
     * 创建图片布局
     */
    private void createPages() {
        // All pages share these two params objects. The image is inset by 12.5dp on the left and
        // right.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int marginLeftRight = AppUtils.dipToPx(activity, 12.5f);
        imageParams.setMargins(marginLeftRight, 0, marginLeftRight, 0);
        for (int i = 0; i < items.size(); i++) {
            RelativeLayout rlayout = new RelativeLayout(activity);
            rlayout.setLayoutParams(params);
            final int position = i;

            // The loop index is captured, so a click always resolves to an item index, never to a
            // looping adapter position.
            rlayout.setOnClickListener(v -> onPageClick(position, v));
            ImageView image = new ImageView(activity);
            image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            image.setLayoutParams(imageParams);
            // The image goes in at child index 0, because loadPage and instantiateItem read it
            // back from there.
            rlayout.addView(image, 0);
            pageViews.add(rlayout);
        }
    }

    /**
     * The page's link URL is both opened and passed on as the advert id in the click report.
     */
    private void onPageClick(int position, View v) {
        clickHandler.openUrl(this.items.get(position).linkUrl, null);
        reportClick(this.items.get(position).linkUrl);

    }

    private void loadPage(int index, RelativeLayout rlayout) {
        String url = items.get(index).imageUrl;
        ImageView image = (ImageView) rlayout.getChildAt(0);

        // Appending "" turns a null URL into a string, so the tag is never null.
        rlayout.setTag(url + "");
        if (null == url || "".equals(url)) {
            image.setBackground(placeholder);
        } else {
            // The cache file name is the chosen folder plus an encoded form of the URL. The same
            // URL therefore maps to the same file on every load.
            String folder = (source == 1) ? StorageUtil.Companion.getImageDir() : DataCache.Companion.getCacheFilePath("/ad");
            String fname = folder + "/" + DataCache.Companion.encodeUrlName(url);
            ImageLoader2.Companion.loadImage(image, fname, url,
                    R.drawable.talent_squaread_default, (int) style.getCornerRadius());
        }
    }

    public void init() {
        currentPage = 0;
        if (null != items && items.size() > 2) {
            // Example: with 5 items, 1073741823 % 5 is 3, so the pager starts at 1073741820. That
            // is item 0, with about a billion positions left on each side.
            loopBase = (1073741823 - (1073741823 % items.size()));
            currentPage = loopBase;
        }

        clickHandler = new WebViewController(activity);

        viewPager = new ViewPager(activity);
        if (container != null) {

            // Clears whatever the container held before, so the pager and then the indicator row
            // are its only children from here on.
            container.removeAllViews();
            container.addView(viewPager);
        }

        placeholder = HeroApplication.getInstance().getResources().getDrawable(R.drawable.talent_squaread_default);
        // The rounded-corner drawable replaces the one assigned on the line above, and it is used
        // for items with an empty image URL.
        placeholder = BitmapLoader.toDrawable(BitmapLoader.roundCorners(BitmapLoader.decodeResource(activity, R.drawable.talent_squaread_default), style.getCornerRadius()));

        // A single item gets no indicator row, and the timer is not started for it further down
        // either.
        if (items != null && items.size() > 1) {
            indicatorLayout = new LinearLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // x
            int hx = 0;
            // A centered horizontal style gravity centers the row. Any other value aligns the row
            // to the right with 22.5dp of right padding; the bottom padding of 15 is in raw
            // pixels.
            if ((style.getIndicatorGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                hx = AppUtils.dipToPx(activity, 22.5f);
            }
            // y
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicatorLayout.setLayoutParams(params);
            indicatorLayout.setGravity(11);
            indicatorLayout.setPadding(0, 0, hx, 15);
            // add indicator
            for (int i = 0; i <= items.size() - 1; i++) {
                this.addIndicator(i);
            }

            if (this.indicatorLayout != null && this.container != null) {
                this.container.addView(this.indicatorLayout);
            }
        }

        // 给广告轮播增加点显示
        if (source == 1 && this.pointLayout != null && this.items != null && this.items.size() > 0) {
            // Dots are added only for source 1 when a dot layout was supplied, one per item, with
            // the first one selected.
            this.pointLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i <= items.size() - 1; i++) {
                this.addPointDot(i);
            }
        }

        // Must be created before createPages, which fills this list, and before the adapter is
        // built, which keeps a reference to it.
        pageViews = new ArrayList<RelativeLayout>();
        createPages();

        BannerAdapter bannerAdapter = new BannerAdapter(pageViews);
        viewPager.setAdapter(bannerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setOnTouchListener(this);

        // Jumps to loopBase without animation, so a looping banner opens on item 0 in the middle
        // of its range.
        viewPager.setCurrentItem(currentPage);
        // Auto-scroll needs at least two items.
        if (items != null && items.size() > 1) {
            handler.sendEmptyMessageDelayed(msgScroll, scrollDelay);
        }
    }

    public ArrayList<AdvertItem> getItems() {
        return items;
    }

    /**
     * Removes the same messages as release but keeps the handler, so startScroll can queue the
     * timer again later.
     */
    public void pauseScroll() {
        handler.removeMessages(msgScroll);
        handler.removeMessages(2);
        handler.removeMessages(msgSetPage);
    }

    /**
     * Each call queues one more timer message. The check at the top of handleMessage later thins
     * out duplicates.
     */
    public void startScroll() {
        handler.sendEmptyMessageDelayed(msgScroll, scrollDelay);
    }

    /**
     * Stops the handler first, then tears down the link controller and detaches every view this
     * class added.
     */
    public void destroy() {
        release();
        if (clickHandler != null) {
            clickHandler.onDestroyView();
        }
        if (container != null) {
            if (viewPager != null) {
                container.removeView(viewPager);
            }
            if (indicatorLayout != null) {
                container.removeView(indicatorLayout);
            }
        }
        if (pointLayout != null) {
            pointLayout.removeAllViews();
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // The raw adapter position is handed to the handler, so currentPage stays in adapter
            // coordinates.
            handler.sendMessage(Message.obtain(handler, msgSetPage, index, 0));

            // 更改小圆点的状态
            if (pageViews.size() > 2) {
                // Converts the position to an item index, for example 1073741822 % 5 = 2. The
                // negative branch keeps the result in the range 0 to n-1.
                index %= pageViews.size();
                if (index < 0) {
                    index = pageViews.size() + index;
                }
            }
            updateIndicators(index);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 1 is the ViewPager dragging state and state 0 is idle. When a drag ends and
            // the pager settles, a fresh five-second timer is queued.
            switch (arg0) {
                case 1:
                    // No case in the handler's switch handles message 2. Its only effect is the
                    // pending-scroll check at the top of handleMessage.
                    handler.sendEmptyMessage(2); // 取消滚动.
                    break;
                case 0:
                    handler.sendEmptyMessageDelayed(msgScroll, scrollDelay); // 重新滚动.
                    break;
            }
        }

    }

    /**
     * The image is loaded only when a page is selected, so items the user never reaches are not
     * fetched here. The index must already be an item index, not an adapter position.
     */
    private void updateIndicators(int index) {
        loadPage(index,pageViews.get(index));
        if (this.indicatorLayout != null) {
            for (int i = 0; i < items.size(); i++) {
                // Every indicator is first set to selected, and then all except the one at index
                // are switched back, leaving exactly one selected.
                this.indicatorLayout.getChildAt(i).setBackgroundResource(
                        style.getSelectedIndicatorRes());
                if (index != i) {
                    this.indicatorLayout.getChildAt(i).setBackgroundResource(style.getUnselectedIndicatorRes());
                }
            }
        }

        // 改变小圆点布局
        if (this.pointLayout != null && source == 1) {
            // Assumes pointLayout holds one dot per item, which is true when init added them for
            // source 1.
            for (int num = 0; num < items.size(); num++) {
                this.pointLayout.getChildAt(num).setBackgroundResource(R.drawable.ktv_page_point_select_bg);
                if (index != num) {
                    this.pointLayout.getChildAt(num).setBackgroundResource(R.drawable.ktv_page_point_unselect_bg);

                }
            }
        }
    }

    /**
     * Blank ids are skipped. The report is built and uploaded inside a try block, and any failure
     * is only printed, because the link has already been opened.
     */
    private void reportClick(String advertId) {
        try {
            if (advertId == null || advertId.trim().length() <= 0)
                return;

            String userId = UserSession.getInstance().getUserId();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
            simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
            String reportTime = simpleDateFormat.format(new Date());
            String reportVersion = DeviceInfo.getVersionName();

            // Each field is URL-encoded in UTF-8, so a '|' in a value becomes %7C and cannot break
            // the record's separators. The space and colons in the time are encoded as well.
            reportTime = URLEncoder.encode(reportTime, "UTF-8");
            userId = URLEncoder.encode(userId, "UTF-8");
            advertId = URLEncoder.encode(advertId, "UTF-8");
            reportVersion = URLEncoder.encode(reportVersion, "UTF-8");

            // Produces a pipe-separated record made of two fixed fields, then the time, user,
            // advert id and app version. The record is uploaded with log type 7.
            String reportData = "7|1|" + reportTime + "|" + userId + "|" + advertId + "|" + reportVersion;
            UploadLogger.getInstance().uploadDataLog(reportData, 7);
        } catch (Exception e) {
            // The exception is swallowed, so a failed report never reaches the click listener.
            e.printStackTrace();
        }
    }

    /**
     * Reuses the prebuilt page views instead of creating new ones, and keys each page by the view
     * itself.
     */
    public class BannerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private List<RelativeLayout> pages;

        public BannerAdapter(List<RelativeLayout> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are removed only when there are fewer than two pages. With more than two,
            // instantiateItem detaches a reused view before adding it again.
            if (pages.size() < 2) {
                if (pages != null && position < pages.size()) {
                    container.removeView(pages.get(position));
                }
            }
        }

        @Override
        public int getCount() {
            // More than two pages gives an effectively endless count, and the modulo mapping turns
            // every position back into an item.
            if (pages.size() > 2) {
                return Integer.MAX_VALUE;
            }
            return pages.size();
        }

        /**
         * 取出对应页面，图片已回收时重新加载
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(pages == null){
                return null;
            }
            // Maps a large adapter position onto the page list, for example position 1073741821
            // with 5 pages gives page 1.
            if (pages.size() > 2) {
                position = position % pages.size();
                if (position < 0)
                    position = pages.size() + position;
            }
            RelativeLayout rlayout = pages.get(position);
            ImageView image = (ImageView) rlayout.getChildAt(0);
            // One view can serve several positions, and a view can have only one parent. It is
            // therefore removed from the container before being added again.
            if (pages.size() > 2) {
                if (pages != null && position < pages.size()) {
                    container.removeView(rlayout);
                }
            }

            // Reloads the image only when AppUtils reports that the view's background drawable has
            // been recycled.
            if (AppUtils.isDrawableRecycled(image.getBackground())) {
                loadPage(position,rlayout);
            }
            container.addView(rlayout);
            return rlayout;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the identity check is enough here.
            return view == object;
        }
    }

}
