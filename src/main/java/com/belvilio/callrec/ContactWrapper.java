package com.belvilio.callrec;

import android.os.Build;

/**
 * True before Eclair (SDK 5), where contacts come from the legacy Contacts provider.
 */
public class ContactWrapper {
	public static boolean PRE_ECLAIR = Build.VERSION.SDK_INT < 5;
}
