package com.belvilio.callrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belvilio.lib.util.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A class that knows the European Union rules for cookies.
 * 
 * It shows a dialog that the user must accept.
 */
public class CookiePolicy {
    
    public static final String TAG = "CookiePolicy";

    /** The URL we tell people to go to to get information on privacy. */
    public static final String TOS_LINK = "http://www.app-vendor.example/privacypolicy.html";

    /**
     * Check whether we need to show the cookie policy dialog and show it if we need to.
     *
     * @param activity The parent activity.
     * @return Whether an acceptance dialog has been shown.
     */
    public static boolean checkCookiePolicy(FragmentActivity activity) {
        // The application context is enough here; it only reads preferences and telephony state.
        boolean showDialog = showCookieHint(activity.getApplicationContext());
        if (!showDialog)
            return false;

        // True is returned even if showing throws, because the hint was still due. The failure is
        // only logged.
        try {
            CookieDialogFragment updateDialog = CookieDialogFragment.newInstance();

            FragmentManager fm = activity.getSupportFragmentManager();
            updateDialog.show(fm, CookieDialogFragment.TAG);
        } catch (Exception e) {
            Log.e(TAG, "Consent - dialog show", e);
        }
        return true;
    }

    /** Get the cookie policy text to present to the user, as HTML.
     *
     * It may contain HTML tags and URLs. The caller will handle
     * making links clickable.
     *
     * @param c A context.
     * @return The HTML-encoded policy text.
     */
    public static String getPolicyText(Context c) {
        // The consent message is followed by a link to TOS_LINK labelled with the see-details
        // string.
        return c.getString(R.string.eu_consent_message) + " <a href='" + TOS_LINK + "'>" +
            c.getString(R.string.consent_see_details_btn) + "</a>";
    }

    /**
     *
     * @param activity The parent activity, needed to open a web browser.
     * @return true on success.
     */
    public static boolean showTosDetails(Activity activity) {

        try {
            Uri uri = Uri.parse(TOS_LINK);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Browser open failed", e);
            return false;
        }
    }

    /**
     * Once TOS is true in this file, showCookieHint always returns false.
     */
    private static final String PREFERENCE_NAME = "CookiePolicyPreferences";
    private static final String TOS = "termsAccepted";

    /**
     * Mark that the terms of service have been accepted, and that
     * the dialog should not be shown again.
     * This is called by the "OK" button in the dialog.
     *
     * @param c The context in use.
     */
    public static void setTermsAccepted(Context c) {
        try {
            SharedPreferences prefs =
                c.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(TOS, true);
            SharedPreferencesCompat.apply(editor);
        } catch (Exception e) {
            Log.e(TAG, "setTermsAccepted", e);
        }
    }

    // Whether the hint must be shown: terms not yet accepted and the user looks like an EU user
    // (by SIM country, network country or time zone); errors count as EU.
    public static boolean showCookieHint(Context c) {
        SharedPreferences userDetails = c.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        boolean accepted = userDetails.getBoolean(TOS, false);
        if (accepted)
            return false;

        // Two-letter ISO country codes, compared case-insensitively. The list includes some
        // overseas territories.
        List<String> EUCountries = new ArrayList<String>();
        EUCountries.add("AT");
        EUCountries.add("BE");
        EUCountries.add("BG");
        EUCountries.add("HR");
        EUCountries.add("CY");
        EUCountries.add("CZ");
        EUCountries.add("DK");
        EUCountries.add("EE");
        EUCountries.add("FI");
        EUCountries.add("FR");
        EUCountries.add("GF");
        EUCountries.add("PF");
        EUCountries.add("TF");
        EUCountries.add("DE");
        EUCountries.add("GR");
        EUCountries.add("HU");
        EUCountries.add("IE");
        EUCountries.add("IT");
        EUCountries.add("LV");
        EUCountries.add("LT");
        EUCountries.add("LU");
        EUCountries.add("MT");
        EUCountries.add("NL");
        EUCountries.add("PL");
        EUCountries.add("PT");
        EUCountries.add("RO");
        EUCountries.add("SK");
        EUCountries.add("SI");
        EUCountries.add("ES");
        EUCountries.add("SE");
        EUCountries.add("ES");
        EUCountries.add("GB");

        boolean exception = false;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
            // Only a two-letter SIM country is checked. Any other value moves on to the next check
            // without counting as an error.
            String iso = telephonyManager.getSimCountryIso();

            if (iso != null) {
                if (iso.length() == 2) {
                    iso = iso.toUpperCase();
                    for (int idx = 0; idx < EUCountries.size(); idx++) {
                        String ctry = EUCountries.get(idx);
                        if (ctry.equalsIgnoreCase(iso)) {
                            Log.v(TAG, "is EU User (sim)");
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            exception = true;
        }

        try {
            TelephonyManager telephonyManager =
                (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType  = telephonyManager.getPhoneType();

            // The network country is skipped on CDMA phones, where it is not reliable.
            if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                String iso = telephonyManager.getNetworkCountryIso();

                if (iso != null) {
                    if (iso.length() == 2) {
                        iso = iso.toUpperCase();
                        for (int idx=0; idx<EUCountries.size(); idx++) {
                            String ctry = EUCountries.get(idx);
                            if (ctry.equalsIgnoreCase(iso)) {
                                Log.v(TAG, "is EU User (net)");
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            exception = true;
        }

        try {
            String timeZone = TimeZone.getDefault().getID();
            timeZone = timeZone.toLowerCase();
            // Zone IDs under 10 characters, such as "UTC" or "GMT", count as an error and so as
            // EU. "Europe/Paris" matches "euro"; "Asia/Kolkata" does not.
            if (timeZone.length() >= 10) {
                if (timeZone.contains("euro")) {
                    Log.v(TAG, "is EU User (time)");
                    return true;
                }
            } else {
                exception = true;
            }
        } catch (Exception e) {
            exception = true;
        }
        
        // Any failed check makes the user count as EU. False comes only when every check ran and
        // none matched.
        if (exception) {
            Log.v(TAG, "is EU User (err)");
            return true;
        }
        else
            return false;
    }
}
