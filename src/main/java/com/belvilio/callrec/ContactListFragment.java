/*
 * Shows the phone's contacts under a three-way radio choice of recording mode, saves the chosen
 * mode through ContactDbList, and shows it through the instruction text and label highlighting.
 * onCreateView restores the saved mode and then either rebuilds the list at once (FilterResolver,
 * then setAdapter) or, when the stored mode is 999, starts CreateContactListAsyncTask, which calls
 * back into onDataFetchComplete. setAdapter queries the contacts provider into the shared cursor
 * field and wraps it in a ContactsAdapter, through which setSearch and stopSearch filter. The
 * fragment owns that cursor and closes it in onDestroy.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts.Phones;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Callable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ContactListFragment extends Fragment implements CreateContactListAsyncTask.CreateContactListCallback{

    /**
     * Set only when the stored mode is 999; it makes checkAdapter take the asynchronous path.
     */
    private boolean firstlaunch=false;

    private int lastvisibleitem=0;

	/**
	 * Static, so one value is shared by every instance and by other classes. 0, 1 and 2 match rb1,
	 * rb2 and rb3, and the saved mode string is always selectedlist + 1 (for example rb2 gives 1
	 * and saves "2").
	 */
	public static int selectedlist;

	private RadioGroup rg;
	static  final String TAG="ContactListFragment";

	TextView  label1;
	TextView  label2;
	TextView  label3;
	
	public static ContactListFragment newInstance(String param1, String param2) {
        return new ContactListFragment();
    }
    public ContactListFragment() {
        // Required empty public constructor
    }


	private ContactsAdapter m_adapter=null;
    
	/**
	 * Does nothing until setAdapter has built an adapter, which happens only after the query
	 * returned at least one row. Filter errors are printed, not thrown.
	 */
	public void setSearch(String search){
		
		
	    try{
	    
	       if(m_adapter!=null){
	    		m_adapter.getFilter().filter(search);
	    		
	    	}
	       
	    }catch(Exception e){
	    	
	    	e.printStackTrace();
	    	
	    }
		
	
		
	}
	/**
	 * Uses the same null guard as setSearch, so it is a no-op before any adapter exists.
	 */
	public void stopSearch(){
		 try{
	    		if(m_adapter!=null){
	    			
	    		    m_adapter.getFilter().filter("");
	    		    
	    		}
		
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		
	}
   
   
   
    private ListView            m_contactlistview=null;
    private Context m_context;

    private TextView tvinstructions;
    
    Cursor cursor;
    
    ProgressBar m_progresbar;
    
    View root = null;
		
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * The adapter reads from this cursor, so it stays open for the fragment's whole life and is
	 * closed only here.
	 */
	public void onDestroy(){
		
		super.onDestroy();
		try{
		if(cursor!=null&&!cursor.isClosed())
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Each branch saves the mode, sets the instruction text and highlights the matching label. It
	 * then calls notifyDataSetChanged so rows redraw against the new selectedlist. It uses label1
	 * to label3 and tvinstructions, so those views must be found before any rg.check call.
	 */
	RadioGroup.OnCheckedChangeListener m_radiolistener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			if(checkedId == R.id.rb1)
		    {
		     selectedlist=0;
		     ContactDbList.getinstance(m_context).saverectype("1");
		     tvinstructions.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));
             if(m_adapter!=null) 
               m_adapter.notifyDataSetChanged();
             label1.setTextColor(getResources().getColor(R.color.text_color_gray));
             label2.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
             label3.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
		    }
		    else if(checkedId == R.id.rb2)
		    {
		     selectedlist=1;
		     ContactDbList.getinstance(m_context).saverectype("2");
		     tvinstructions.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));
             if(m_adapter!=null)
               m_adapter.notifyDataSetChanged();
             label1.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
             label2.setTextColor(getResources().getColor(R.color.text_color_gray));
             label3.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
		    }
		    else if(checkedId == R.id.rb3)
		    {
		     selectedlist=2;
		     ContactDbList.getinstance(m_context).saverectype("3");
		     tvinstructions.setText(getResources().getString(R.string.detail_instructions_record_contacts));
		     if(m_adapter!=null)
                m_adapter.notifyDataSetChanged();
             label1.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
             label2.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
             label3.setTextColor(getResources().getColor(R.color.text_color_gray));
		    }
			
		}
	};

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.contact_list, null);
		m_contactlistview = (ListView)root.findViewById(R.id.contact_list);
		 ViewCompat.setNestedScrollingEnabled(m_contactlistview, true);

        // The application context is kept for ContactDbList calls, which outlive this view.
        m_context = this.getActivity().getApplicationContext();



		tvinstructions=(TextView)root.findViewById(R.id.detail_incstructions);
		
		rg = (RadioGroup)root.findViewById(R.id.rg_call_type);
		// The listener is attached before rg.check runs below, so restoring the mode also fires it
		// and saves the mode again. On a first launch, checking rb1 stores "1", so 999 is not read
		// on the next start.
		rg.setOnCheckedChangeListener(m_radiolistener);
		
		// parseInt throws if the stored text is not a number. A value other than 1, 2, 3 or 999
		// checks no button and leaves selectedlist unchanged.
		int listtype = Integer.parseInt(ContactDbList.getinstance(m_context).loadrectype());

		label1=(TextView)root.findViewById(R.id.label1);
		label2=(TextView)root.findViewById(R.id.label2);
		label3=(TextView)root.findViewById(R.id.label3);

		if(listtype==999)//first launch, default to the first option.
		{
			firstlaunch=true;
			// Mode 999 falls through to the first option's setup below.
			listtype=1;


		}
		if(listtype==1) {
			selectedlist=0;
			rg.check(R.id.rb1);
			tvinstructions.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));
			label1.setTextColor(getResources().getColor(R.color.text_color_gray));
			label2.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			label3.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
		}
		else if (listtype==2)
		{selectedlist=1;
			rg.check(R.id.rb2);
			tvinstructions.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));
			label1.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			label2.setTextColor(getResources().getColor(R.color.text_color_gray));
			label3.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
		}

		if(listtype==3)
		{
			selectedlist=2;
			rg.check(R.id.rb3);
			tvinstructions.setText(getResources().getString(R.string.detail_instructions_record_contacts));
			label1.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			label2.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			label3.setTextColor(getResources().getColor(R.color.text_color_gray));

		}


		
		m_progresbar=(ProgressBar)root.findViewById(R.id.loadingprogress);

		// Called only after the progress bar is found, because both paths hide it when loading
		// ends.
		checkAdapter(firstlaunch);
		

		return root;
	}



	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		
		super.onPause();
	
	}
	/**
	 * Check adapter.
	 *
	 * @param firstlaunch the firstlaunch
	 */
	private void checkAdapter(boolean firstlaunch) {

		// This path rebuilds the list and queries the provider on the calling thread, then hides
		// the progress bar right away.
		if(!firstlaunch) {
			new FilterResolver(CallRecorderApp.getInstance()).rebuildContactList();
			setAdapter();
			if (m_progresbar != null)
				m_progresbar.setVisibility(View.GONE);
		}
		else {

			// The task gets this fragment as its callback. The progress bar stays visible until
			// onDataFetchComplete runs.
			new CreateContactListAsyncTask(this, this.getActivity()).execute(new String[0]);

		}

	}
	/**
	 * Sets the adapter.
	 */
	private void setAdapter(){
		
		createCursor();
		try{
			// A null or empty cursor leaves m_adapter null, so the list stays empty and searching
			// does nothing. Exceptions here are swallowed.
			if( cursor!=null&&cursor.getCount()>0){
			m_adapter=new ContactsAdapter(getActivity(),getActivity().getApplicationContext(), cursor, this);

			m_contactlistview.setAdapter(m_adapter);
			}
		}catch(Exception e){}
		
	}

	@Override
	public void onDataFetchComplete(boolean isComplete) {

		// Runs after the asynchronous build, and does the same work as the synchronous branch of
		// checkAdapter.
		setAdapter();
		if (m_progresbar != null)
			m_progresbar.setVisibility(View.GONE);


	}

	/**
	 * Creates the cursor.
	 */
	private void createCursor(){
		try {
			// Older platforms read the legacy Phones table sorted by name. Newer ones query the
			// data/phones URI with a five-column projection sorted by display name.
			if (ContactWrapper.PRE_ECLAIR) {
				cursor = getActivity().getContentResolver().query(

						Phones.CONTENT_URI,
						new String[]{Phones._ID,
								Phones.NAME, Phones.NUMBER, Phones.PERSON_ID, Phones.PERSON_ID},
						null,
						null, "name ASC");
			} else {

				String[] projection = new String[] { "_id", Callable.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.DATA1,
						ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID,  };

				Uri uri = Uri.parse("content://com.android.contacts/data/phones");
				cursor = getActivity().getContentResolver().query(
						uri, projection, null, null,
						Callable.DISPLAY_NAME + " ASC");

			}
		} catch (Exception e) {
		}

	}




}
