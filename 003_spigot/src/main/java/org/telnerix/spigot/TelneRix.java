/*
 * Bukkit plugin entry point: on enable it keeps a static instance, loads the secret key and debug
 * flag from config, registers the admin command and player listener, and starts two repeating
 * tasks. Sessions live in a map keyed by player UUID string, seeded with players already online.
 * ViaVersion and PlaceholderAPI support turn on only when those plugins are enabled.
 */
package org.telnerix.spigot;

import java.util.HashMap;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.telnerix.spigot.commands.AdminCommands;
import org.telnerix.spigot.listeners.PlayerListener;
import org.telnerix.spigot.utils.MCSPlayer;

import us.myles.ViaVersion.api.Via;
import us.myles.ViaVersion.api.ViaAPI;

public class TelneRix extends JavaPlugin {

    @Getter private static TelneRix instance;

    @Getter private HashMap<String, MCSPlayer> players = new HashMap<String, MCSPlayer>();

    @Getter private String secretKey;
    @Getter private boolean debugMode;

    /**
     * True only when the config enables it and PlaceholderAPI is enabled.
     */
    private boolean uploadPlaceholders;

    /**
     * Stays null unless ViaVersion was enabled when this plugin started.
     */
    private ViaAPI viaversion;

    @Override
    public void onEnable() {
        instance = this;

        // Writes the bundled config only if none exists, so loadData has a file to read.
        this.saveDefaultConfig();
        this.loadData();

        this.getCommand("telnerix").setExecutor(new AdminCommands());

        Bukkit
            .getPluginManager()
            .registerEvents(new PlayerListener(), this);

        // Start TPS runnable
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new TPSRunnable(), 100L, 1L);

        // Start update runnable
        new StatsUpdate()
                .runTaskTimer(this, 60 * 20L, 60 * 20L);

        // Query ViaVersion Support
        if (Bukkit.getPluginManager().isPluginEnabled("ViaVersion")) {
            viaversion = Via.getAPI();
        }

        // Players already online (e.g. after a reload) get a session, so their quit finds one
        for (Player player : Bukkit.getOnlinePlayers()) {
            this.players.put(player.getUniqueId().toString(), new MCSPlayer(player));
        }

        this.uploadPlaceholders = this.getConfig().getBoolean("upload-placeholders.enabled");

        if (this.uploadPlaceholders) {
            if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                this.uploadPlaceholders = true;
            } else {
                this.getLogger().warning("PlaceholderAPI plugin not installed. Disabled Integration!");
                this.uploadPlaceholders = false;
            }
        }
    }

    @Override
    public void onDisable() {

    }

    public void loadData() {
        String secretKey = this.getConfig().getString("secret-key");

        // The early return leaves secretKey null and skips reading the debug flag, so debugMode
        // stays false.
        if (secretKey == null || secretKey.isEmpty()) {
            this.getLogger().warning("=================( TelneRix )=================");
            this.getLogger().warning("Please specify a secret key in the config!");
            this.getLogger().warning("=================( TelneRix )=================");

            return;
        }

        // Accepts 40 to 64 characters inclusive; a 39-character key is rejected here and secretKey
        // stays unset.
        if (secretKey.length() < 40 || secretKey.length() > 64) {
            this.getLogger().warning("=================( TelneRix )=================");
            this.getLogger().warning("You have entered a invalid secret key!");
            this.getLogger().warning("=================( TelneRix )=================");

            return;
        }

        this.secretKey = secretKey;

        this.debugMode = this.getConfig().getBoolean("debug");
    }

    public boolean uploadPlaceholders() {
        return this.uploadPlaceholders;
    }

    /**
     * Returns null when ViaVersion was not enabled, so callers must check before use.
     */
    public ViaAPI getViaVersion() {
        return this.viaversion;
    }
}
