/*
 * Runs a plain HTTP server, an HTTPS server and a CONNECT listener, each on a free loopback port.
 * Both servers send every exchange to handle, which records it and then answers with 503 for a
 * failing host, 404 when read finds nothing, or 200 with the bytes.
 */
package com.welrovan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the theme and wallpaper config servers, on 127.0.0.1. The app's own URLs reach it
 * through the JVM's http.proxyHost/http.proxyPort and, for https, https.proxyHost/https.proxyPort,
 * which start() sets: each CONNECT is tunnelled to its TLS side, whose certificate (made by the JDK's
 * keytool for the hosts the app names) the JVM is made to trust. It serves the files of
 * stubs/server/data by path, whatever the host; in text files "${host}" becomes the host asked
 * for, so URLs point back at it. A .zip that is not there is built from the .txt of that name.
 */
public final class StandInServer {
    private static final File DATA = new File("stubs/server/data");
    private static final String PASSWORD = "stand-in";
    private static final String TLS_NAMES = "dns:config.example,dns:themes.example,ip:203.0.113.10,ip:203.0.113.11";
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnels;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> failingHosts = Collections.synchronizedSet(new HashSet<String>());

    private StandInServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        SSLContext tls = tlsContext();
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.createContext("/", this::handle);
        secure.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    /** Starts a server and points the JVM's HTTP and HTTPS proxies at it. */
    public static StandInServer start() throws Exception {
        StandInServer stand = new StandInServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stand.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stand.tunnels.getLocalPort()));
        return stand;
    }

    /** A key and certificate for TLS_NAMES, made by keytool; also the only certificate trusted. */
    private static SSLContext tlsContext() throws Exception {
        File store = File.createTempFile("stand-in", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", PASSWORD, "-alias", "stand-in", "-keyalg", "EC",
                "-dname", "CN=stand-in", "-ext", "SAN=" + TLS_NAMES).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The HTTPS proxy: every CONNECT, whatever host it names, is tunnelled to the TLS side. */
    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnels.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket near = client; Socket far = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
            InputStream in = near.getInputStream();
            // Each byte is shifted into last, so the loop ends when the four newest bytes are CR
            // LF CR LF, the end of the CONNECT header; the target it names is read and dropped.
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last = last << 8 | b;
            }
            near.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = daemon(() -> pipe(in, far));
            pipe(far.getInputStream(), near);
            // Waiting for the client-to-server copy as well means both sockets close only once
            // each direction has ended.
            up.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            for (int read; (read = from.read(buffer)) != -1; ) {
                to.getOutputStream().write(buffer, 0, read);
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** Every request so far, as scheme://host + path. */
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
        requests.add((exchange instanceof HttpsExchange ? "https://" : "http://") + host + path);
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
        // A path that resolves outside the data folder, for example one using .., gives 404.
        if (!file.getCanonicalPath().startsWith(DATA.getCanonicalPath() + File.separator)) {
            return null;
        }
        if (!file.isFile() && path.endsWith(".zip")) {
            // For /a/b.zip with no such file, the reply is a zip whose single entry is b.txt,
            // built from /a/b.txt.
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
