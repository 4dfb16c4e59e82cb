/*
 * Sends one HTTP request to the URL and stores the response code and body for the getters. Execute
 * must run first, because until then the getters return 0 and null. Each call opens a new
 * connection and disconnects it in all cases.
 */
package com.belvilio.lib.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HTTP request to one URL: Execute, then read the response code and body.
 */
public class RestClient {

    private final String url;
    private int responseCode;
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void Execute(RequestMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method.name());
            // An I/O failure here goes out to the caller of Execute, and the earlier code and body
            // are left as they were.
            responseCode = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream for codes 400 and up, so those bodies
            // are read from the error stream. That stream can be null, and the response is then
            // null.
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            response = in == null ? null : readAll(in);
        } finally {
            conn.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // It reads until end of stream in blocks of up to 4096 bytes and closes the stream
            // even if a read fails.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
