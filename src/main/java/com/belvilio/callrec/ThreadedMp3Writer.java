package com.belvilio.callrec;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.uraroji.garage.android.lame.Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Encodes PCM to MP3 on its own thread. The caller only copies samples into pooled packets, and
 * this thread encodes and writes them. Packets move between the store queue (free) and the work
 * queue (filled).
 */
public class ThreadedMp3Writer extends Thread implements IAudioWriter {

    private static final int RECORDING_NOTIFICATION_ID = 3;
    ConcurrentLinkedQueue<AudioPacket> m_StoreQueue;
    ConcurrentLinkedQueue<AudioPacket> m_WorkQueue;
    int mSampleRate = 0;
    int mBitRate = 0;
    byte[] mp3buffer = null;
    FileOutputStream out = null;
    private static int MAX_QUEUE_SIZE = 5;

    volatile boolean running = false;

    Encoder encoder = null;

    public ThreadedMp3Writer(){

    }

    @Override
    public void setAudioData(short format, short numChannels, int sampleRate, short bitsPerSample, int numBytes, int bufferSize, String _path) {

        mSampleRate = sampleRate;
        mBitRate = bitsPerSample;

        m_WorkQueue = new ConcurrentLinkedQueue<AudioPacket>();
        m_StoreQueue = new ConcurrentLinkedQueue<AudioPacket>();

        // The pool holds MAX_QUEUE_SIZE + 1 packets, so one packet can be in the encoder while the
        // work queue is full.
        fillStoreQueue(bufferSize);
        encoder = new Encoder.Builder(mSampleRate, 1, mSampleRate, mBitRate).create();
        // worst-case MP3 output size for the given number of samples
        mp3buffer = new byte[(int) (bufferSize * 2 * 1.25 + 7200)];
        try {
            out = new FileOutputStream(new File(_path));
        } catch (FileNotFoundException e) {
            // Nothing can be recorded: the encoder is released, no thread starts and the caller
            // is told.
            encoder.close();
            throw new IllegalStateException(e);
        }
        // The thread starts here, so call setAudioData only once. A second call makes start()
        // throw IllegalThreadStateException. running is set before the thread starts, so a
        // closeFile that comes first is not undone.
        running = true;
        this.start();
    }

    private void fillStoreQueue(int bs) {
        for (int i = 0; i < MAX_QUEUE_SIZE + 1; ++i) {
            AudioPacket pk = new AudioPacket();
            pk.buffer = new short[bs];
            pk.readSize = 0;
            m_StoreQueue.add(pk);
        }
    }

    @Override
    public void writeData(short buff[], int to_write) {
        if (to_write <= 0) return;
        try {

            AudioPacket storePack = this.m_StoreQueue.poll();
            if (storePack != null) {
                // add the data
                System.arraycopy(buff, 0, storePack.buffer, 0, to_write);
                storePack.readSize = to_write;

                // Under backlog the oldest queued packet is recycled, so old audio is dropped
                // rather than blocking the caller.
                if (m_WorkQueue.size() >= MAX_QUEUE_SIZE) {
                    this.m_StoreQueue.add(m_WorkQueue.poll());
                }
                m_WorkQueue.add(storePack);
            } else {
                Log.d("CallRecorder", "Store queue is empty");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void writeHeader() {

    }


    @Override
    public void run() {
        // Urgent-audio priority keeps the encoder up with capture.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // After closeFile clears running, the packets still queued are encoded before the flush.
        while (running || !m_WorkQueue.isEmpty()) {
            try {
                AudioPacket currData = m_WorkQueue.poll();
                if (currData == null) {
                    // Polls with a short sleep instead of blocking, which adds up to 10 ms of
                    // latency.
                    Thread.sleep(10);
                    continue;
                }
                int result = encoder.encode(currData.buffer,
                        currData.buffer, currData.readSize, mp3buffer);

                // A negative result stops encoding for good: flush, close, and leave the thread.
                // Packets still queued are never written.
                if (result < 0) {
                    Log.e("CallRecorder","Encoder failed to encode");
                    releaseResources();
                    Log.i("CallRecorder", "Threaded MP3 Encoder Released");
                    return;
                }

                // Zero means the encoder kept the input without emitting a frame yet.
                if (result != 0) {
                    try {
                        this.out.write(mp3buffer, 0, result);
                    } catch (Throwable ex) {
                        Log.e("CallRecorder", "Error writing to mp3 file", ex);
                        Crashlytics.log("Error writing to mp3 file");
                        Crashlytics.logException(ex);
                        // Write errors do not stop the loop, so the notification repeats for each
                        // failing packet.
                        showNotificationError();
                    }
                }

                // return the stored packet
                m_StoreQueue.add(currData);

            } catch (Throwable e) {
                Crashlytics.log("Audio IN writedata general Exception");
                Crashlytics.logException(e);
                e.printStackTrace();
                releaseResources();
                Log.i("CallRecorder", "Threaded MP3 Encoder Released");
                return;
            }
        }
        // Reached once closeFile clears running and the queue is empty. It flushes the frames the
        // encoder still holds.
        releaseResources();
        Log.i("CallRecorder", "Threaded MP3 Encoder Released");
    }

    private void releaseResources(){

        try {
            // flush returns the encoder's buffered tail. It must come before close, or the last
            // audio is lost. The stream and the encoder are closed even when it fails.
            int outputSize = encoder.flush(mp3buffer);
            if (outputSize != 0) {
                out.write(mp3buffer, 0, outputSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            encoder.close();
        }
    }

    @Override
    public void closeFile() {
        Log.i("CallRecorder", "Stoping MP3 Encoder...");
        // The run loop encodes what is still queued and does the flush and close itself; this
        // waits for it, so the file is complete on return.
        running = false;
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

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
