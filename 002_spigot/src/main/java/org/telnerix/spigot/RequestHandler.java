/*
 * Posts a JSON object to a given URL off the main server thread and logs any error the reply
 * reports. sendRequest checks for a secret key and may log the body, then schedules an async task
 * that opens the connection, sets headers including the secret, writes the body as UTF-8 and
 * parses the reply as JSON. The key, debug flag, logger and plugin version are all read from the
 * TelneRix singleton.
 */
package org.telnerix.spigot;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

public class RequestHandler {

    public void sendRequest(URL url, JsonObject postBody) {
        // Without a secret key nothing is logged, sent or scheduled, and the method returns
        // silently.
        if (TelneRix.getInstance().getSecretKey() == null) return;
        if (TelneRix.getInstance().isDebugMode()) {
            TelneRix.getInstance().getLogger().info("Sending -> " + postBody.toString());
        }
        // The HTTP work runs as an async Bukkit task, so sendRequest returns at once and the
        // caller never sees the reply or a failure.
        Bukkit.getScheduler().runTaskAsynchronously(
                TelneRix.getInstance(),() -> {
                    try {
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        con.addRequestProperty("User-Agent", "TelneRix v" + TelneRix.getInstance().getDescription().getVersion());
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        con.setRequestProperty("X-TelneRix-Secret", TelneRix.getInstance().getSecretKey());
                        con.setRequestProperty("charset", "utf-8");
                        // Both limits are 10000 ms, so connecting and each read may each take up
                        // to 10 seconds.
                        con.setReadTimeout(10000);
                        con.setConnectTimeout(10000);
                        con.setDoOutput(true);
                        // The body must be written before getInputStream, which completes the
                        // request and reads the reply.
                        try (OutputStream wr = con.getOutputStream()) {
                            wr.write(postBody.toString().getBytes(StandardCharsets.UTF_8));
                        }
                        try (InputStream i = con.getInputStream()) {
                            try (InputStreamReader ir = new InputStreamReader(i)) {
                                // fromJson yields null for an empty reply, which the null check
                                // below allows for.
                                JsonObject object = new Gson().fromJson(CharStreams.toString(ir), JsonObject.class);
                                if (TelneRix.getInstance().isDebugMode()) {
                                    TelneRix.getInstance().getLogger().info("GOT -> " + object);
                                }
                                // Only a reply whose error field is true is logged, and code and
                                // message are then read from it, so such a reply must carry both.
                                if (object != null && object.has("error") && object.get("error").getAsBoolean()) {
                                    TelneRix.getInstance().getLogger().info("Something went wrong sending data to TelneRix, Got response: Error " + object.get("code").getAsInt() + " - " + object.get("message").getAsString());
                                }
                            }
                        }
                    } catch (IOException e) {
                        // IOExceptions, including the one getInputStream throws for an HTTP status
                        // of 400 or above, are only printed.
                        e.printStackTrace();
                    }
                }
        );
    }
}
