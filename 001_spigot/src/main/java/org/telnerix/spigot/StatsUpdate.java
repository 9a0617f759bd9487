/*
 * Builds one JSON snapshot of the server and posts it through RequestHandler to the configured
 * api-url with "serverStatistics" appended. The snapshot holds a millisecond timestamp, the online
 * count, TPS from TPSRunnable, three JVM memory figures in bytes, each player's name and UUID, and
 * each world's entity and loaded-chunk counts. When placeholder upload is on, it then resolves
 * each configured player placeholder for each tracked MCSPlayer and stores the result on that
 * player. Exceptions are caught and printed here.
 */
package org.telnerix.spigot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Scheduled by TelneRix on the main thread every 1200 ticks, which is 60 seconds at 20 TPS.
 * Data is gathered here and the upload is handed to RequestHandler's async task.
 */
public class StatsUpdate extends BukkitRunnable {

    @Override
    public void run() {
        try {
            JsonObject data = new JsonObject();
            data.addProperty("time", System.currentTimeMillis());
            data.addProperty("players-online", Bukkit.getOnlinePlayers().size());
            data.addProperty("tps", TPSRunnable.getTPS());
            // The three Runtime values are in bytes; allocated-memory is the heap currently
            // reserved, which lies between the amount in use and max-memory.
            data.addProperty("free-memory", Runtime.getRuntime().freeMemory());
            data.addProperty("max-memory", Runtime.getRuntime().maxMemory());
            data.addProperty("allocated-memory", Runtime.getRuntime().totalMemory());

            {
                JsonArray array = new JsonArray();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    JsonObject object = new JsonObject();
                    object.addProperty("username", player.getName());
                    object.addProperty("uuid", player.getUniqueId().toString());
                    array.add(object);
                }
                data.add("players", array);
            }

            {
                JsonArray array = new JsonArray();
                for (World world : Bukkit.getWorlds()) {
                    JsonObject object = new JsonObject();
                    object.addProperty("name", world.getName());
                    object.addProperty("entities", world.getEntities().size());
                    object.addProperty("chunks_loaded", world.getLoadedChunks().length);
                    array.add(object);
                }
                data.add("worlds", array);
            }

            // The name is appended with no separator, so api-url must end in "/". If api-url is
            // unset, the string starts with "null", new URL throws, and the catch below skips the
            // placeholder step for that run. sendRequest only schedules the upload, so the
            // placeholder step below runs without waiting for it.
            new RequestHandler().sendRequest(new URL(TelneRix.getInstance().getConfig().getString("api-url") + "serverStatistics"), data);

            // placeholder updater
            if(TelneRix.getInstance().uploadPlaceholders()) {
                // The key list is read once per run and shared by every player; an empty list
                // yields an empty object for each player.
                List<String> list = TelneRix.getInstance().getConfig().getStringList("upload-placeholders.player");
                TelneRix.getInstance().getPlayers().forEach((uuid, mcsPlayer) -> {
                   JsonObject object = new JsonObject();
                   list.forEach(key -> {
                      String placeholder = PlaceholderAPI.setPlaceholders(mcsPlayer.getPlayer(), "%" + key + "%");
                      // An unresolved placeholder comes back as its own "%key%" text (compared
                      // ignoring case), so a key such as "player_level" with no expansion behind
                      // it is left out rather than uploaded literally.
                      if(placeholder == null || placeholder.isEmpty() || placeholder.equalsIgnoreCase("%" + key + "%")) return;
                      object.addProperty(key, placeholder);
                   });
                   // A fresh object is built for each player on each run and handed over whole.
                   mcsPlayer.setPlaceholders(object);
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
