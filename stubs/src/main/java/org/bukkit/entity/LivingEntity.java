// Stand-in for the Spigot server API's org.bukkit.entity.LivingEntity: a mob or player that remembers who killed it.
package org.bukkit.entity;

public class LivingEntity implements Entity {
    private Player killer;

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
