/*
 * Lays out CategoryNode honours three to a list row. getCount turns the item count into a row
 * count, and bindRow fills the three slots of a row from the flat list. Missing trailing slots are
 * made invisible so the last row keeps its spacing. Each slot's tap reports the flat index to
 * HonourClickListener. setItems only stores the list; notifyDataSetChanged redraws and, off the
 * main thread, posts itself there.
 */
package app.family.ui;

import app.util.DataCache;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import app.hero.model.CategoryNode;

public class HonourListAdapter extends BaseAdapter {

  private List<CategoryNode> items;
  private HonourRowHolder holder;
  private Context context;
  private ListView listView;
  private HonourClickListener listener;
  public HonourListAdapter(Context context, ListView listView, HonourClickListener listener) {
    items = null;
    holder = null;
    this.context = context;
    this.listView = listView;
    this.listener = listener;
  }
  @Override
  public int getCount() {
    // Rows are the item count divided by three, rounded up: 7 items give 3 rows, and a null or
    // empty list gives 0.
    if(items == null || items.size() <= 0)
      return 0;
    if(items.size() % 3 == 0)
      return items.size() / 3;
    else
      return items.size() / 3 + 1;
  }
  @Override
  public Object getItem(int position) {
    if(items == null)
      return null;
    else
      return items.get(position);
  }
  @Override
  public long getItemId(int position) {
    return 0;
  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // New views look up their nine slot views once and keep them in the tag; recycled views reuse
    // that holder.
    if(convertView == null)
    {
      holder = new HonourRowHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.family_honour_list_item, null);
      holder.row1Layout = (LinearLayout)convertView.findViewById(R.id.layout1);
      holder.image1 = (ImageView)convertView.findViewById(R.id.image1View);
      holder.name1 = (TextView)convertView.findViewById(R.id.name1View);
      holder.row2Layout = (LinearLayout)convertView.findViewById(R.id.layout2);
      holder.image2 = (ImageView)convertView.findViewById(R.id.image2View);
      holder.name2 = (TextView)convertView.findViewById(R.id.name2View);
      holder.row3Layout = (LinearLayout)convertView.findViewById(R.id.layout3);
      holder.image3 = (ImageView)convertView.findViewById(R.id.image3View);
      holder.name3 = (TextView)convertView.findViewById(R.id.name3View);
      convertView.setTag(holder);
    } else
    {
      holder = (HonourRowHolder)convertView.getTag();
    }
    bindRow(position, holder);
    return convertView;
  }
  @Override
  public void notifyDataSetChanged() {
    // On the main thread the base refresh runs directly; called from any other thread, it is
    // posted to the main thread.
    if(Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.notifyDataSetChanged();
    } else
    {
      HeroApplication.postToMainThread(() -> notifyDataSetChangedOnMain());
    }
  }
  private void notifyDataSetChangedOnMain()
  {
    super.notifyDataSetChanged();
  }
  public void onDataChanged()
  {}

  /**
   * Loads the image from its URL with a local cache path and passes no placeholder.
   */
  private void loadHonourImage(ImageView targetView, String url, int size)
  {
    String imagePath = DataCache.ImageUrlBuilder.getImagePathByUrl(url);
    ImageLoader2.instance.loadImage(targetView, url, imagePath);
  }

  /**
   * Row r covers flat indexes 3r to 3r+2. For example, with 7 items, row 2 shows index 6 and hides
   * the slots for 7 and 8.
   */
  private void bindRow(final int row, HonourRowHolder holder)
  {
    int index = row * 3;
    if(index <= items.size() - 1)
    {
      holder.row1Layout.setVisibility(0);
      final CategoryNode honour1 = items.get(index);
      loadHonourImage(holder.image1, honour1.getImageUrl(), index);
      holder.name1.setText(honour1.getName());
      final int position = index;
      // The click captures the flat index, not the row. It is reassigned on each bind because
      // views are recycled.
      holder.row1Layout.setOnClickListener(new android.view.View.OnClickListener() {

        public void onClick(View v)
        {
          if(listener != null)
            listener.onHonourClick(position);
        }
      });
    } else
    {
      // INVISIBLE (4) keeps the slot's space in the row layout, unlike GONE.
      holder.row1Layout.setVisibility(4);
    }
    index++;
    if(index <= items.size() - 1)
    {
      holder.row2Layout.setVisibility(0);
      final CategoryNode honour1 = items.get(index);
      loadHonourImage(holder.image2, honour1.getImageUrl(), index);
      holder.name2.setText(honour1.getName());
      final int position = index;
      holder.row2Layout.setOnClickListener(new android.view.View.OnClickListener() {

        public void onClick(View v)
        {
          if(listener != null)
            listener.onHonourClick(position);
        }

      });
    } else
    {
      holder.row2Layout.setVisibility(4);
    }
    index++;
    if(index <= items.size() - 1)
    {
      holder.row3Layout.setVisibility(0);
      final CategoryNode honour1 = items.get(index);
      loadHonourImage(holder.image3, honour1.getImageUrl(), index);
      holder.name3.setText(honour1.getName());
      final int position = index;
      holder.row3Layout.setOnClickListener(new android.view.View.OnClickListener() {
        public void onClick(View v)
        {
          if(listener != null)
            listener.onHonourClick(position);
        }

      });
    } else
    {
      holder.row3Layout.setVisibility(4);
    }
  }

  public class HonourRowHolder
  {

    LinearLayout row1Layout;
    ImageView image1;
    TextView name1;
    LinearLayout row2Layout;
    ImageView image2;
    TextView name2;
    LinearLayout row3Layout;
    ImageView image3;
    TextView name3;

    public HonourRowHolder()
    {
      super();
    }

  }

  /**
   * Stores the list with no refresh; getCount returns 0 while it is null, so bindRow runs only
   * once a list is set.
   */
  public void setItems(List<CategoryNode> items) {
    this.items = items;
  }
}
