/*
 * Runs the K-song tab page: a nested NavHostFragment switches between a KTV child and a "my
 * production" child, picked with two top-bar buttons. currentChild tracks the shown child so the
 * parent activity's touches, activity results, new intents and select/delete/finish commands reach
 * the matching child method. Selection counts and bottom-bar alpha from the children pass through
 * unchanged to the HomeListener, which the activity registers; until then these reports are
 * dropped. Tab clicks pop and navigate the nested controller, and only a real tab change resets
 * the activity's selection and redraws the tab icons.
 */
package com.app.hero.ui;

import app.util.AppUtils;
import app.util.DeviceInfo;
import util.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.chorus.download.UserSession;
import app.login.ActivityNavigator;
import com.app.hero.ui.context.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;

public class HomePriviNixFragment extends BaseFragment  implements View.OnClickListener, DownloadedSongsFragment.SelectionListener, MyProductionFragment.EditCallback {

    /**
     * Implemented by HomeActivity, which sets itself as listener when this fragment becomes the
     * shown destination.
     */
    public interface HomeListener {
        public void onSelectionChanged(int totalSelected, int totalSongs);

        public void resetSelection();

        public void setBottomBarAlpha(float alpha);

    }
    /**
     * Tab codes that are only compared with each other; their values have no other meaning here.
     */
    private final int KTV_TYPE = 111;
    private final int MY_PRODUCTION_TYPE = 333;

    private int currentTab = KTV_TYPE;
    /**
     * Holds the tab shown before the latest click, so onClick can tell a real switch from a repeat
     * tap.
     */
    private int lastTab = KTV_TYPE;

    private ImageView ktvTvImage = null;
    private ImageView myProductionTvImage = null;

    private  HomeListener listener = null;

    /**
     * Set from the nested host in onCreateView and on each tab click; every forwarding method does
     * nothing while it is null or of another type.
     */
    private Fragment currentChild = null;




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Forward the touch event to the current child fragment
     *
     * @param event touch event
     */
    public void dispatchChildTouch(MotionEvent event) {
        // Each child type exposes its own touch method, so the call is picked by type; other
        // children ignore the event.
        if (currentChild != null && currentChild instanceof DownloadedSongsFragment) {
            DownloadedSongsFragment fragment = (DownloadedSongsFragment)currentChild;
            fragment.forwardTouch(event);
        } else if (currentChild != null && currentChild instanceof MyProductionFragment) {
            MyProductionFragment fragment = (MyProductionFragment)currentChild;
            fragment.handleTouchEvent(event);
        }

    }

    /**
     * Stop the edit mode
     */
    public void finishEditing() {
        // Ending edit mode means resetting the slide for downloaded songs and cancelling the edit
        // for productions.
        if (currentChild != null && currentChild instanceof DownloadedSongsFragment) {
            DownloadedSongsFragment fragment = (DownloadedSongsFragment)currentChild;
            fragment.resetSlide();
        } else if (currentChild != null && currentChild instanceof MyProductionFragment) {
            MyProductionFragment fragment = (MyProductionFragment)currentChild;
            fragment.cancelEdit();
        }
    }

    public void onChildActivityResult(int arg0, int arg1, Intent arg2){
        // Only the production child takes activity results; the KTV child gets none.
        if (currentChild != null && currentChild instanceof MyProductionFragment) {
            MyProductionFragment fragment = (MyProductionFragment)currentChild;
            fragment.handleActivityResult(arg0, arg1, arg2);
        }
    }

    public void onChildNewIntent(Intent intent){
        if (currentChild != null && currentChild instanceof MyProductionFragment) {
            MyProductionFragment fragment = (MyProductionFragment)currentChild;
            fragment.forwardIntent(intent);
        }
    }

    public void selectAllChild(boolean allSelected){
        if (currentChild != null && currentChild instanceof DownloadedSongsFragment) {
            DownloadedSongsFragment fragment = (DownloadedSongsFragment) currentChild;
            fragment.selectAll(allSelected);
        } else if (currentChild != null && currentChild instanceof MyProductionFragment) {
            MyProductionFragment fragment = (MyProductionFragment)currentChild;
            fragment.selectAll(allSelected);
        }
    }

    @Override
    public void onSelectionChanged(int totalSelected, int totalSongs) {
        if(listener != null){
            listener.onSelectionChanged(totalSelected, totalSongs);
        }
    }

    /**
     * Relays to the same listener method as onSelectionChanged, with the arguments unchanged.
     */
    public void onSelectionChanged2(int totalSelected, int totalSongs) {
        if(listener != null){
            listener.onSelectionChanged(totalSelected, totalSongs);
        }
    }


    @Override
    public void onClick(View v) {


        NavHostFragment navHostFragment = null;
        Fragment fragment = null;

        // Both the icon and its surrounding layout are click targets for each tab.
        if(v.getId() == R.id.ktv_tv || v.getId() == R.id.ktv_layout) {
            currentTab = KTV_TYPE;

            navHostFragment = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.fragmentContainerView);
            if(navHostFragment != null && navHostFragment.getNavController() != null){
                // Popping before navigating keeps a single child on the nested back stack.
                navHostFragment.getNavController().popBackStack();
                navHostFragment.getNavController().navigate(R.id.KTVFragment);
            }
            // Running pending transactions makes the new child appear in getFragments() before
            // get(0) reads it.
            navHostFragment.getChildFragmentManager().executePendingTransactions();
            if(navHostFragment.getChildFragmentManager() != null){
                fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
            }
        } else if(v.getId() == R.id.my_production_tv || v.getId() == R.id.my_production_layout) {

            currentTab = MY_PRODUCTION_TYPE;

            // When logged out, the login screen is opened for result with request code 200 and the
            // method returns early: currentTab is already set, but currentChild, lastTab and the
            // icons stay unchanged.
            if (!UserSession.getInstance().isLoggedIn()) {
                Logger.kLog("NewLoginStateCheck    manger.startActivityForResult   getActivity()  " + getActivity());
                ActivityNavigator intent = new ActivityNavigator(getActivity());
                intent.putExtra("start_activity_state", Boolean.TRUE);
                intent.startForResult(true, 200);
                return;
            }

            navHostFragment = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.fragmentContainerView);
            if(navHostFragment != null && navHostFragment.getNavController() != null){
                navHostFragment.getNavController().popBackStack();
                navHostFragment.getNavController().navigate(R.id.myProductionFragment);
            }
            navHostFragment.getChildFragmentManager().executePendingTransactions();
            if(navHostFragment.getChildFragmentManager() != null){
                fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
            }
            // Registering this fragment as callback lets the production child send slide alpha
            // through setMenuAlpha and onSlideAlpha.
            if (fragment instanceof MyProductionFragment) {
                ((MyProductionFragment)fragment).setCallback(this);
            }
        }

        // A null here, when no child was found, disables all forwarding until the next tab click.
        currentChild = fragment;

        // A repeat tap still re-navigates above but skips resetting selection and redrawing icons;
        // for example, tapping KTV while on KTV returns here.
        if(lastTab == currentTab){
            return;
        }

        lastTab = currentTab;
        if(listener != null){
            listener.resetSelection();
        }

        updateTabIcons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.home_privinix_fragment_layout, container, false);

        NavHostFragment navHostFragment = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.fragmentContainerView);

        // A host restored by the fragment manager is reused; a new one is created only when none
        // exists.
        if (navHostFragment == null) {
            navHostFragment = NavHostFragment.create(R.navigation.home_k_song_fragment_navigation);
            // commit() only schedules the add, so on first creation the new host has no child yet
            // and currentChild can stay null until a tab is clicked.
            getChildFragmentManager().beginTransaction().add(R.id.fragmentContainerView, navHostFragment).commit();
        }

        if(navHostFragment != null && navHostFragment.getChildFragmentManager() != null){
            currentChild = navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts on the KTV tab, matching the nested graph's start and the icons
        // drawn next.
        currentTab = KTV_TYPE;
        lastTab = KTV_TYPE;


        initTopBarAndViews();
    }

    private void initTopBarAndViews(){

        // 统一 topbar状态栏
        ImmersionBar.with(getActivity())
                .statusBarDarkFont(false)
                .init();

        RelativeLayout relativeLayout = (RelativeLayout)  requireView().findViewById(R.id.home_topbar_layout);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)relativeLayout.getLayoutParams();
        // The top bar is made taller by the status-bar height and padded down by the same amount,
        // so its content sits below the status bar; with a 48px bar and a 24px status bar, height
        // is 72 and top padding is 24.
        params.height = AppUtils.getDimenPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(getActivity());
        relativeLayout.setPadding(0, DeviceInfo.getStatusBarHeight(getActivity()), 0, 0);

        ktvTvImage = (ImageView) requireView().findViewById(R.id.ktv_tv);
        myProductionTvImage = (ImageView) requireView().findViewById(R.id.my_production_tv);
        ktvTvImage.setOnClickListener(this);
        myProductionTvImage.setOnClickListener(this);
        requireView().findViewById(R.id.ktv_layout).setOnClickListener(this);
        requireView().findViewById(R.id.my_production_layout).setOnClickListener(this);
        updateTabIcons();
    }

    private void updateTabIcons() {
        // Each tab state sets both icons and their widths: KTV gives KTV 52dp and production 64dp,
        // otherwise production 68dp and KTV 50dp, converted to pixels for the device.
        if (currentTab == KTV_TYPE) {
            ktvTvImage.setImageResource(R.drawable.ktv_tv);


            int width = AppUtils.dipToPx(getActivity(), 52);
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) ktvTvImage.getLayoutParams();
            parms.width = width;
            ktvTvImage.setLayoutParams(parms);

            myProductionTvImage.setImageResource(R.drawable.my_production_tv);

            width = AppUtils.dipToPx(getActivity(), 64);
            parms = (RelativeLayout.LayoutParams) myProductionTvImage.getLayoutParams();
            parms.width = width;
            myProductionTvImage.setLayoutParams(parms);

        } else {
            myProductionTvImage.setImageResource(R.drawable.my_production_tv1);

            int width = AppUtils.dipToPx(getActivity(), 68);
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) myProductionTvImage.getLayoutParams();
            parms.width = width;
            myProductionTvImage.setLayoutParams(parms);


            ktvTvImage.setImageResource(R.drawable.ktv_tv1);
            width = AppUtils.dipToPx(getActivity(), 50);
            parms = (RelativeLayout.LayoutParams) ktvTvImage.getLayoutParams();
            parms.width = width;
            ktvTvImage.setLayoutParams(parms);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }





    /**
     * Slide alpha from a child is passed to the listener, where exactly 0 hides the bottom bar.
     */
    @Override
    public void setMenuAlpha(float alpha) {

        if (listener != null) {
            listener.setBottomBarAlpha(alpha);
        }
    }

    public void deleteSelected() {
        // Deleting goes through confirmDelete for downloaded songs and startSelectedDelete for
        // productions.
        if (currentChild != null && currentChild instanceof DownloadedSongsFragment) {
            DownloadedSongsFragment fragment = (DownloadedSongsFragment)currentChild;
            fragment.confirmDelete();
        } else if (currentChild != null && currentChild instanceof MyProductionFragment) {
            MyProductionFragment fragment = (MyProductionFragment)currentChild;
            fragment.startSelectedDelete();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Register the listener for selection and bottom bar changes
     */
    public void setListener(HomeListener listener) {
        // Replaces any earlier listener; passing null turns all reports into no-ops.
        this.listener = listener;
    }

    /**
     * Same relay as setMenuAlpha: the alpha goes unchanged to the listener's bottom bar.
     */
    @Override
    public void onSlideAlpha(float alpha) {
        if(listener != null){
            listener.setBottomBarAlpha(alpha);
        }
    }
}
