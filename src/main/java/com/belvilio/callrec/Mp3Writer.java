/*
 * Encodes 16-bit PCM samples to MP3 with the LAME encoder and streams the frames into a file.
 * setAudioData must run first: it builds the encoder, sizes the shared output buffer and opens the
 * stream. writeData then encodes each block into that buffer and appends whatever bytes come back.
 * closeFile flushes the last frames, then closes the stream and the encoder. Encoding and write
 * errors are logged and reported to Crashlytics, and recording carries on.
 */
package com.belvilio.callrec;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.uraroji.garage.android.lame.Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Writer implements IAudioWriter {

	Encoder   encoder = null;
	int       mBitRate = 0;
	int       mSampleRate = 0;
	byte[]    mp3buffer = null;
	FileOutputStream out = null;
	
	/**
	 * Nothing is written ahead of the audio data.
	 */
	@Override
	public void writeHeader() {}
	
	@Override
    public void setAudioData(short nAudioFormat, short nChannels, int sRate,
            short bRate, int dataSize, int bufferSizeInBytes,
            String m_filename) {
		mSampleRate = sRate;
		mBitRate = bRate;
		
		// One output channel at the input sample rate, with bRate as the target bit rate.
		this.encoder = new Encoder.Builder( mSampleRate, 1, mSampleRate, mBitRate ).create();
		
		// A 4096-byte read buffer gives 7200 + 4096 × 2 × 1.25 = 17440 bytes. The same buffer
		// takes every encode and the final flush.
		mp3buffer = new byte[(int) (7200 + (bufferSizeInBytes * 2 * 1.25))];
		
        try {
            out = new FileOutputStream(new File(m_filename));
        } catch (FileNotFoundException e) {
            // Nothing can be recorded: the encoder is released and the caller told.
            this.encoder.close();
            throw new IllegalStateException(e);
        }
		
    }
	@Override
	public void closeFile() {
		
		try {
			// Flush returns the encoder's remaining frames. A count of 0 writes nothing, and the
			// stream and encoder are closed after the final write, even a failed one.
			int flushResult = this.encoder.flush(mp3buffer);
			
			if (flushResult != 0) {
				out.write(mp3buffer, 0, flushResult);
			}
		}catch (IOException e) { 
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.encoder.close();
		}
		
	}
	@Override
	public void writeData(short[] Data, int bufferReadResult) {
		try {
			// The same samples go in as both the left and the right input.
			int bytesEncoded = this.encoder.encode(Data, Data, bufferReadResult, mp3buffer);

			// A negative count is a failure and writes nothing. A count of 0 also writes nothing.
			if (bytesEncoded < 0) {
				Log.e("","Encoder failed to encode" + bytesEncoded);
				Crashlytics.log("Encoder failed to encode");
				Crashlytics.logException(new RuntimeException("Audio IN writedata Exception"));
			}
			else if (bytesEncoded != 0) {
				
				try {
					out.write(mp3buffer, 0, bytesEncoded);
				} catch (IOException e) {
					Log.e("", "Error writing to mp3 file", e);
					Crashlytics.log("Error writing to mp3 file");
					Crashlytics.logException(e);
				}
			}
		}catch (Exception e) {
			Crashlytics.log("Audio IN writedata geenral Exception");
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

}
