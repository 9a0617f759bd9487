/*
 * Takes a snapshot of server load and posts it through RequestHandler: time, player count, TPS,
 * JVM memory, and entity and chunk counts for each world. When placeholder upload is enabled, it
 * also refreshes the resolved placeholder values stored on each tracked MCSPlayer, which toJson
 * later includes. Each run does one pass, and whoever starts the runnable schedules it.
 */
package org.telnerix.spigot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URL;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class StatsUpdate extends BukkitRunnable {
    @Override
    public void run() {
       try {
            final JsonObject jo = new JsonObject();
            // Time is in epoch milliseconds, and the memory figures are bytes as Runtime reports
            // them.
            jo.addProperty("time", System.currentTimeMillis());
            jo.addProperty("players-online", Bukkit.getOnlinePlayers().size());
            jo.addProperty("tps", TPSRunnable.getTPS());
            jo.addProperty("free-memory", Runtime.getRuntime().freeMemory());
            jo.addProperty("max-memory", Runtime.getRuntime().maxMemory());
            jo.addProperty("allocated-memory", Runtime.getRuntime().totalMemory());
            JsonArray worlds = new JsonArray();
            // Adds one object per world, in the order Bukkit.getWorlds returns them.
            Bukkit.getWorlds().forEach(world -> {
                JsonObject object = new JsonObject();
                object.addProperty("name", world.getName());
                object.addProperty("entities", world.getEntities().size());
                object.addProperty("chunks_loaded", world.getLoadedChunks().length);
                worlds.add(object);
            });
            jo.add("worlds", worlds);
            RequestHandler request = new RequestHandler();
            // The post is scheduled asynchronously, so the placeholder pass below runs without
            // waiting for it.
            request.sendRequest(new URL("https://api.telnerix.org/v1/serverStatistics"), jo);
            if (TelneRix.getInstance().uploadPlaceholders()) {
                TelneRix.getInstance().getPlayers().forEach((uuid, mcsPlayer) -> {
                    JsonObject placeholders = new JsonObject();
                    // Each key from the upload-placeholders.player list is wrapped before it is
                    // resolved, so key player_level becomes %player_level%.
                    TelneRix.getInstance().getConfig().getStringList("upload-placeholders.player").forEach(key -> {
                        String placeholder = PlaceholderAPI.setPlaceholders(mcsPlayer.getPlayer(), "%" + key + "%");
                        if (placeholder == null || placeholder.isEmpty()) return;
                        // An unresolved placeholder comes back unchanged
                        if (placeholder.equalsIgnoreCase("%" + key + "%")) return;
                        placeholders.addProperty(key,  placeholder);
                    });

                    // The whole object is replaced on each run, so a key that no longer resolves
                    // drops out instead of keeping its old value.
                    mcsPlayer.setPlaceholders(placeholders);
                });
            }
        } catch (Exception e) {
            // If an exception is thrown inside the player loop, this run ends, and players not yet
            // visited keep their previous placeholders.
            e.printStackTrace();
        }
    }
}
