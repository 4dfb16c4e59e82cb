// Stand-in for Google Play services' DriveId (com.google.android.gms:play-services-drive).
// Holds the resource's path relative to the Drive root ("" is the root folder).
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
    private static final String PREFIX = "DriveId:";
    final String path;

    DriveId(String path) {
        this.path = path;
    }

    File file() {
        return path.isEmpty() ? Drive.root() : new File(Drive.root(), path);
    }

    DriveId child(String title) {
        return new DriveId(path.isEmpty() ? title : path + "/" + title);
    }

    public static DriveId decodeFromString(String s) {
        return new DriveId(s.substring(PREFIX.length()));
    }

    public String encodeToString() {
        return PREFIX + path;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
