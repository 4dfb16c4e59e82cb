// Stand-in for Google Play services' DriveContents (com.google.android.gms:play-services-drive).
// Writes go to a hidden temp file under the Drive root, moved into place on commit.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DriveContents {
    final DriveId target;
    private final File temp;
    private final OutputStream out;

    DriveContents(DriveId target) throws IOException {
        this.target = target;
        this.temp = File.createTempFile(".contents", ".tmp", Drive.root());
        this.out = new FileOutputStream(temp);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /** Closes the stream and moves the written bytes over the given file. */
    boolean moveTo(File dest) throws IOException {
        out.close();
        dest.delete();
        return temp.renameTo(dest);
    }

    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        try {
            if (target == null || !moveTo(target.file()))
                return new PendingResult<Status>(new Status(8, "Commit failed"));
            if (changeSet != null) changeSet.applyTo(target.file());
            return new PendingResult<Status>(Status.SUCCESS);
        } catch (IOException e) {
            return new PendingResult<Status>(new Status(8, e.toString()));
        }
    }
}
