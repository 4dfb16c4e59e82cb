/*
 * Walks a PIN through its whole course: set on the PIN settings screen, demanded by StartActivity
 * at the next start, rejected with a temporary keypad lock, accepted, and demanded again when the
 * main screen resumes after too long a pause. Digits are entered by clicking PinEntryDialog's
 * keypad buttons, and the test reads the dialog's keyPadLockedFlag and userEntered fields
 * directly. PinLockManager keeps process-wide state, so the test clears its unlocked flag to act
 * as a new process and backdates its private lastPauseTime by reflection instead of waiting.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A PIN set on the PIN screen is asked at the next start; a wrong one locks the keypad. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    /**
     * Indexed by digit value, so DIGITS[d] is the button for digit d.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private static void type(PinEntryDialog d, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns a character into its digit, e.g. '7' gives index 7; a character other
            // than a digit would fall outside the array.
            d.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    @Test
    public void pinSetOnThePinScreenIsAskedAtTheNextStart() throws Exception {
        CallRecorder main = StartTest.startApp();
        PasswordDialogFragment screen = (PasswordDialogFragment) SettingsScreensTest.openSettings(main, R.id.fab_pin);
        screen.getView().findViewById(R.id.pin_enable_check).performClick();
        ((EditText) screen.getView().findViewById(R.id.pin)).setText("4711");
        ((EditText) screen.getView().findViewById(R.id.pin_confirmation)).setText("4712");
        // The confirmation differs from the PIN, so OK must store nothing and leave the screen
        // open for a second try.
        screen.getView().findViewById(R.id.ok_button).performClick();
        assertNull("mismatched confirmation stores no PIN", PinLockManager.getPin(main));
        ((EditText) screen.getView().findViewById(R.id.pin_confirmation)).setText("4711");
        screen.getView().findViewById(R.id.ok_button).performClick();
        // Idling lets the PIN screen finish closing before the frame is checked to be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the PIN screen closes", main.getSupportFragmentManager().findFragmentById(R.id.settings_frame));

        // The next start is a new process: nothing unlocked yet.
        PinLockManager.setUnlocked(false);
        // Clears earlier starts so the next started activity is the one StartActivity launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(PinEntryDialog.class.getName(), next.getComponent().getClassName());
        final PinEntryDialog dialog = Robolectric.buildActivity(PinEntryDialog.class, next).setup().get();

        type(dialog, "1234");
        // Four digits that do not match lock the keypad at once, without the dialog finishing or
        // starting anything.
        assertTrue("wrong PIN locks the keypad", dialog.keyPadLockedFlag);
        type(dialog, "4");
        assertEquals("taps are ignored while locked", "1234", dialog.userEntered);
        assertFalse(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());

        // The lock lifts on its own after a delay; waitUntil polls until it does, and the entry
        // must be cleared by then.
        RecordingTestSupport.waitUntil(() -> !dialog.keyPadLockedFlag);
        assertEquals("", dialog.userEntered);
        type(dialog, "4711");
        Intent home = shadowOf(dialog).getNextStartedActivity();
        assertNotNull("the right PIN enters", home);
        assertEquals(CallRecorder.class.getName(), home.getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // Back on the main screen, a short pause keeps it open; one past the limit locks it again.
        ActivityController<CallRecorder> again = Robolectric.buildActivity(CallRecorder.class, home).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // An immediate pause and resume stays within the limit, so no PIN dialog is started.
        again.pause().resume();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
        again.pause();
        Field pause = PinLockManager.class.getDeclaredField("lastPauseTime");
        pause.setAccessible(true);
        // Puts the last pause nine seconds in the past, which the test expects to exceed the
        // relock limit, so no real wait is needed.
        pause.set(null, System.currentTimeMillis() - 9000);
        again.resume();
        assertEquals(PinEntryDialog.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        // Relocking also finishes the main screen, leaving the PIN dialog as the way back in.
        assertTrue(again.get().isFinishing());
    }
}
