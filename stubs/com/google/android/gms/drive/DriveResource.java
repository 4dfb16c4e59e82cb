// Stand-in for Google Play services' DriveResource (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveResource {
    public static class MetadataResult implements Result {
        private final Status status;
        private final Metadata metadata;

        MetadataResult(Status status, Metadata metadata) {
            this.status = status;
            this.metadata = metadata;
        }

        public Status getStatus() {
            return status;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }

    final DriveId id;

    DriveResource(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    /**
     * Unlike Play services, the lookup runs on disk before this returns, and only the callback is
     * posted.
     */
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        if (!id.file().exists())
            return new PendingResult<MetadataResult>(new MetadataResult(new Status(8, "Not found: " + id.path), null));
        return new PendingResult<MetadataResult>(new MetadataResult(Status.SUCCESS, new Metadata(id)));
    }
}
