package app.ktv.adapter;

/** Told when the user asks for a purchase record to be checked with the server again. */
public interface PurchaseRecordListener {
    void onRecheckClick(int position);
}
