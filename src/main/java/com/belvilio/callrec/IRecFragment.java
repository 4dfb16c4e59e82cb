package com.belvilio.callrec;

import android.support.v4.app.Fragment;

/**
 * A settings screen shown in the main screen's content frame.
 */
public interface IRecFragment {
    /** True when the given fragment is of this screen's kind. */
    boolean match(Fragment fragment);

    void hideKeyboard();
}
