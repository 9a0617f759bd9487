/*
 * Holds the data for one player's session and turns it into the JSON object sent upstream. The
 * constructor records identity, address and join time, and also the client version when a version
 * lookup is available. Counters and quit time are set later through the Lombok setters, and
 * StatsUpdate fills placeholders. toJson leaves out version and placeholders when they are unset
 * or empty.
 */
package org.telnerix.spigot.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.telnerix.spigot.TelneRix;

public class MCSPlayer {

    @Getter
    @Setter
    Player player;
    @Getter
    @Setter
    String uuid;
    @Getter
    @Setter
    private String username;
    @Getter
    @Setter
    private String ip;

    @Getter
    @Setter
    private Long join;
    @Getter
    @Setter
    private Long quit = 0L;
    @Getter
    @Setter
    private int kills;
    @Getter
    @Setter
    private int deaths;
    @Getter
    @Setter
    private int mobKills;
    @Getter
    @Setter
    private int blocksPlaced;
    @Getter
    @Setter
    private int blocksDestroyed;
    @Getter
    @Setter
    private int version;

    @Getter
    @Setter
    private JsonObject placeholders = new JsonObject();

    public MCSPlayer(final Player player) {
        this.player = player;
        uuid = player.getUniqueId().toString();
        username = player.getName();
        ip = Utils.getIP(player.getAddress());
        join = System.currentTimeMillis();
        try {
            // Any exception from the lookup is swallowed, so creating the player never fails
            // because of it.
            if (TelneRix.getInstance().getViaVersion() != null) {
                version = TelneRix.getInstance().getViaVersion().getPlayerVersion(player);
            }
        } catch (Exception ignored) {}
    }

    public JsonObject toJson() {
        final JsonObject json = new JsonObject();
        json.addProperty("uuid", uuid);
        json.addProperty("username", username);
        json.addProperty("ip", ip);
        json.addProperty("join", join);
        json.addProperty("quit", quit);
        json.addProperty("kills", kills);
        json.addProperty("deaths", deaths);
        json.addProperty("mob-kills", mobKills);
        json.addProperty("blocks-placed", blocksPlaced);
        json.addProperty("blocks-destroyed", blocksDestroyed);
        if (version != 0) json.addProperty("version", version);
        Set<Map.Entry<String, JsonElement>> entry = placeholders.entrySet();
        // Empty placeholders are left out entirely instead of being sent as an empty object.
        if (!entry.isEmpty()) json.add("placeholders", placeholders);
        return json;
    }

}
