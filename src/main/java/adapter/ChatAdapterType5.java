package adapter;

import android.content.Context;

import java.util.ArrayList;

import app.gift2.UserInfo;

/** The user rows of the live room's sing tab (tab 5), which can be narrowed by a name filter. */
public class ChatAdapterType5 extends UserRowAdapter {

    private final ArrayList<Object> allItems = new ArrayList<>();

    public ChatAdapterType5(Context context) {
        super(context);
    }

    /** Keeps the rows whose user name or id contains filterText; empty text shows all rows. */
    public void applyFilter(String filterText) {
        if (allItems.isEmpty()) {
            allItems.addAll(items);
        }
        items.clear();
        for (Object item : allItems) {
            String name = item instanceof UserInfo ? ((UserInfo) item).getDisplayName() : String.valueOf(item);
            String id = item instanceof UserInfo ? ((UserInfo) item).getUserId() : String.valueOf(item);
            if (filterText == null || filterText.isEmpty()
                    || (name != null && name.contains(filterText)) || (id != null && id.contains(filterText))) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void release() {
        allItems.clear();
        super.release();
    }
}
