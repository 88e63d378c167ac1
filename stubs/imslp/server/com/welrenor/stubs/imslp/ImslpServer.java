/*
 * Stand-in for the IMSLP web site, which can't be reached from here: a small HTTP server that
 * answers GET /index.php?title=<page>&action=raw with the stored text of that page (pages/<page>.txt)
 * and GET /wiki/Special:ImagefromIndex/<n> with the stored file whose name starts with IMSLP<n>-
 * (files/), 404 for anything it doesn't hold. The app keeps its http://imslp.org/ addresses: point
 * the JVM's http.proxyHost and http.proxyPort at this server.
 */
package com.welrenor.stubs.imslp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class ImslpServer implements HttpHandler {
    private final File root;
    private final HttpServer server;

    /** Serves the pages and files under root (stubs/imslp) on a free port of this machine. */
    public ImslpServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = find(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private File find(String path, String query) throws IOException {
        if (path.equals("/index.php") && query != null) {
            String title = null;
            boolean raw = false;
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                String value = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
                if (parts[0].equals("title"))
                    title = value;
                else if (parts[0].equals("action"))
                    raw = value.equals("raw");
            }
            // Titles holding a slash get 404 here, though wiki titles may hold one; spaces and
            // underscores also name different files here, while the wiki treats them alike.
            return raw && title != null && !title.contains("/") ? new File(root, "pages/" + title + ".txt") : null;
        }

        String prefix = "/wiki/Special:ImagefromIndex/";
        if (path.startsWith(prefix)) {
            String index = path.substring(prefix.length());
            File[] files = new File(root, "files").listFiles();
            if (files != null && index.matches("\\d+"))
                for (File file : files)
                    if (file.getName().startsWith("IMSLP" + index + "-"))
                        return file;
        }
        return null;
    }
}
