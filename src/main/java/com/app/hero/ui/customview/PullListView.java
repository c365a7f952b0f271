/*
 * Extends ListView with pull-down-to-refresh. The constructor inflates a header, measures it and
 * hides it with a negative top padding. onTouchEvent turns vertical drags at the top of the list
 * into moves between the done, pull, release and refreshing states kept in refreshState, and each
 * change is followed by updateHeaderView, which sets the header's padding, arrow animation,
 * spinner and texts. Releasing in the release state calls the listener given to
 * setonRefreshListener and stores the current time through Prefs under refreshTimePreferenceName.
 * The owner calls refreshComplete afterwards to hide the header again, and touch handling runs
 * only while refreshEnabled is true.
 */
package com.app.hero.ui.customview;

import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.Prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {


    // -- member variable
    /**
     * inflater for the header view
     */
    private LayoutInflater inflater;
    /**
     * header view
     */
    private LinearLayout headerView;
    /**
     * arrow view
     */
    private ImageView arrowImageView;
    /**
     * progress bar
     */
    private View progressBar;
    /**
     * if start a down gesture
     */
    private boolean touchStarted;
    /**
     * tip text on top of the header view
     */
    private TextView tipsTextView;
    /**
     * last updated
     */
    private TextView lastUpdatedTextView;
    /**
     * header view height (calculated)
     */
    private int headerHeight;
    /**
     * header view width (calculated)
     */
    private int headerWidth;
    /**
     * Y coordinate where the drag started
     */
    private int touchStartY;
    /**
     * up rotating animation
     */
    private RotateAnimation rotateUpAnimation;
    /**
     * down rotating animation
     */
    private RotateAnimation rotateDownAnimation;
    /**
     * the first visible item in the listview
     */
    private int firstVisibleItem;
    /**
     * refresh listener
     */
    private OnRefreshListener refreshListener;
    /**
     * log tag
     */
    private final String listTag = "listview";
    /**
     * release to refresh
     */
    private final int stateRelease = 0;
    /**
     * pull to refresh
     */
    private final int statePull = 1;
    /**
     * refreshing
     */
    private final int stateRefreshing = 2;
    /**
     * last refresh is done
     */
    private final int stateDone = 3;
    /**
     * Move and up events leave the refresh state untouched while refreshState holds this value.
     */
    private final int stateExtra = 4;
    /**
     * current refresh state, init in state done
     */
    private int refreshState;
    /**
     * should animate to set the header image to down arrow (from releaseString to pullString)
     */
    private boolean pendingArrowReset;
    /**
     * allow refresh
     */
    private boolean refreshEnabled;
    /**
     * init in state done
     */
    private final int initialState = stateDone;

    /**
     * Key under which Prefs stores and reads the last refresh time; it is still null when the
     * constructor builds the header text, because the setter can only run after construction.
     */
    private String refreshTimePreferenceName = null;

    // -- initialise variables and listener

    /**
     * constructor
     */
    public PullListView(Context context, AttributeSet atr) {
        super(context, atr);
        // Runs inside the constructor, so the header, both animations and the done state are in
        // place before any adapter is set or any touch arrives.
        initHeader(context);
    }


    /**
     * Applies the visuals for refreshState: pull shows the arrow and last-update text, release
     * flips the arrow up, refreshing reveals the whole header with the spinner, and done hides the
     * header again. The case labels compile because the state fields are final ints with constant
     * initialisers, which Java treats as compile-time constants.
     */
    private void updateHeaderView() {

        switch (refreshState) {
            case statePull:
                progressBar.setVisibility(GONE);
                tipsTextView.setVisibility(VISIBLE);
                // The current month-day and hour-minute are formatted and passed to
                // Prefs.getRefreshText together with the preference name; the result is shown
                // after the label text.
                String strDate = new SimpleDateFormat("MM-dd  HH:mm").format(new Date());
                lastUpdatedTextView.setVisibility(VISIBLE);
                lastUpdatedTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str) + "  " + Prefs.getRefreshText(refreshTimePreferenceName, strDate));
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(VISIBLE);
                // pendingArrowReset is only set when entering release, so the arrow plays the down
                // rotation once when a drag falls back from release to pull, and the flag is
                // cleared so later pull updates don't replay it.
                if (pendingArrowReset) {
                    pendingArrowReset = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDownAnimation);
                    tipsTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str));

                } else {
                    tipsTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str));
                }
                break;
            case stateRelease:
                arrowImageView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipsTextView.setVisibility(VISIBLE);
                lastUpdatedTextView.setVisibility(VISIBLE);
                // Clearing first restarts the up rotation from 0 degrees; with fillAfter the arrow
                // stays pointing up until another animation or clearAnimation.
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);
                tipsTextView.setText(AppUtils.getStringRes(R.string.relase_update));
                break;
            case stateRefreshing:
                // Zero top padding shows the full header while the listener works.
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(VISIBLE);
                arrowImageView.setVisibility(GONE);
                arrowImageView.clearAnimation();
                tipsTextView.setText(AppUtils.getStringRes(R.string.loading));
                lastUpdatedTextView.setVisibility(VISIBLE);
                break;
            case stateDone:
                // A top padding of minus the measured height pushes the whole header above the
                // list, e.g. -60 for a 60px header; refreshComplete relies on this to hide it.
                headerView.setPadding(0, headerHeight * -1, 0, 0);
                progressBar.setVisibility(GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.arrow_down);
                tipsTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str));
                break;
        }
    }

    /**
     * init view
     */
    @SuppressLint("NewApi")
    private void initHeader(Context context) {

        // 关闭越界回弹，只在Android 2.3及以上版本支持
        if (DeviceInfo.getSdkVersion() >= 9) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }

        inflater = LayoutInflater.from(context);

        // Inflated without a parent, so the header may carry no layout params; measureView
        // supplies defaults in that case.
        headerView = (LinearLayout) inflater.inflate(R.layout.head, null);
        arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        // These minimum sizes are in pixels.
        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);
        progressBar = headerView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

        String strDate = new SimpleDateFormat("MM-dd  HH:mm").format(new Date());
        lastUpdatedTextView.setText(AppUtils.getStringRes(R.string.head_lastUpdatedTextView_str) + "  " + Prefs.getRefreshText(refreshTimePreferenceName, strDate));


        // Measuring here, before any layout pass, gives the height that the hiding padding and the
        // drag thresholds depend on.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();

        // Starts hidden: the header sits exactly its own height above the top edge.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();

        // The false argument makes the header row not selectable.
        addHeaderView(headerView, null, false);
        // The list listens to its own scrolling so that firstVisibleItem is kept for the touch
        // code.
        setOnScrollListener(this);

        // add arrow turn up animation
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        // fillAfter keeps the arrow at the end angle (-180 for up, 0 for down) after the 250ms or
        // 200ms run instead of snapping back.
        rotateUpAnimation.setFillAfter(true);

        // add arrow turn down animation
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);

        refreshState = initialState;
        // Touch handling stays off until a listener is set or setRefreshEnabled(true) is called.
        refreshEnabled = false;
    }

    /**
     * measure head view
     */
    private void measureView(View child) {
        // Without layout params the view is measured as match-parent width and wrap-content
        // height.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (null == params) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int childHeightSpec;
        int lpHeight = params.height;

        // A positive fixed height is measured exactly; wrap-content and match-parent (zero or
        // negative values) are measured unspecified, so the header reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        // With a zero parent spec, a fixed width is measured exactly, while match-parent or
        // wrap-content widths become unspecified and are not limited by any parent width.
        child.measure(ViewGroup.getChildMeasureSpec(0, 0, params.width),
                childHeightSpec);
    }

    /**
     * fire refresh
     */
    private void performRefresh() {
        // Without a listener nothing is called and no time is saved, and the header stays in the
        // refreshing state until refreshComplete.
        if (refreshListener != null) {
            refreshListener.onRefresh();
            // The time is taken after onRefresh returns and is what the next pull displays.
            String strDate = new SimpleDateFormat("MM-dd  HH:mm").format(new Date());
            Prefs.saveRefreshTime(refreshTimePreferenceName, strDate);
        }

    }


    /**
     * notify the refresh view refresh complete
     */
    public void refreshComplete() {
        // Forces done from any state, which hides the header through updateHeaderView; this also
        // ends a pull or release still in progress.
        refreshState = stateDone;
        updateHeaderView();
    }

    /**
     * handle the touch event to make the down to refresh
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, every event goes straight to ListView unchanged.
        if (refreshEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down only starts a drag when the list was last seen at its first row;
                    // touchStartY is the anchor every drag distance is measured from.
                    if (firstVisibleItem == 0 && !touchStarted) {
                        touchStarted = true;
                        touchStartY = (int) event.getY();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Refreshing and the extra state ignore the release; otherwise a short pull
                    // snaps back to done and a pull past the threshold starts the refresh.
                    if (refreshState != stateRefreshing && refreshState != stateExtra) {
                        if (getFirstVisiblePosition() == 0) {
                            if (refreshState == statePull) {
                                refreshState = stateDone;
                                updateHeaderView();
                            }
                            if (refreshState == stateRelease) {
                                refreshState = stateRefreshing;
                                // The header switches to the loading view before the listener
                                // runs, so it is already shown while onRefresh executes.
                                updateHeaderView();
                                performRefresh();
                            }

                        }
                    }
                    // Reset on every up, including the ignored states, so the next gesture takes a
                    // fresh anchor.
                    touchStarted = false;
                    pendingArrowReset = false;
                    break;


                case MotionEvent.ACTION_MOVE:
                    int currentY = (int) event.getY();
                    // Starts the drag here when the down happened while scrolled but the list has
                    // since reached the top.
                    if (!touchStarted && firstVisibleItem == 0) {
                        touchStarted = true;
                        touchStartY = currentY;
                    }

                    // The release, pull and done checks run in sequence, so one move can pass
                    // through several states, and the padding updates at the end use the final
                    // state. Distances are divided by 3 with integer division: for a 60px header,
                    // release begins once the finger is 180px below the anchor.
                    if (refreshState != stateRefreshing && touchStarted && refreshState != stateExtra) {
                        if (getFirstVisiblePosition() == 0) {
                            if (refreshState == stateRelease) {
                                // no longer dragged far enough, go back to pulling state
                                if ((currentY - touchStartY) / 3 < headerHeight && (currentY - touchStartY) > 0) {
                                    refreshState = statePull;
                                    updateHeaderView();
                                } else if (currentY - touchStartY <= 0) {
                                    // dragged to the top, go back to initial state
                                    refreshState = stateDone;
                                    pendingArrowReset = false;
                                    updateHeaderView();
                                }
                            }

                            if (refreshState == statePull) {
                                // Pins the list to its first row while pulling, so the drag moves
                                // the header instead of scrolling content.
                                setSelection(0);
                                if ((currentY - touchStartY) / 3 >= headerHeight) {
                                    // dragged enough range, refresh on release
                                    refreshState = stateRelease;
                                    // Marks that falling back to pull must rotate the arrow down
                                    // again.
                                    pendingArrowReset = true;
                                    updateHeaderView();
                                } else if (currentY - touchStartY <= 0) {
                                    // dragged to the top, go back to initial state
                                    refreshState = stateDone;
                                    updateHeaderView();
                                }
                            }

                            if (refreshState == stateDone) {
                                // dragged down from the initial state, go to pulling state
                                if (currentY - touchStartY > 0) {
                                    refreshState = statePull;
                                    updateHeaderView();
                                }
                            }

                            if (refreshState == statePull) {
                                // The header slides in at a third of the finger distance: a 60px
                                // header and a 90px drag give -60 + 30 = -30, so half of it shows.
                                headerView.setPadding(0, -1 * headerHeight + (currentY - touchStartY) / 3, 0, 0);
                            }

                            if (refreshState == stateRelease) {
                                // Same formula past the threshold, where the padding turns
                                // positive: a 240px drag on a 60px header gives 80 - 60 = 20
                                // pixels of gap above it.
                                headerView.setPadding(0, ((currentY - touchStartY) / 3) - headerHeight, 0, 0);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops an unfinished pull or release but leaves a running
                    // refresh alone.
                    if (refreshState == statePull || refreshState == stateRelease) {
                        refreshState = stateDone;
                        updateHeaderView();
                    }
                    touchStarted = false;
                    pendingArrowReset = false;
                    break;
                default:
                    break;
            }
        }
        // The event always reaches ListView as well, so normal scrolling and clicks keep working.
        return super.onTouchEvent(event);
    }

    // -- set onScrollListener
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // firstVisibleItem changes only when the scroll state changes, not on each onScroll call,
        // and it is 0 before any scrolling.
        firstVisibleItem = view.getFirstVisiblePosition();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    /**
     * set interface OnRefreshListener for callbacks
     */
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // Setting a listener also enables refresh, overriding an earlier setRefreshEnabled(false).
        refreshEnabled = true;
    }

    /**
     * enable or disable the refresh feature for this pullList
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }


    /**
     * Takes effect from the next pull or refresh, since the header text built in the constructor
     * was read with a null name.
     */
    public void setRefreshTimeSharePreferenceName(String strRefreshTimePreferenceName) {
        refreshTimePreferenceName = strRefreshTimePreferenceName;
    }

    /**
     * Interface definition for a callback to be invoked when list should be refreshed.
     */
    public interface OnRefreshListener {
        /**
         * when refresh is needed
         */
        void onRefresh();
    }
}
