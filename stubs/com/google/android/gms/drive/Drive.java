// Stand-in for Google Play services' Drive (com.google.android.gms:play-services-drive).
// Drive is kept in a local folder: system property gdrive.stub.root, else <java.io.tmpdir>/gdrive-stub.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope();
    public static final DriveApi DriveApi = new DriveApi();

    static File root() {
        File root = new File(System.getProperty("gdrive.stub.root",
                new File(System.getProperty("java.io.tmpdir"), "gdrive-stub").getPath()));
        root.mkdirs();
        return root;
    }
}
