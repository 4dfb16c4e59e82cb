/*
 * Shows an action bar for the recordings picked in a multi-select list and applies each button to
 * every entry in MultiSelectList for m_index: cloud upload, delete, move to a destination folder
 * and share, while a new note uses only the single file passed in the arguments. onCreateView
 * inflates the buttons and creates the FileUtil, onActivityCreated wires listeners and reads the
 * arguments that newInstance packed, and updateSelectedCount keeps the new-note button enabled
 * only for one selection. Completed actions report a change code, position and index to the
 * activity through OnCompleteListener.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class LongpressMenuFragment extends Fragment {
	public static final String TAG = "LongpressMenuFragment";

	private OnCompleteListener mListener;
	
	/**
	 * When the chosen provider is not linked, a toast is shown and the listener is not called; for
	 * other providers neither check applies.
	 */
	View.OnClickListener CloudAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			boolean dbxLinked = MainAppData.getInstance().getDropboxLinked();
			
			if ( MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_DROPBOX && 
				 dbxLinked == false )
			{
				Toast.makeText(
						getActivity().getApplicationContext(),
						R.string.not_linked,
						Toast.LENGTH_LONG).show();
				return;
			}

			boolean gdriveLinked = MainAppData.getInstance().getGdriveLinked();
			
			if ( MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_GDRIVE && 
				 gdriveLinked == false )
			{
				Toast.makeText(
						getActivity().getApplicationContext(),
						R.string.gdrive_not_linked,
						Toast.LENGTH_LONG).show();
				return;
			}
			
			File f;
			String folder;
			int count = 0;
			
			// If the selection lookup fails, count stays 0, nothing uploads, but the listener is
			// still notified.
			try
			{
				count = MultiSelectList.getinstance().getList(m_index).size();
			}
			catch ( Exception ex)
			{
				ex.printStackTrace();
			}
			 
			for ( int ii = 0; ii < count; ii++)
			{
				ListItemRecFileData lst = MultiSelectList.getinstance().getList(m_index).get(ii);
				folder = lst.folder;
				f = new File( folder + "/" + lst.filename);
				fu.uploadFiletoCloud(f, folder, true);
			}
			
			// Reported after the uploads are requested, whether or not any were made.
			mListener.onLongPressComplete( Consts.DATACHANGED_SYNC_STATUS, m_position, m_index);
		}

	};

	/**
	 * Any exception stops the remaining deletions and skips the listener call.
	 */
	View.OnClickListener DeleteAction = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			try
			{
				File f;
				String folder;
				int count = MultiSelectList.getinstance().getList(m_index).size();
				 
				for ( int ii = 0; ii < count; ii++)
				{
					ListItemRecFileData lst = MultiSelectList.getinstance().getList(m_index).get(ii);
					folder = lst.folder;
				
					f = new File( folder + "/" + lst.filename);
					fu.deleteFile(f);
				}
				
				mListener.onLongPressComplete( Consts.DATACHANGED_FILE_DELETED, m_position, m_index);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	};

	/**
	 * Moves each file by rename into its destfolder, creating that folder first.
	 */
	View.OnClickListener FavoritesAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try
			{
				boolean result;
				File f1, f2;
				String filename;
				String folder;
				String destfolder;
				int count = MultiSelectList.getinstance().getList(m_index).size();
				 
				for ( int ii = 0; ii < count; ii++)
				{
					ListItemRecFileData lst = MultiSelectList.getinstance().getList(m_index).get(ii);
					filename = lst.filename;
					folder = lst.folder;
					destfolder = lst.destfolder;
				
					f1 = new File( folder + "/" + filename);
	                f2 = new File( destfolder + "/" + filename);
	                f2.getParentFile().mkdirs();
	                // renameTo returns false instead of throwing, for example across storage
	                // volumes; that file then keeps its place, no metadata or Dropbox move
	                // follows, and the loop goes on.
	                result = f1.renameTo(f2);
	                if (result == true)
	                	CallDataManager.getInstance().fileMoved(f1.getAbsolutePath(), f2.getAbsolutePath(), false, null);
	                
           	        if (result)
           	        	fu.moveDropboxFile(f1, f2, m_index, false);
				}
				
				mListener.onLongPressComplete( Consts.DATACHANGED_FAVORITES_MOVED, m_position, m_index);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	};

	/**
	 * Uses the file from the arguments, not the selection; updateSelectedCount makes this button
	 * unclickable when more than one item is selected.
	 */
	View.OnClickListener NewNoteAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent popupintent = new Intent();
			popupintent.setClass(getActivity(), NewNoteActivity.class);
			popupintent.putExtra("file", m_fullPath);
			popupintent.putExtra("name", Filename);
			popupintent.putExtra("folder", m_Folder);
			// Started from the fragment so the result comes back to this fragment with
			// NEW_NOTE_DIALOG_CODE.
			LongpressMenuFragment.this.startActivityForResult(popupintent, CallRecorder.NEW_NOTE_DIALOG_CODE);
		}
	};

	View.OnClickListener ShareAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

			shareIntent.setType("audio/*");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.app_name));
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_signature));
			
			ArrayList<Uri> uris = new ArrayList<Uri>(); 
			try
			{
				int count = MultiSelectList.getinstance().getList(m_index).size();
				 
				for ( int ii = 0; ii < count; ii++)
				{
					ListItemRecFileData lst = MultiSelectList.getinstance().getList(m_index).get(ii);
					uris.add(Uri.parse("file://" + lst.folder + "/" + lst.filename));
				}
			
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			
				LongpressMenuFragment.this.startActivityForResult(Intent.createChooser(shareIntent, ""), 12345);
			}
			catch (Exception ex)
			{
				
			}
		}

	};
	

	ImageButton m_cloud = null;
	ImageButton m_delete = null;
	ImageButton m_favorites = null;
	/**
	 * Selects which MultiSelectList list every action reads; set in onCreateView and read again in
	 * onActivityCreated.
	 */
	int m_index = 0;
	ImageButton m_newnote = null;
	TextView selectInfo;
	TextView txtEdit;
	private int m_position = 0;
	ImageButton m_share = null;

	LongpressMenuFragment f;

	private String Filename;

	private String m_Folder;
	private String m_destfolder;
	private String m_phone;
	private String m_fullPath;
	private String m_calldate;
	private RecFileData m_rfd;
	FileUtil fu;
	
	/**
	 * Callback interface through which the fragment reports the completed
	 * action back to the Activity.
	 */
	public static interface OnCompleteListener {
		/**
		 * result is one of the Consts.DATACHANGED_ codes passed by the actions.
		 */
		public abstract void onLongPressComplete(int result, int aposition, int index);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Re-thrown with a message naming the interface the activity must implement.
			mListener = (OnCompleteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
		}
	}
	/**
	 * Needs the views from onCreateView. Counts above 1 disable new note and show the count, 1
	 * re-enables it and shows the first item's name, 0 or less changes nothing; only the first
	 * branch catches exceptions.
	 */
	public void updateSelectedCount(int acount)
	{
		if (acount > 1)
		{
	    	try
	    	{
	    		m_newnote.setImageDrawable(getResources().getDrawable(R.drawable.neditdis));
				m_newnote.setClickable(false);
	    		txtEdit.setTextColor(getResources().getColor(R.color.text_color_full_light_gray));
	    		selectInfo.setText( String.format(getResources().getString(R.string.items_selected), acount));
	    	}
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
		}
		else if (acount == 1)
		{
    		m_newnote.setImageDrawable(getResources().getDrawable(R.drawable.nedit));
			m_newnote.setClickable(true);
			txtEdit.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));   		
    		selectInfo.setText(MultiSelectList.getinstance().getList(m_index).get(0).name);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Arguments are read back in onCreateView and onActivityCreated under the same keys; rfd must
	 * be Parcelable to go in the Bundle.
	 */
	static public LongpressMenuFragment newInstance(int aindex, int aposition,
													RecFileData rfd, String filename,
													String fullPath, String folder,
													String destfolder, String phone,
													String date) {
		LongpressMenuFragment f = new LongpressMenuFragment();

		Bundle args = new Bundle();
		args.putInt("position", aposition);
		args.putString("filename", filename);
		args.putString("fullpath", fullPath);
		args.putString("folder", folder);
		args.putString("destfolder", destfolder);
		args.putString("phone", phone);
		args.putString("date", date);
		args.putInt("index", aindex);
		args.putParcelable("recfiledata", rfd);
		
		f.setArguments(args);

		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Created here so it exists before onActivityCreated calls setparams and before any click.
		fu = new FileUtil( this.getActivity().getApplicationContext());
		
		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied.
		View v = inflater.inflate(R.layout.longpress_menu, null);
		if (v != null) {
			m_delete = (ImageButton) v.findViewById(R.id.btn_delete);
			m_cloud = (ImageButton) v.findViewById(R.id.btn_cloud);
			m_favorites = (ImageButton) v.findViewById(R.id.btn_favorites);
			m_share = (ImageButton) v.findViewById(R.id.btn_share);
			m_newnote = (ImageButton) v.findViewById(R.id.btn_new_note);
			selectInfo = (TextView)v.findViewById(R.id.text_file_info);
    		txtEdit = (TextView)v.findViewById(R.id.txt_new_note);	
    		m_index = getArguments().getInt("index");
		
			
			if ( m_index == 0)
				m_favorites.setImageResource( R.drawable.nfavorite);
			else if (m_index == 1)
				m_favorites.setImageResource( R.drawable.nfavorite);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		f = this;

		// setOnClickListener makes a view clickable, so listeners are set before
		// updateSelectedCount, which may then switch new note off.
		m_delete.setOnClickListener(DeleteAction);
		m_cloud.setOnClickListener(CloudAction);
		m_favorites.setOnClickListener(FavoritesAction);
		m_share.setOnClickListener(ShareAction);
		m_newnote.setOnClickListener( NewNoteAction );

		Filename = getArguments().getString("filename");
		m_Folder = getArguments().getString("folder");
		m_destfolder = getArguments().getString("destfolder");
		m_index = getArguments().getInt("index");
		m_phone = getArguments().getString("phone");
		m_fullPath = getArguments().getString("fullpath");
		m_calldate = getArguments().getString("date");
		m_position = getArguments().getInt("position");
		m_rfd = getArguments().getParcelable("recfiledata");

		fu.setparams( m_phone, "",m_index, m_position);
		// The menu starts in the single-selection state, showing the first selected item's name.
		updateSelectedCount(1);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

}
