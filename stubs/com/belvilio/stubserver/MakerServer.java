/*
 * Stands in for the maker's ad and config servers (cms.sample-host.example, ads.sample-host.example,
 * config.example), which cannot be reached. It is an HTTP proxy on 127.0.0.1 that the JVM is
 * pointed at through http.proxyHost / http.proxyPort, so the app's URLs stay as they are.
 * A GET of http://host/path?query answers with the file <dataDir>/host/path (query ignored), else 404.
 */
package com.belvilio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class MakerServer implements HttpHandler {
    private final File dataDir;
    private final HttpServer server;

    private MakerServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts on a free port and points this JVM's HTTP proxy at it. */
    public static MakerServer start(File dataDir) throws IOException {
        MakerServer s = new MakerServer(dataDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // A proxied request carries the absolute URI.
        URI uri = ex.getRequestURI();
        File f = new File(new File(dataDir, uri.getHost()), uri.getPath());
        byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
        ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
