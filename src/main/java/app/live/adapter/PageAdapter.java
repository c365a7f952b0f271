package app.live.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Shows a list of fragments as the pages of a ViewPager, which it becomes the adapter of, and
 * passes the pager's page changes on to its {@link PageChangeListener}. The pager may sit in a
 * dialog, outside the activity's views where the fragment manager looks for containers: each
 * fragment is added without a container and its view is put into the pager here.
 */
public class PageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /** Told of the pager's page changes. */
    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final FragmentManager manager;
    private final List<? extends Fragment> fragments;
    private PageChangeListener listener;

    public PageAdapter(FragmentManager manager, ViewPager pager, List<? extends Fragment> fragments) {
        this.manager = manager;
        this.fragments = fragments;
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            manager.beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
        }
        View view = fragment.getView();
        if (view != null && view.getParent() == null) {
            container.addView(view);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
