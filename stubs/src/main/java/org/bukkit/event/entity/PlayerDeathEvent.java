// Stand-in for the Spigot server API's org.bukkit.event.entity.PlayerDeathEvent: an EntityDeathEvent of a player.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() {
        return (Player) super.getEntity();
    }
}
