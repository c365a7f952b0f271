package adapter;

import android.content.Context;

import java.util.ArrayList;

/** The user rows of the live room's honor tab (tab 3); rows are read back by index on a tap. */
public class ChatAdapterType3 extends UserRowAdapter {

    public ChatAdapterType3(Context context) {
        super(context);
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    /** Called when the room's users are cleared: the rows go and the list is detached. */
    public void close() {
        release();
    }
}
