/*
 * Stand-in for the lock screen's ad server, which is a host and not rebuilt here: a small HTTP
 * server on 127.0.0.1. Runs point the lock screen at it with the system property
 * pluslock.server. It answers the commands ApiRequester sends:
 *   /activate        {"IsTest", "Result", "ResultCode", "ResultMsg", "Gauge"}
 *   /reward_history  the same with {"Point", "Unit", "HasGauge"} of its rewards
 *   /contents        the contents in adserver-contents.json beside this file, {server} replaced
 *                    by its own address
 *   /keyword         accepts the keyword
 * and serves the ad images in ad-images/ under /images/ and the ad video in ad-video/ under
 * /video/. Every request is kept in requests as "path form".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    private static final String DIR = "stubs/standin/";

    private final HttpServer server;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The reward points the user has; reward_history reports them. */
    public volatile int points = 120;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The address for the pluslock.server property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(path + " " + body.toString("UTF-8"));
        byte[] reply = null;
        String type = "application/json";
        if (path.equals("/activate") || path.equals("/keyword")) {
            reply = "{\"IsTest\":false,\"Result\":true,\"ResultCode\":1,\"ResultMsg\":\"success\",\"Gauge\":40}".getBytes("UTF-8");
        } else if (path.equals("/reward_history")) {
            reply = ("{\"Result\":true,\"ResultCode\":1,\"Gauge\":40,\"Point\":\"" + points
                    + "\",\"Unit\":\"P\",\"HasGauge\":true}").getBytes("UTF-8");
        } else if (path.equals("/contents")) {
            String contents = new String(Files.readAllBytes(new File(DIR + "adserver-contents.json").toPath()), "UTF-8");
            reply = contents.replace("{server}", url()).getBytes("UTF-8");
        } else if (path.matches("/(images|video)/[\\w.-]+")) {
            File media = new File(DIR + "ad-" + path.substring(1));
            if (media.isFile()) {
                reply = Files.readAllBytes(media.toPath());
                type = path.endsWith(".mp4") ? "video/mp4" : "image/png";
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }
}
