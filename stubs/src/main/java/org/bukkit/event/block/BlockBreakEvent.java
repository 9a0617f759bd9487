// Stand-in for the Spigot server API's org.bukkit.event.block.BlockBreakEvent.
package org.bukkit.event.block;

import org.bukkit.entity.Player;

public class BlockBreakEvent extends BlockEvent {
    public BlockBreakEvent(Player player) {
        super(player);
    }
}
