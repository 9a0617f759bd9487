// Stand-in for the TelneRix API (not reachable here): takes the plug-in's uploads on 127.0.0.1, checks the
// secret key, prints and keeps each accepted body. Started as: java -cp server.jar standin.TelneRixApi <port> <key>
package standin;

import com.google.common.io.ByteStreams;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs a loopback HTTP server that accepts POSTs to two upload paths only when the secret header
 * matches and the body parses as a JSON object, keeping and printing each accepted upload; other
 * requests get a JSON error with status 404, 403 or 400, checked in that order.
 */
public class TelneRixApi {
    private final HttpServer server;
    private final String secretKey;
    /** Each accepted upload as its path, a space and its body. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public TelneRixApi(int port, String secretKey) throws IOException {
        this.secretKey = secretKey;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TelneRixApi api = new TelneRixApi(Integer.parseInt(args[0]), args[1]);
        System.out.println("TelneRix API stand-in listening on http://127.0.0.1:" + api.getPort() + "/v1/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int status = 200;
        String message = null;
        if (!"POST".equals(exchange.getRequestMethod()) || !Arrays.asList("/v1/serverStatistics", "/v1/newSession").contains(path)) {
            status = 404;
            message = "Not found";
        } else if (!secretKey.equals(exchange.getRequestHeaders().getFirst("X-TelneRix-Secret"))) {
            status = 403;
            message = "Invalid secret key";
        } else if (!isJsonObject(body)) {
            status = 400;
            message = "Body is not a JSON object";
        }
        JsonObject reply = new JsonObject();
        if (message == null) {
            reply.addProperty("success", true);
            received.add(path + " " + body);
            System.out.println(path + " " + body);
        } else {
            reply.addProperty("error", true);
            reply.addProperty("code", status);
            reply.addProperty("message", message);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isJsonObject(String body) {
        try {
            return JsonParser.parseString(body).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
