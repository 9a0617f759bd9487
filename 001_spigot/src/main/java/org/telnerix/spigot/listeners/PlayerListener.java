/*
 * Keeps per-player session statistics in the plugin's shared players map, keyed by the player's
 * UUID string. A join creates the entry, and death, mob-kill and block events raise its counters
 * when an entry exists. A quit stamps the leave time, posts the entry's JSON to the configured API
 * asynchronously, then removes the entry. Counting therefore relies on the join handler having run
 * first for that player.
 */
package org.telnerix.spigot.listeners;

import java.net.MalformedURLException;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.telnerix.spigot.TelneRix;
import org.telnerix.spigot.RequestHandler;
import org.telnerix.spigot.utils.MCSPlayer;

public class PlayerListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Every other handler looks the entry up by this same UUID string, so the key format must
        // stay in step with them.
        TelneRix.getInstance().getPlayers().put(event.getPlayer().getUniqueId().toString(), new MCSPlayer(event.getPlayer()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        MCSPlayer mcsplayer = TelneRix.getInstance().getPlayers().get(event.getPlayer().getUniqueId().toString());
        // Stamped before the task is scheduled so the JSON carries the real leave time instead of
        // the default 0.
        mcsplayer.setQuit(System.currentTimeMillis());

        // The lambda keeps its own reference to mcsplayer, so removing the map entry below does
        // not stop the data being sent; toJson runs on the async thread.
        Bukkit.getScheduler().runTaskAsynchronously(TelneRix.getInstance(), () -> {
            try {
                // The "newSession" path is appended with no separator added, so api-url must
                // already end with whatever separator it needs.
                new RequestHandler().sendRequest(new URL(TelneRix.getInstance().getConfig().getString("api-url") + "newSession"), mcsplayer.toJson());
            } catch (MalformedURLException e) {
                // A malformed URL is only logged, and this session's data is then not sent.
                e.printStackTrace();
            }
        });

        TelneRix.getInstance().getPlayers().remove(event.getPlayer().getUniqueId().toString());

    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {

        Player p = event.getEntity();

        MCSPlayer mcsplayer = TelneRix.getInstance().getPlayers().get(p.getUniqueId().toString());
        if (mcsplayer != null) {
            mcsplayer.setDeaths(mcsplayer.getDeaths() + 1);
        }

        Player killer = p.getKiller();
        // Self-kills are left out of the kill count, though the death above was still counted.
        if (killer != null && killer != p) {
            MCSPlayer mcskiller = TelneRix.getInstance().getPlayers().get(killer.getUniqueId().toString());
            if (mcskiller != null) {
                mcskiller.setKills(mcskiller.getKills() + 1);
            }

        }

    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // PlayerDeathEvent reaches this handler too; only mobs count as mob kills.
        if (event.getEntity() instanceof Player) return;

        Player killer = event.getEntity().getKiller();
        // getKiller is null unless a player caused the death, so only player kills of mobs are
        // counted.
        if (killer != null) {
            MCSPlayer mcskiller = TelneRix.getInstance().getPlayers().get(killer.getUniqueId().toString());
            if (mcskiller != null) {
                mcskiller.setMobKills(mcskiller.getMobKills() + 1);
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Breaks already cancelled when this handler runs are not counted.
        if (event.isCancelled()) return;

        MCSPlayer mcsplayer = TelneRix.getInstance().getPlayers().get(event.getPlayer().getUniqueId().toString());
        if (mcsplayer != null) {
            mcsplayer.setBlocksDestroyed(mcsplayer.getBlocksDestroyed() + 1);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (event.isCancelled()) return;

        MCSPlayer mcsplayer = TelneRix.getInstance().getPlayers().get(event.getPlayer().getUniqueId().toString());
        if (mcsplayer != null) {
            mcsplayer.setBlocksPlaced(mcsplayer.getBlocksPlaced() + 1);
        }
    }


}
