package com.belvilio.callrec;

/**
 * Host of PermissionsDialogFragment: Retry asks for the permissions again, Exit leaves the app.
 */
public interface IPermissionAlertDialog {
    void doRetryPermissionClick();

    void doExitApponClick();
}
