// Stand-in for Google Play services' Metadata (com.google.android.gms:play-services-drive).
// The title is the file name, folders are directories; the other fields live in a hidden
// ".<name>.meta" properties file beside the item.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Metadata {
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private final DriveId id;
    private final File file;
    private final Properties props;

    Metadata(DriveId id) {
        this.id = id;
        this.file = id.file();
        this.props = read(file);
    }

    public DriveId getDriveId() {
        return id;
    }

    /**
     * The title is the file name here, so a title with a slash or a duplicate title cannot exist,
     * unlike Drive.
     */
    public String getTitle() {
        return file.getName();
    }

    public String getDescription() {
        return props.getProperty("description");
    }

    public String getMimeType() {
        return file.isDirectory() ? FOLDER_MIME_TYPE : props.getProperty("mimeType");
    }

    public boolean isTrashed() {
        return Boolean.parseBoolean(props.getProperty("trashed"));
    }

    static File metaFile(File item) {
        return new File(item.getParentFile(), "." + item.getName() + ".meta");
    }

    static Properties read(File item) {
        Properties p = new Properties();
        File meta = metaFile(item);
        if (meta.exists()) {
            try {
                InputStream in = new FileInputStream(meta);
                try { p.load(in); } finally { in.close(); }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    static void write(File item, Properties p) throws IOException {
        OutputStream out = new FileOutputStream(metaFile(item));
        try { p.store(out, null); } finally { out.close(); }
    }
}
