/*
 * Shows each PayMode as an inflated row whose image Glide loads from the mode's image address. A
 * tap opens the mode's url with an ACTION_VIEW intent and then calls the CountdownListener's
 * onFinish. The list can be swapped through setData, and a null list shows no rows.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.fashion.CountdownListener;
import model.PayMode;

/**
 * The pay modes of the payment choice dialog. A tap opens that mode's pay page, where the server
 * takes the payment for the selected card; nothing is credited here.
 */
public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.payModeImage);
        }
    }

    private final Context context;
    private final CountdownListener listener;
    /**
     * May be null, in which case getItemCount returns 0.
     */
    private ArrayList<PayMode> items;

    public PaymentAdapter(Context context, int selectedIndex, ArrayList<PayMode> items, CountdownListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The card index is the dialog's; the rows only show the modes. */
    public void setData(int selectedIndex, ArrayList<PayMode> items) {
        // The list is kept by reference, like the one given to the constructor.
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.payment_mode_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PayMode mode = items.get(position);
        Glide.with(holder.imageView).load(mode.getImg()).into(holder.imageView);
        // The mode is captured at each bind, so a recycled holder opens the page of the row it now
        // shows.
        holder.itemView.setOnClickListener(v -> openPayPage(mode));
    }

    private void openPayPage(PayMode mode) {
        String url = mode.getUrl();
        // A null or blank url makes the tap do nothing, and onFinish is not called.
        if (url == null || url.trim().length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (listener != null) {
            // onFinish runs only after the pay page has been started.
            listener.onFinish();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
