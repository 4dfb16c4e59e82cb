/*
 * Shows a non-cancelable alert that explains one Android permission and offers Retry or Cancel.
 * newInstance stores the permission name in the fragment arguments, so it is still there when the
 * system recreates the fragment. onCreateDialog reads it back, looks up its label and description
 * through the package manager, and builds the message. Each button casts the hosting activity to
 * IPermissionAlertDialog and calls it, so the host must implement that interface.
 */
package com.belvilio.callrec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class PermissionsDialogFragment extends DialogFragment 
{
	public static PermissionsDialogFragment newInstance(String permission) 
	{
		PermissionsDialogFragment frag = new PermissionsDialogFragment();
		Bundle args = new Bundle();
		// The key "permission" must match the one read in onCreateDialog.
		args.putString("permission", permission);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		String permission = getArguments().getString("permission");
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        getActivity().getLayoutInflater();
        builder.setTitle(R.string.permission_title);
        
        PackageManager packageManager = CallRecorderApp.getInstance().getPackageManager();
		PermissionInfo info = null;
		try 
		{
			// An unknown permission name throws NameNotFoundException, which is printed and leaves
			// info null.
			info = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
			
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		// The message is the upper-cased label, a blank line, then the description; a permission
		// the package manager does not know shows its name.
		String txt = permission;
		if (info != null) {
			String title = info.loadLabel(packageManager).toString().toUpperCase();
			String description = info.loadDescription(packageManager).toString();
			txt = title+"\n\n"+description;
		}
		
        builder.setCancelable(false);
        builder.setMessage(txt);
        	
        // Both the builder and the fragment are set non-cancelable, so back presses and outside
        // taps do not dismiss the dialog; only the two buttons act.
        setCancelable(false);
        
		return builder.setPositiveButton(R.string.retry, 
                new DialogInterface.OnClickListener() 
                {
					public void onClick(DialogInterface dialog, int id) 
					{
						IPermissionAlertDialog alertDialog = (IPermissionAlertDialog)getActivity();
						alertDialog.doRetryPermissionClick();
					}
                })
                .setNegativeButton(R.string.cancel, 
                new DialogInterface.OnClickListener() 
                {
					public void onClick(DialogInterface dialog, int id) 
					{
						IPermissionAlertDialog alertDialog = (IPermissionAlertDialog)getActivity();
						alertDialog.doExitApponClick();
					}
                }).create();
	}
}
