/*
 * Drives the app's first start under Robolectric: a consent dialog that appears once, a permission
 * request whose refusal brings up a retry-or-exit dialog, the exit dialog opened by Back, and the
 * launcher splash that hands over to the main screen. Each test launches activities through
 * CloudTestSupport.startMain or Robolectric.buildActivity and calls idle() after each click, so
 * that work posted by the click runs before the next assertion. The helpers find dialog fragments
 * by tag, register platform permission labels with the shadow package manager, and feed permission
 * results back into the activity.
 */
package com.belvilio.callrec;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belvilio.callrec.CloudTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start's consent and permission dialogs, the exit dialog, the splash. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /**
     * The Robolectric application shared by the tests; its telephony service and package manager
     * are shadows the tests configure before starting activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartAsksConsentOnceAndARefusedPermissionOffersRetryOrExit() {
        // A SIM country of "de" places the device in the EU, the case in which the consent dialog
        // is expected on a first start.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        // The label registered here is what the refusal dialog shows: "record audio" becomes the
        // message's leading "RECORD AUDIO".
        platformPermission(android.Manifest.permission.RECORD_AUDIO, "record audio");
        platformPermission(android.Manifest.permission.READ_CONTACTS, "read your contacts");
        CallRecorder first = CloudTestSupport.startMain().get();
        DialogFragment consent = dialog(first, CookieDialogFragment.TAG);
        assertNotNull("consent dialog on the first start in the EU", consent);
        ((AlertDialog) consent.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive click finish storing consent before the second start checks that the
        // dialog is not shown again.
        idle();

        CallRecorder main = CloudTestSupport.startMain().get();
        assertNull("consent is asked once", dialog(main, CookieDialogFragment.TAG));

        // The main activity requests permissions when it starts, and RECORD_AUDIO must be among
        // those asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.RECORD_AUDIO));
        // Grants every requested permission except RECORD_AUDIO, which must make the activity
        // attach the dialog tagged "permissions".
        refuse(main, asked, android.Manifest.permission.RECORD_AUDIO);
        AlertDialog permissions = (AlertDialog) dialog(main, "permissions").getDialog();
        assertTrue(permissions.isShowing());
        assertTrue(shadowOf(permissions).getMessage().toString().startsWith("RECORD AUDIO"));
        permissions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();  // Retry asks again
        idle();
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        // Retry must issue a new request rather than leave the refused one as the last, so
        // comparing by identity proves that it asked again.
        assertTrue(again != asked);
        // READ_PHONE_STATE has no PermissionInfo registered above, so the dialog's whole message
        // is the raw permission name.
        refuse(main, again, android.Manifest.permission.READ_PHONE_STATE);  // one this device does not describe
        permissions = (AlertDialog) dialog(main, "permissions").getDialog();
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, shadowOf(permissions).getMessage().toString());
        // The negative button is Exit; after idling, the main activity must be finishing.
        permissions.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue("Exit leaves the app", main.isFinishing());
    }

    @Test
    public void backShowsTheExitDialogWhereCancelStaysAndOkLeaves() {
        CallRecorder main = CloudTestSupport.startMain().get();
        main.onBackPressed();
        // Back starts ExitDialogActivity for a result instead of finishing, and the test builds
        // that activity itself from the captured intent.
        ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        ExitDialogActivity dialog = Robolectric.buildActivity(ExitDialogActivity.class, exit.intent).setup().get();
        idle();
        // On the default 320x470 screen the question and both buttons are in sight.
        for (int id : new int[]{R.id.cancel_button, R.id.ok_button}) {
            // getGlobalVisibleRect returns false when a view is wholly clipped or off screen, so
            // true means the button can be seen.
            assertTrue(dialog.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        List<String> shown = new ArrayList<String>();
        StartTest.texts(dialog.getWindow().getDecorView(), shown);
        assertTrue(shown.contains(dialog.getString(R.string.exit_question)));
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(dialog.isFinishing());
        // The shadow does not pass results back by itself; receiveResult hands main the cancel
        // result, after which main must stay open.
        shadowOf(main).receiveResult(exit.intent, shadowOf(dialog).getResultCode(), null);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitDialogActivity.class.getName(), exit.intent.getComponent().getClassName());
        dialog = Robolectric.buildActivity(ExitDialogActivity.class, exit.intent).setup().get();
        dialog.findViewById(R.id.ok_button).performClick();
        // OK sets RESULT_OK, and delivering that result makes the main activity finish.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(main).receiveResult(exit.intent, shadowOf(dialog).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashEndsOnTheMainScreen() {
        // Scans every launcher activity of this package and keeps the one naming
        // EnterSplashActivity; start stays null if the splash is not a launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent start = null;
        for (ResolveInfo r : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (r.activityInfo.name.equals(EnterSplashActivity.class.getName())) {
                start = new Intent(launcher).setClassName(app, r.activityInfo.name);
            }
        }
        assertNotNull("the splash is in the launcher", start);
        EnterSplashActivity splash = Robolectric.buildActivity(EnterSplashActivity.class, start).setup().get();
        idle();  // the stand-in interstitial has no ad to show
        assertTrue(splash.isFinishing());
        // The splash's next activity is read from the application's queue of started activities.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CallRecorder.class.getName(), next.getComponent().getClassName());
        // Building CallRecorder from the splash's intent checks that the main screen sets up its
        // pager.
        CallRecorder main = Robolectric.buildActivity(CallRecorder.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.pager));
    }

    /**
     * Returns null when no fragment with that tag is attached, which is how the consent-once check
     * passes.
     */
    private static DialogFragment dialog(CallRecorder main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A permission of the platform, as a device's package manager describes it. */
    private void platformPermission(String name, String label) {
        // Package "android" marks the permission as a platform one; the label fills both the short
        // label and a one-sentence description.
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.nonLocalizedLabel = label;
        info.nonLocalizedDescription = "Allows the app to " + label + ".";
        shadowOf(app.getPackageManager()).addPermissionInfo(info);
    }

    /** The user allows every permission asked for but one. */
    private static void refuse(CallRecorder main, ShadowActivity.PermissionsRequest asked, String refused) {
        // One result per requested permission in request order, denied only where the name equals
        // refused; if refused was never asked for, every result is granted.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = asked.requestedPermissions[i].equals(refused) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // Calls the callback directly with the request's own code, then idles so that any dialog
        // it posts is attached before the caller looks it up.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
    }
}
