/*
 * Serves prebuilt page views by position, using each view itself as the page key, adding it on
 * instantiate and removing it on destroy. Padding copies are separate ImageViews, so a repeated
 * item can be attached twice at once.
 */
package app.live.adpoint

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

//推广图
class AdPointPagerAdapter(
    private val viewList: ArrayList<ImageView>,
    private val viewPager: ViewPager
) :
    PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(viewList[position])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(viewList[position])
        return viewList[position]
    }

    override fun getCount(): Int {
        return viewList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
}
