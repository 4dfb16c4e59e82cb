/*
 * Settings screen for shake-triggered recording. A check box stores whether the feature is on in
 * MainAppData and recolors the header green or red. A circular seek bar sets the detector's
 * sensitivity: it shows the stored threshold minus seek_offset, and each change adds the offset
 * back, passes it to the running ShakeDetector and resets the test button. The detector reports
 * shakes through hearShake, so the user can try the current threshold. The enabled flag is saved
 * on every check change, but the threshold only in onPause.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import io.feeeei.circleseekbar.CircleSeekBar;

public class ShakeSettingsFragment extends Fragment implements
		IPendingTask,IRecFragment,ShakeDetector.Listener{

	public static final String TAG = "ShakeSettingsFragment";

	Context c;
	RelativeLayout rl_premium;
	private Button m_shakebutton = null;
	private CircleSeekBar m_sensitivitybar = null;
	private String shake_me_text=null;
	private String shake_text=null;
	private int main_red_color = -1;
	RelativeLayout headerHolder;
	private int white_color = -1;
	private View emptyView;
	
	/**
	 * Passing null with POP_BACK_STACK_INCLUSIVE pops every entry off the back stack, not just
	 * this fragment.
	 */
	View.OnClickListener backClicked=new View.OnClickListener() {

        public void onClick(View v) {
        	getFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE) ;
        }
    };
	

	
	int currentProgress=0;
	
	/**
	 * Only the shake-test button is handled; clicking it puts the button back in its idle state.
	 */
	View.OnClickListener mButtonClicked=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_shake_me:
				resetShake();
			default:
				break;
			}

		}
	};		 

	private Handler mHandler = new NotificationHandler(this);
	private CheckBox m_shakerecEnabled = null;
	private TextView mTextView;
	/**
	 * Gap between what the seek bar shows and the threshold given to the detector and stored;
	 * progress 5 means threshold 15.
	 */
	private static final int seek_offset = 10;
	private ImageButton ib_help;
	BetterPopupWindow popupWindow=null;
  @Override
public void onResume(){
	  super.onResume();
	  updateHeader();
}
    /**
     * Reads the stored flag, not the check box, so a new choice only shows after setValues(1, 0)
     * has saved it.
     */
    private void updateHeader() {
		if(MainAppData.getInstance().getShakeEnabled()){
		    headerHolder.setBackgroundColor(getResources().getColor(
					R.color.left_drawer_green));
		} else {
			headerHolder.setBackgroundColor(getResources().getColor(
					R.color.left_drawer_red));
		}	
	
}
/**
 * The bar's changes before this point reach only the running detector; this is where the threshold
 * is saved.
 */
@Override
public void onPause(){
	super.onPause();
	setValues(2,m_sensitivitybar.getCurProcess()+seek_offset);//Users
																// know
																// progress.
																// Not
																// threshold.
																// So
																// offset.
}
	
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
	}
	
	/**
	 * Clearing the field after stopping makes the seek bar callbacks skip their threshold updates.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (shakeDetector != null) {
			shakeDetector.stop();
			shakeDetector = null;
		}
	}
	
	private FinishBroadcastReceiver receiver=null;
    /**
     * Inflates the shake help layout and shows it beside the anchor, vertically centered, keeping
     * the window in popupWindow.
     */
    private void showpopup(View anchor){
    	LayoutInflater layoutInflater  = (LayoutInflater)getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
                View popupView = layoutInflater.inflate(R.layout.shake_popup, null);  
                if(popupView!=null)
                {
                popupWindow = new BetterPopupWindow(anchor);
                popupWindow.setContentView(popupView);
                popupWindow.showLikeQuickActionRight(android.view.Gravity.CENTER_VERTICAL, 0);
                }
          
    }
    private View root=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These are cached before any callback runs, because resetShake and hearShake read the
		// cached texts.
		c = getActivity().getApplicationContext();
		shake_text=getResources().getString(R.string.shake_detected);
		main_red_color=getResources().getColor(R.color.left_drawer_red);
		shake_me_text=getResources().getString(R.string.shake_me);
		white_color=getResources().getColor(R.color.white);
	
		root = inflater.inflate(R.layout.shake_settings, null);
		headerHolder = (RelativeLayout) root
				.findViewById(R.id.header_holder);
		
		RelativeLayout r=(RelativeLayout)root.findViewById(R.id.ll_title);
		r.setOnClickListener(backClicked);
		m_shakerecEnabled = (CheckBox) root.findViewById(R.id.shake_check);
		m_sensitivitybar = (CircleSeekBar) root.findViewById(R.id.seekBar1);
		m_shakebutton = (Button) root.findViewById(R.id.button_shake_me);
		m_shakebutton.setOnClickListener(mButtonClicked);
		mTextView = (TextView) root.findViewById(R.id.sensitivity);	
		// Set Values.
		getValues();
		// The detector runs from view creation until onDestroy. It keeps listening while the
		// fragment is only paused; a recreated view stops the earlier one.
		if (shakeDetector != null)
			shakeDetector.stop();
		shakeDetector = new ShakeDetector(this);
		shakeDetector.start((SensorManager) getActivity().getApplicationContext()
				.getSystemService(Context.SENSOR_SERVICE));
		// The stored value is already a threshold, so no offset is added here.
		shakeDetector.setThreshold(MainAppData.getInstance().getShakeSensitivity());
		m_shakerecEnabled
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setValues(1, 0);// Update CheckBox only.
						updateHeader();
					}
				});

		// Both callback sets compute the threshold the same way and then reset the test button, so
		// a shake marked at the old threshold is cleared. For example, progress 8 gives threshold
		// 18.
		m_sensitivitybar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {

			@Override
			public void onChanged(CircleSeekBar seekBar, int progress) {
				mTextView.setText(getString(R.string.sensitivity) + progress);
				if (shakeDetector != null) {
					int thresholdstep=progress+seek_offset;
					shakeDetector.setThreshold(thresholdstep);
					Log.w(TAG,"Setting ShakeDetector threshold to"+thresholdstep);
				}
				resetShake();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (shakeDetector != null) {
					
					int thresholdstep=progress+seek_offset;
					shakeDetector.setThreshold(thresholdstep);
					
					Log.w(TAG,"Setting ShakeDetector threshold to"+thresholdstep);
				}
				resetShake();
			}
		
		

			
		});

		return root;

	}
	
	private ShakeDetector shakeDetector=null;
	/**
	 * Restores the idle text and white background and clears shakedetected, so the next shake can
	 * mark the button again.
	 */
	private void resetShake()
	{
		m_shakebutton.setText(shake_me_text);
		m_shakebutton.setBackgroundResource(R.drawable.white_button);
		shakedetected=false;
	}

	@Override
	public void onPendingTaskStatus(int taskType, int statusType, int res) {

	}


	/**
	 * Stored threshold 15 puts the bar at 5.
	 */
	private void getValues() {
		m_shakerecEnabled.setChecked(MainAppData
				.getInstance().getShakeEnabled());
		int seekbar_value = MainAppData.getInstance()
				.getShakeSensitivity();
		Log.i(TAG, "Threshold Loaded:" + seekbar_value);
		// Stored value is the threshold; the seek bar shows it without the offset.
		m_sensitivitybar.setCurProcess(
				seekbar_value - seek_offset);

	}

	/**
	 * Option 1 copies the check box state and ignores sensitivity. Option 2 stores sensitivity as
	 * given, so the caller must already have added seek_offset. Any other option stores nothing.
	 */
	private void setValues(int option, int sensitivity) {
		if (option == 1)// CheckBox
			MainAppData.getInstance().setShakeEnabled(m_shakerecEnabled.isChecked());
		else if (option == 2) {// SeekBar
			MainAppData.getInstance()
					.setShakeSensitivity(sensitivity);
		
		}
	}
	/**
	 * True for any instance of this class, not only this one.
	 */
	@Override
	   public boolean match(Fragment element) {
	   return element instanceof ShakeSettingsFragment;
		
	}
	boolean shakedetected=false;
	
	@Override
	public void faceDown() {
	}

	@Override
	public void hearShake()  {
		if(!shakedetected)
		{
			m_shakebutton.setText(shake_text);
			m_shakebutton.setBackgroundResource(R.drawable.white_button_selected);
		}
		 
	}
	@Override
	public void hideKeyboard() {
		
	}	


}
