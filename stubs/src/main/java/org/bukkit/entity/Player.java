// Stand-in for the Spigot server API's org.bukkit.entity.Player: an offline-mode player of the host stand-in,
// without permissions, whose messages print on the console.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    /** The protocol the client joined with, as the ViaVersion stand-in reports it (0 when none was given). */
    public final int protocol;

    public Player(String name, InetSocketAddress address, int protocol) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
        this.protocol = protocol;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[to " + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }
}
