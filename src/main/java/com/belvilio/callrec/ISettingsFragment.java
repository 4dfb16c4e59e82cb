package com.belvilio.callrec;

/**
 * A fragment shown inside a dialog activity.
 */
public interface ISettingsFragment {
}
