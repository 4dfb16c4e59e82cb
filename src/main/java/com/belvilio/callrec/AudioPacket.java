package com.belvilio.callrec;

/**
 * One chunk of samples queued for the MP3 encoder thread; readSize counts the valid samples.
 */
public class AudioPacket {
	public short[] buffer;
	public int readSize;

	public AudioPacket() {
	}
}
