package com.belvilio.callrec;

/**
 * Host of AlertDialogFragment: told which button was pressed.
 */
public interface IFragmentAlertDialog {
    void doPositiveClick();

    void doNegativeClick();
}
