/*
 * The main activity. onCreate adds the headless LoadFilesTaskFragment once, attaches the graph and
 * tab pagers, and wires the record button, fab menu, search box and sliding panel. It then
 * requests permissions, starts ad loading and handles a play request carried by the intent. The
 * static instance and mLayout let other classes reach the live activity and panel. Load results,
 * long-press results and graph clicks reach recording lists looked up in the fragment manager by
 * mIndex. The player fragment sits under the "player" tag in player_holder and is replaced each
 * time a recording opens.
 */
package com.belvilio.callrec;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvilio.lib.ads.AdmobWrapper;
import com.belvilio.lib.ads.MediationWrapper;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The main screen: the call graph, the tabs (all calls, favorites, contacts), the big record
 * button, the fab menu of settings screens and the sliding player panel.
 */
public class CallRecorder extends FragmentActivity implements
		LoadFilesTaskFragment.AsyncRequestFileLoadListener,
		LongpressMenuFragment.OnCompleteListener,
		Graphview.PointClickInterface,
		PasswordDialogFragment.PinSetupListener,
		IFragmentAlertDialog,
		IPermissionAlertDialog {
	public static int NEW_NOTE_DIALOG_CODE = 1001;
	private static final int EXIT_DIALOG_CODE = 1002;
	private static final int PERMISSIONS_CODE = 1003;
	private static final String PLAYER_TAG = "player";
	static final String[] PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
			Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Read and cleared by onResume, which then reloads the lists and the graph once.
	 */
	public static boolean newrecordings = false;
	public static SlidingUpPanelLayout mLayout;
	public static int visualizer_size_big = 200;
	public static int visualizer_size_small = 60;
	/**
	 * onDestroy clears this only while it still points at that activity. A newer instance that is
	 * created before the old one is destroyed keeps its reference.
	 */
	private static CallRecorder instance;
	private static DisplayImageOptions imageOptions;

	public FloatingActionsMenu fabMenu;
	ViewPager mPager;
	TabOptionsFragmentAdapter mTabAdapter;
	GraphViewFragmentAdapter mGraphAdapter;
	Button mBigButton;

	public static CallRecorder getInstance() {
		return instance;
	}

	/**
	 * Built once and shared by all callers; images it shows are cached in memory.
	 */
	public static DisplayImageOptions getimageoptions() {
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		}
		return imageOptions;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// ImageLoader is a process singleton, so only the first created activity installs the
		// CustomImageDownloader. Recreated activities reuse the same setup.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
					.imageDownloader(new CustomImageDownloader(getApplicationContext())).build());
		}
		setContentView(R.layout.call_recorder);

		FragmentManager fm = getSupportFragmentManager();
		// The task fragment stays in the fragment manager across recreation, so it is added only
		// when not found by tag. commitNow makes it findable before the rest of onCreate runs.
		if (fm.findFragmentByTag(LoadFilesTaskFragment.TAG) == null) {
			fm.beginTransaction().add(new LoadFilesTaskFragment(), LoadFilesTaskFragment.TAG).commitNow();
		}

		ViewPager graphPager = (ViewPager) findViewById(R.id.graph_pager);
		mGraphAdapter = new GraphViewFragmentAdapter(fm, this);
		graphPager.setAdapter(mGraphAdapter);
		// Opens at position 999, leaving many positions before it to swipe back to. What each
		// position shows is up to the adapter.
		graphPager.setCurrentItem(999);

		mTabAdapter = new TabOptionsFragmentAdapter(fm, this);
		mTabAdapter.overlayParent = findViewById(R.id.longpress_holder);
		mPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to two pages on each side of the current one alive, so search and getList can
		// reach tab fragments that are not on screen.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(mTabAdapter);

		mBigButton = (Button) findViewById(R.id.big_button);
		mBigButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored switch, then redraws from it, so the button shows the stored
				// state, not a local one.
				MainAppData.getInstance().setRecording(!MainAppData.getInstance().isRecordingEnabled());
				updateBigButton();
			}
		});
		updateBigButton();

		fabMenu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
		int[] fabs = {R.id.fab_record, R.id.fab_memory, R.id.fab_notification, R.id.fab_shake,
				R.id.fab_pin, R.id.fab_dropbox, R.id.fab_gdrive};
		for (int id : fabs) {
			// One listener serves every fab and tells them apart by view id.
			findViewById(id).setOnClickListener(mFabClicked);
		}

		((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Runs after every edit. An empty box ends the search in each list instead of
				// filtering by "".
				search(s.toString());
			}
		});

		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Looked up on each slide event, because the player fragment is replaced or
				// removed as recordings open and close.
				SlidingPlayerFragment player = getPlayer();
				if (player != null) {
					player.panelOffsetChanged(slideOffset);
				}
			}

			public void onPanelCollapsed(View panel) {
			}

			public void onPanelExpanded(View panel) {
			}

			public void onPanelAnchored(View panel) {
			}

			public void onPanelHidden(View panel) {
			}
		});

		CookiePolicy.checkCookiePolicy(this);
		requestPermissions();
		AdmobWrapper.getNewKeywords(this);
		new MediationWrapper("callrec", 2, 0, null).getNewMediationData(this);
		new AdParamsAsyncTask().execute();
		FacebookNativeAds.getInstance().loadAds(this, MainAppData.getInstance().getCallListNativeAdId());
		handlePlayIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handlePlayIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the PIN check asks for it, the entry screen starts and this activity finishes. The
		// return stops the reload below.
		if (PinLockManager.showPinDialog(getApplicationContext())) {
			startActivity(new Intent(this, PinEntryDialog.class));
			finish();
			return;
		}
		// Cleared before reloading, so one batch of new recordings triggers one reload.
		if (newrecordings) {
			newrecordings = false;
			reloadLists();
			GraphViewFragment graph = (GraphViewFragment) mGraphAdapter.getExistingItem();
			if (graph != null) {
				graph.reloadData();
			}
		}
	}

	@Override
	protected void onPause() {
		PinLockManager.setLastPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Plays the recording named by AfterCallActivity's Play extras. */
	private void handlePlayIntent(Intent intent) {
		Bundle b = intent.getExtras();
		// No extras, or a flag that is false or absent (getBoolean's default), means no player.
		if (b == null || !b.getBoolean("runinstantplayer")) {
			return;
		}
		// Removing the flag keeps a later handling of the same intent, such as getIntent after
		// recreation, from opening the player again. getExtras returned a copy, so b still has
		// every value.
		intent.removeExtra("runinstantplayer");
		String fullpath = b.getString("fullpath");
		// Sync status goes in as 0, and the timestamp is the file's last-modified time in
		// milliseconds; a missing file gives 0.
		showPlayer(SlidingPlayerFragment.newInstance(0, fullpath, b.getString("user"), b.getString("duration"),
				b.getInt("size"), String.valueOf(new java.io.File(fullpath).lastModified()), b.getString("userid"),
				b.getString("type"), b.getString("phone"), MainAppData.getInstance().getDefaultStorageLocation(),
				b.getString("filename")));
	}

	/** Opens the player on one row of a recordings list. */
	public void openPlayer(RecFileData d, String folder) {
		// Null, header rows and ad rows are not recordings and open nothing.
		if (d == null || d.isheader || d.isAd) {
			return;
		}
		showPlayer(SlidingPlayerFragment.newInstance(d.sync_status, d.fullPath, d.name, d.duration, d.size,
				d.timestamp, d.user_id, d.type, d.Phone, folder, d.filename));
	}

	private void showPlayer(SlidingPlayerFragment player) {
		// replace drops any earlier player, so at most one exists. commitNow lets getPlayer find
		// the new one at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.player_holder, player, PLAYER_TAG).commitNow();
		mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	private SlidingPlayerFragment getPlayer() {
		return (SlidingPlayerFragment) getSupportFragmentManager().findFragmentByTag(PLAYER_TAG);
	}

	public void closePlayer() {
		SlidingPlayerFragment player = getPlayer();
		if (player != null) {
			getSupportFragmentManager().beginTransaction().remove(player).commitNow();
		}
		// The panel is hidden even when no player was found.
		mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
	}

	/** Shows the record button as the stored recording switch says. */
	public void updateBigButton() {
		boolean on = MainAppData.getInstance().isRecordingEnabled();
		mBigButton.setText(on ? R.string.recording_on : R.string.recording_off);
		mBigButton.setBackgroundResource(on ? R.drawable.big_button_on : R.drawable.big_button_off);
	}

	View.OnClickListener mFabClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Fragment f;
			if (id == R.id.fab_record) {
				f = new SettingsFragment();
			} else if (id == R.id.fab_memory) {
				f = new MemorySettingsFragment();
			} else if (id == R.id.fab_notification) {
				f = new NotificationSettingsFragment();
			} else if (id == R.id.fab_shake) {
				f = new ShakeSettingsFragment();
			} else if (id == R.id.fab_pin) {
				f = new PasswordDialogFragment();
			} else if (id == R.id.fab_dropbox) {
				f = new DropboxSettingsFragment();
			} else {
				f = new GoogleDriveSettingsFragment();
			}
			fabMenu.collapse();
			showSettings(f);
		}
	};

	/** Opens a settings screen over the main screen, unless that screen is already open. */
	void showSettings(Fragment f) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment current = fm.findFragmentById(R.id.settings_frame);
		// The open screen's match decides whether f is the same screen. A different screen
		// replaces it and goes on the back stack, so Back returns to the main screen.
		if (current instanceof IRecFragment && ((IRecFragment) current).match(f)) {
			return;
		}
		fm.beginTransaction().replace(R.id.settings_frame, f).addToBackStack(null).commit();
	}

	private void search(String text) {
		// Every list and contact fragment in the manager gets the text, whether visible or not.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof RecListFragment) {
				if (text.length() == 0) ((RecListFragment) f).stopSearch();
				else ((RecListFragment) f).setSearch(text);
			} else if (f instanceof ContactListFragment) {
				if (text.length() == 0) ((ContactListFragment) f).stopSearch();
				else ((ContactListFragment) f).setSearch(text);
			}
		}
	}

	private RecListFragment getList(int index) {
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			// Lists are told apart by mIndex. Fragments without a view are skipped, so callers get
			// null before the view exists or after it is destroyed.
			if (f instanceof RecListFragment && ((RecListFragment) f).mIndex == index && f.getView() != null) {
				return (RecListFragment) f;
			}
		}
		return null;
	}

	private void reloadLists() {
		// Reloads the lists with mIndex 0 and 1; any without a view are skipped.
		for (int i = 0; i < 2; i++) {
			RecListFragment list = getList(i);
			if (list != null) {
				list.loadFiles();
			}
		}
	}

	@Override
	public void onAsyncRequestComplete(boolean result, int aindex) {
		RecListFragment list = getList(aindex);
		if (list != null) {
			list.dataLoaded();
		}
	}

	@Override
	public void onLongPressComplete(int result, int aposition, int index) {
		RecListFragment list = getList(index);
		if (list != null) {
			list.closeLongpressMenu();
		}
		// Both lists reload, not only the one whose menu closed.
		reloadLists();
	}

	@Override
	public void onPointClick(SummarizedCallGraphData data) {
		// Switches to tab 0 first, so the list with index 0 is the one moved to the clicked day.
		mPager.setCurrentItem(0);
		RecListFragment list = getList(0);
		if (list != null) {
			list.gotoDate(data);
		}
	}

	@Override
	public void Finished() {
		// Pops the top back-stack entry, the screen that showSettings pushed, such as the PIN
		// setup.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void doPositiveClick() {
	}

	@Override
	public void doNegativeClick() {
	}

	private void requestPermissions() {
		ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first refused permission is reported. The dialog's retry asks for the whole
		// list again. An empty result array, from an interrupted request, shows nothing.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				PermissionsDialogFragment.newInstance(permissions[i]).show(getSupportFragmentManager(), "permissions");
				return;
			}
		}
	}

	@Override
	public void doRetryPermissionClick() {
		requestPermissions();
	}

	@Override
	public void doExitApponClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// The exit dialog appears only with an empty back stack and the stored setting at 1.
		// Otherwise Back first pops the open settings screens.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0
				&& MainAppData.getInstance().getUseExitDialog() == 1) {
			startActivityForResult(new Intent(this, ExitDialogActivity.class), EXIT_DIALOG_CODE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the exit dialog finishes the activity; any other result keeps it
		// open.
		if (requestCode == EXIT_DIALOG_CODE && resultCode == RESULT_OK) {
			finish();
		}
	}
}
