/*
 * Settings screen for the recording memory limit: a checkbox turns the limit on, three image
 * buttons pick the type (1 file count, 2 space, 3 age), and a seek bar picks an option index 0..5
 * for that type. Each change is written at once to the default shared preferences under the keys
 * MemoryManager reads, and mirrored in useLimit, limitOption, fileNumber, spaceUsed and fileDate.
 * The screen also shows how many recordings the default storage location holds, their total size
 * and a gauge. Its button starts a CleanupRequest and shows a progress dialog until
 * onAsyncRequestComplete refreshes the figures and broadcasts that recordings changed.
 */
package com.belvilio.callrec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilio.lib.util.SharedPreferencesCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemorySettingsFragment extends Fragment implements IPendingTask,IRecFragment, CleanupRequest.CleanupRequestResultListener{
	public static final String TAG = "MemorySettingsFragment";
	/**
	 * Set to this in onCreate so the anonymous listeners, where this means the listener, can hand
	 * the fragment to CleanupRequest and reach its child fragment manager.
	 */
	MemorySettingsFragment msf;
	TextView tv1,tv2,tv3,tv_filesused,tv_spaceused,tv_currentSelection;
	CheckBox cb_uselimit;
	Button btn_runcleanup;
	ImageButton ib1,ib2,ib3;
	SeekBar seekBar;
	TextView sdCard;
	SemiCircleProgressBarView spFront,spBack;
	Context c; 
	
	ProgressDialog progress;
	/**
	 * Limit type 1..3 as stored under MEMORY_LIMIT_TYPE; it decides which option field and
	 * preference key the seek bar drives.
	 */
	int limitOption;
	List<String> fileNumArray ;
	List<String> spaceArray;
	List<String> dateArray;
	
	/**
	 * Seek bar positions last chosen for each type, used as indexes into fileNumArray, spaceArray
	 * and dateArray.
	 */
	int fileNumber,spaceUsed,fileDate;
	boolean useLimit;

	View.OnClickListener backClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	};
	
	
	private CleanupRequest m_asyncrequest;
	
	boolean cleanup = false;
	
	boolean firstStart = true;

	/**
	 * limitOption is set before selectButton so that if setProgress fires onProgressChanged, the
	 * position is saved under the new type's key; the type itself is stored afterwards.
	 */
	View.OnClickListener ibClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.ib1) {
				limitOption = 1;
				selectButton();
				setValues(2, 1);
			}else if (v.getId() == R.id.ib2) {
				limitOption = 2;
				selectButton();
				setValues(2, 2);
			}else if (v.getId() == R.id.ib3) {
				limitOption = 3;
				selectButton();
				setValues(2, 3);
			}

		}
	};
	
	View.OnClickListener mButtonClicked =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_cleanup:

						// The fragment is passed as the result listener, so onAsyncRequestComplete
						// runs when the cleanup ends.
						m_asyncrequest = new CleanupRequest(getActivity().getApplicationContext(), MainAppData.getInstance().getDefaultStorageLocation(), msf, 0);
						m_asyncrequest.execute(null, null);
						
						ProgressFragmentDialog pfd = ProgressFragmentDialog.newInstance(R.string.progress_title,R.string.progress_message,true);
						if (pfd != null) {
							Log.d("Progress is not null","MemorySettingsFragment");
							// Shown in the child fragment manager, where onAsyncRequestComplete
							// looks for it.
							pfd.show(msf.getChildFragmentManager(), TAG);
						}else{
							Log.d("Progress is null","MemorySettingsFragment");
						}
						
						break;

					}
				}
			};
	
	private Handler mHandler = new NotificationHandler(this);
	private FinishBroadcastReceiver receiver = null;
	private View root = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msf = this;
	}


	@Override
	public void onResume() {
		firstStart=true;
		super.onResume();
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
	}
	
	/**
	 * Labels in the same order as MemoryManager's filescount, filesizes and days tables, so one
	 * seek bar position means the same option on screen and in cleanup.
	 */
	private void initArrays(){
		fileNumArray = new ArrayList<String>();
		fileNumArray.add("10");
		fileNumArray.add("50");
		fileNumArray.add("100");
		fileNumArray.add("200");
		fileNumArray.add("500");
		fileNumArray.add("1000");
		
		spaceArray = new ArrayList<String>();
		spaceArray.add("5MB");
		spaceArray.add("10MB");
		spaceArray.add("50MB");
		spaceArray.add("100MB");
		spaceArray.add("200MB");
		spaceArray.add("500MB");
		
		dateArray = new ArrayList<String>();
		dateArray.add(getResources().getString(R.string.mem1));
		dateArray.add(getResources().getString(R.string.mem2));
		dateArray.add(getResources().getString(R.string.mem3));
		dateArray.add(getResources().getString(R.string.mem4));
		dateArray.add(getResources().getString(R.string.mem5));
		dateArray.add(getResources().getString(R.string.mem6));
		
	}
	
	/**
	 * All limit controls follow the checkbox; selectButton then redraws the type buttons, using
	 * the off images when the limit is disabled.
	 */
	private void initcontrols(){
		if (cb_uselimit.isChecked()){
			btn_runcleanup.setEnabled(true);
			ib1.setEnabled(true);
			ib2.setEnabled(true);
			ib3.setEnabled(true);
			seekBar.setEnabled(true);
		}else{
			ib1.setEnabled(false);
			ib2.setEnabled(false);
			ib3.setEnabled(false);
			seekBar.setEnabled(false);
			btn_runcleanup.setEnabled(false);
		}
		
		selectButton();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// c must be set before getValues and setValues, which read preferences through it.
		c = getActivity().getApplicationContext();
		root = inflater.inflate(R.layout.memory_settings, null);	
		
		RelativeLayout header = (RelativeLayout) root.findViewById(R.id.ll_title);
		header.setOnClickListener(backClicked);
		
		ib1 = (ImageButton) root.findViewById(R.id.ib1);ib1.setOnClickListener(ibClicked);
		ib2 = (ImageButton) root.findViewById(R.id.ib2);ib2.setOnClickListener(ibClicked);
		ib3 = (ImageButton) root.findViewById(R.id.ib3);ib3.setOnClickListener(ibClicked);
		
		tv1 = (TextView) root.findViewById(R.id.tv1);
		tv2 = (TextView) root.findViewById(R.id.tv2);
		tv3 = (TextView) root.findViewById(R.id.tv3);
		
		tv_currentSelection = (TextView) root.findViewById(R.id.limit_desc);
		
		sdCard = (TextView) root.findViewById(R.id.sd_card_title);
		sdCard.setText(MainAppData.getInstance().getCardStorageLocation());
		
		seekBar = (SeekBar) root.findViewById(R.id.seekbar);
		
		
		tv_spaceused = (TextView) root.findViewById(R.id.space_occupied);
		tv_filesused = (TextView) root.findViewById(R.id.files_occupied);
		
		cb_uselimit = (CheckBox) root.findViewById(R.id.memory_limit_check);
		
		btn_runcleanup = (Button) root.findViewById(R.id.btn_cleanup);
		
		spFront = (SemiCircleProgressBarView)root.findViewById(R.id.progressfront);
		spFront.initilizeImage(R.drawable.circle_front);
		spBack = (SemiCircleProgressBarView)root.findViewById(R.id.progressback);
		spBack.initilizeImage(R.drawable.circle_back);
		spBack.setClipping(100);
		
		// Order matters: the arrays must exist before selectButton indexes them, getValues fills
		// the fields selectButton reads, and loadRecordingsFromDir needs the views found above.
		initArrays();
		getValues();
		loadRecordingsFromDir();
		initcontrols();
		
		// Listeners are attached only after getValues set the checkbox and selectButton set the
		// seek bar, so those initial values are not written back.
		btn_runcleanup.setOnClickListener(mButtonClicked);
		
		cb_uselimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	           @Override
	           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	   setValues(1, 0);
	        	   initcontrols();
	           }
	       });
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (limitOption ==1){
					setValues(3, 0);
					setValues(2, 1);
					tv_currentSelection.setText(fileNumArray.get(progress) + " " + getResources().getString(R.string.files));
				}else if (limitOption ==2){
					setValues(4, 0);
					setValues(2, 2);
					tv_currentSelection.setText(spaceArray.get(progress));
				}else if (limitOption ==3){
					setValues(5, 0);
					setValues(2, 3);
					tv_currentSelection.setText(dateArray.get(progress));
				}
			}
		});

		return root;
	}
	
	/**
	 * Shows the count and total size of the files MemoryManager lists, then sets the front gauge;
	 * a null listing shows 0 files and 0 bytes.
	 */
	private void loadRecordingsFromDir(){
		try{
			MemoryManager mm = new MemoryManager(MainAppData.getInstance().getDefaultStorageLocation(),
					getActivity().getApplicationContext(),0);
			File[] folderlisting = mm.loadFiles();
			float spaceoccupied = 0f;
			if (folderlisting != null){
				for (final File f : folderlisting) {
					spaceoccupied += f.length();
				}
			}
			tv_spaceused.setText(Util.humanReadableByteCount((long)spaceoccupied,true));
			if (folderlisting != null){
				tv_filesused.setText("" + folderlisting.length);
			}else{
				tv_filesused.setText("0");
			}
			// Free space comes from the internal data partition, while the files come from the
			// default storage location.
			float free = getAvailableInternalMemorySize();
			// With nothing used and nothing free this is 0/0, NaN, which the int cast turns into
			// 0.
			int perc = (int)(spaceoccupied/(free+spaceoccupied)*100);
			// Offsets: below 11 adds 11, 12..29 adds 5, exactly 11 or 30 and up stays; 1 GB used
			// with 9 GB free is 10 and becomes 21, 2 GB with 8 GB free is 20 and becomes 25.
			if (perc<11){
				perc += 11;
			}else if (perc > 11 && perc <30){
				perc +=5;
			}
			
			spFront.setClipping(perc);
		}catch (Exception e){
			Log.e(TAG,"loadRecordingsFromDir",e);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static long getAvailableInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    return availableBlocks*blockSize;
	}
	
	
	/**
	 * Highlights the button and label for limitOption, greys the others, and moves the seek bar
	 * and caption to that type's saved position; with the limit off all three use the off images,
	 * and a type outside 1..3 changes nothing.
	 */
	private void selectButton(){
		boolean enabled = cb_uselimit.isChecked();
		if (limitOption ==1){
			ib1.setImageResource(R.drawable.file_number_enabled);
			tv1.setTextColor(getResources().getColor(R.color.white));
			seekBar.setProgress(fileNumber);
			tv_currentSelection.setText(fileNumArray.get(fileNumber) + " " + getResources().getString(R.string.files));
			tv2.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));
			ib2.setImageResource(R.drawable.space_usage_disabled);
			tv3.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));
			ib3.setImageResource(R.drawable.file_date_disabled);
			
			if (enabled == false){
				ib1.setImageResource(R.drawable.file_number_enabled_off);
				ib2.setImageResource(R.drawable.space_usage_disabled_off);
				ib3.setImageResource(R.drawable.file_date_disabled_off);				
			}
		}else if (limitOption ==2){
			ib2.setImageResource(R.drawable.space_usage_enabled);		
			tv2.setTextColor(getResources().getColor(R.color.white));
			seekBar.setProgress(spaceUsed);
			tv_currentSelection.setText(spaceArray.get(spaceUsed));
			ib1.setImageResource(R.drawable.file_number_disabled);
			tv1.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));
			ib3.setImageResource(R.drawable.file_date_disabled);
			tv3.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));
			
			if (enabled == false){
				ib1.setImageResource(R.drawable.file_number_disabled_off);
				ib2.setImageResource(R.drawable.space_usage_enabled_off);
				ib3.setImageResource(R.drawable.file_date_disabled_off);				
			}
			
		}else if (limitOption ==3){
			ib3.setImageResource(R.drawable.file_date_enabled);
			tv3.setTextColor(getResources().getColor(R.color.white));
			seekBar.setProgress(fileDate);
			tv_currentSelection.setText(dateArray.get(fileDate));
			ib1.setImageResource(R.drawable.file_number_disabled);
			tv1.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));
			ib2.setImageResource(R.drawable.space_usage_disabled);			
			tv2.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));
			if (enabled == false){
				ib1.setImageResource(R.drawable.file_number_disabled_off);
				ib2.setImageResource(R.drawable.space_usage_disabled_off);
				ib3.setImageResource(R.drawable.file_date_enabled_off);				
			}
		}
	}
	
	/**
	 * Defaults match MemoryManager.getSettings, so an unset preference shows the limit cleanup
	 * would apply: type 1, option 2, that is 100 files.
	 */
	private void getValues() {

		SharedPreferences prefsSet = PreferenceManager.getDefaultSharedPreferences(c);
		useLimit = prefsSet.getBoolean("USE_MEMORY_LIMIT", false);
		cb_uselimit.setChecked(useLimit);
		limitOption = prefsSet.getInt("MEMORY_LIMIT_TYPE", 1);
		fileNumber = prefsSet.getInt("FILE_NUMBER_LIMIT_OPTION", 2);
		spaceUsed = prefsSet.getInt("FILE_SIZE_LIMIT_OPTION", 0);
		fileDate = prefsSet.getInt("FILE_DATE_LIMIT_OPTION", 0);
		
	}
	
	/**
	 * type picks what to store: 1 the checkbox, 2 the limit type given by value, 3..5 the current
	 * seek bar position as the count, size or date option; value is read only for type 2.
	 */
	private void setValues(int type, int value){

		SharedPreferences prefsGet = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefsEditor = prefsGet.edit();
		int seekpos = seekBar.getProgress();
		if (type == 1){
			prefsEditor.putBoolean("USE_MEMORY_LIMIT", cb_uselimit.isChecked());
			useLimit = cb_uselimit.isChecked();
		}else if (type == 2){
			
			prefsEditor.putInt("MEMORY_LIMIT_TYPE", value);
			limitOption = value;
		}else if (type == 3){
			
			prefsEditor.putInt("FILE_NUMBER_LIMIT_OPTION", seekpos);
			fileNumber = seekpos;
		}else if (type == 4){
			
			prefsEditor.putInt("FILE_SIZE_LIMIT_OPTION", seekpos);
			spaceUsed = seekpos;
		}else if (type == 5){
			
			prefsEditor.putInt("FILE_DATE_LIMIT_OPTION", seekpos);
			fileDate = seekpos;
		}
		
		SharedPreferencesCompat.apply(prefsEditor);
			
	}
	
	
	@Override
	public boolean match(Fragment mFragment) {
		return (mFragment instanceof MemorySettingsFragment);
	}

	@Override
	public void hideKeyboard() {
		
	}
	@Override
	public void onPendingTaskStatus(int resultCode, int fromid, int errorcode) {
		
	}

	/**
	 * Runs when the cleanup started by the button finishes.
	 */
	@Override
	public void onAsyncRequestComplete(CleanupRequest cr) {
		
		loadRecordingsFromDir(); //update the screen
		// TAG is the tag the dialog was shown under.
		Fragment f = getChildFragmentManager().findFragmentByTag(TAG);

		if (f != null) {
			if (f instanceof ProgressFragmentDialog) {
				ProgressFragmentDialog pfd = (ProgressFragmentDialog) f;			
					pfd.dismiss();
			}
		}
		
		// mark the recordings as changed and ask the list to refresh
		CallRecorder.newrecordings = true;
		sendUpdateBroadcast();
		
	}
	
	private void sendUpdateBroadcast() {
		// Sent through LocalBroadcastManager, so only receivers registered in this app for
		// Consts.SYNC_INTENT_NAME get it.
		Intent newintent = new Intent(Consts.SYNC_INTENT_NAME);
		newintent.putExtra("sync_status", 4);
		
		newintent.putExtra("index", 0);
		LocalBroadcastManager.getInstance(c).sendBroadcast(newintent);
	}

	
}
