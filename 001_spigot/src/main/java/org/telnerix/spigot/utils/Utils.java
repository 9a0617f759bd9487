package org.telnerix.spigot.utils;

import java.net.InetSocketAddress;

import org.bukkit.ChatColor;

public class Utils {

    /**
     * Turns &-colour codes into the codes the chat shows.
     */
    public static String color(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * The IP address of a player's connection, without its port.
     */
    public static String getIP(InetSocketAddress address) {
        return address.getAddress().getHostAddress();
    }
}
