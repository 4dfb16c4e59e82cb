// Stand-in for Google Play services' DriveApi (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class DriveApi {
    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    DriveApi() {
    }

    /**
     * Unlike Play services, the client is ignored and the temp file behind the contents is made at
     * once, before any result is read.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return contentsFor(null);
    }

    static PendingResult<DriveContentsResult> contentsFor(DriveId target) {
        try {
            return new PendingResult<DriveContentsResult>(
                    new DriveContentsResult(Status.SUCCESS, new DriveContents(target)));
        } catch (IOException e) {
            return new PendingResult<DriveContentsResult>(new DriveContentsResult(new Status(8, e.toString()), null));
        }
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new DriveId(""));
    }

    // Everything is local, so there is nothing left to sync.
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<Status>(Status.SUCCESS);
    }
}
