/*
 * Builds an alert dialog from resource ids kept in the fragment's arguments, so the dialog can be
 * rebuilt after recreation. The view is a custom layout, or else an optional title and message.
 * Buy and cancel buttons call back into the host activity through IFragmentAlertDialog.
 */
package com.belvilio.callrec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

public class AlertDialogFragment extends DialogFragment {
    /**
     * The ids go into the arguments Bundle because the framework recreates fragments with the
     * no-argument constructor and restores only this Bundle.
     */
    public static AlertDialogFragment newInstance(int title, int message, int layout) {

    	AlertDialogFragment alertdialogFrag = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("layout", layout);
        
        alertdialogFrag.setArguments(args);
        return alertdialogFrag;
    }    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	int title = getArguments().getInt("title");
    	int message = getArguments().getInt("message");
    	int layout = getArguments().getInt("layout");

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // A layout id above zero takes the place of both title and message; pass 0 to use those
        // instead, and a 0 title or message is left out.
        if (layout > 0) {
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
        	builder.setView(inflater.inflate(layout, null));
        } else {
        	if (title > 0) {
	        	builder.setTitle(title);
        	}
        	if (message > 0) {
	        	builder.setMessage(message);
        	}
        }

        // Add action buttons
        builder.setPositiveButton(R.string.buy,
        		new DialogInterface.OnClickListener() {
                   // The host activity must implement IFragmentAlertDialog, or the cast throws
                   // ClassCastException when the button is clicked.
                   public void onClick(DialogInterface dialog, int id) {
                	   ((IFragmentAlertDialog) getActivity()).doPositiveClick();
                   }
               })
               .setNegativeButton(R.string.cancel_button,
            		new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   ((IFragmentAlertDialog) getActivity()).doNegativeClick();
                       }
                   });
        return builder.create();
    }
}
