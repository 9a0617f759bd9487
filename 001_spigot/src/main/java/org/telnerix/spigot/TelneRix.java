/*
 * Plugin entry point. It holds the singleton that the other classes reach through getInstance, and
 * with it the shared state: the validated secret key, the debug and placeholder flags, the
 * optional ViaVersion API and the MCSPlayer sessions keyed by UUID string. onEnable sets the
 * instance first and then loads the config and registers the command and listener. It then starts
 * TPSRunnable every tick after 100 ticks and StatsUpdate every 1200 ticks after a 1200-tick delay,
 * and finally adds sessions for players already online.
 */
package org.telnerix.spigot;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.telnerix.spigot.commands.AdminCommands;
import org.telnerix.spigot.listeners.PlayerListener;
import org.telnerix.spigot.utils.MCSPlayer;

import us.myles.ViaVersion.api.Via;
import us.myles.ViaVersion.api.ViaAPI;

public class TelneRix extends JavaPlugin {
    private static TelneRix instance;

    private HashMap<String, MCSPlayer> players = new HashMap<>();

    private String secretKey;
    private boolean debugMode;
    private boolean uploadPlaceholders;

    private ViaAPI viaversion;

    @Override
    public void onEnable() {
        // Must come first because loadData, the listener, the command and both tasks reach the
        // plugin through getInstance, which returns null until this runs.
        instance = this;

        // Writes the bundled config only when none exists, so the loadData call below reads the
        // user's values.
        saveDefaultConfig();

        loadData();

        // register commands
        getCommand("telnerix").setExecutor(new AdminCommands());

        // register listeners
        Bukkit.getPluginManager().registerEvents(new PlayerListener(), this);

        // start tps listener
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new TPSRunnable(), 100L, 1L);

        // start runnable for statistics upload
        new StatsUpdate().runTaskTimer(this, 20 * 60, 20 * 60);

        // check for viaversion
        if(Bukkit.getPluginManager().isPluginEnabled("ViaVersion")) {
            // The field stays null when ViaVersion is not enabled, so callers of getViaVersion
            // must check for null.
            this.viaversion = Via.getAPI();
        }

        // players already online (e.g. after a reload) get a session, so their quit finds one
        for (Player player : Bukkit.getOnlinePlayers()) {
            players.put(player.getUniqueId().toString(), new MCSPlayer(player));
        }

        // check for placeholders/placeholder upload
        uploadPlaceholders = getConfig().getBoolean("upload-placeholders.enabled");
        // Setting this after StatsUpdate is scheduled still works, because onEnable runs to the
        // end on the main thread before that task's first run 1200 ticks later.
        if(uploadPlaceholders) {
            if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                this.uploadPlaceholders = true;
            } else {
                getLogger().warning("PlaceholderAPI plugin not installed. Disabled Integration!");
                uploadPlaceholders = false;
            }
        }
    }

    @Override
    public void onDisable() {

    }

    /**
     * Accepts a key of 32 to 64 characters inclusive. A 31-character key gets the "invalid"
     * warning, and a null or empty key gets the "specify" warning. A rejected key returns early,
     * so secretKey and debugMode keep their previous values, which are null and false on the first
     * load. The debug flag is reread only when the key is accepted.
     */
    public void loadData() {
        String key = getConfig().getString("secret-key");
        if(key == null || key.isEmpty() || key.length() < 32 || key.length() > 64) {
            if (key != null && !key.isEmpty()) {
                getLogger().warning("=================( TelneRix )=================");
                getLogger().warning("You have entered a invalid secret key!");
                getLogger().warning("=================( TelneRix )=================");
            } else {
                getLogger().warning("=================( TelneRix )=================");
                getLogger().warning("Please specify a secret key in the config!");
                getLogger().warning("=================( TelneRix )=================");
            }
            return;
        }
        this.secretKey = key;
        this.debugMode = getConfig().getBoolean("debug");
    }

    public static TelneRix getInstance() {
        return instance;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean uploadPlaceholders() {
        return uploadPlaceholders;
    }

    /**
     * Returns the live map itself, so listeners and StatsUpdate add, remove and iterate sessions
     * directly.
     */
    public HashMap<String, MCSPlayer> getPlayers() {
        return players;
    }

    public ViaAPI getViaVersion() {
        return viaversion;
    }
}
