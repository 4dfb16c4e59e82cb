/*
 * Shows a short menu after a call is recorded, built from intent extras: phone, filename,
 * duration, type, format, size and a date in epoch milliseconds. A Timer posts a tick to the UI
 * thread every second; each tick switches off one countdown light, and the menu closes after about
 * eight seconds. Each button cancels the timer, acts on the recording at storage folder + "/" +
 * Filename, and then finishes the activity. The countdown state is held in a static field, so all
 * instances share it.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AfterCallActivity extends Activity {
	public static final String TAG = "AfterCallActivity";
	
	private Activity m_activity;
	/**
	 * Field initializers read MainAppData when the object is constructed, before onCreate runs.
	 */
	private String m_Folder = MainAppData.getInstance().getDefaultStorageLocation();
	private int m_datachanged = 0;
	private String m_phone;
	private String name;
	private String duration;
	private String timestamp;
	private String type;
	private String Filename;
	private String date;
	private String format;
	private int size;
	ImageButton m_delete = null;
	private String m_destfolder = MainAppData.getInstance().getFavoritesStorageLocation();
	LinearLayout m_play = null;
	ImageButton m_share = null;
	ImageButton m_favorites = null;
	ImageButton m_newnote = null;
	ImageView iv_calltype;
	TextView tv_name,tv_format,tv_size,tv_duration;
	LinearLayout ll;
	AfterCallActivity afterCallActivity;
	private Timer myTimer;
	/**
	 * Static, so every instance shares it; only onCreate on a fresh start resets it to 8.
	 */
	private static int timeleft=8;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// A missing extras bundle, a null type, or a non-numeric date or duration throws inside
    	// this block and skips the rest of setup, including the timer.
    	try{
			m_activity = this;
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			m_phone = bundle.getString("phone");
			
			RecFileData pdata = new RecFileData();
			pdata.Phone = m_phone;
			CallDataManager.getInstance().getAdditionalContactData(pdata);
			// name stays null when the contact lookup finds no name, so the display falls back to
			// the number.
			if( pdata.name != null && pdata.name.length() > 0 )
			{
				name = pdata.name;
			}
						
			Filename = bundle.getString("filename");
			duration = bundle.getString("duration");
			type= bundle.getString("type");
			format=bundle.getString("format");
			size=bundle.getInt("size");
			timestamp= bundle.getString("date");
			// The "date" extra holds epoch milliseconds as text; it is formatted once here for the
			// share message.
			long longTime = Long.parseLong(timestamp);
			Date d1 = new Date(longTime);
			date = d1.toLocaleString();

			setContentView(R.layout.after_call_menu);
			
			m_delete = (ImageButton) findViewById(R.id.btn_delete);
			m_play = (LinearLayout) findViewById(R.id.btn_play);
			m_favorites = (ImageButton) findViewById(R.id.btn_favorites);
			m_share = (ImageButton) findViewById(R.id.btn_share);
			m_newnote = (ImageButton) findViewById(R.id.btn_new_note);
			
			tv_name = (TextView) findViewById(R.id.after_user_name);
			// m_phone stays the number for Play and Share; the contact name, when found, is shown.
			tv_name.setText(name != null && name.length() > 0 ? name : m_phone);
			
			// The "duration" extra is whole seconds as text and is parsed before formatting.
			String strduration = Util.getDurationStringFromSecond( Integer.parseInt(duration) );
			tv_duration= (TextView) findViewById(R.id.play_call_duration);
			tv_duration.setText(strduration);
			
			ll=(LinearLayout)findViewById(R.id.calldetails_aftetcall);
			ll.setOnClickListener(OpenAppAction);
			
			iv_calltype = (ImageView) findViewById(R.id.play_call_type);	
			// Any type other than "inc" gets the outgoing icon.
			if (type.contentEquals("inc")){
				iv_calltype.setImageResource(R.drawable.ic_incoming_call_big);
			}else{
				iv_calltype.setImageResource(R.drawable.ic_outgoing_call_big);
			}
			
			m_delete.setOnClickListener(DeleteAction);
			m_play.setOnClickListener(PlayAction);
			m_favorites.setOnClickListener(FavoritesAction);
			m_share.setOnClickListener(ShareAction);
			m_newnote.setOnClickListener(NewNoteAction);

			// The timer starts only on first creation; after a recreation no countdown runs, and
			// the menu stays open until a button is pressed.
			if (savedInstanceState == null) {
				myTimer = new Timer();
				timeleft = 8;
				// Delay 0 and period 1000 ms: the first tick fires at once, ticks at 0 to 7 s
				// switch off lights 8 to 1, and the tick at 8 s reaches case 0 and closes.
				myTimer.schedule(new TimerTask() {							
					public void run() {								
						AfterCallMenuTimeThreadMethod();								
					}
				}, 0, 1000);
			 } 
		}
		catch (Exception e) {
			e.printStackTrace();
		}

    }
	private void AfterCallMenuTimeThreadMethod() {
		// TimerTask runs on the timer's own thread, and views may only be touched on the UI
		// thread, so the work is posted there.
		runOnUiThread(Timer_Tick);
	}
	private Runnable Timer_Tick = new Runnable() {
		public void run() {			
		    timermethod();			    
		}
	};
	// Switches off one countdown light per tick and closes the menu when none are left
	private void timermethod() {
		// Each light is switched off before the decrement, so the value names the next light to
		// turn off; default covers any value outside 0 to 8 and does nothing.
		switch (timeleft) {
		case 8:
			findViewById(R.id.timer8).setBackgroundResource(R.drawable.counter_off);
			timeleft = timeleft-1;
			break;
		case 7:
			findViewById(R.id.timer7).setBackgroundResource(R.drawable.counter_off);
			timeleft = timeleft-1;
			break;
		case 6:
			findViewById(R.id.timer6).setBackgroundResource(R.drawable.counter_off);
			timeleft = timeleft-1;
			break;
		case 5:
			findViewById(R.id.timer5).setBackgroundResource(R.drawable.counter_off);
			timeleft = timeleft-1;
			break;
		case 4:
			findViewById(R.id.timer4).setBackgroundResource(R.drawable.counter_off);
			timeleft = timeleft-1;
			break;
		case 3:
			findViewById(R.id.timer3).setBackgroundResource(R.drawable.counter_off);
			timeleft = timeleft-1;
			break;
		case 2:
			findViewById(R.id.timer2).setBackgroundResource(R.drawable.counter_off);
			timeleft = timeleft-1;
			break;
		case 1:
			findViewById(R.id.timer1).setBackgroundResource(R.drawable.counter_off);
			timeleft = timeleft-1;
			break;
		case 0:
			if (myTimer != null) 
			{
				myTimer.cancel();
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops the timer thread from posting ticks to a destroyed activity.
		if (myTimer != null) {
			myTimer.cancel();
		}
	}
	
	/**
	 * Opens the main app, going through PinEntryDialog first when PinLockManager says a PIN is
	 * required.
	 */
	OnClickListener OpenAppAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (myTimer != null) {
				myTimer.cancel();
			}
			boolean need_pin = PinLockManager.showPinDialog(getApplicationContext());
			if(need_pin){
				Intent intent=new Intent(getApplicationContext(), PinEntryDialog.class);
				startActivity(intent);
			}
			else{
				Intent intent=new Intent(getApplicationContext(), CallRecorder.class);
				startActivity(intent);
			}
			finish();
			
		}
	};
	
	
	OnClickListener PlayAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (myTimer != null) {
				myTimer.cancel();
			}
			Intent intent=new Intent(getApplicationContext(), CallRecorder.class);
			
			RecFileData pdata = new RecFileData();
			pdata.Phone = m_phone;
			// The lookup is repeated to get the contact's name and user_id for the player; name
			// may be null when no contact matches.
			pdata = CallDataManager.getInstance().getAdditionalContactData(pdata);
			
			String fullpath = MainAppData.getInstance().getDefaultStorageLocation()+ "/" + Filename;
			
			// runinstantplayer tells CallRecorder to open the player straight away with these
			// details of the recording.
			intent.putExtra("runinstantplayer",true);
			intent.putExtra("fullpath",fullpath);
			intent.putExtra("filename",Filename);
			intent.putExtra("phone",m_phone);
			intent.putExtra("user",pdata.name);
			intent.putExtra("userid",pdata.user_id);
			intent.putExtra("duration",duration);
			intent.putExtra("type",type);
			intent.putExtra("size",size);
			intent.putExtra("format",format);
			
			startActivity(intent);
			finish();
		}
	};

	OnClickListener FavoritesAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (myTimer != null) {
				myTimer.cancel();
			}

			File src = new File(m_Folder + "/" + Filename);
			File dst = new File(m_destfolder + "/" + Filename);
			
			// Creates the favorites folder if it is missing; renameTo returns false when the move
			// fails, and then only finish runs.
			dst.getParentFile().mkdirs();
			if (src.renameTo(dst)) {
				// CallDataManager and the Dropbox copy are updated only after the rename
				// succeeded, so their records match the file's new location.
				CallDataManager.getInstance().fileMoved(src.getAbsolutePath(),dst.getAbsolutePath(),false,null);
				FileUtil fu = new FileUtil(getApplicationContext());
				fu.moveDropboxFile(src, dst, 0, false);
				// Records that the recording moved to favorites; no other shown code reads this
				// field.
				m_datachanged = Consts.DATACHANGED_FAVORITES_MOVED;
			}
			
			finish();
		}
	};

	OnClickListener ShareAction = new  OnClickListener() {
		@Override
		public void onClick(View v) {
			if (myTimer != null) {
				myTimer.cancel();
			}
			File file = new File(m_Folder + "/" + Filename);
			// The text shows the name or number from the screen, then the call date, then the
			// signature string.
			ShareCompat.IntentBuilder build = ShareCompat.IntentBuilder.from(m_activity)
					.setHtmlText(tv_name.getText() + "<br>" +  date + "<br><br>" + getString(R.string.share_signature) ).setType("message/rfc822")
					.setSubject(getString(R.string.share_email_subject));
			Intent intentShareFile = build.getIntent();
			
			intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// This setType replaces the message/rfc822 type set on the builder.
			intentShareFile.setType("audio/am");
			
			intentShareFile.putExtra("android.intent.extra.STREAM", Uri.parse("file://"+file.getAbsolutePath()));
	        startActivity(intentShareFile);
			finish();
		}
	};
	
	OnClickListener NewNoteAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (myTimer != null) {
				myTimer.cancel();
			}
			Intent intent = new Intent();
			intent.setClass(m_activity, NewNoteActivity.class);

			File file = new File(m_Folder + "/" + Filename);

			String fullfile = file.getAbsolutePath();

			intent.putExtra("file", fullfile);
			intent.putExtra("name", Filename);
			intent.putExtra("folder", m_Folder);
			// Passes the recording's full path, bare file name and folder; finish follows at once,
			// so this activity is gone before NewNoteActivity returns.
			startActivityForResult(intent, CallRecorder.NEW_NOTE_DIALOG_CODE);
			finish();
		}
	};
	
	OnClickListener DeleteAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (myTimer != null) {
				myTimer.cancel();
			}
			File src = new File(m_Folder + "/" + Filename);
			FileUtil fu = new FileUtil(getApplicationContext());
			// FileUtil performs the deletion.
			fu.deleteFile(src);
			finish();
		}
	};
	
	/**
	 * Splits seconds into h:mm:ss, or mm:ss when under an hour; 3725 gives 1, 2 and 5, so
	 * "01:02:05", and 125 gives "02:05".
	 */
	private String getDurationString(int duration){
		int hours= duration / 3600;
		int minutes= (duration %  3600) / 60;
		int seconds= duration % 60;
		if(hours>0)
			return twoDigitString(hours)+":"+twoDigitString(minutes)+":"+twoDigitString(seconds);
		else
			return twoDigitString(minutes)+":" +twoDigitString(seconds);
	}
	/**
	 * Pads 0 to 9 with a leading zero (0 becomes "00", 7 becomes "07"); 10 and above are returned
	 * as they are, so 42 stays "42" and 123 stays "123".
	 */
	private String twoDigitString(int number) {
		 
        if (number == 0) {
            return "00";
        }
 
        if (number / 10 == 0) {
            return "0" + number;
        }
 
        return String.valueOf(number);
	}
}
