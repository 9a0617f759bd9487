// Stand-in for the Spigot server API's org.bukkit.World: the host's one world, whose entities are the online players.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Entity> getEntities() {
        return new ArrayList<Entity>(Bukkit.getOnlinePlayers());
    }

    /** Only the spawn chunk is kept loaded. */
    public Chunk[] getLoadedChunks() {
        return new Chunk[] { new Chunk() };
    }
}
