/*
 * Stands in for the Dropbox API server, which cannot be reached: a transport for the real Dropbox SDK
 * (DbxRequestConfig.Builder.withHttpRequestor) that does files/upload, files/delete and
 * files/move on a local folder, whose root is the system property dropbox.stub.root.
 * An empty Bearer token, or one listed (a line each) in the root's file revoked-tokens, is refused
 * with 401 invalid_access_token.
 */
package com.belvilio.stubserver;

import com.dropbox.core.http.HttpRequestor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LocalDropboxRequestor extends HttpRequestor {
    public static final String ROOT_PROPERTY = "dropbox.stub.root";
    public static final String REVOKED_FILE = "revoked-tokens";

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return handle(url, headers, new byte[0]);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) throws IOException {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return handle(url, headers, body.toByteArray());
            }
        };
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return startPost(url, headers);
    }

    private Response handle(String url, Iterable<Header> headers, byte[] body) throws IOException {
        String token = "", arg = null;
        for (Header h : headers) {
            if (h.getKey().equalsIgnoreCase("Authorization")) token = h.getValue().replaceFirst("^Bearer", "").trim();
            if (h.getKey().equalsIgnoreCase("Dropbox-API-Arg")) arg = h.getValue();
        }
        File revoked = file(REVOKED_FILE);
        // Any non-empty token that is not in revoked-tokens is accepted. The Dropbox server,
        // unlike this stub, refuses tokens it never issued.
        if (token.length() == 0 || revoked.exists() && Files.readAllLines(revoked.toPath()).contains(token)) {
            return answer(401, "{\"error_summary\":\"invalid_access_token/...\",\"error\":{\".tag\":\"invalid_access_token\"}}");
        }
        String route = url.substring(url.indexOf("/2/") + 3);
        // Upload carries its argument in the header and the file as the body; the others send JSON.
        Map<String, String> a = fields(arg != null ? arg : new String(body, "UTF-8"));
        // Upload ignores the mode and autorename arguments and overwrites an existing file.
        // Dropbox's default add mode reports a conflict instead. The stub also reports the file's
        // local time as client_modified, not the value the client sent.
        if (route.equals("files/upload")) {
            File f = file(a.get("path"));
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), body);
            return answer(200, metadata(a.get("path"), f, false));
        } else if (route.equals("files/delete")) {
            File f = file(a.get("path"));
            if (!f.exists()) {
                return error("path_lookup/not_found/", "{\".tag\":\"path_lookup\",\"path_lookup\":{\".tag\":\"not_found\"}}");
            }
            String m = metadata(a.get("path"), f, true);
            delete(f);
            return answer(200, m);
        } else if (route.equals("files/move")) {
            File from = file(a.get("from_path")), to = file(a.get("to_path"));
            if (!from.exists()) {
                return error("from_lookup/not_found/", "{\".tag\":\"from_lookup\",\"from_lookup\":{\".tag\":\"not_found\"}}");
            }
            if (to.exists()) {
                return error("to/conflict/file/", "{\".tag\":\"to\",\"to\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}}}");
            }
            to.getParentFile().mkdirs();
            Files.move(from.toPath(), to.toPath());
            return answer(200, metadata(a.get("to_path"), to, true));
        }
        // Any route other than upload, delete and move gets a 400 here, even though Dropbox serves
        // it.
        return answer(400, "The stand-in does not serve " + route);
    }

    /**
     * Paths map onto local files as given, so on a case-sensitive disk "/A.wav" and "/a.wav" are
     * different files. Dropbox treats paths without regard to case.
     */
    private static File file(String path) {
        String root = System.getProperty(ROOT_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath());
        return new File(root, path);
    }

    private static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) delete(k);
        }
        f.delete();
    }

    // Metadata as the SDK reads it; tagged where the route answers the Metadata union.
    private static String metadata(String path, File f, boolean tagged) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String common = "\"name\":" + q(name) + ",\"id\":" + q("id:" + Integer.toHexString(path.toLowerCase().hashCode()))
                + ",\"path_lower\":" + q(path.toLowerCase()) + ",\"path_display\":" + q(path);
        if (f.isDirectory()) {
            return "{\".tag\":\"folder\"," + common + "}";
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = q(fmt.format(new Date(f.lastModified())));
        return "{" + (tagged ? "\".tag\":\"file\"," : "") + common + ",\"client_modified\":" + time + ",\"server_modified\":" + time
                + ",\"rev\":" + q(String.format("%016x", f.lastModified())) + ",\"size\":" + f.length() + "}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // The top-level string fields of a JSON object.
    private static Map<String, String> fields(String json) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        JsonParser p = new JsonFactory().createParser(json);
        if (p.nextToken() != JsonToken.START_OBJECT) return m;
        while (p.nextToken() == JsonToken.FIELD_NAME) {
            String k = p.getCurrentName();
            if (p.nextToken() == JsonToken.VALUE_STRING) m.put(k, p.getText());
            else p.skipChildren();
        }
        return m;
    }

    private static Response error(String summary, String error) {
        return answer(409, "{\"error_summary\":" + q(summary) + ",\"error\":" + error + "}");
    }

    private static Response answer(int code, String json) {
        try {
            Map<String, List<String>> headers = Collections.singletonMap("Content-Type", Collections.singletonList("application/json"));
            return new Response(code, new ByteArrayInputStream(json.getBytes("UTF-8")), headers);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
