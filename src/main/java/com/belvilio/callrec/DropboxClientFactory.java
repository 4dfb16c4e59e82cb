/*
 * Holds one static Dropbox client, guarded by the class lock. init builds the client on first use,
 * or again when the token differs from the one it was built with. getClient hands the client out
 * and throws until init has run. The client's HTTP requestor is a class named by a system
 * property, or the SDK default.
 */
package com.belvilio.callrec;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Keeps one Dropbox client for the current access token. The system property dropbox.requestor may
 * name an HttpRequestor class to carry the client's requests instead of the SDK's own.
 */
public class DropboxClientFactory {
    public static final String REQUESTOR_PROPERTY = "dropbox.requestor";

    private static DbxClientV2 sDbxClient;
    private static String sAccessToken;

    public static synchronized void init(String accessToken) {
        // Repeat calls with the same token keep the existing client and its requestor.
        if (sDbxClient == null || !accessToken.equals(sAccessToken)) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("callrec")
                    .withHttpRequestor(getRequestor())
                    .build();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
            sAccessToken = accessToken;
        }
    }

    public static synchronized DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }

    private static HttpRequestor getRequestor() {
        String name = System.getProperty(REQUESTOR_PROPERTY);
        if (name == null || name.length() == 0) {
            return StandardHttpRequestor.INSTANCE;
        }
        try {
            // The named class needs a public no-argument constructor and must implement
            // HttpRequestor. Any failure to load, create or cast it ends in an
            // IllegalStateException that wraps the cause.
            return (HttpRequestor) Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make the requestor " + name, e);
        }
    }
}
