// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI: resolves %player_name% and %player_uuid%
// and leaves any other %...% token as it is.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public class PlaceholderAPI {
    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName()).replace("%player_uuid%", player.getUniqueId().toString());
    }
}
