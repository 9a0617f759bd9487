/*
 * Sends one JSON payload per call. It returns at once when no secret key is loaded; otherwise it
 * hands the HTTP POST to a Bukkit async task, so the calling thread never waits on the network.
 * Inside the task the JSON text is written as UTF-8 and the reply is parsed with Gson, and a reply
 * whose error flag is set is logged as one line. On an IOException, an error body with the
 * expected fields gives the same one-line log, and other failures print stack traces. The debug
 * flag, version and key are read from the TelneRix singleton when the call or task runs.
 */
package org.telnerix.spigot;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

/**
 * Posts a JSON body to the TelneRix API and logs the reply or error.
 */
public class RequestHandler {

    public void sendRequest(URL url, JsonObject postBody) {
        // The key stays null while loadData has never accepted one, so with a missing or invalid
        // key nothing is logged, scheduled or sent.
        if(TelneRix.getInstance().getSecretKey() == null) return;

        if(TelneRix.getInstance().isDebugMode()) {
            TelneRix.getInstance().getLogger().info("Sending -> " + postBody.toString());
        }

        // The secret key is read again inside the task, so the header carries whatever value is
        // loaded when the task runs, not when it was scheduled.
        Bukkit.getScheduler().runTaskAsynchronously(TelneRix.getInstance(), () -> {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                con.addRequestProperty("User-Agent", "TelneRix v" + TelneRix.getInstance().getDescription().getVersion());
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("X-TelneRix-Secret", TelneRix.getInstance().getSecretKey());
                con.setRequestProperty("charset", "utf-8");
                // Both limits are 10000 ms, so a stalled API holds the async worker for about 10
                // seconds per phase before an IOException lands in the catch below.
                con.setReadTimeout(10000);
                con.setConnectTimeout(10000);
                // Output must be enabled before getOutputStream, or HttpURLConnection refuses to
                // write a request body.
                con.setDoOutput(true);
                try(OutputStream os = con.getOutputStream()) {
                    byte[] input = postBody.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }
                // For an HTTP status of 400 or above, getInputStream throws IOException, which
                // moves control to the catch block where the error body is read instead.
                try(InputStream is = con.getInputStream()) {
                    try(InputStreamReader reader = new InputStreamReader(is)) {

                        // Gson gives null for an empty body, which is why the check below starts
                        // with response != null.
                        JsonObject response = new Gson().fromJson(CharStreams.toString(reader), JsonObject.class);

                        if(TelneRix.getInstance().isDebugMode()) {
                            TelneRix.getInstance().getLogger().info("GOT -> " + response);
                        }
                        // An error can also come in a successful reply, with its code and message.
                        if(response != null && response.has("error") && response.get("error").getAsBoolean()) {
                            TelneRix.getInstance().getLogger().info("Something went wrong sending data to TelneRix, Got response: Error " + response.get("code").getAsString() + " - " + response.get("message").getAsString());
                        }
                        return;
                    }
                }
            } catch (IOException e) {
                // no error body when the connection itself failed
                InputStream errorStream = con == null ? null : con.getErrorStream();
                if(errorStream == null) {
                    e.printStackTrace();
                    return;
                }
                // Try-with-resources closes the reader and the error stream, and an IOException
                // raised while doing so is printed by the catch below.
                try(JsonReader reader = new JsonReader(new InputStreamReader(errorStream))) {
                    JsonObject response = new Gson().fromJson(reader, JsonObject.class);
                    // Only a body with "error", "code" and "message" fields is reduced to one log
                    // line built from its code and message. Any other failure prints the stack trace.
                    if(response != null && response.has("error") && response.has("code") && response.has("message")) {
                        TelneRix.getInstance().getLogger().info("Something went wrong sending data to TelneRix, Got response: Error " + response.get("code").getAsString() + " - " + response.get("message").getAsString());
                        return;
                    } else {
                        e.printStackTrace();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        });
    }
}
