/*
 * Fills a ListView-style list with lottery results, each row an icon above a title on a background
 * strip. setResultItems replaces the list without telling the view, so the caller must call
 * notifyDataSetChanged afterwards. getView stores each row's three child views in its tag so
 * recycled rows skip findViewById. Row size depends on how many results there are: a single result
 * gets a large icon and 16sp text, several get a small icon and 10sp text.
 */
package app.live.adapter2

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppUtils
import app.util.DataCache
import image.ImageLoader2
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import lottery.LotteryResultItem

class LotteryResultAdapter : BaseAdapter() {
    /**
     * Stays null until setResultItems is called; getCount then reports 0, while getView and
     * getItem use !!, so they must only be called for positions below getCount.
     */
    private var resultItems: List<LotteryResultItem>? = null

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var viewGroup: View
        val imageView: ImageView
        val textView: TextView
        val linearLayout: LinearLayout
        if (convertView == null) {
            // Inflated with no parent and the application context, which is why the InflateParams
            // warning is suppressed.
            viewGroup = LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.live_room_lottery_result_item_layout, null as ViewGroup?)
            val imageView2 = viewGroup.findViewById<View>(R.id.lottery_result_item_icon) as ImageView
            val textView2 = viewGroup.findViewById<View>(R.id.lottery_result_item_name) as TextView
            val linearLayout2 = viewGroup.findViewById<View>(R.id.lottery_result_item_name_bg) as LinearLayout
            // The tag holds the item's views as [icon, name, name background]
            viewGroup.tag = listOf(imageView2, textView2, linearLayout2)
            imageView = imageView2
            textView = textView2
            linearLayout = linearLayout2
        } else {
            viewGroup = convertView
            // This cast holds only because every recycled row comes from the branch above, which
            // sets the tag.
            val list = convertView.tag as List<*>
            imageView = list[0] as ImageView
            textView = list[1] as TextView
            linearLayout = list[2] as LinearLayout
        }
        val layoutParams = imageView.layoutParams
        val layoutParams2 = linearLayout.layoutParams
        // The test uses the size of the whole list, so all rows switch together: with 1 item the
        // icon uses dimens_size_102 and the text 16sp, with 3 items dimens_size_48 and 10sp.
        if ((resultItems?.size ?: 0) > 1) {
            layoutParams.height = AppUtils.getDimenPixels(R.dimen.dimens_size_48)
            layoutParams2.height = AppUtils.getDimenPixels(R.dimen.dimens_size_28)
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP and style 0 is Typeface.NORMAL.
            textView.setTextSize(2, 10.0f)
            textView.setTypeface(Typeface.DEFAULT, 0)
        } else {
            layoutParams.height = AppUtils.getDimenPixels(R.dimen.dimens_size_102)
            layoutParams2.height = AppUtils.getDimenPixels(R.dimen.dimens_size_44)
            textView.setTextSize(2, 16.0f)
            textView.setTypeface(Typeface.DEFAULT, 0)
        }
        // Setting the params back makes the view request a new layout; changing the height field
        // alone would not.
        imageView.layoutParams = layoutParams
        linearLayout.layoutParams = layoutParams2
        val lotteryResultItem = resultItems!![position]
        // With an empty url the image is cleared, so a recycled row does not keep the previous
        // picture.
        if (lotteryResultItem.imageUrl.isNotEmpty()) {
            // The cached local path for the url is passed along with the url itself.
            val imagePathByUrl: String = DataCache.instance.getImagePathByUrl(lotteryResultItem.imageUrl)
            ImageLoader2.imageDisplay.display(imageView, lotteryResultItem.imageUrl, imagePathByUrl, -1)
        } else {
            imageView.setImageDrawable(null)
        }
        textView.text = lotteryResultItem.title
        return viewGroup
    }

    /**
     * Keeps the caller's list as it is; the view is not refreshed here.
     */
    fun setResultItems(items: List<LotteryResultItem>?) {
        resultItems = items
    }

    public override fun getCount(): Int {
        return resultItems?.size ?: 0
    }

    public override fun getItem(position: Int): Any {
        return resultItems!![position]
    }

    public override fun getItemId(position: Int): Long {
        // The position is used as the id, so ids do not stay with an item when the list changes.
        return position.toLong()
    }
}
