// Stand-in for Google Play services' DriveFolder (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveFolder extends DriveResource {
    public static class DriveFolderResult implements Result {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    public static class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }

    DriveFolder(DriveId id) {
        super(id);
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        DriveId child = id.child(changeSet.title);
        File dir = child.file();
        try {
            // An existing folder with this title is reused, unlike Drive, which creates a second
            // folder with the same title beside it.
            if (!dir.mkdir() && !dir.isDirectory()) throw new IOException("Cannot create " + dir);
            changeSet.applyTo(dir);
            return new PendingResult<DriveFolderResult>(new DriveFolderResult(Status.SUCCESS, new DriveFolder(child)));
        } catch (IOException e) {
            return new PendingResult<DriveFolderResult>(new DriveFolderResult(new Status(8, e.toString()), null));
        }
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
            DriveContents contents) {
        DriveId child = id.child(changeSet.title);
        File file = child.file();
        try {
            // Likewise, an existing file with this title is reused or overwritten, where Drive
            // would add a new file with a duplicate title.
            if (contents != null ? !contents.moveTo(file) : !file.createNewFile() && !file.isFile())
                throw new IOException("Cannot create " + file);
            changeSet.applyTo(file);
            return new PendingResult<DriveFileResult>(new DriveFileResult(Status.SUCCESS, new DriveFile(child)));
        } catch (IOException e) {
            return new PendingResult<DriveFileResult>(new DriveFileResult(new Status(8, e.toString()), null));
        }
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<Metadata>();
        String[] names = id.file().list();
        if (names == null)
            return new PendingResult<DriveApi.MetadataBufferResult>(
                    new DriveApi.MetadataBufferResult(new Status(8, "Not a folder: " + id.path), null));
        for (String name : names) {
            if (name.startsWith(".")) continue;
            Metadata m = new Metadata(id.child(name));
            if (query.matches(m)) found.add(m);
        }
        return new PendingResult<DriveApi.MetadataBufferResult>(
                new DriveApi.MetadataBufferResult(Status.SUCCESS, new MetadataBuffer(found)));
    }
}
