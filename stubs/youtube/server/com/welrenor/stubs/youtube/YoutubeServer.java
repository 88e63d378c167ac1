/*
 * Stand-in for the YouTube Data API v3, which can't be reached from here: a small HTTP server over
 * a catalogue file (stubs/youtube/catalogue.tsv). GET /youtube/v3/search answers the ids of the
 * videos whose titles hold every word of q, ignoring case, at most maxResults of them; GET
 * /youtube/v3/videos answers each video of id=a,b,... with its title, description, thumbnail,
 * duration and view count. Point the app at it with the system property youtube.rootUrl.
 */
package com.welrenor.stubs.youtube;

import com.google.api.client.json.JsonGenerator;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the catalogue once, skipping its first line and keying each tab-separated row by its first
 * column, then answers the search and videos requests from that map, in catalogue order.
 */
public class YoutubeServer implements HttpHandler {
    private final Map<String, String[]> videos = new LinkedHashMap<>();
    private final HttpServer server;

    /** Reads the catalogue and serves it on a free port of this machine. */
    public YoutubeServer(File catalogue) throws IOException {
        List<String> lines = Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] video = line.split("\t");
            videos.put(video[0], video);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/youtube/v3/", this);
        server.start();
    }

    /** The root URL for youtube.rootUrl. */
    public String getRootUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        JsonGenerator json = new JacksonFactory().createJsonGenerator(body, StandardCharsets.UTF_8);
        json.writeStartObject();
        json.writeFieldName("items");
        json.writeStartArray();
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/search"))
            writeSearch(json, params);
        else if (path.endsWith("/videos"))
            writeVideos(json, params);
        else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        json.writeEndArray();
        json.writeEndObject();
        json.close();

        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.size());
        OutputStream out = exchange.getResponseBody();
        out.write(body.toByteArray());
        out.close();
    }

    private void writeSearch(JsonGenerator json, Map<String, String> params) throws IOException {
        // Only q and maxResults are read here; the part and key parameters, which the real API
        // requires, are ignored, and maxResults gets no upper bound, unlike the real API's limit
        // of 50.
        String[] words = params.containsKey("q") ? params.get("q").toLowerCase(Locale.ROOT).split("\\s+") : new String[0];
        int max = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 5;
        List<String> found = new ArrayList<>();
        for (String[] video : videos.values()) {
            boolean all = true;
            for (String word : words)
                all &= video[1].toLowerCase(Locale.ROOT).contains(word);
            if (all && found.size() < max)
                found.add(video[0]);
        }
        for (String id : found) {
            json.writeStartObject();
            json.writeFieldName("id");
            json.writeStartObject();
            field(json, "kind", "youtube#video");
            field(json, "videoId", id);
            json.writeEndObject();
            json.writeEndObject();
        }
    }

    /**
     * Every known id gets snippet, contentDetails and statistics whatever part asks for, while the
     * real API returns only the parts named in part.
     */
    private void writeVideos(JsonGenerator json, Map<String, String> params) throws IOException {
        String ids = params.containsKey("id") ? params.get("id") : "";
        for (String id : ids.split(",")) {
            String[] video = videos.get(id);
            if (video == null)
                continue;
            json.writeStartObject();
            field(json, "id", id);
            json.writeFieldName("snippet");
            json.writeStartObject();
            field(json, "title", video[1]);
            field(json, "description", video[2]);
            json.writeFieldName("thumbnails");
            json.writeStartObject();
            json.writeFieldName("medium");
            json.writeStartObject();
            field(json, "url", "https://i.ytimg.com/vi/" + id + "/mqdefault.jpg");
            json.writeEndObject();
            json.writeEndObject();
            json.writeEndObject();
            json.writeFieldName("contentDetails");
            json.writeStartObject();
            field(json, "duration", video[3]);
            json.writeEndObject();
            json.writeFieldName("statistics");
            json.writeStartObject();
            field(json, "viewCount", video[4]);
            json.writeEndObject();
            json.writeEndObject();
        }
    }

    private static void field(JsonGenerator json, String name, String value) throws IOException {
        json.writeFieldName(name);
        json.writeString(value);
    }
}
