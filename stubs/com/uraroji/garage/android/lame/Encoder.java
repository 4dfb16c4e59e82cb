// Stand-in for the LAME encoder of com.uraroji.garage.android.lame (not on Maven Central):
// hands each 16-bit PCM chunk on to the pure-Java LAME de.sciss:jump3r.
package com.uraroji.garage.android.lame;

import java.util.Collections;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class Encoder {

	private final LameEncoder lame;
	private final int channels;

	private Encoder(Builder b) {
		channels = b.outChannel;
		AudioFormat in = new AudioFormat(b.inSampleRate, 16, channels, true, false);
		AudioFormat out = new AudioFormat(LameEncoder.MPEG1L3, b.outSampleRate, AudioSystem.NOT_SPECIFIED, channels,
				AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false,
				Collections.<String, Object>singletonMap(LameEncoder.P_BITRATE, b.outBitrate));
		lame = new LameEncoder(in, out);
	}

	// Returns the MP3 bytes written to mp3buf, or -1 on an encoder error.
	public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
		byte[] pcm = new byte[samples * channels * 2];
		for (int i = 0, j = 0; i < samples; i++) {
			for (int c = 0; c < channels; c++) {
				short s = c == 0 ? left[i] : right[i];
				pcm[j++] = (byte) s;
				pcm[j++] = (byte) (s >> 8);
			}
		}
		try {
			return lame.encodeBuffer(pcm, 0, pcm.length, mp3buf);
		} catch (RuntimeException e) {
			// Every failure gives -1 here, while LAME returns different negative codes and uses -1
			// only when mp3buf is too small.
			return -1;
		}
	}

	public int flush(byte[] mp3buf) {
		return lame.encodeFinish(mp3buf);
	}

	public void close() {
		lame.close();
	}

	public static class Builder {
		int inSampleRate, outChannel, outSampleRate, outBitrate;

		public Builder(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
			this.inSampleRate = inSampleRate;
			this.outChannel = outChannel;
			this.outSampleRate = outSampleRate;
			this.outBitrate = outBitrate;
		}

		public Encoder create() {
			return new Encoder(this);
		}
	}
}
