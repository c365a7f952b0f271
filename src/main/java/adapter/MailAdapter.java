/*
 * Shows MailItem rows, each built fresh in code on every getView; the recycled view is never
 * reused. A row holds the sender id, then the text for a MailboxItem or the mail id for any other
 * mail, then optional play and receive buttons. Every tap reports only the row position to the
 * MailItemListener, which looks the mail up itself.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import model.MailItem;
import model.MailboxItem;

/**
 * The mailbox rows: the sender (tapping it opens the sender), the mail itself, a play button when
 * the mail carries a song and a receive button while it holds a reward; each tap goes to the
 * listener with the row's position.
 */
public class MailAdapter extends BaseAdapter {
    private final Context context;
    private final MailItemListener listener;
    /**
     * Never null, because setData swaps a null list for an empty one, so getCount returns 0
     * instead of failing.
     */
    private ArrayList<MailItem> mails = new ArrayList<>();

    public MailAdapter(Context context, ListView listView, MailItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(ArrayList<MailItem> mails) {
        // The given list is kept by reference, not copied.
        this.mails = mails != null ? mails : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mails.size();
    }

    @Override
    public MailItem getItem(int position) {
        return mails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Padding of 10 dp in pixels, for example 20 px at density 2.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        MailItem mail = mails.get(position);

        TextView sender = new TextView(context);
        sender.setTextColor(Color.BLACK);
        sender.setText(mail.getSenderId());
        // The listener is called directly on each tap, so it must be non-null.
        sender.setOnClickListener(v -> listener.onAvatarClick(position));
        row.addView(sender);

        TextView body = new TextView(context);
        body.setTextColor(Color.DKGRAY);
        // The body takes the remaining width, because its layout has weight 1 and zero width.
        body.setText(mail instanceof MailboxItem ? ((MailboxItem) mail).getText() : mail.getMailId());
        body.setPadding(pad, 0, pad, 0);
        row.addView(body, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // A play button appears only for a non-null, non-empty song id.
        if (mail.getSongId() != null && mail.getSongId().length() > 0) {
            Button play = new Button(context);
            play.setText("\u25B6");
            play.setOnClickListener(v -> listener.onPlayClick(position));
            row.addView(play);
        }
        // The receive button shows the reward count and appears only when that count is above
        // zero; for example, 3 shows "3".
        if (mail.getRewardCount() > 0) {
            Button receive = new Button(context);
            receive.setText(String.valueOf(mail.getRewardCount()));
            receive.setOnClickListener(v -> listener.onReceiveClick(position));
            row.addView(receive);
        }
        // Only taps outside the sender and the buttons reach onItemClick, because those views take
        // their own clicks.
        row.setOnClickListener(v -> listener.onItemClick(position));
        return row;
    }
}
