/*
 * Shows a list of menu items in a grid. The list travels through the arguments bundle, and the
 * host activity is the callback handed to MenuAdapter. onAttach runs before onCreate and
 * onCreateView, so the listener and the items are both set by the time the adapter is built.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragment;

import app.live.adapter.MenuAdapter;

import java.util.ArrayList;

import app.carshop.dialog.DialogCallback;

import app.gift2.MenuItem;

public class LiveMoreMenuFragment extends BaseFragment {

	private ArrayList<MenuItem> menuItems = null;
	private GridView gridView = null;
	private MenuAdapter adapter = null;

	private DialogCallback listener = null;

	public static LiveMoreMenuFragment newInstance(ArrayList<MenuItem> menuItems) {
		LiveMoreMenuFragment fragment = new LiveMoreMenuFragment();
		Bundle args = new Bundle();
		args.putSerializable("KEY_LIST", menuItems);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DialogCallback, or this cast throws ClassCastException.
		listener = (DialogCallback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unchecked cast: the bundle must hold the ArrayList stored by newInstance under the same
		// key.
		menuItems = (ArrayList<MenuItem>) getArguments().getSerializable("KEY_LIST");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.live_more_menu_fragment, container, false);
		initGridView(v);
		return v;
	}

	private void initGridView(View v) {
		gridView = (GridView) v.findViewById(R.id.gvMore);
		// The adapter receives the grid and the activity callback, so item clicks are handled
		// through them, not in this fragment.
		adapter = new MenuAdapter(getActivity(), menuItems, gridView, listener);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
