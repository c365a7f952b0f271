package adapter;

import android.content.Context;

/** The user rows of the live room's request tab (tab 2). */
public class ChatAdapterType2 extends UserRowAdapter {

    public ChatAdapterType2(Context context) {
        super(context);
    }
}
