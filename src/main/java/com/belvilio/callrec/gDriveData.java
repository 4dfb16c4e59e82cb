package com.belvilio.callrec;

import java.io.File;

/**
 * Extra data sent with the File and the folder name for the Google Drive upload
 */

public class gDriveData {
    /**
     * Fields are package-private and set directly by callers.
     */
    File mfile;
    long timestamp;
    String strFolder;
}
