/*
 * Builds a consent dialog that the user can leave only by pressing OK. Its body is CookiePolicy's
 * HTML policy text with links made clickable, and a tap on the text opens the terms page through
 * CookiePolicy.showTosDetails. Only the OK button records acceptance through
 * CookiePolicy.setTermsAccepted.
 */
package com.belvilio.callrec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CookieDialogFragment extends DialogFragment {

    public static final String TAG = "CookieDialogFragment";
    
    public static CookieDialogFragment newInstance() {
        return new CookieDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set dialog layout directly.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.eu_cookie_dialog, null);

        TextView tmsg = (TextView) view.findViewById(R.id.eu_message);
        tmsg.setText(Html.fromHtml(CookiePolicy.getPolicyText(activity), null, null));
        // The listener covers the whole text view, so a tap anywhere on the message opens the
        // details page.
        tmsg.setOnClickListener(seeMoreLink);
        Linkify.addLinks(tmsg, Linkify.ALL);
        builder.setView(view);
        
        builder.setTitle(R.string.eu_consent_title);
        builder.setPositiveButton(R.string.consent_ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CookiePolicy.setTermsAccepted(getActivity());
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // DialogFragment applies its own cancelable flag to the dialog it shows, so this
        // fragment-level call is what stops back presses from dismissing it.
        setCancelable(false);
        
        return dialog;
    }

    private android.view.View.OnClickListener seeMoreLink = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            CookiePolicy.showTosDetails(activity);
        }
    };
}
