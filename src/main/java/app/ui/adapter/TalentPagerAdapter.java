/*
 * Hands stored page views to a ViewPager. instantiateItem attaches the view kept for a position,
 * and destroyItem only detaches it, so each page keeps its RecyclerView while off screen. Because
 * getItemPosition always answers POSITION_NONE, calling notifyDataSetChanged after setData makes
 * the pager drop and re-request every page, picking up the rebuilt views.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.app.hero.ui.R;

import java.util.ArrayList;

import a8.SongInfo;

/**
 * Splits pageData into pages of three songs, each in its own vertical RecyclerView. All page views
 * are built in the constructor and rebuilt in setData.
 */
public class TalentPagerAdapter extends PagerAdapter {
	private Context context=null;
	private ArrayList<SongInfo> pageData;
	private ArrayList<View> pageViews = null;
	private LayoutInflater inflater = null;

	public TalentPagerAdapter(Context context, ArrayList<SongInfo> pageData) {
		this.context = context;
		this.pageData = pageData;
		this.inflater = LayoutInflater.from(context);
		this.pageViews = new ArrayList<View>();
		buildPages();
	}

	private void buildPages() {
		this.pageViews.clear();
		if (this.pageData == null || this.pageData.size() <= 0)
			return;
		int count = 0;
		// Rounds up: 7 songs give 7/3 + 1 = 3 pages, and 6 give 2. getCount repeats this formula;
		// the two must agree, or instantiateItem indexes past pageViews.
		if (this.pageData.size() % 3 == 0) {
			count = this.pageData.size() / 3;
		} else {
			count = this.pageData.size() / 3 + 1;
		}
		for (int i = 0; i < count; i++) {
			View v = inflater.inflate(R.layout.talent_pet_rank_pager_layout,null);
			RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.mRecyclerView);
			LinearLayoutManager manager=new LinearLayoutManager(context);
			manager.setOrientation(OrientationHelper.VERTICAL);
			recyclerView.setLayoutManager(manager);
			TalentRankAdapter adapter=new TalentRankAdapter(context);
			ArrayList<SongInfo> data=new ArrayList<SongInfo>();
			for (int j = 0; j < 3; j++) {
				// Page i takes songs 3i to 3i+2. On the last page of 7 songs, i = 2 gives
				// positions 6, 7 and 8, and only 6 exists.
				final int  position = i*3 + j;
				if (position < this.pageData.size()) {
					data.add(this.pageData.get(position));
				}
			}
			// TalentRankAdapter.setData sends no notification, so the explicit
			// notifyDataSetChanged is what makes the RecyclerView show the sublist.
			recyclerView.setAdapter(adapter);
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			this.pageViews.add(v);
		}
	}

	@Override
	public int getCount() {
		if (pageData == null)
			return 0;
		// An empty list gives 0, because 0 % 3 == 0 and 0 / 3 is 0.
		if (pageData.size() % 3 == 0) {
			return pageData.size() / 3;
		} else {
			return pageData.size() / 3 + 1;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	/**
	 * Swaps the list and rebuilds the pages, so they match getCount.
	 */
	public void setData(ArrayList<SongInfo> pageData){
		this.pageData=pageData;
		buildPages();
	}
}
