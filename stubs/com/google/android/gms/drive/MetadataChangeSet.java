// Stand-in for Google Play services' MetadataChangeSet (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class MetadataChangeSet {
    public static class Builder {
        private final Properties props = new Properties();
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            props.setProperty("description", description);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            props.setProperty("mimeType", mimeType);
            return this;
        }

        public Builder setStarred(boolean starred) {
            props.setProperty("starred", String.valueOf(starred));
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, props);
        }
    }

    final String title;
    private final Properties props;

    MetadataChangeSet(String title, Properties props) {
        this.title = title;
        this.props = props;
    }

    /** Merges these fields into the item's metadata file (the title is the file name itself). */
    void applyTo(File item) throws IOException {
        // A title in this set is ignored, so a commit with a change set cannot rename a file as
        // Drive would.
        Properties p = Metadata.read(item);
        p.putAll(props);
        Metadata.write(item, p);
    }
}
