/*
 * Runs the PIN lock settings screen: a checkbox turns the lock on or off, and two fields take a
 * four-character PIN and its confirmation. onCreateView reads the stored lock state from
 * PinLockManager to set the checkbox and fields. Unchecking the box saves the lock as off at once.
 * OK with the box checked runs saveData, which validates, saves and then closes. Cancel, a
 * successful save and OK with the box unchecked all end in closeWindow, which hands control back
 * to the hosting activity through PinSetupListener.Finished, so the host must implement that
 * interface.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilio.lib.util.KeyboardHelper;

public class PasswordDialogFragment extends Fragment implements IRecFragment{
	public static final String TAG = "PasswordDialogFragment";
	
	/**
	 * Implemented by the hosting activity, not passed in: closeWindow casts getActivity() to this
	 * type, and Finished is the only signal that the screen is done.
	 */
	public interface PinSetupListener {
		public void Finished();
	}
	
	/**
	 * View references are assigned in onCreateView and stay null until then, which is why onResume
	 * and saveData check pin for null.
	 */
	EditText pin, pinConfirmation;
	Button btnCancel, btnOk;
	CheckBox pin_enable_check;
	private final PinSetupListener listener = null;
	ImageButton pinHelp;
	
	public static PasswordDialogFragment create() {
		return new PasswordDialogFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.enter_pin_layout, container, false);
	    
	    RelativeLayout ll_title = (RelativeLayout)view.findViewById(R.id.ll_title);
	    ll_title.setOnClickListener(backClicked);
	    
	    pin_enable_check = (CheckBox)view.findViewById(R.id.pin_enable_check);
	    // The stored lock state decides both the checkbox and whether the two PIN fields accept
	    // input.
	    boolean enabled = PinLockManager.isPinlocked(getActivity().getApplicationContext());
	    pin_enable_check.setChecked(enabled);
	    // The listener is attached after setChecked, so setting the initial state does not fire it
	    // and does not save anything.
	    pin_enable_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	    {
			@Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if(isChecked)
					initControls(isChecked);
				else{
					// Unchecking turns the lock off straight away with an empty PIN, without
					// waiting for OK or Cancel, and locks the fields again.
					PinLockManager.save(getContext(), false, "");
					initControls(isChecked);
				}
	        }
	   });

	    btnCancel = (Button)view.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(mButtonClicked);
        
        
        btnOk = (Button)view.findViewById(R.id.ok_button);
        btnOk.setOnClickListener(mButtonClicked);
        
        
        pin = (EditText)view.findViewById(R.id.pin);
        pinConfirmation = (EditText)view.findViewById(R.id.pin_confirmation);
        // The confirmation field's keyboard shows a Done key, handled by editDoneAction.
        pinConfirmation.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinConfirmation.setOnEditorActionListener(editDoneAction);
        
        pin.setEnabled(enabled);
        pinConfirmation.setEnabled(enabled);
        
	    return view;
	}

	private void initControls(boolean enabled){
		pin.setEnabled(enabled);
        pinConfirmation.setEnabled(enabled);
	}
	
	BetterPopupWindow popupWindow = null;
	/**
	 * Inflates pin_popup and, if inflation gives a view, wraps it in a BetterPopupWindow anchored
	 * to the given view; each call replaces the popupWindow reference.
	 */
	private void showpopup(View view){
		LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.pin_popup, null);
		if(popupView != null){
			popupWindow = new BetterPopupWindow(view);
			popupWindow.setContentView(popupView);
			popupWindow.showLikeQuickActionRight(Gravity.CENTER_VERTICAL, 0);
		}
	}
	
	View.OnClickListener backClicked = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack, not
        	// just this fragment's.
        	getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    };
	
    View.OnClickListener mButtonClicked = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId()) 
            {
	            case R.id.cancel_button:
	            {
	            	closeWindow();
	                break;
	            }
	            case R.id.ok_button:
	            {
	            	// With the box checked, the screen closes only through saveData; a failed
	            	// check returns early and leaves the fields showing their error.
	            	if(pin_enable_check.isChecked()){
	            		if(!saveData())
	            			return;
	            	}
	            	else{
	            		PinLockManager.save(getActivity().getApplicationContext(), false);
		                closeWindow();
	            	}
	                break;
	            }
            }
        }
    };
    
    TextView.OnEditorActionListener editDoneAction = new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
             // Returning true for Done marks the action as handled; any other action returns false
             // and gets the default handling.
             if (actionId == EditorInfo.IME_ACTION_DONE)
             {
              getActivity();
              return true;
             }
             return false;
        }
    };
	
	@Override
	public void onResume() {
		super.onResume();
		// pin is null if the view has not been built yet; clearing focus and hiding the keyboard
		// keep the keyboard from opening when the screen comes back.
		if(pin != null){
	        pin.clearFocus();
	        KeyboardHelper.hideKeyboard(getActivity(), pin);
		}
	};
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	};
	
	public void onDetach() {
		super.onDetach();
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	};
	
	/**
	 * Returns true only after the PIN is saved and the host is told to finish. Example: "123" or
	 * "12345" sets pin_warning on the first field; "1234" against "1243" sets pin_match_warning
	 * and clears the confirmation.
	 */
	public boolean saveData(){
		if (pin == null || pinConfirmation == null){
			return false;
		}
		
		Context context = CallRecorderApp.getInstance();
		
		String pinString = pin.getText().toString();
		String pinConfirmationString = pinConfirmation.getText().toString();
		
		// Only a length of exactly four passes. The length test alone would also reject an empty
		// string.
		if (TextUtils.isEmpty(pinString)
				|| pinString.length() < 4
				|| pinString.length() > 4) {
			pin.setError(context.getString(R.string.pin_warning));
			pin.requestFocus();
			return false;
		}
		if(TextUtils.isEmpty(pinConfirmationString)){
			pinConfirmation.setError(context.getString(R.string.pin_confirmation_warning));
			pinConfirmation.setText("");
			pinConfirmation.requestFocus();
			return false;
		}
		
		if(!TextUtils.equals(pinString, pinConfirmationString)){
			pinConfirmation.setError(context.getString(R.string.pin_match_warning));
			pinConfirmation.setText("");
			pinConfirmation.requestFocus();
			return false;
		}
		
		// The lock is saved before closeWindow hands control to the host, and the keyboard is
		// hidden afterwards.
		PinLockManager.save(context, true, pinString);
		closeWindow();
		KeyboardHelper.hideKeyboard(getActivity().getApplicationContext(), pinConfirmation);
		return true;
	}
	
	private void closeWindow(){
		// Throws ClassCastException if the hosting activity does not implement PinSetupListener.
		PinSetupListener listener = (PinSetupListener)getActivity();
        listener.Finished();
	}

	/**
	 * The IRecFragment hook does no work here; keyboard hiding is done in onResume and saveData.
	 */
	@Override
	public void hideKeyboard() {
		
	}

	@Override
	public boolean match(Fragment f) {
		return f instanceof PasswordDialogFragment;
	}
}
