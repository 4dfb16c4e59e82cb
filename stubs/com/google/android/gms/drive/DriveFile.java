// Stand-in for Google Play services' DriveFile (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class DriveFile extends DriveResource {
    public static final int MODE_WRITE_ONLY = 1;

    public interface DownloadProgressListener {
    }

    DriveFile(DriveId id) {
        super(id);
    }

    // Write-only contents start empty and replace the file on commit.
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
            DownloadProgressListener listener) {
        return DriveApi.contentsFor(id);
    }
}
