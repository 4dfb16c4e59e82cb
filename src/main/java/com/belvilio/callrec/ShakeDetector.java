package com.belvilio.callrec;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a sliding window of accelerometer samples. It reports a shake when at least three quarters
 * of them exceed the threshold, and face-down when all of them are face-down. Only one event fires
 * per window.
 */
public class ShakeDetector implements SensorEventListener {

    private final Listener listener;
    private final SampleQueue queue = new SampleQueue();
    /**
     * Compared with the full vector magnitude in m/s², which includes gravity of about 9.8. At
     * rest the value stays below 13, so only extra motion counts.
     */
    private int m_accthreshhold = 13;
    public void setThreshold(int threshold)
    {
        m_accthreshhold = threshold;
    }
    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    private Sensor accelerometer;
    private SensorManager sensorManager;

    /** Starts listening for shakes on devices with appropriate hardware. */
    public boolean start(SensorManager sensorManager) {
        // Already started?
        if (accelerometer != null) {
            // Calling start twice registers only once.
            return true;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {

            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return accelerometer != null;
    }

    /** Stops listening.  Safe to call when already stopped.  Ignored on devices without appropriate hardware. */
    public void stop() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager = null;
            accelerometer = null;
        }
    }

    @Override public void onSensorChanged(SensorEvent event) {

        boolean accelerating = isAccelerating(event);

        queue.add(event.timestamp, accelerating, isFaceDown(event));


        // A shake takes priority over face-down. Clearing the queue makes the next event need a
        // fresh window, so one motion is not reported repeatedly.
        if (queue.isShaking()) {
            queue.clear();
            listener.hearShake();
        } else if (queue.isFaceDown()){
            queue.clear();
            listener.faceDown();
        }

    }

    private boolean isFaceDown(SensorEvent event) {
        // Face up reads about +9.8 on z and face down about -9.8. The -9 limit allows a small
        // tilt.
        float z = event.values[2];
        return z < -9.0;
    }

    private boolean isAccelerating(SensorEvent event) {
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];


        // Magnitude of the acceleration vector compared to the threshold
        double sqrt = Math.sqrt( ax * ax + ay * ay + az * az);
        return sqrt > m_accthreshhold;
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /** Implement this interface in order to receive a notification when a shake is detected. */
    public interface Listener {

        /**
         * Called when the device is face down.
         */
        void faceDown();

        /**
         * Called when the device is shaken.
         */
        void hearShake();
    }

    /** Queue of samples.  Keeps running counts. */
    static class SampleQueue {

        /** Window size in ns. */
        private static final long MAX_WINDOW_SIZE = 500000000; // 0.5s
        /**
         * Both checks need samples spanning at least 0.25 s before they can fire.
         */
        private static final long MIN_WINDOW_SIZE = MAX_WINDOW_SIZE >> 1; // 0.25s

        /** Ensure the queue size never falls below this size, even if the device fails to deliver this many events during the time window. */
        private static final int MIN_QUEUE_SIZE = 4;

        private final SamplePool pool = new SamplePool();

        private Sample oldest;
        private Sample newest;
        private int sampleCount;
        private int acceleratingCount;
        private int faceDownCount;

        /**
         * Adds a sample.
         *
         * @param timestamp in nanoseconds of sample
         * @param accelerating true if the acceleration magnitude exceeds the threshold
         * @param faceDown true if the phone is face-down
         */
        void add(long timestamp, boolean accelerating, boolean faceDown) {

            // Purge samples that precede the window.
            purge(timestamp - MAX_WINDOW_SIZE);

            // Add the sample to the queue.
            Sample added = pool.acquire();
            added.timestamp = timestamp;
            added.accelerating = accelerating;
            added.faceDown = faceDown;
            added.next = null;
            if (newest != null) {
                newest.next = added;
            }
            newest = added;
            if (oldest == null) {
                oldest = added;
            }


            // Update running counts.
            sampleCount++;
            if (accelerating) {
                acceleratingCount++;
            }
            if (faceDown) {
                faceDownCount++;
            }
        }

        /** Removes all samples from this queue. */
        void clear() {
            while (oldest != null) {
                Sample next = oldest.next;
                pool.release(oldest);
                oldest = next;
            }
            newest = null;
            sampleCount = 0;
            acceleratingCount = 0;
            faceDownCount = 0;


        }

        /** Purges samples with timestamps older than cutoff. */
        void purge(long cutoff) {
            // At least MIN_QUEUE_SIZE samples are kept even when older than the window, so slow
            // sensors still have enough data. The cutoff minus timestamp form stays correct if the
            // nanosecond values wrap.
            while (sampleCount >= MIN_QUEUE_SIZE
                    && oldest != null
                    && cutoff - oldest.timestamp > 0) {
                Sample removed = oldest;
                if (removed.accelerating) {
                    acceleratingCount--;
                }
                if (removed.faceDown) {
                    faceDownCount--;
                }
                sampleCount--;

                oldest = removed.next;
                if (oldest == null) {
                    newest = null;
                }
                pool.release(removed);
            }
        }


        /** Copies the samples into a list, with the oldest entry at index 0. */
        List<Sample> asList() {
            // The list holds the queued Sample objects themselves. A later purge or clear can hand
            // them back to the pool for reuse.
            List<Sample> list = new ArrayList<Sample>();
            Sample s = oldest;
            while (s != null) {
                list.add(s);
                s = s.next;
            }
            return list;
        }

        /** Returns true if we have enough samples and at least 3/4 of those samples are accelerating. */
        boolean isShaking() {
            return newest != null
                    && oldest != null
                    && newest.timestamp - oldest.timestamp >= MIN_WINDOW_SIZE
                    && acceleratingCount >= (sampleCount >> 1) + (sampleCount >> 2);
        }

        boolean isFaceDown() {
            return newest != null
                    && oldest != null
                    && newest.timestamp - oldest.timestamp >= MIN_WINDOW_SIZE
                    && faceDownCount >= sampleCount;
        }
    }

    /** An accelerometer sample. */
    static class Sample {

        /** Time sample was taken. */
        long timestamp;

        /** Whether the acceleration magnitude exceeded the threshold. */
        boolean accelerating;

        boolean faceDown;

        /** Next sample in the queue or pool. */
        Sample next;
    }

    /** Pools samples. Avoids garbage collection. */
    static class SamplePool {
        private Sample head;

        /** Acquires a sample from the pool. */
        Sample acquire() {
            Sample acquired = head;
            if (acquired == null) {
                acquired = new Sample();
            } else {
                // Remove instance from pool.
                head = acquired.next;
            }
            return acquired;
        }

        /** Returns a sample to the pool. */
        void release(Sample sample) {
            // The pool reuses the next field as its own link, so a sample must already be unlinked
            // from the queue. Both purge and clear advance oldest before releasing.
            sample.next = head;
            head = sample;
        }
    }
}
