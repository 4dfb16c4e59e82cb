/*
 * Wraps one MediaPlayer that the constructor prepares asynchronously. The fragment passed in
 * receives the prepared, buffering, info, error and completion callbacks. The other methods
 * forward to the player until destroy releases it.
 */
package com.belvilio.callrec;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one recording for SlidingPlayerFragment, which gets the player's events. The sound goes to
 * the speaker or the earpiece as MainAppData says.
 */
public class AudioPlayerControl {
	public MediaPlayer player;

	/**
	 * All listeners are set before setDataSource and prepareAsync, so onPrepared reaches the
	 * fragment however fast preparation ends. Under MediaPlayer's state rules, start belongs after
	 * that callback.
	 */
	public AudioPlayerControl(String path, SlidingPlayerFragment fragment) throws IOException {
		player = new MediaPlayer();
		player.setAudioStreamType(MainAppData.getInstance().isSpeakerPhone()
				? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		player.setOnPreparedListener(fragment);
		player.setOnBufferingUpdateListener(fragment);
		player.setOnInfoListener(fragment);
		player.setOnErrorListener(fragment);
		player.setOnCompletionListener(fragment);
		player.setDataSource(path);
		player.prepareAsync();
	}

	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public void seekTo(int position) {
		player.seekTo(position);
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		if (player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * After release the field is null, so a later call on this object throws NullPointerException.
	 */
	public void destroy() {
		player.release();
		player = null;
	}
}
