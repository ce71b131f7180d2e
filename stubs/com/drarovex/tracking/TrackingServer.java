// Stand-in for the download-tracking service, which can't be reached from here: an HTTP server
// on 127.0.0.1 for GET /scripts/ConfirmDownload.aspx. Point the JVM's http.proxyHost and
// http.proxyPort at it and the driver's requests reach it under their own URL.
package com.drarovex.tracking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {
    private final HttpServer mServer;
    private final List<String> mConfirmations = new ArrayList<String>();

    public TrackingServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/scripts/ConfirmDownload.aspx", this::confirm);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    // The downloads confirmed so far, each as "deviceId bundleId version".
    public synchronized List<String> getConfirmations() {
        return new ArrayList<String>(mConfirmations);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void confirm(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String deviceId = query.get("deviceId");
        String bundleId = query.get("bundleId");
        String version = query.get("version");
        int status;
        String answer;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "only GET is served";
        } else if (deviceId == null || !deviceId.matches("[0-9a-f]{40}")) {
            status = 400;
            answer = "deviceId must be 40 lowercase hex digits";
        } else if (bundleId == null || !bundleId.matches("[A-Za-z][\\w.]*")) {
            status = 400;
            answer = "bundleId must be a package name";
        } else if (version == null || !version.matches("[1-9][0-9]*")) {
            status = 400;
            answer = "version must be a positive versionCode";
        } else {
            int count;
            synchronized (this) {
                mConfirmations.add(deviceId + " " + bundleId + " " + version);
                count = mConfirmations.size();
            }
            status = 200;
            answer = "confirmed " + bundleId + " " + version + " for " + deviceId.substring(0, 8)
                    + " (" + count + ")";
        }
        byte[] body = (answer + "\n").getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
