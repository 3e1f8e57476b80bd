package com.welrovan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the theme and wallpaper config servers, on 127.0.0.1. The app's own URLs reach it
 * through the JVM's http.proxyHost/http.proxyPort, which start() sets. It serves the files of
 * stubs/server/data by path, whatever the host; in text files "${host}" becomes the host asked
 * for, so URLs point back at it. A .zip that is not there is built from the .txt of that name.
 */
public final class StandInServer {
    private static final File DATA = new File("stubs/server/data");
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> failingHosts = Collections.synchronizedSet(new HashSet<String>());

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server and points the JVM's HTTP proxy at it. */
    public static StandInServer start() throws IOException {
        StandInServer stand = new StandInServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stand.server.getAddress().getPort()));
        return stand;
    }

    /** Every request so far, as host + path. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Requests to this host get 503 until it is given again with false. */
    public void failHost(String host, boolean fail) {
        if (fail) {
            failingHosts.add(host);
        } else {
            failingHosts.remove(host);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(host + path);
        byte[] body = failingHosts.contains(host) ? null : read(host, path);
        if (body == null) {
            exchange.sendResponseHeaders(failingHosts.contains(host) ? 503 : 404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] read(String host, String path) throws IOException {
        File file = new File(DATA, path);
        if (!file.getCanonicalPath().startsWith(DATA.getCanonicalPath() + File.separator)) {
            return null;
        }
        if (!file.isFile() && path.endsWith(".zip")) {
            File text = new File(DATA, path.substring(0, path.length() - 4) + ".txt");
            if (!text.isFile()) {
                return null;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(text.getName()));
                out.write(Files.readAllBytes(text.toPath()));
                out.closeEntry();
            }
            return zip.toByteArray();
        }
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String name = file.getName();
        if (name.endsWith(".json") || name.endsWith(".txt") || name.endsWith(".php")) {
            return new String(bytes, StandardCharsets.UTF_8).replace("${host}", host)
                    .getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }
}
