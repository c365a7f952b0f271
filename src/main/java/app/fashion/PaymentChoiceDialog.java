/*
 * Shows a modal choice of payment modes in a horizontal RecyclerView, backed by PaymentAdapter
 * with the selected index, the items and a CountdownListener. The constructor stores its arguments
 * before inflating the layout and building the list, because initViews passes them to the adapter.
 * updateData only stores new values; they reach the adapter when show runs, which also redraws the
 * whole list. Touches outside don't close the dialog; the close button dismisses it.
 */
package app.fashion;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SafeDialog;
import app.util.ResourceTextHelper;

import com.app.hero.ui.R;

import adapter.PaymentAdapter;

import java.util.ArrayList;

import model.PayMode;

/**
 * 支付方式选择弹窗
 */
public class PaymentChoiceDialog extends SafeDialog {
    private RecyclerView recyclerView;
    private PaymentAdapter adapter;

    private CountdownListener listener;

    private ArrayList<PayMode> items;
    private int selectedIndex;
    private Context context;

    public PaymentChoiceDialog(Context context, int selectedIndex, ArrayList<PayMode> items, CountdownListener listener) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.items = items;
        this.listener = listener;
        this.setContentView(R.layout.payment_choice_dialog_layout);
        this.setCanceledOnTouchOutside(false);
        this.initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PaymentAdapter(context, selectedIndex, items, listener);

        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new PaymentChoiceDialog.SpaceItemDecoration(ResourceTextHelper.dipToPx(context, 10.0F)));

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentChoiceDialog.this.dismiss();
            }
        });
    }

    /**
     * Does not touch the adapter; call show afterwards to display the new values.
     */
    public void updateData(int selectedIndex, ArrayList<PayMode> items) {
        this.selectedIndex = selectedIndex;
        this.items = items;
    }

    @Override
    public void show() {
        super.show();

        if (adapter != null) {
            adapter.setData(selectedIndex, items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Puts a fixed right-hand gap after every item except the last, with no gap above, below or to
     * the left.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int count = PaymentChoiceDialog.this.adapter.getItemCount();
            int pos = parent.getChildAdapterPosition(view);
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            // Example with three items: positions 0 and 1 get the spacing on their right, and
            // position 2 gets none, so the row ends flush.
            if (pos != count - 1) {
                outRect.right = this.spacing;
            } else {
                outRect.right = 0;
            }

        }
    }
}
