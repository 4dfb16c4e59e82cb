package com.belvilio.callrec;

/**
 * A recording file writer. setAudioData opens the file, writeHeader comes before any writeData, and
 * closeFile finishes the file.
 */
public interface IAudioWriter {
	void setAudioData(short format, short channels, int sampleRate, short bitsOrKbps, int dataSize, int bufferSize, String path);

	void writeHeader();

	void writeData(short[] buf, int count);

	void closeFile();
}
