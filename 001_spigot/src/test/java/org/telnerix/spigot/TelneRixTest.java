/*
 * Runs the plug-in end to end. Each test writes config.yml into a temporary folder, builds an
 * org.bukkit Server over that folder and loads the plug-in into it. It then feeds console lines
 * and checks two things: the uploads the TelneRixApi received and the lines the console printed. A
 * TelneRixApi is created with port 0 before each test, read back through getPort and stopped after
 * it. The run helper waits for the scheduler's async tasks, so assertions read received only after
 * the uploads started by those lines are done.
 */
package org.telnerix.spigot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.TelneRixApi;

/**
 * Each feature of the plug-in, loaded by the host stand-in from the test class path, uploading to the
 * API stand-in on a loopback port.
 */
public class TelneRixTest {
    /**
     * Forty characters long; the rejected keys in the tests come from it: its first 31 characters,
     * its upper case, or 'short'.
     */
    private static final String KEY = "0123456789abcdefghij0123456789abcdefghij";

    /**
     * A new folder for every test, so a config.yml or plug-in folder from one test is never seen
     * by the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TelneRixApi api;
    /**
     * Reassigned by every start; each new Server also becomes the one Bukkit's static methods
     * return, because its constructor calls Bukkit.setServer.
     */
    private Server server;

    @Before
    public void startApi() throws Exception {
        api = new TelneRixApi(0, KEY);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private File configFile() {
        // Matches the data folder that Server.load builds from the root folder and the plug-in's
        // name.
        return new File(folder.getRoot(), "plugins/TelneRix/config.yml");
    }

    private void writeConfig(String yaml, int port) throws Exception {
        configFile().getParentFile().mkdirs();
        Files.write(configFile().toPath(), (yaml + "\napi-url: 'http://127.0.0.1:" + port + "/v1/'\n").getBytes(StandardCharsets.UTF_8));
    }

    private void writeConfig(String yaml) throws Exception {
        // Uses the TelneRixApi of this test; the overload with a port is for the separate
        // HttpServer in repliesAreLogged.
        writeConfig(yaml, api.getPort());
    }

    /** Writes config.yml first unless yaml is null, then loads and enables the plug-in. */
    private void start(String yaml, String... otherPlugins) throws Exception {
        // With null the folder stays as it was, which is how the first test checks that enabling
        // creates config.yml itself.
        if (yaml != null) writeConfig(yaml);
        server = new Server(folder.getRoot(), otherPlugins);
        // The test's own class loader supplies plugin.yml and the plug-in classes from the test
        // class path.
        server.load(getClass().getClassLoader());
    }

    /** Runs console lines, then waits for the uploads they started. */
    private void run(String... lines) throws Exception {
        for (String line : lines) server.run(line);
        server.getScheduler().awaitAsync();
    }

    private List<JsonObject> received(String path) {
        List<JsonObject> bodies = new ArrayList<>();
        for (String upload : new ArrayList<>(api.received)) {
            // Each entry is a path, a space, then a JSON body; for path "/v1/newSession" (14
            // characters) the body starts at index 15.
            if (upload.startsWith(path + " ")) bodies.add(JsonParser.parseString(upload.substring(path.length() + 1)).getAsJsonObject());
        }
        return bodies;
    }

    private long logged(String text) {
        // Reads only the current server's output; every start makes a new Server with an empty
        // list, so counts never carry over.
        return new ArrayList<>(server.output).stream().filter(line -> line.contains(text)).count();
    }

    @Test
    public void enableWritesTheConfigAndChecksTheKey() throws Exception {
        start(null);
        assertTrue(configFile().exists());
        assertEquals(1, logged("Please specify a secret key in the config!"));

        // A 31-character key must be rejected, and the session that follows must upload nothing.
        start("secret-key: '" + KEY.substring(0, 31) + "'");
        assertEquals(1, logged("You have entered a invalid secret key!"));
        run("join player1", "quit player1");
        assertTrue(api.received.isEmpty());
    }

    @Test
    public void adminCommand() throws Exception {
        start("secret-key: ''");
        // player1 has no permissions, so the command sent as player1 is refused, while the
        // console's bare telnerix prints the help list and mcs website prints the site link.
        run("join player1", "as player1 telnerix reload", "telnerix", "mcs website");
        assertEquals(1, logged("[to player1] You don't have the permission to use this command!"));
        assertEquals(0, logged("Reloaded Config"));
        assertEquals(1, logged("\u00a76\u00a7lTelneRix Help list:"));
        assertEquals(1, logged("\u00a7ahttps://telnerix.org/"));

        writeConfig("secret-key: '" + KEY + "'");
        // The reload must pick up the valid key, and player1, who joined under the empty key, must
        // still get a session uploaded at quit.
        run("telnerix reload", "quit player1");
        assertEquals(1, logged("\u00a7aReloaded Config"));
        assertEquals(1, received("/v1/newSession").size());

        // a rejected key keeps the last accepted one
        writeConfig("secret-key: 'short'");
        run("telnerix reload", "join player1", "quit player1");
        // The count rising from 1 to 2 is what shows the session after the rejected key was still
        // sent.
        assertEquals(2, received("/v1/newSession").size());
    }

    @Test
    public void tabCompletesTheFirstArgumentOnly() throws Exception {
        start("secret-key: ''");
        // Both subcommands are expected for the partial word "r", not only those starting with it.
        assertEquals(Arrays.asList("reload", "website"), server.complete("telnerix r"));
        // The trailing space makes an empty second argument, since complete splits with limit -1;
        // nothing is offered past the first argument.
        assertEquals(Collections.emptyList(), server.complete("mcs reload "));
    }

    @Test
    public void sessionIsCountedAndSentAtQuit() throws Exception {
        // Naming ViaVersion makes isPluginEnabled report it, so the joined protocol 340 is
        // expected in the session.
        start("secret-key: '" + KEY + "'", "ViaVersion");
        // "kill A B" sets B as A's killer. player1 dies to player2 and to itself, so it has 2
        // deaths and 0 kills, which shows a self-kill is not counted as a kill. player2 dies once
        // with no killer and gets 1 kill.
        run("join player1 10.0.0.5 340", "join player2", "place player1", "place player1", "break player1",
                "kill player1 player2", "kill player2", "kill player1 player1", "mobkill player1", "mobkill player1", "quit player1");
        JsonObject session = received("/v1/newSession").get(0);
        assertEquals("player1", session.get("username").getAsString());
        assertTrue(session.has("uuid"));
        assertTrue(session.get("quit").getAsLong() >= session.get("join").getAsLong());
        assertEquals(2, session.get("blocks-placed").getAsInt());
        assertEquals(1, session.get("blocks-destroyed").getAsInt());
        assertEquals(0, session.get("kills").getAsInt());
        assertEquals(2, session.get("deaths").getAsInt());
        assertEquals(2, session.get("mob-kills").getAsInt());
        assertEquals("10.0.0.5", session.get("ip").getAsString());
        assertEquals(340, session.get("version").getAsInt());

        // After the reload with disable-ip-tracking, player2's session must leave out both ip and
        // version.
        writeConfig("secret-key: '" + KEY + "'\ndisable-ip-tracking: true");
        run("telnerix reload", "quit player2");
        session = received("/v1/newSession").get(1);
        assertEquals(1, session.get("kills").getAsInt());
        assertEquals(1, session.get("deaths").getAsInt());
        assertFalse(session.has("ip"));
        assertFalse(session.has("version"));

        // a player already online when the plug-in is enabled, as after a reload
        server = new Server(folder.getRoot());
        // The join runs before load, so no listener sees it; player3's session has to come from
        // the players already online when the plug-in is enabled.
        server.run("join player3");
        server.load(getClass().getClassLoader());
        run("place player3", "quit player3");
        session = received("/v1/newSession").get(2);
        assertEquals("player3", session.get("username").getAsString());
        assertEquals(1, session.get("blocks-placed").getAsInt());
    }

    @Test
    public void statisticsAreSentEvery1200Ticks() throws Exception {
        start("secret-key: '" + KEY + "'");
        run("join player1");
        // 1199 ticks must not yet send statistics; the single tick after it, the 1200th, must.
        server.tick(1199);
        // run with no lines only waits for the async uploads.
        run();
        assertTrue(received("/v1/serverStatistics").isEmpty());
        server.tick(1);
        run();
        JsonObject stats = received("/v1/serverStatistics").get(0);
        assertEquals(1, stats.get("players-online").getAsInt());
        assertEquals("player1", stats.getAsJsonArray("players").get(0).getAsJsonObject().get("username").getAsString());
        JsonObject world = stats.getAsJsonArray("worlds").get(0).getAsJsonObject();
        assertEquals("world", world.get("name").getAsString());
        // One entity, since this world's entities are the online players and only player1 is on.
        assertEquals(1, world.get("entities").getAsInt());
        double tps = stats.get("tps").getAsDouble();
        // The ticks ran back to back, so only the range (0, 20] is checked, not a value.
        assertTrue(tps > 0 && tps <= 20);
        assertTrue(stats.has("max-memory"));
    }

    @Test
    public void placeholdersGoWithTheSessionOnlyWithPlaceholderApi() throws Exception {
        // unknown_value is listed on purpose: only player_name is expected in the uploaded
        // placeholders.
        String yaml = "secret-key: '" + KEY + "'\nupload-placeholders:\n  enabled: true\n  player: [player_name, unknown_value]";
        start(yaml, "PlaceholderAPI");
        run("join player1");
        // A full 1200-tick cycle runs before the quit in both halves, so the only difference
        // between them is whether PlaceholderAPI is reported as enabled.
        server.tick(1200);
        run("quit player1");
        assertEquals("{\"player_name\":\"player1\"}", received("/v1/newSession").get(0).get("placeholders").toString());

        start(yaml);
        assertEquals(1, logged("PlaceholderAPI plugin not installed. Disabled Integration!"));
        run("join player1");
        server.tick(1200);
        run("quit player1");
        assertFalse(received("/v1/newSession").get(1).has("placeholders"));
    }

    @Test
    public void repliesAreLogged() throws Exception {
        // The upper-cased key is expected to be answered with a 403, which must be logged with its
        // code and message.
        start("secret-key: '" + KEY.toUpperCase() + "'\ndebug: true");
        run("join player1", "quit player1");
        assertEquals(1, logged("Sending -> {"));
        assertEquals(1, logged("Something went wrong sending data to TelneRix, Got response: Error 403 - Invalid secret key"));

        writeConfig("secret-key: '" + KEY + "'\ndebug: true");
        run("telnerix reload", "join player1", "quit player1");
        assertEquals(1, logged("GOT -> {\"success\":true}"));

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers status 200 with an error body, so the expected log line shows the error is read
        // from the JSON rather than from the status.
        http.createContext("/", exchange -> {
            byte[] body = "{\"error\":true,\"code\":500,\"message\":\"x\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        writeConfig("secret-key: '" + KEY + "'", http.getAddress().getPort());
        run("telnerix reload", "join player1", "quit player1");
        // Stopped only after run has waited for the upload.
        http.stop(0);
        assertEquals(1, logged("Something went wrong sending data to TelneRix, Got response: Error 500 - x"));
    }
}
