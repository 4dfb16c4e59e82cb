/*
 * Edits the note of one recording and lets the user rename its file. onCreate reads the full path,
 * file name, folder and disable flag from the intent extras. It splits the name into base and
 * extension, then loads any stored note into the editor. OK saves the note first, then renames the
 * file and returns RESULT_OK. Cancel returns RESULT_CANCELED and changes nothing.
 */
package com.belvilio.callrec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

public class NewNoteActivity extends FragmentActivity{
	
	private static final String TAG = "NewNoteActivity";
	private String m_Filename;
	private String m_name;
	private String m_folder;
	private String m_startFile;
	EditText m_edit;
	EditText m_editfile;
	TextView m_editextensioin;
	private String m_format;
	String disable;
	@SuppressWarnings("unused")
	private static final String CONTENT_TAG = "content_tag_key";
	
	
	
	// Only letters, digits, '_' and '-' are allowed in file names
	InputFilter filter = new InputFilter() {
	    // If any character in the inserted range is not allowed, the whole insertion is dropped.
	    // Pasting "a b" adds nothing. Returning null keeps the text as typed.
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        for (int i = start; i < end; i++) {
	        	
	            boolean a = Character.isLetterOrDigit(source.charAt(i));
	            boolean b = Character.toString(source.charAt(i)).equals("_");
	            boolean c = Character.toString(source.charAt(i)).equals("-");
	            if (!(a) && !(b) && !(c)) {
	                return "";
	            }
	         
	        }
	         return null;
	    }
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks for the soft keyboard to be shown whenever the screen comes back.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	private void SaveNote() {
		String noteText = m_edit.getText().toString();
		CallDataManager dm = CallDataManager.getInstance();
		// The note is stored under the full path the activity was started with.
		dm.saveNote(m_Filename, noteText);
	}
	private void GetNoteText() throws Throwable {
		CallDataManager dm = CallDataManager.getInstance();
		File f = new File(m_Filename);
		RecFileData d = dm.getData(m_Filename, f);
		// An empty stored note leaves the field as it is.
		if (d.note.length() >0)
			m_edit.setText(d.note);
	}
	private void renameFile() {
		
		String newName = m_editfile.getText().toString();
		
		// An unchanged or empty name skips the rename.
		if (newName.contentEquals(m_startFile) || newName.length() <= 0)
			return ;
		
		File f = new File(m_Filename);
		// The file stays in the same folder and keeps its extension. "/rec/call.mp3" renamed to
		// "work" becomes "/rec/work.mp3".
		File g = new File (f.getParent() + "/" + newName + "." + m_format);
			     				
		// The data manager and the Dropbox copy are updated only when the rename succeeds on disk;
		// a name another recording has already keeps both files as they are.
		if (!g.exists() && f.renameTo(g)) {
			CallDataManager dm = CallDataManager.getInstance();
			dm.fileMoved(f.getAbsolutePath(), g.getAbsolutePath(), true, g.getName());
			FileUtil fu = new FileUtil(getApplicationContext());
			fu.moveDropboxFile(f, g, 0, true);
		}
	}
	
	View.OnClickListener mClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        	setResult(RESULT_CANCELED, new Intent());
     		finish();
        }
    };
    
    
    View.OnClickListener mClickOk = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        	// The note is saved under the old path before the rename runs.
        	SaveNote();
        	renameFile();
        	setResult(RESULT_OK, new Intent());
     		finish();
        }
    };
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        m_Filename = extras.getString("file");
        m_name = extras.getString("name");
		m_folder = extras.getString("folder");
		disable = extras.getString("disable");
	
		// Assumes a dot and a three-letter extension. For "call.mp3" (length 8), the base is chars
		// 0 to 4, "call", and the format is chars 5 to 8, "mp3".
		m_startFile = m_name.substring(0, m_name.length() -4);
        m_format =  m_name.substring(m_name.length() -3, m_name.length());
        setContentView(R.layout.new_note);
        m_editfile = (EditText) findViewById(R.id.edit_filename);
        m_editfile.setFilters(new InputFilter[]{filter});
        m_editextensioin = (TextView) findViewById(R.id.edit_format);
        m_editfile.setText(m_startFile);
        // Only the name field is locked when disable is "true". The note stays editable.
        if (disable != null && disable.contentEquals("true"))
        	m_editfile.setEnabled(false);
    	m_editextensioin.setText(m_format.toUpperCase());
        
    	Button m_cancelButton =  (Button) findViewById(R.id.cancel_button);
    	m_cancelButton.setOnClickListener(mClickCancel);
    	
    	Button m_okButton =  (Button) findViewById(R.id.ok_button);
    	m_okButton.setOnClickListener(mClickOk);
    	
    	m_edit = (EditText) findViewById(R.id.edit_note);
    	m_edit.requestFocus();        
    	// If loading the note fails, the error is printed and the editor stays empty.
    	try {
			GetNoteText();
		} catch (Throwable e) {
			e.printStackTrace();
		}
        
    }
    
}
