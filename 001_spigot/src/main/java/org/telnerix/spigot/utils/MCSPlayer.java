/*
 * Holds one player's session record: identity, IP and protocol version captured when constructed,
 * a join time, and counters that the event listeners raise through get-then-set pairs. toJson
 * turns the record into a Gson object for the API, leaving out the IP when disable-ip-tracking is
 * true, the version when it is 0, and placeholders when none are set.
 */
package org.telnerix.spigot.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.telnerix.spigot.TelneRix;

public class MCSPlayer {

    Player player;
    String uuid;
    private String username;
    private String ip;

    private Long join;
    /**
     * Stays 0 until setQuit is called, and toJson sends it as is in that case.
     */
    private Long quit = 0L;

    private int kills;
    private int deaths;
    private int mobKills;
    private int blocksPlaced;
    private int blocksDestroyed;

    /**
     * 0 means unknown: it stays 0 when ViaVersion is absent or its lookup throws, and toJson then
     * omits it.
     */
    private int version;

    /**
     * Starts empty rather than null because toJson reads its entry set unconditionally.
     */
    private JsonObject placeholders = new JsonObject();

    public MCSPlayer(Player player) {

        this.player = player;
        this.uuid = player.getUniqueId().toString();
        this.username = player.getName();
        this.ip = Utils.getIP(player.getAddress());
        this.join = System.currentTimeMillis();

        //Attempt to get players version
        try {
            // The null check lets the plugin run without ViaVersion, and the catch below keeps any
            // lookup failure from stopping the record being built.
            if (TelneRix.getInstance().getViaVersion() != null) {
                this.version = TelneRix.getInstance().getViaVersion().getPlayerVersion(player);
            }
        } catch (Exception e) {
            //Ignored
        }

    }

    public JsonObject toJson() {

        JsonObject data = new JsonObject();

        data.addProperty("uuid", this.uuid);
        data.addProperty("username", this.username);
        // Both times are epoch milliseconds from System.currentTimeMillis, so a receiver can take
        // the session length as quit minus join, for example 61000 - 1000 = 60000 ms.
        data.addProperty("join", this.join);
        data.addProperty("quit", this.quit);

        data.addProperty("kills", this.kills);
        data.addProperty("deaths", this.deaths);
        data.addProperty("mob-kills", this.mobKills);
        data.addProperty("blocks-placed", this.blocksPlaced);
        data.addProperty("blocks-destroyed", this.blocksDestroyed);

        // With the default false, the IP is sent unless the config sets this option to true.
        if (!TelneRix.getInstance().getConfig().getBoolean("disable-ip-tracking", false)) {
            data.addProperty("ip", this.ip);
        }

        if (this.version != 0) {
            data.addProperty("version", this.version);
        }

        Set<Map.Entry<String, JsonElement>> entries = this.placeholders.entrySet();
        if (!entries.isEmpty()) {
            data.add("placeholders", this.placeholders);
        }

        return data;

    }


    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Long getJoin() {
        return join;
    }

    public void setJoin(Long join) {
        this.join = join;
    }

    public Long getQuit() {
        return quit;
    }

    public void setQuit(Long quit) {
        this.quit = quit;
    }

    public int getKills() {
        return kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public int getMobKills() {
        return mobKills;
    }

    public int getBlocksPlaced() {
        return blocksPlaced;
    }

    public int getBlocksDestroyed() {
        return blocksDestroyed;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Listeners raise these counters by reading the getter and writing back one more.
     */
    public void setKills(int kills) {
        this.kills = kills;
    }

    public void setDeaths(int deaths) {
        this.deaths = deaths;
    }

    public void setMobKills(int mobKills) {
        this.mobKills = mobKills;
    }

    public void setBlocksPlaced(int blocksPlaced) {
        this.blocksPlaced = blocksPlaced;
    }

    public void setBlocksDestroyed(int blocksDestroyed) {
        this.blocksDestroyed = blocksDestroyed;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public JsonObject getPlaceholders() {
        return placeholders;
    }

    /**
     * Must not be null, since toJson calls entrySet on this object.
     */
    public void setPlaceholders(JsonObject placeholders) {
        this.placeholders = placeholders;
    }

}
