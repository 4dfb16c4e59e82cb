/*
 * Writes 16-bit samples to a WAV file, and can also parse a canonical WAV header from a stream.
 * Calls must come in this order. setAudioData stores the format and opens the file. writeHeader
 * writes the 44-byte RIFF header, using the size given up front. Each writeData call turns a
 * buffer of samples into little-endian bytes and adds them to totalBytes. closeFile closes the
 * stream, reopens the file and patches both size fields with the real count. Write errors raise a
 * notification instead of propagating.
 */
package com.belvilio.callrec;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class WaveWriter implements IAudioWriter {
    /**
     * Format codes of the WAV fmt chunk: 1 is PCM, 6 is A-law and 7 is mu-law. The chosen code is
     * copied into the header by writeHeader.
     */
    public static final short FORMAT_ALAW = 6;
    public static final short FORMAT_PCM = 1;
    public static final short FORMAT_ULAW = 7;
    /**
     * Made of 12 bytes of RIFF header, 24 bytes of fmt chunk and the 8-byte data chunk header.
     */
    private static final int HEADER_LENGTH = 44;
    private static final int RECORDING_NOTIFICATION_ID = 3;
    private static final String TAG = "WaveHeader";
    private short mBitsPerSample;
    private short mFormat;
    private int mNumBytes;
    private short mNumChannels;
    private int mSampleRate;
    /**
     * Scratch buffer reused by every writeData call. setAudioData allocates it with bufferSize
     * bytes.
     */
    byte[] bytes = null;
    /**
     * Makes closeFile take effect once; repeated calls do nothing.
     */
    boolean fileClosed = false;

    String mFilePath = null;

    FileOutputStream out = null;

    RandomAccessFile randomAccessWriter = null;

    /**
     * Counts sample bytes written, not samples. It is the source of both size fields patched in
     * closeFile.
     */
    private int totalBytes = 0;



    public short getFormat() {
        return this.mFormat;
    }

    /**
     * Splits each sample into its low and high byte. With bigEndian false, 0x1234 becomes 0x34
     * then 0x12. The buffer must hold count * 2 bytes.
     */
    byte[] tobytes(byte[] bytes, short[] inbuffer, boolean bigEndian, int count) {
        int i = 0;
        for (int i2 = 0; i2 < count; i2++) {
            byte tmp1 = (byte) (inbuffer[i2] & 255);
            byte tmp2 = (byte) ((inbuffer[i2] >> 8) & 255);
            if (bigEndian) {
                bytes[i2 * 2] = tmp2;
                i = (i2 * 2) + 1;
                bytes[i] = tmp1;
            } else {
                bytes[i2 * 2] = tmp1;
                i = (i2 * 2) + 1;
                bytes[i] = tmp2;
            }
        }
        return bytes;
    }

    /**
     * Each setter returns this for chaining. The values reach the file only through a later
     * writeHeader.
     */
    public WaveWriter setFormat(short format) {
        this.mFormat = format;
        return this;
    }

    public short getNumChannels() {
        return this.mNumChannels;
    }

    public WaveWriter setNumChannels(short numChannels) {
        this.mNumChannels = numChannels;
        return this;
    }

    public int getSampleRate() {
        return this.mSampleRate;
    }

    public WaveWriter setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
        return this;
    }

    public short getBitsPerSample() {
        return this.mBitsPerSample;
    }

    public WaveWriter setBitsPerSample(short bitsPerSample) {
        this.mBitsPerSample = bitsPerSample;
        return this;
    }

    public int getNumBytes() {
        return this.mNumBytes;
    }

    public WaveWriter setNumBytes(int numBytes) {
        this.mNumBytes = numBytes;
        return this;
    }

    /**
     * Accepts only a header whose fmt chunk is 16 bytes long and is followed directly by the data
     * chunk. It returns 44, so the caller can skip to the samples.
     */
    public int read(InputStream input) throws IOException {
        readId(input, "RIFF");
        // The overall RIFF size is read only to advance the stream; it is not checked.
        readInt(input);
        readId(input, "WAVE");
        readId(input, "fmt ");
        if (16 != readInt(input)) {
            throw new IOException("fmt chunk length not 16");
        }
        this.mFormat = readShort(input);
        this.mNumChannels = readShort(input);
        this.mSampleRate = readInt(input);
        int byteRate = readInt(input);
        short blockAlign = readShort(input);
        this.mBitsPerSample = readShort(input);
        // Both derived fields must match the basic ones. Mono at 8000 Hz with 16 bits needs a
        // byteRate of 1 * 8000 * 16 / 8 = 16000 and a blockAlign of 2.
        if (byteRate != this.mNumChannels * this.mSampleRate * this.mBitsPerSample / 8) {
            throw new IOException("fmt.ByteRate field inconsistent");
        } else if (blockAlign != this.mNumChannels * this.mBitsPerSample / 8) {
            throw new IOException("fmt.BlockAlign field inconsistent");
        } else {
            readId(input, "data");
            this.mNumBytes = readInt(input);
            return HEADER_LENGTH;
        }
    }

    /**
     * Compares the stream byte by byte with each character of id and throws at the first mismatch.
     */
    private static void readId(InputStream input, String id) throws IOException {
        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) != input.read()) {
                throw new IOException(id + " tag not present");
            }
        }
    }

    /**
     * Assembles four bytes with the least significant first, the byte order WAV uses.
     */
    private static int readInt(InputStream input) throws IOException {
        return ((input.read() | (input.read() << 8)) | (input.read() << 16)) | (input.read() << 24);
    }

    private static short readShort(InputStream input) throws IOException {
        return (short) (input.read() | (input.read() << 8));
    }



    /**
     * Each sample becomes two bytes, so 160 samples write 320 bytes and add 320 to totalBytes.
     */
    @Override
    public void writeData(short buff[], int to_write){
        try {
            bytes = tobytes(bytes, buff, false, to_write);
            int bytes_to_write = to_write * 2;
            this.out.write(bytes, 0, bytes_to_write);
            totalBytes += bytes_to_write;

        }
        catch(Exception e){
            e.printStackTrace();
            // Each failed write only raises a notification. The next call tries again on the same
            // stream.
            showNotificationError();
        }
    }



    /**
     * The stream is closed before patching, so every sample byte is on disk before the header is
     * rewritten in place.
     */
    @Override
    public void closeFile() {


        try {
            if(fileClosed == false) {
                fileClosed = true;
                out.close();
                randomAccessWriter = new RandomAccessFile(this.mFilePath, "rw");
                // RandomAccessFile.writeInt writes big-endian, and reverseBytes turns that into
                // WAV's little-endian order. 32000 data bytes give a RIFF size of 32036.
                randomAccessWriter.seek(4); // Write size to RIFF header
                randomAccessWriter.writeInt(Integer.reverseBytes(36 + totalBytes));
                // Offset 40 is the size field of the data chunk, just after the "data" id at 36.
                randomAccessWriter.seek(40); // Write size to Subchunk2Size field
                randomAccessWriter.writeInt(Integer.reverseBytes(totalBytes));

                randomAccessWriter.close();
            }

        }
        catch (Exception e) {
            // If patching fails, the header keeps the numBytes that writeHeader wrote.
            e.printStackTrace();
        }
    }

    /**
     * Writes the low byte of each character, so a four-letter ASCII id becomes four bytes.
     */
    private static void writeId(OutputStream output, String id) throws IOException {
        for (int i = 0; i < id.length(); i++) {
            output.write(id.charAt(i));
        }
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits, so each shift emits the next byte, least
     * significant first.
     */
    private static void writeInt(OutputStream output, int val) throws IOException {
        output.write(val >> 0);
        output.write(val >> 8);
        output.write(val >> 16);
        output.write(val >> 24);
    }

    private static void writeShort(OutputStream output, short val) throws IOException {
        output.write(val >> 0);
        output.write(val >> 8);
    }

    public String toString() {
        return String.format("WaveHeader format=%d numChannels=%d sampleRate=%d bitsPerSample=%d numBytes=%d", this.mFormat, this.mNumChannels, this.mSampleRate, this.mBitsPerSample, this.mNumBytes);
    }




    @Override
    public void setAudioData(short format, short numChannels, int sampleRate, short bitsPerSample, int numBytes, int bufferSize, String _path) {
        this.mFormat = format;
        this.mSampleRate = sampleRate;
        this.mNumChannels = numChannels;
        this.mBitsPerSample = bitsPerSample;
        this.mNumBytes = numBytes;
        this.bytes = new byte[bufferSize];
        this.mFilePath = _path;
        try {
            this.out = new FileOutputStream(new File(this.mFilePath));
        } catch (FileNotFoundException e) {
            // Nothing can be recorded: the caller is told.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Must run before any writeData, since closeFile patches the sizes at the fixed offsets 4 and
     * 40.
     */
    @Override
    public void writeHeader() {
        try {
            writeId(this.out, "RIFF");
            // The RIFF size counts everything after its own 8-byte prefix: 36 header bytes plus
            // the data.
            writeInt(this.out, this.mNumBytes + 36);
            writeId(this.out, "WAVE");
            writeId(this.out, "fmt ");
            writeInt(this.out, 16);
            writeShort(this.out, this.mFormat);
            writeShort(this.out, this.mNumChannels);
            writeInt(this.out, this.mSampleRate);
            // Bytes per second. For example, stereo at 44100 Hz with 16 bits gives 176400.
            writeInt(this.out, ((this.mNumChannels * this.mSampleRate) * this.mBitsPerSample) / 8);
            writeShort(this.out, (short) ((this.mNumChannels * this.mBitsPerSample) / 8));
            writeShort(this.out, this.mBitsPerSample);
            writeId(this.out, "data");
            writeInt(this.out, this.mNumBytes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses ID 3, the same as ThreadedMp3Writer, so a later error notification replaces an earlier
     * one.
     */
    private void showNotificationError(){
        try {
            Context context = CallRecorderApp.getInstance();
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setContentTitle("CallX ERROR")
                            .setContentText("MEMORY FULL")
                            .setSmallIcon(R.mipmap.ic_launcher);
            // Builds the notification and issues it.

            Notification nn = mBuilder.build();
            mNotifyMgr.notify(RECORDING_NOTIFICATION_ID, nn);
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

}
