/*
 * Builds every row of a sticky-header list from scratch on each getView call. A MediaResult
 * becomes an author line, its label text, an optional strip of Glide-loaded images and a bar of
 * buttons; any other entry yields a blank view. One tab bar is the header for all rows, and its
 * labels report the picked tab id to the FamilyActionListener. setOwner, setTab and setData only
 * store values and none of them notifies, so a caller sets them and then refreshes the list. Row
 * events carry the row's position, which getImageRects maps back to a visible child.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.family.ui.FamilyActionListener;
import app.hero.model.InviteInfo;
import app.hero.model.MediaResult;
import link.LinkListener;
import popularize.FamilyEventListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Rows of the family info screen: the records of the current tab (1 all, 2 status, 3 messages)
 * under a sticky tab bar. A lone "" row stands for an empty tab, so only the tab bar shows. Row
 * events go to the screen by position in the tab's list.
 */
public class FamilyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Tab ids in bar order; TAB_NAMES holds their labels at the same indexes, so both arrays must
     * keep equal length.
     */
    private static final int[] TAB_IDS = {1, 2, 3};
    private static final String[] TAB_NAMES = {"全部", "动态", "消息"};

    private final Activity activity;
    private final StickyListHeadersListView listView;
    private final FamilyEventListener events;
    private final LinkListener links;
    private final FamilyActionListener actions;
    private final boolean showCoverEdit;
    /**
     * Never null: setData turns a null list into an empty one.
     */
    private ArrayList<Object> data = new ArrayList<>();
    private boolean owner = false;
    /**
     * Selected tab id: its label is highlighted in the bar, and 3 adds the accept button to
     * records with getHandled() equal to 0.
     */
    private int tab = 1;

    public FamilyListAdapter(Activity activity, StickyListHeadersListView listView, FamilyEventListener events,
                             LinkListener links, FamilyActionListener actions, boolean showCoverEdit) {
        this.activity = activity;
        this.listView = listView;
        this.events = events;
        this.links = links;
        this.actions = actions;
        this.showCoverEdit = showCoverEdit;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setData(ArrayList<Object> data) {
        // The caller's list is kept as given, so later changes to it appear once the list is
        // refreshed.
        this.data = data != null ? data : new ArrayList<>();
    }

    /** Screen rectangles of the row's images, in image order, for the photo browser's zoom. */
    public ArrayList<Rect> getImageRects(int position) {
        ArrayList<Rect> rects = new ArrayList<>();
        // Turns the adapter position into an index among the visible children, with list headers
        // taken off first. Example: with one header and first visible position 3, first is 2, and
        // position 5 asks for child 3.
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        View row = listView.getListChildAt(position - first);
        // A row scrolled off screen gives null, and the result is then an empty list.
        if (row != null) {
            // Finds the strip tagged in getView; rows without images have none and also yield an
            // empty list.
            View images = row.findViewWithTag("images");
            if (images instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) images;
                for (int i = 0; i < group.getChildCount(); i++) {
                    Rect rect = new Rect();
                    group.getChildAt(i).getGlobalVisibleRect(rect);
                    rects.add(rect);
                }
            }
        }
        return rects;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = data.get(position);
        if (!(item instanceof MediaResult)) {
            // The empty tab's placeholder row.
            return new View(activity);
        }
        final MediaResult record = (MediaResult) item;
        // Sizes below are dp values times density: at density 3.0 the 12 dp padding is 36 px and
        // each thumbnail 240 px.
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        // A new view tree is built on every call and convertView is ignored, so nothing from a
        // previous row carries over.
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);

        TextView author = new TextView(activity);
        author.setText(record.getAuthor());
        author.setTextColor(Color.rgb(0x33, 0x66, 0x99));
        author.setOnClickListener(v -> events.onUserOpen(record.getAuthor()));
        row.addView(author);

        TextView text = new TextView(activity);
        text.setText(record.getLabel());
        text.setOnClickListener(v -> links.onLinkClick(record.getLabel(), record.getUrl()));
        row.addView(text);

        ArrayList<InviteInfo> images = record.getImages();
        if (images != null && !images.isEmpty()) {
            LinearLayout imageRow = new LinearLayout(activity);
            // This tag is how getImageRects finds the strip again.
            imageRow.setTag("images");
            int size = (int) (80 * density);
            for (int i = 0; i < images.size(); i++) {
                final int index = i;
                ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = (int) (4 * density);
                imageRow.addView(image, lp);
                Glide.with(activity).load(images.get(i).getInviteCode()).into(image);
                // Reports the row position and the image's index in the strip, the same order
                // getImageRects returns its rectangles in.
                image.setOnClickListener(v -> actions.onChildViewClick(v, position, index));
            }
            row.addView(imageRow);
        }

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        // Play appears only when the record has a non-null, non-empty song id.
        if (record.getSongId() != null && record.getSongId().length() > 0) {
            buttons.addView(button("播放", v -> events.onPlayClick(position)));
        }
        if (tab == 3 && record.getHandled() == 0) {
            // Join requests: 1 accepts, 2 refuses.
            buttons.addView(button("同意", v -> actions.onMemberAction(position, record.getId())));
        }
        // When the viewer is the owner, every record gets a delete button.
        if (owner) {
            buttons.addView(button("删除", v -> events.onDeleteClick(position)));
        }
        row.addView(buttons);
        // Taps on the author, label, images and buttons go to their own listeners; the rest of the
        // row reports onItemClick.
        row.setOnClickListener(v -> events.onItemClick(position));
        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tabId = TAB_IDS[i];
            TextView label = new TextView(activity);
            label.setText(TAB_NAMES[i]);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, pad, 0, pad);
            // The current tab is drawn orange and the others dark gray. A tap only reports the id,
            // so the highlight moves once the caller sets the tab and the list redraws.
            label.setTextColor(tabId == tab ? Color.rgb(0xFF, 0x66, 0x00) : Color.DKGRAY);
            label.setOnClickListener(v -> actions.onTabChanged(tabId));
            // Zero width with weight 1 splits the bar into three equal parts.
            bar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return bar;
    }

    /** One tab bar for the whole list. */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Button factory shared by the play, accept and delete actions.
     */
    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
