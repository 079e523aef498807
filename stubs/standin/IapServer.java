/*
 * Stand-in for the IAP server (receipt verification and purchase reports), which is a host and
 * not rebuilt here: a small HTTPS server on 127.0.0.1 with the self-signed key in
 * receipt-server.p12 beside this file (password "standin"; runs trust it as their trust store).
 * Runs point the iap code at it with the system property iap.server. Every receipt is not paid
 * unless the run's own call marks its transaction paid.
 *   POST /digitalsignconfirm.iap {appid, txid, signdata} -> 200 {"method", "code", "message",
 *        "result": {"txid", "paid"}}; code "0" paid, "1" not paid; no txid -> 400
 *   POST /purchasecancel.iap -> 200, the report kept in purchaseReports
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class IapServer {
    public static final String KEY_STORE = "stubs/standin/receipt-server.p12";
    public static final String PASSWORD = "standin";

    private final HttpsServer server;
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    public final List<String> purchaseReports = Collections.synchronizedList(new ArrayList<String>());

    public IapServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(KEY_STORE))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Trusts the stand-in's key for this JVM's HTTPS clients. */
    public static void trust() {
        System.setProperty("javax.net.ssl.trustStore", new File(KEY_STORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The address for the iap.server property. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Only a run's own call makes a receipt paid. */
    public void markPaid(String txid) {
        paid.add(txid);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        String reply = "";
        try {
            JSONObject request = new JSONObject(body.toString("UTF-8"));
            if (path.equals("/digitalsignconfirm.iap") && request.has("txid")) {
                String txid = request.getString("txid");
                boolean isPaid = paid.contains(txid);
                status = 200;
                reply = new JSONObject().put("method", "digitalsignconfirm").put("code", isPaid ? "0" : "1")
                        .put("message", isPaid ? "paid" : "not paid")
                        .put("result", new JSONObject().put("txid", txid).put("paid", isPaid)).toString();
            } else if (path.equals("/digitalsignconfirm.iap")) {
                status = 400;
            } else if (path.equals("/purchasecancel.iap")) {
                purchaseReports.add(request.toString());
                status = 200;
                reply = new JSONObject().put("code", "0").toString();
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
