/*
 * Base activity that hosts a ListView with the id android.R.id.list. Whenever content is set,
 * onContentChanged binds the list, an optional android.R.id.empty view and the item click
 * listener. If getListView, setListAdapter or state restore runs before any content exists,
 * ensureContent inflates list_content_simple first.
 */
package com.app.hero.ui.context;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.activity.ComponentActivity;

import com.app.hero.ui.R;

public class SimpleListActivity extends ComponentActivity {


    private Handler handler = new Handler();

    // 内容是否已设置过一次
    private boolean isContentSet = false;

    protected ListView listView;

    protected ListAdapter adapter;

    /**
     * Posted rather than run directly, so the focus request happens after the current content
     * change finishes; onDestroy removes it so it cannot run after teardown.
     */
    private Runnable  focusRunnable  = new Runnable() {

        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView)parent, v, position, id);
        }

    };


    /**
     * setContentView triggers onContentChanged, which assigns listView, so listView is non-null
     * once this returns.
     */
    private void ensureContent() {
        if (listView != null) {
            return;
        }

        setContentView(R.layout.list_content_simple);
    }


    protected void onListItemClick(ListView list, View item, int position, long id) {

    }


    @Override
    public void onContentChanged() {
        super.onContentChanged();

        View emptyView = findViewById(android.R.id.empty);
        listView = (ListView)findViewById(android.R.id.list);//获取列表视图ListView
        if (listView == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is " +
                            "'android.R.id.list'");
        }
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(itemClickListener);


        // Skipped on the first content change, because a setListAdapter that triggered it assigns
        // the adapter right afterwards. Later changes reattach the stored adapter to the new
        // ListView.
        if (isContentSet) {
            setListAdapter(adapter);
        }
        handler.post(focusRunnable);
        isContentSet = true;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(focusRunnable);
        super.onDestroy();
    }


    /**
     * Makes sure the ListView exists before its saved state is restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ensureContent();
        super.onRestoreInstanceState(savedInstanceState);
    }

    public ListView getListView() {
        ensureContent();
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        synchronized (this) {
            ensureContent();
            this.adapter = adapter;
            listView.setAdapter(adapter);
        }
    }

}
