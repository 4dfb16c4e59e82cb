/*
 * A DialogFragment showing an indeterminate progress spinner. newInstance stores the title and
 * message resource ids and the cancelable flag in the fragment's arguments, and onCreateDialog
 * reads them back. Arguments survive the fragment being recreated.
 */
package com.belvilio.callrec;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressFragmentDialog extends DialogFragment {

@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
	int title = getArguments().getInt("title");
	int message = getArguments().getInt("message");
	boolean cancelable = getArguments().getBoolean("cancelable");
	
	ProgressDialog dialog = new ProgressDialog(getActivity());
	// Pass 0 as the title to show no title.
	if (title > 0) {
		dialog.setTitle(title);		
	}
	// The message is always resolved, so it must be a valid string resource id.
	dialog.setMessage(getString(message));
	dialog.setIndeterminate(true);
	dialog.setCancelable(cancelable);
	
	// The flag is set on both the dialog and the fragment, because the fragment's own setting
	// controls whether its dialog can be dismissed.
	setCancelable(cancelable);
	
	return dialog;
}

public static ProgressFragmentDialog newInstance(int title, int message, boolean cancelable) {
	ProgressFragmentDialog progress = new ProgressFragmentDialog();
	Bundle args = new Bundle();
	args.putInt("title", title);
	args.putInt("message", message);
	args.putBoolean("cancelable", cancelable);
	progress.setArguments(args);
	return progress;
	}	

}
