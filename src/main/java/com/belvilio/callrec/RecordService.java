package com.belvilio.callrec;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the call PhoneListener started it for (String extras "phonenumber" and "calltype") from
 * AudioRecord into a WAV or MP3 file in the default storage folder. Stopping the service closes
 * the file, stores its callbox row and opens the after-call popup.
 */
public class RecordService extends Service {
	private static final String TAG = "CallRecorder";
	/**
	 * Indexed by PREF_QUALITY_LEVEL 0..3, the 8/11/22/44 kHz of the settings screen. PREF_AUDIO_FORMAT
	 * 0 is MP3, 1 is WAV.
	 */
	private static final int[] SAMPLE_RATES = {8000, 11025, 22050, 44100};
	private static final short[] MP3_KBPS = {16, 24, 32, 64};
	private static final int[] SOUNDS = {R.raw.beep, R.raw.coindrop, R.raw.male, R.raw.female};

	private AudioRecord m_recorder = null;
	private IAudioWriter m_writer = null;
	private Thread m_thread = null;
	private volatile boolean m_recording = false;
	private String m_phone;
	private String m_type;
	private String m_format;
	private File m_file;
	private long m_startTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		m_phone = intent.getStringExtra("phonenumber");
		m_type = intent.getStringExtra("calltype");
		if (new FilterResolver(this).shouldRecord(m_phone)) {
			Log.w(TAG, "RecordService::onStartCommand RESOLVER SAD TRUE, starting recording");
			startRecording();
		} else {
			Log.w(TAG, "RecordService::onStartCommand number filtered out: " + m_phone);
		}
		return START_NOT_STICKY;
	}

	private void startRecording() {
		try {
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
			int level = p.getInt("PREF_QUALITY_LEVEL", 2);
			boolean wav = p.getInt("PREF_AUDIO_FORMAT", 0) == 1;
			int rate = SAMPLE_RATES[level];
			// The MP3 writers encode one channel, so only a WAV at the highest level is stereo.
			short channels = (short) (wav && level == 3 ? 2 : 1);
			int config = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
			final int bufferSize = AudioRecord.getMinBufferSize(rate, config, AudioFormat.ENCODING_PCM_16BIT);
			m_recorder = new AudioRecord(p.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_CALL), rate, config,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			m_recorder.startRecording();

			File dir = new File(MainAppData.getInstance().getDefaultStorageLocation());
			dir.mkdirs();
			m_startTime = System.currentTimeMillis();
			m_format = wav ? "wav" : "mp3";
			// The name MemoryManager.ParseFilename reads back: callrec_<date>_<time>_<number>.<ext>
			m_file = new File(dir, "callrec_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(m_startTime))
					+ "_" + m_phone.replace("+", "p") + "." + m_format);
			m_writer = wav ? new WaveWriter() : new ThreadedMp3Writer();
			m_writer.setAudioData(WaveWriter.FORMAT_PCM, channels, rate, wav ? 16 : MP3_KBPS[level], 0,
					bufferSize, m_file.getAbsolutePath());
			m_writer.writeHeader();

			m_recording = true;
			m_thread = new Thread(new Runnable() {
				public void run() {
					// bufferSize counts bytes, so the buffer holds bufferSize / 2 samples.
					short[] buffer = new short[bufferSize / 2];
					while (m_recording) {
						int read = m_recorder.read(buffer, 0, buffer.length);
						if (read > 0) {
							m_writer.writeData(buffer, read);
						}
					}
				}
			});
			m_thread.start();
			Log.i(TAG, "RecordService recording to " + m_file.getAbsolutePath());
			playStartSound(p);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			// Nothing is recorded, so the microphone is let go.
			if (m_recorder != null) m_recorder.release();
		}
	}

	/**
	 * Plays the sound chosen on the notification settings screen, at its volume, if the sound is on.
	 */
	private void playStartSound(SharedPreferences p) {
		if (p.getBoolean("PREF_NOTIFY_SOUND", false)) {
			MediaPlayer mp = MediaPlayer.create(this, SOUNDS[p.getInt("PREF_NOTIFY_SOUND_TYPE", 0)]);
			if (mp != null) {
				float v = (float) (1 - (Math.log(Math.max(1, 100 - p.getInt("PREF_NOTIFY_SOUND_VOLUME", 50))) / Math.log(100)));
				mp.setVolume(v, v);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_recording) {
			m_recording = false;
			try {
				m_thread.join();
				m_recorder.stop();
				m_recorder.release();
				m_writer.closeFile();
				saveRecording();
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	private void saveRecording() {
		long duration = (System.currentTimeMillis() - m_startTime) / 1000;
		RecFileData d = new RecFileData();
		d.file = m_file;
		d.fullPath = m_file.getAbsolutePath();
		d.filename = m_file.getName();
		d.Phone = m_phone;
		d.type = m_type;
		d.timestamp = "" + m_startTime;
		// Whole seconds, as the list and the player read it.
		d.duration = "" + duration;
		d.durationstring = Util.getDurationStringFromSecond((int) duration);
		d.size = (int) m_file.length();
		d.format = m_format;
		CallDataManager.getInstance().insertData(CallDataManager.getInstance().getAdditionalContactData(d));

		MainAppData.getInstance().setNewRecoringsCount(MainAppData.getInstance().getNewRecoringsCount() + 1);
		if (MainAppData.getInstance().getDisplayNotifications()) {
			NotificationUtil.showNumNotification();
		}
		// Refresh the list if the app is open.
		CallRecorder.newrecordings = true;
		Intent update = new Intent(Consts.SYNC_INTENT_NAME);
		update.putExtra("index", 0);
		LocalBroadcastManager.getInstance(this).sendBroadcast(update);

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		String folder = MainAppData.getInstance().getDefaultStorageLocation();
		boolean dropbox = MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_DROPBOX;
		if (p.getBoolean(dropbox ? "PREF_DROPBOX_AUTO_SYNC" : "PREF_GDRIVE_AUTO_SYNC", false)) {
			new FileUtil(this).uploadFiletoCloud(m_file, folder, true);
		}
		// Does nothing unless the storage limit is on.
		new CleanupRequest(this, folder, null, 0).execute();

		Intent i = new Intent(this, AfterCallActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("phone", m_phone);
		i.putExtra("filename", d.filename);
		i.putExtra("duration", d.duration);
		i.putExtra("type", m_type);
		i.putExtra("format", m_format);
		i.putExtra("size", d.size);
		i.putExtra("date", d.timestamp);
		startActivity(i);
	}
}
