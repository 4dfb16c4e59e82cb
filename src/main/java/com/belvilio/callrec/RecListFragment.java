/*
 * Shows one tab of recordings in a ListView through FileAdapter. onResume and the local SYNC
 * broadcast ask the shared LoadFilesTaskFragment to reload the files, and that loader later calls
 * dataLoaded. select toggles a row in MultiSelectList. It adds the LongpressMenuFragment to the
 * overlay when the first row is selected, updates its count after that, and removes it when
 * nothing is selected.
 */
package com.belvilio.callrec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * One recordings tab: index 0 lists the all-calls folder, index 1 the favorites folder. A tap
 * plays the row, a long press selects it and shows the long-press bar in overlayParent.
 */
public class RecListFragment extends Fragment {
	/**
	 * The bar is looked up by this tag in the activity's fragment manager, so every tap finds the
	 * bar that an earlier long press added.
	 */
	private static final String LONGPRESS_TAG = "longpress";

	/**
	 * It is set from outside this class and must be in place before select or closeLongpressMenu
	 * runs, because both change its visibility.
	 */
	View overlayParent;
	int mIndex;
	ListView mList;
	FileAdapter mAdapter;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only two actions, so the else branch handles SYNC_INTENT_NAME.
			if (Consts.NATIVE_ADS_LIST_LOADED.equals(intent.getAction())) {
				mAdapter.addAds(mIndex);
			} else {
				loadFiles();
			}
		}
	};

	/**
	 * The index goes into the arguments, which Android gives back when it recreates the fragment,
	 * and onCreateView reads it from there.
	 */
	public static RecListFragment newInstance(int index) {
		RecListFragment f = new RecListFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	String getFolder() {
		return mIndex == 0 ? MainAppData.getInstance().getDefaultStorageLocation()
				: MainAppData.getInstance().getFavoritesStorageLocation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mIndex = getArguments().getInt("index");
		View v = inflater.inflate(R.layout.rec_list, container, false);
		mList = (ListView) v.findViewById(R.id.rec_list);
		mAdapter = new FileAdapter(getActivity(), mIndex, this);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the bar is open, a tap changes the selection instead of opening the
				// player.
				if (getLongpressMenu() != null) {
					select(view, position);
				} else {
					RecFileData d = mAdapter.getItem(position);
					((CallRecorder) getActivity()).openPlayer(d, getFolder());
				}
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				select(view, position);
				return true;
			}
		});
		// It is registered here and unregistered in onDestroyView, so broadcasts only arrive while
		// the list and the adapter exist.
		IntentFilter filter = new IntentFilter(Consts.SYNC_INTENT_NAME);
		filter.addAction(Consts.NATIVE_ADS_LIST_LOADED);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
		return v;
	}

	@Override
	public void onResume() {
		// Reloads on every return, so a note or name saved in another screen shows.
		super.onResume();
		loadFiles();
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	public void loadFiles() {
		LoadFilesTaskFragment task = (LoadFilesTaskFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(LoadFilesTaskFragment.TAG);
		// The task fragment must already be added under its TAG. The result comes back later
		// through dataLoaded, not through this call.
		task.loadFiles(mIndex, getFolder());
	}

	/** Called when the loader has refilled this tab's FileListData. */
	public void dataLoaded() {
		// The loader can finish before onCreateView has made the adapter.
		if (mAdapter != null) {
			mAdapter.dataLoaded();
		}
	}

	private LongpressMenuFragment getLongpressMenu() {
		return (LongpressMenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag(LONGPRESS_TAG);
	}

	/** Toggles the row's selection and shows, updates or closes the long-press bar to match. */
	void select(View row, int position) {
		RecFileData d = mAdapter.getItem(position);
		// Header and ad rows can't be selected.
		if (d == null || d.isheader || d.isAd) {
			return;
		}
		ListItemRecFileData lfd = new ListItemRecFileData();
		lfd.position = position;
		lfd.checkFrameHolder = row.findViewById(R.id.check_holder);
		lfd.viewHolder = row.findViewById(R.id.joke_row_header);
		lfd.folder = getFolder();
		// The destination is the other tab's folder: favorites for the all-calls tab, and the
		// default folder for the favorites tab.
		lfd.destfolder = mIndex == 0 ? MainAppData.getInstance().getFavoritesStorageLocation()
				: MainAppData.getInstance().getDefaultStorageLocation();
		lfd.filename = d.filename;
		// An empty or missing contact name falls back to the phone number.
		lfd.name = d.name != null && d.name.length() > 0 ? d.name : d.Phone;
		mAdapter.selectItem(position, lfd);

		// The count is read after the toggle. At 0 the bar closes, with no bar yet it is created,
		// and otherwise it shows the new count.
		int count = MultiSelectList.getinstance().getList(mIndex).size();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		LongpressMenuFragment menu = getLongpressMenu();
		if (count == 0) {
			closeLongpressMenu();
		} else if (menu == null) {
			menu = LongpressMenuFragment.newInstance(mIndex, position, d, d.filename, d.fullPath,
					lfd.folder, lfd.destfolder, d.Phone, d.timestamp);
			overlayParent.setVisibility(View.VISIBLE);
			// commitNow adds the bar at once, so the next tap's getLongpressMenu already finds it
			// and toggles the selection.
			fm.beginTransaction().add(overlayParent.getId(), menu, LONGPRESS_TAG).commitNow();
		} else {
			menu.updateSelectedCount(count);
		}
	}

	/** Removes the long-press bar and forgets the selection. */
	public void closeLongpressMenu() {
		LongpressMenuFragment menu = getLongpressMenu();
		if (menu != null) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(menu).commitNow();
		}
		overlayParent.setVisibility(View.GONE);
		mAdapter.deselectAll();
	}

	public void setSearch(String search) {
		// The adapter's search data is prepared before the search text is applied.
		mAdapter.prepareSearchData();
		mAdapter.setSearch(search);
	}

	public void stopSearch() {
		mAdapter.stopSearch();
	}

	public void gotoDate(SummarizedCallGraphData data) {
		mAdapter.gotoDate(mList, data);
	}
}
