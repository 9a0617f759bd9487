// Stand-in for the Spigot server API's org.bukkit.entity.Entity.
package org.bukkit.entity;

public interface Entity {
}
